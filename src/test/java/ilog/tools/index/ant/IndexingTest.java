/*
 * Builds small page trees, indexes them, and checks the stored fields, the terms left after
 * filtering, the scope lists and scope fields, and that a page without text fails the build.
 */
package ilog.tools.index.ant;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.junit.Test;

/**
 * Reading, filtering and turning the pages into documents.
 */
public class IndexingTest extends AntTestCase {

	@Test
	public void documentsHoldUrlTitleAndFrames() throws Exception {
		page("p/a.html", "Alpha Page", "apples");
		page("p/b.html", "Beta Page", "bananas");
		file("docs/banner.html", "banner");
		// A three-frame set, with toc and banner files under docs/ followed by the content frame
		// without src.
		index("", "<indexfiles path='${basedir}/docs/p'><frameset frames='3'>"
				+ "<frame name='toc' src='docs/toc.html'/>"
				+ "<frame name='banner' src='docs/banner.html'/>"
				+ "<frame name='content'/></frameset></indexfiles>");
		assertEquals(Arrays.asList("p/a.html"), find("contents", "apples"));
		assertEquals(Arrays.asList("p/b.html"), find("contents", "bananas"));
		IndexReader reader = IndexReader.open(new File(tmp.getRoot(), "index"));
		// Hit order is not assumed, so each expected title is chosen from the document's url.
		for (int i = 0; i < 2; ++i) {
			Document doc = reader.document(i);
			String url = doc.get("url");
			assertEquals(url.equals("p/a.html") ? "Alpha Page" : "Beta Page",
					doc.get("title"));
			// Frame sources are relative to docs/, and the content frame holds the page's own url.
			assertEquals(Arrays.asList("toc=toc.html", "banner=banner.html",
					"content=" + url), Arrays.asList(doc.getValues("frame")));
		}
		reader.close();
	}

	@Test
	public void filteredElementsAreLeftOut() throws Exception {
		page("p/a.html", "A", "<div class='nav'>navword</div>"
				+ "<span>spanword</span>");
		page("p/b.html", "B", "<div class='other'>navword</div>"
				+ "<p>spanword</p>");
		page("q/c.html", "C", "<span>spanword</span>");
		// The global filter's element name matches tags ignoring case, and it matches only a div
		// whose class is nav. The span filter applies to set p alone, so q/c.html keeps its span.
		index("", "<filter element='DIV' attribute='class' value='nav'/>"
				+ set("p", "<filter element='span'/>") + set("q", ""));
		assertEquals(Arrays.asList("p/b.html"), find("contents", "navword"));
		assertEquals(Arrays.asList("p/b.html", "q/c.html"), find("contents",
				"spanword"));
	}

	@Test
	public void scopesAreListedAndIndexed() throws Exception {
		page("p/a.html", "A", "alpha");
		page("q/b.html", "B", "beta");
		String sets = set("p", "<scope label='Reference'/>"
				+ "<scope label='Java API' primary='false'/>"
				+ "<scope label='Samples' primary='false'/>")
				+ set("q", "<scope label='Guide'/>"
						+ "<scope label='Java API' primary='false'/>");
		index("", sets);
		// Each list file is sorted with duplicates removed, so "Java API" is listed once though
		// both sets name it.
		assertEquals("Guide\nReference\n", read("index/primaryscopes.txt"));
		assertEquals("Java API\nSamples\n", read("index/secondaryscopes.txt"));
		assertEquals(Arrays.asList("q/b.html"), find("primaryscope", "guide"));
		assertEquals(Arrays.asList("p/a.html", "q/b.html"), find(
				"secondaryscope", "java"));
		// Tokenized scopes are split and lowercased, so the whole label is no term; with
		// sortablescopes the label is one exact term and the single word is not.
		assertEquals(Arrays.asList(), find("secondaryscope", "Java API"));

		index("sortablescopes='true'", sets);
		assertEquals(Arrays.asList("p/a.html", "q/b.html"), find(
				"secondaryscope", "Java API"));
		assertEquals(Arrays.asList("p/a.html"), find("secondaryscope",
				"Samples"));
		assertEquals(Arrays.asList(), find("secondaryscope", "java"));
	}

	@Test
	public void anEmptyPageFailsTheBuild() throws Exception {
		page("p/a.html", "A", "alpha");
		page("p/b.html", "B", "beta");
		// The body holds only whitespace, so the page has no text.
		file("docs/p/empty.html", "<html><body> </body></html>");
		assertFails("1 errors encountered whilst creating index", DIRS, set(
				"p", ""));
		// The other two pages are still indexed.
		assertEquals(2, docCount());
	}
}
