package unnamed;

import org.jsoup.nodes.Element;

/**
 * Matches the HTML elements that a <filter> element leaves out of the index.
 */
public class FieldFilter {

	private String element;
	private String attribute;
	private String value;

	public FieldFilter(String element, String attribute, String value) {
		this.element = element;
		this.attribute = attribute;
		this.value = value;
	}

	/**
	 * The tag name ignores case, so "DIV" matches div. A null attribute matches any such element,
	 * and a null value matches any value.
	 */
	final boolean matches(Element e) {

		if (!e.tagName().equalsIgnoreCase(element))
			return false;
		if (attribute == null)
			return true;
		if (!e.hasAttr(attribute))
			return false;
		return (value == null) || value.equals(e.attr(attribute));
	}
}
