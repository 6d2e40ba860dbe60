/*
 * Builds a Lucene index from frame files as an Ant task. execute first checks the attributes and
 * nested elements, creates the index directory and picks an analyzer. It then opens one
 * IndexWriter and, for each <indexfiles> set, parses every included file into a Document and adds
 * it. Afterwards it writes a listing of the index directory and sorted lists of scope labels, and
 * finally reports the result. fileParser, documentFactory and indexWriter are built once in
 * indexFiles and then reconfigured for each file set by indexFileSet. errorCount adds up per-file
 * failures, and any nonzero count fails the build at the end.
 */
package ilog.tools.index.ant;

import ilog.tools.index.ant.types.Filter;
import ilog.tools.index.ant.types.IndexFiles;
import ilog.tools.index.ant.types.Scope;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.cjk.CJKAnalyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

import unnamed.FieldFilter;
import unnamed.FileParser;
import unnamed.DocumentFactory;
import unnamed.LanguageAnalyzer;
import unnamed.LanguageUtil;
import unnamed.PrefixList;

/**
 * Ant task that builds a Lucene search index from sets of frame files.
 */
public class CreateIndexTask extends Task {

	/**
	 * Nested <indexfiles> elements, kept and indexed in the order Ant added them.
	 */
	private ArrayList indexFileSets = new ArrayList();
	private File indexDir = null;
	/**
	 * Passed to the IndexWriter constructor: true builds a new index and replaces any existing
	 * one, while false adds to the existing index.
	 */
	private boolean create = true;
	private String analyzerClassName = null;
	private boolean optimize = true;
	/**
	 * This field and the next two are applied in indexFiles only when positive; zero or a negative
	 * value keeps the IndexWriter's own setting.
	 */
	private int maxFieldLength = 0;
	private int mergeFactor = 0;
	private int minMergeDocs = 0;
	/**
	 * Name of the file inside indexDir that receives the listing of index directory entries.
	 */
	private String indexListFileName = "indexfiles.txt";
	/**
	 * Given to FileParser and also used by writeList for every list file it writes.
	 */
	private String encoding = "UTF-8";
	private String language = "en";
	private boolean verbose = false;
	/**
	 * When set, and no analyzerclass produced an analyzer, a LanguageAnalyzer is built from a
	 * PrefixList of this string.
	 */
	private String prefixes = null;
	private File topframeDir = null;
	private boolean failOnError = true;
	private Analyzer analyzer = null;
	private IndexWriter indexWriter = null;
	private DocumentFactory documentFactory = null;
	/**
	 * Counts per-file parse, empty-document and add failures; any nonzero value makes reportResult
	 * fail the build after the index is already written.
	 */
	private long errorCount = 0;
	/**
	 * Read from the writer after optimize, so with create false it includes documents that were
	 * already in the index.
	 */
	private long documentCount = 0;
	/**
	 * Distinct scope labels gathered across all file sets, kept in first-seen order until they are
	 * sorted for output.
	 */
	private List primaryScopes = new ArrayList();
	private List secondaryScopes = new ArrayList();
	private boolean sortableScopes = false;
	private List filters = new ArrayList();
	private FileParser fileParser;

	public void setIndexdir(File indexDir) {
		this.indexDir = indexDir;
	}

	public void setTopframedir(File topframeDir) {
		this.topframeDir = topframeDir;
	}

	public void setCreate(boolean create) {
		this.create = create;
	}

	public void setAnalyzerclass(String analyzerClassName) {
		this.analyzerClassName = analyzerClassName;
	}

	public void setOptimize(boolean optimize) {
		this.optimize = optimize;
	}

	public void setMaxfieldlength(int mfl) {
		this.maxFieldLength = mfl;
	}

	public void setMergefactor(int mfactor) {
		this.mergeFactor = mfactor;
	}

	public void setMinmergedocs(int mmdocs) {
		this.minMergeDocs = mmdocs;
	}

