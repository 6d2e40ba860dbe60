/*
 * Checks the createindex options for the index list file and for adding to an index, the exact
 * message of each build-file error, and how missing or empty file sets either fail the build or,
 * with failonerror off, are only logged.
 */
package ilog.tools.index.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * The task's options, its build-file checks and its error handling.
 */
public class CreateIndexTaskTest extends AntTestCase {

	/**
	 * Builds an indexfiles element whose frameset declares the given frame count and holds the
	 * given frames, so that invalid framesets can be written.
	 */
	private static String frameset(int frames, String frameElements) {
		return "<indexfiles path='${basedir}/docs/p'><frameset frames='"
				+ frames + "'>" + frameElements + "</frameset></indexfiles>";
	}

	@Test
	public void indexListFileName() throws Exception {
		page("p/a.html", "A", "alpha");
		index("indexlistfilename='files.txt'", set("p", ""));
		// The list file names the files of the index, which include the segments file, one per
		// line.
		assertTrue(read("index/files.txt").indexOf("segments\n") >= 0);
		// The default list name is not written when another name is given.
		assertFalse(new File(tmp.getRoot(), "index/indexfiles.txt").exists());

		index("", set("p", ""));
		assertTrue(read("index/indexfiles.txt").indexOf("segments\n") >= 0);
	}

	@Test
	public void createFalseAddsToTheIndex() throws Exception {
		page("p/a.html", "A", "alpha");
		page("p/b.html", "B", "beta");
		index("", set("p", ""));
		index("create='false'", set("p", ""));
		// create='false' adds the two pages again to the existing index, giving four documents,
		// and the next default run recreates it with two.
		assertEquals(4, docCount());
		index("", set("p", ""));
		assertEquals(2, docCount());
	}

	@Test
	public void buildFileChecks() throws Exception {
		page("p/a.html", "A", "alpha");
		String toc = "<frame name='toc' src='docs/toc.html'/>";
		String content = "<frame name='content'/>";
		File root = tmp.getRoot();

		// Each case breaks one rule of the build file and expects that rule's message.
		assertFails("Error: attribute 'indexdir' not set",
				"topframedir='docs'", set("p", ""));
		assertFails("Error: 'topframedir' " + new File(root, "none")
				+ " does not exist", "indexdir='index' topframedir='none'",
				set("p", ""));
		assertFails("Error: no filesets added, use the <indexfiles> sub-tag",
				DIRS, "");
		assertFails("the 'path' attribute is required.", DIRS, "<indexfiles>"
				+ FRAMESET + "</indexfiles>");
		assertFails("the <indexfiles> element must contain 1 <frameset>"
				+ " element.", DIRS, "<indexfiles path='${basedir}/docs/p'/>");
		assertFails("the 'frames' attribute value must either be 2 or 3.",
				DIRS, frameset(4, toc + toc + toc + content));
		assertFails("the 'frames' attribute value and the number of nested"
				+ " <frame> elements must match.", DIRS, frameset(3, toc
				+ content));
		assertFails("the 'src' attribute is forbidden on the last <frame>"
				+ " child element of a <frameset> element.", DIRS, frameset(
				2, toc + toc));
		// A frame src is resolved against basedir and must exist.
		assertFails("Error: 'src' " + new File(root, "docs/none.html")
				+ " does not exist.", DIRS, frameset(2,
				"<frame name='toc' src='docs/none.html'/>" + content));
		assertFails("the <indexfiles> element can only contain 1 primary"
				+ " <scope> element.", DIRS, set("p", "<scope label='A'/>"
				+ "<scope label='B'/>"));
		// A global filter with a value but no attribute is rejected even though the file set
		// itself is valid.
		assertFails("the 'attribute' attribute is required if the 'value'"
				+ " attribute is used.", DIRS, "<filter element='div'"
				+ " value='nav'/>" + set("p", ""));
	}

	@Test
	public void missingOrEmptyFileSets() throws Exception {
		page("p/a.html", "A", "alpha");
		String docs = new File(tmp.getRoot(), "docs").getPath();
		String missing = set("none", "");
		String empty = "<indexfiles path='${basedir}/docs/p' includes='*.txt'>"
				+ FRAMESET + "</indexfiles>";
		String notFound = docs + File.separator + "none not found";
		String noMatch = "no file matched the pattern(s) specified for the '"
				+ docs + File.separator + "p' <indexfiles> element";

		// By default a missing directory, or a set that matches no file, fails the build.
		assertFails(notFound, DIRS, missing + set("p", ""));
		assertFails(noMatch, DIRS, empty + set("p", ""));

		// With failonerror off both problems are only logged and the valid set is still indexed,
		// leaving one document.
		index("failonerror='false'", missing + empty + set("p", ""));
		assertTrue(log, log.indexOf(notFound) >= 0);
		assertTrue(log, log.indexOf(noMatch) >= 0);
		assertEquals(1, docCount());
	}
}
