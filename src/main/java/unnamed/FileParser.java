/*
 * Parses an HTML file with jsoup in the given encoding and removes every element that a global or
 * a per-file filter matches, so that element's text never reaches the index. Either filter array
 * may be left unset, and an unset array matches nothing.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Reads an HTML page and removes the elements that the filters match.
 */
public class FileParser {

	private String encoding;
	private FieldFilter[] globalFilters = null;
	private FieldFilter[] fileFilters = null;

	public FileParser(String encoding) {
		this.encoding = encoding;
	}

	public void setGlobalFilters(FieldFilter[] globalFilters) {
		this.globalFilters = globalFilters;
	}

	public void setFileFilters(FieldFilter[] fileFilters) {
		this.fileFilters = fileFilters;
	}

	public Document parse(File file) throws IOException {

		Document page = Jsoup.parse(file, encoding);
		// getAllElements lists the whole tree, so nested elements are tested too.
		Elements elements = page.getAllElements();
		for (int i = 0; i < elements.size(); ++i) {
			Element e = elements.get(i);
			if (matches(globalFilters, e) || matches(fileFilters, e))
				e.remove();
		}
		return page;
	}

	private static boolean matches(FieldFilter[] filters, Element e) {

		if (filters != null) {
			for (int i = 0; i < filters.length; ++i) {
				if (filters[i].matches(e))
					return true;
			}
		}
		return false;
	}
}
