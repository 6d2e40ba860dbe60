/*
 * Builds one Lucene document per parsed page: its path relative to the top frame directory as an
 * exact-match url, its title, its text for search only, one stored entry per frame of the
 * frameset, and its scope labels. The frameset and the secondaryScopes list must be set before
 * createDocument is called, because both are read without a null check.
 */
package unnamed;

import ilog.tools.index.ant.types.Frame;
import ilog.tools.index.ant.types.Frameset;
import ilog.tools.index.ant.types.Scope;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

/**
 * Turns a parsed HTML page into the Lucene document of the search index.
 */
public class DocumentFactory {

	public String primaryScope = null;
	public List secondaryScopes = null;
	private URI topframeURI;
	private boolean sortableScopes;
	private Frameset frameset = null;

	public DocumentFactory(URI topframeURI, boolean sortableScopes) {
		this.topframeURI = topframeURI;
		this.sortableScopes = sortableScopes;
	}

	public void setFrameset(Frameset frameset) {
		this.frameset = frameset;
	}

	public Document createDocument(org.jsoup.nodes.Document page) {

		String contents = page.text();
		// A page with no text yields no document, and the caller gets null.
		if (contents.length() == 0)
			return null;

		String url = relativeURL(new File(page.location()));
		Document doc = new Document();
		doc.add(new Field("url", url, Field.Store.YES,
				Field.Index.UN_TOKENIZED));
		doc.add(new Field("title", page.title(), Field.Store.YES,
				Field.Index.TOKENIZED));
		doc.add(new Field("contents", contents, Field.Store.NO,
				Field.Index.TOKENIZED));

		for (int i = 0; i < frameset.frameList.size(); ++i) {
			Frame frame = frameset.getFrame(i);
			// A frame without src shows the page itself, so it records the page url; with docs/ as
			// top frame directory, page docs/p/a.html gives "toc=toc.html" and "content=p/a.html".
			String src = frame.hasSrc() ? relativeURL(frame.src) : url;
			doc.add(new Field("frame", frame.name + "=" + src,
					Field.Store.YES, Field.Index.NO));
		}

		// An untokenized scope stays one whole term such as "Java API", while a tokenized one is
		// split into words.
		Field.Index scopeIndex = sortableScopes ? Field.Index.UN_TOKENIZED
				: Field.Index.TOKENIZED;
		if (primaryScope != null)
			doc.add(new Field("primaryscope", primaryScope, Field.Store.YES,
					scopeIndex));
		for (int i = 0; i < secondaryScopes.size(); ++i) {
			String label = ((Scope) secondaryScopes.get(i)).label;
			doc.add(new Field("secondaryscope", label, Field.Store.YES,
					scopeIndex));
		}
		return doc;
	}

	private String relativeURL(File file) {
		return topframeURI.relativize(file.toURI()).toString();
	}
}
