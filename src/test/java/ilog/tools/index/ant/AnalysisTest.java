/*
 * Indexes small pages under different analysis attributes and checks which exact terms the index
 * then holds.
 */
package ilog.tools.index.ant;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * The analyzer chosen by the analyzerclass, prefixes and language attributes.
 */
public class AnalysisTest extends AntTestCase {

	@Test
	public void prefixedNamesAreAlsoIndexedWithoutThePrefix() throws Exception {
		page("p/a.html", "A", "Subclass IlvGraphic to draw.");
		index("prefixes='Ilo, Ilv'", set("p", ""));
		assertEquals(Arrays.asList("p/a.html"), find("contents", "graphic"));
		assertEquals(Arrays.asList("p/a.html"), find("contents", "ilvgraphic"));

		// Indexing again without prefixes recreates the index, so the unprefixed word is no longer
		// a term.
		index("", set("p", ""));
		assertEquals(Arrays.asList(), find("contents", "graphic"));
	}

	@Test
	public void cjkLanguagesAreIndexedAsBigrams() throws Exception {
		page("p/a.html", "A", "\u65e5\u672c\u8a9e\u306e\u6587\u66f8");
		// A CJK language splits the text into two-character terms, so the first two characters
		// match as one term; the English analyzer makes no such term.
		index("language='ja'", set("p", ""));
		assertEquals(Arrays.asList("p/a.html"), find("contents",
				"\u65e5\u672c"));

		index("language='en'", set("p", ""));
		assertEquals(Arrays.asList(), find("contents", "\u65e5\u672c"));
	}

	@Test
	public void analyzerClassIsUsed() throws Exception {
		page("p/a.html", "A", "Subclass IlvGraphic.");
		// The whitespace analyzer neither lowercases nor strips punctuation, so the term keeps the
		// page's case and trailing period.
		index("analyzerclass='org.apache.lucene.analysis.WhitespaceAnalyzer'",
				set("p", ""));
		assertEquals(Arrays.asList("p/a.html"), find("contents",
				"IlvGraphic."));
		assertFails("java.lang.ClassNotFoundException: org.example.NoAnalyzer",
				DIRS + "analyzerclass='org.example.NoAnalyzer'", set("p", ""));
	}
}