	public void setIndexlistfilename(String ilfn) {
		this.indexListFileName = ilfn;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setPrefixes(String prefixes) {
		this.prefixes = prefixes;
	}

	public void setFailonerror(boolean failOnError) {
		this.failOnError = failOnError;
	}

	public void setSortablescopes(boolean sortableScopes) {
		this.sortableScopes = sortableScopes;
	}

	public void addIndexfiles(IndexFiles fileSet) {
		indexFileSets.add(fileSet);
	}

	public void addFilter(Filter theFilter) {
		filters.add(theFilter);
	}

	/**
	 * Steps run strictly in this order. A BuildException passes through unchanged; any other
	 * exception is printed and wrapped so that Ant reports it as a build failure.
	 */
	public void execute() throws BuildException {

		try {
			validateParameters();
			prepare();
			indexFiles();
			writeIndexFileList();
			// Scope list files are written only when at least one file set declared such a scope.
			if (primaryScopes.size() > 0)
				writePrimaryScopes();
			if (secondaryScopes.size() > 0)
				writeSecondaryScopes();
			reportResult();
		} catch (BuildException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace(System.err);
			throw new BuildException(e);
		}
	}

	private void validateParameters() throws BuildException {

		// Must come before indexing, because IndexFiles.validate splits each set's scopes into the
		// primary and secondary lists that indexFileSet reads.
		validateIndexFiles();
		validateIndexDir();
		validateTopframeDir();
		if (filters.size() > 0)
			validateFilters();
	}

	private void validateIndexFiles() throws BuildException {

		if (indexFileSets.size() == 0)
			throw new BuildException(
					"Error: no filesets added, use the <indexfiles> sub-tag");

		for (int i = 0; i < indexFileSets.size(); ++i) {
			IndexFiles ifs = (IndexFiles) indexFileSets.get(i);
			ifs.validate();
		}
	}

	private void validateIndexDir() throws BuildException {
		if (indexDir == null)
			throw new BuildException("Error: attribute 'indexdir' not set");
		// A missing indexdir is accepted here because createIndexDirectory creates it later; only
		// an existing non-directory is rejected.
		if (indexDir.exists() && !indexDir.isDirectory())
			throw new BuildException("Error: 'indexdir' " + indexDir
					+ " is not a directory");
	}

	private void validateTopframeDir() throws BuildException {
		if (topframeDir == null)
			throw new BuildException("Error: attribute 'topframedir' not set");
		// Unlike indexdir, topframedir must already exist as a directory, since its URI is handed
		// to DocumentFactory.
		if (topframeDir.exists()) {
			if (!topframeDir.isDirectory())
				throw new BuildException("Error: 'topframedir' " + topframeDir
						+ " is not a directory");
		} else {
			throw new BuildException("Error: 'topframedir' " + topframeDir
					+ " does not exist");
		}
	}

	private void validateFilters() throws BuildException {

		for (int i = 0; i < filters.size(); ++i)
			((Filter) filters.get(i)).validate();
	}

	private void prepare() throws Exception {
		createIndexDirectory();
		prepareAnalyzer();
	}

	private void createIndexDirectory() throws BuildException {
		if (!indexDir.exists()) {
			boolean ret = indexDir.mkdirs();
			if (!ret)
				throw new BuildException(
						"Error: not able to create directory " + indexDir);
			if (verbose)
				log("Created directory " + indexDir);
		}
	}

	/**
	 * The analyzer is chosen in this order: an explicit analyzerclass, then a LanguageAnalyzer
	 * when prefixes is set, then CJKAnalyzer for a supported CJK language, and StandardAnalyzer in
	 * every other case.
	 */
	private void prepareAnalyzer() throws Exception {
		if (analyzerClassName != null)
			analyzer = (Analyzer) Class.forName(analyzerClassName).newInstance();
		if (analyzer == null) {
			if (prefixes != null) {
				PrefixList plist = new PrefixList(prefixes);
				analyzer = new LanguageAnalyzer(plist, language);
			} else {
				if (LanguageUtil.isSupported(language)) {
					if (LanguageUtil.isCjk(language)) {
						analyzer = new CJKAnalyzer();
					} else {
						analyzer = new StandardAnalyzer();
					}
				} else {
					analyzer = new StandardAnalyzer();
				}
			}
		}
		if (verbose)
			log("Created analyzer " + analyzer);
	}

	/**
	 * Opens the writer, applies the tuning values, and builds the parser and factory that all file
	 * sets share. It then indexes each set, optionally optimizes, records the document count and
	 * closes the writer.
	 */
	private void indexFiles() throws IOException {
		indexWriter = new IndexWriter(indexDir, analyzer, create);
		if (maxFieldLength > 0) {
			indexWriter.maxFieldLength = maxFieldLength;
			if (verbose)
				log("Setting max field length to " + maxFieldLength);
		}
		if (mergeFactor > 0) {
			indexWriter.mergeFactor = mergeFactor;
			if (verbose)
				log("Setting merge factor to " + mergeFactor);
		}
		if (minMergeDocs > 0) {
			indexWriter.minMergeDocs = minMergeDocs;
			if (verbose)
				log("Setting min merge docs to " + minMergeDocs);
		}
		fileParser = new FileParser(encoding);
		// The topframeDir URI and the sortable-scopes flag stay fixed for the whole run; the
		// frameset and scopes are replaced for each set in indexFileSet.
		documentFactory = new DocumentFactory(topframeDir.toURI(), sortableScopes);
		// Task-level <filter> elements become one FieldFilter array, installed once on the parser
		// as global filters; per-set filters are set separately.
		if (filters != null && filters.size() > 0) {
			FieldFilter[] globalFilters = new FieldFilter[filters.size()];
			for (int i = 0; i < globalFilters.length; ++i) {
				Filter theFilter = (Filter) filters.get(i);
				globalFilters[i] = new FieldFilter(theFilter.element,
						theFilter.attribute, theFilter.value);
			}
			fileParser.setGlobalFilters(globalFilters);
		}
		for (int i = 0; i < indexFileSets.size(); ++i) {
			IndexFiles ifs = (IndexFiles) indexFileSets.get(i);
			indexFileSet(ifs);
		}
		if (optimize) {
			if (verbose)
				log("Optimizing the search index...");
			indexWriter.optimize();
		}
		// The count is taken before close, after which the writer reference is dropped.
		documentCount = indexWriter.docCount();
		indexWriter.close();
		indexWriter = null;
	}

	/**
	 * A missing or non-directory source, or no matching files, goes through reportError. That
	 * either fails the build or logs the problem and skips only this set, depending on
	 * failonerror.
	 */
	private void indexFileSet(IndexFiles ifs) throws IOException {
		File srcDir = ifs.getDir(getProject());
		if (!srcDir.exists()) {
			reportError(srcDir.getAbsolutePath() + " not found");
			return;
		}
		if (!srcDir.isDirectory()) {
			reportError(srcDir.getAbsolutePath() + " is not a directory");
			return;
		}
		DirectoryScanner ds = ifs.getDirectoryScanner(getProject());
		String[] files = ds.getIncludedFiles();
		if (files.length == 0) {
			reportError("no file matched the pattern(s) specified for the '"
					+ srcDir.getAbsolutePath() + "' <indexfiles> element");
			return;
		}

		List fileFilters;
		FieldFilter[] specificFilters = null;
		if ((fileFilters = ifs.filters) != null && fileFilters.size() > 0) {
			specificFilters = new FieldFilter[fileFilters.size()];
			for (int i = 0; i < specificFilters.length; ++i) {
				Filter f = (Filter) fileFilters.get(i);
				specificFilters[i] = new FieldFilter(f.element, f.attribute,
						f.value);
			}
		}
		// Called for every file set, passing null when this set declares no filters.
		fileParser.setFileFilters(specificFilters);
		documentFactory.setFrameset(ifs.getFrameset());

		String primScope = null;
		Scope theScope;
		if ((theScope = ifs.getPrimaryScope()) != null) {
			primScope = theScope.label;
			if (!primaryScopes.contains(primScope))
				primaryScopes.add(primScope);
		}
		// Assigned for every set, null when the set has no primary scope, so the factory carries
		// only the current set's scope.
		documentFactory.primaryScope = primScope;

		List theScopes = null;
		// The list is the one filled by IndexFiles.validateScopes; it is initialised at
		// construction, so size() can be called directly.
		documentFactory.secondaryScopes = theScopes = ifs.secondaryScopes;
		if (theScopes.size() > 0) {
			for (int i = 0; i < theScopes.size(); ++i) {
				String secScope = ((Scope) theScopes.get(i)).label;
				if (!secondaryScopes.contains(secScope))
					secondaryScopes.add(secScope);
			}
		}

		// Included names are resolved against the path string, following any reference, e.g. path
		// "docs" with match "a/b.html" gives docs/a/b.html.
		File frameDir = new File(ifs.resolvePath(getProject()));
		String theFile = null;
		for (int i = 0; i < files.length; ++i) {
			// Names are trimmed, and names that end up empty are skipped.
			if ((theFile = files[i]) != null)
				theFile = theFile.trim();
			if ((theFile != null) && (theFile.length() > 0)) {
				File file = new File(frameDir, theFile);
				indexFile(file);
			}
		}
	}

	/**
	 * Failures are logged as warnings and counted instead of thrown, so the remaining files still
	 * get indexed and reportResult decides the outcome.
	 */
	private void indexFile(File file) {
		Document doc = null;
		try {
			doc = documentFactory.createDocument(fileParser.parse(file));
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
			log("Warning: parsing " + file + " failed: " + ex.toString(),
					Project.MSG_WARN);
			++errorCount;
		}
		if (doc != null) {
			if (verbose)
				log("Indexing " + file);
			try {
				indexWriter.addDocument(doc);
			} catch (IOException ex) {
				log("Warning: indexing " + file + " failed: " + ex.toString(),
						Project.MSG_WARN);
				++errorCount;
			}
		} else {
			log("Warning: " + file + " document is empty", Project.MSG_WARN);
			++errorCount;
		}
	}

	private void writeIndexFileList() throws IOException {
		// Runs after the writer is closed, so it lists the final index files, plus anything else
		// already in indexDir, such as list files from an earlier run.
		File[] files = indexDir.listFiles();
		List filenames = new ArrayList();
		// listFiles returns null when indexDir cannot be listed; an empty list file is then
		// written.
		if (files != null) {
			for (int i = 0; i < files.length; i++)
				filenames.add(files[i].getName());
		}
		File listFile = new File(indexDir, indexListFileName);
		writeList(listFile, filenames);
		if (verbose)
			log("Created list of index files: " + listFile);
	}

	private void writePrimaryScopes() throws IOException {

		// Sorted in natural String order, so the output does not depend on the order of the file
		// sets.
		Collections.sort(primaryScopes);
		File listFile = new File(indexDir, "primaryscopes.txt");
		writeList(listFile, primaryScopes);
		if (verbose)
			log("Created list of primary scopes: " + listFile);
	}

	private void writeSecondaryScopes() throws IOException {

		Collections.sort(secondaryScopes);
		File listFile = new File(indexDir, "secondaryscopes.txt");
		writeList(listFile, secondaryScopes);
		if (verbose)
			log("Created list of secondary scopes: " + listFile);
	}

	/**
	 * Writes one entry per line, each ending in '\n', in the task encoding, overwriting any
	 * existing file.
	 */
	private void writeList(File outputFile, List theList) throws IOException {

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < theList.size(); i++) {
			sb.append(theList.get(i));
			sb.append('\n');
		}
		OutputStream os = new FileOutputStream(outputFile);
		OutputStreamWriter osw = new OutputStreamWriter(os, encoding);
		osw.write(sb.toString());
		osw.flush();
		osw.close();
	}

	/**
	 * Runs last, so on errors the index and list files already exist when the build fails.
	 */
	private void reportResult() {
		if (errorCount > 0)
			throw new BuildException("" + errorCount + " errors encountered "
					+ "whilst creating index");
		log("" + documentCount + " files indexed", Project.MSG_INFO);
	}

	/**
	 * With failonerror true this throws; otherwise it logs at error level and the caller returns,
	 * skipping the rest of that file set.
	 */
	private void reportError(String message) {
		if (failOnError)
			throw new BuildException(message);
		else
			log(message, Project.MSG_ERR);
	}
}
