/*
 * Holds a <filter> element's element, attribute and value strings, trimmed as they are set.
 * validate requires a non-empty element, rejects blank strings and allows value only together with
 * attribute. CreateIndexTask turns each Filter into a FieldFilter.
 */
package ilog.tools.index.ant.types;

import org.apache.tools.ant.BuildException;

/**
 * This class implements the <filter> nested element tag.
 */
public class Filter {

	public String element = null;
	public String attribute = null;
	public String value = null;

	public void setElement(String element) {
		// Ant calls setters only for attributes that are present, so an unset field stays null,
		// which validate treats as absent.
		this.element = element.trim();
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute.trim();
	}

	public void setValue(String value) {
		this.value = value.trim();
	}

	public final void validate() {

		if (element == null)
			throw new BuildException("the 'element' attribute is required.");
		if (element.length() == 0)
			throw new BuildException("the 'element' attribute is empty.");

		// Giving attribute without value is allowed; a blank attribute becomes empty after
		// trimming and is rejected here.
		if ((attribute != null) && (attribute.length() == 0))
			throw new BuildException("the 'attribute' attribute is empty.");

		if ((value != null) && (value.length() == 0))
			throw new BuildException("the 'value' attribute is empty.");

		if ((value != null) && (attribute == null))
			throw new BuildException("the 'attribute' attribute is required if"
					+ " the 'value' attribute is used.");
	}
}
