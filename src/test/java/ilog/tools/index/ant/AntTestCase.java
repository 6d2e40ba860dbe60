/*
 * Test base that writes pages and build files into a JUnit temporary folder, runs a createindex
 * task through Ant's project API, and queries the resulting index. Pages go under docs/, which
 * DIRS makes the top frame directory, and the index goes to index/. Both paths resolve against the
 * folder because run sets basedir to the build file's directory. The build output is kept in log,
 * and find and docCount read the index after a run.
 */
package ilog.tools.index.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.util.FileUtils;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs build files through Ant's own API, in a temporary folder whose docs/
 * is the top frame directory and index/ the index, and reads the index.
 */
public abstract class AntTestCase {

	/**
	 * Both paths are relative to basedir, which is the temporary folder.
	 */
	protected static final String DIRS = "indexdir='index' topframedir='docs' ";

	/**
	 * The last frame has no src, which the task requires of the content frame.
	 */
	protected static final String FRAMESET = "<frameset frames='2'>"
			+ "<frame name='toc' src='docs/toc.html'/><frame name='content'/>"
			+ "</frameset>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected String log;

	protected void file(String name, String text) throws IOException {
		File f = new File(tmp.getRoot(), name);
		f.getParentFile().mkdirs();
		// Parent directories are created first and text is always written as UTF-8, so names may
		// contain subfolders.
		Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
		w.write(text);
		w.close();
	}

	protected void page(String name, String title, String body)
			throws IOException {
		file("docs/" + name, "<html><head><title>" + title
				+ "</title></head><body>" + body + "</body></html>");
	}

	/** An <indexfiles> of docs/dir with a 2-frame frameset and content. */
	protected static String set(String dir, String content) {
		return "<indexfiles path='${basedir}/docs/" + dir + "'>" + FRAMESET
				+ content + "</indexfiles>";
	}

	/** Runs <createindex attributes>content</createindex> in a build file. */
	protected void createindex(String attributes, String content)
			throws IOException {
		// Written before every run so that the toc frame's src exists.
		file("docs/toc.html", "<html><body>toc</body></html>");
		file("build.xml", "<project default='t'><taskdef name='createindex'"
				+ " classname='ilog.tools.index.ant.CreateIndexTask'/>"
				+ "<target name='t'><createindex " + attributes + ">"
				+ content + "</createindex></target></project>");
		run(new File(tmp.getRoot(), "build.xml"));
	}

	/** Indexes into index/ with docs/ as the top frame directory. */
	protected void index(String attributes, String content) throws IOException {
		createindex(DIRS + attributes, content);
	}

	protected void assertFails(String message, String attributes,
			String content) throws IOException {
		try {
			createindex(attributes, content);
			// fail throws an AssertionError, not a BuildException, so the catch below does not
			// swallow it.
			fail("no failure, expected: " + message);
		} catch (BuildException e) {
			// The task's message must match exactly, paths included.
			assertEquals(message, e.getMessage());
		}
	}

	protected void run(File buildFile) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DefaultLogger logger = new DefaultLogger();
		// Output and errors share one buffer, so log holds both.
		logger.setOutputPrintStream(new PrintStream(out));
		logger.setErrorPrintStream(new PrintStream(out));
		logger.setMessageOutputLevel(Project.MSG_INFO);
		Project project = new Project();
		project.addBuildListener(logger);
		project.init();
		buildFile = buildFile.getAbsoluteFile();
		// Surefire's basedir property would be taken as the project's
		project.setUserProperty("basedir", buildFile.getParent());
		try {
			ProjectHelper.configureProject(project, buildFile);
			project.executeTarget(project.getDefaultTarget());
		} finally {
			// Set in finally so that log holds the output even when the build throws.
			log = out.toString();
		}
	}

	/** The sorted urls of the documents of indexDir that hold the term. */
	protected static List find(File indexDir, String field, String term)
			throws IOException {
		IndexSearcher searcher = new IndexSearcher(indexDir.getPath());
		// A TermQuery matches one exact term, so callers pass terms in their analyzed form, such
		// as lowercased words.
		Hits hits = searcher.search(new TermQuery(new Term(field, term)));
		List urls = new ArrayList();
		for (int i = 0; i < hits.length(); ++i)
			urls.add(hits.doc(i).get("url"));
		searcher.close();
		// Sorted so that assertions do not depend on hit order.
		Collections.sort(urls);
		return urls;
	}

	protected List find(String field, String term) throws IOException {
		return find(new File(tmp.getRoot(), "index"), field, term);
	}

	protected static int docCount(File indexDir) throws IOException {
		IndexReader reader = IndexReader.open(indexDir);
		// numDocs leaves out deleted documents.
		int count = reader.numDocs();
		reader.close();
		return count;
	}

	protected int docCount() throws IOException {
		return docCount(new File(tmp.getRoot(), "index"));
	}

	protected String read(String name) throws IOException {
		return FileUtils.readFully(new FileReader(new File(tmp.getRoot(), name)));
	}
}
