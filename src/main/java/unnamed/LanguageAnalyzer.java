/*
 * Uses the CJK analyzer for Japanese, Chinese or Korean language codes and the standard analyzer
 * for any other code. It wraps that analyzer's token stream so each token starting with a listed
 * prefix is followed by a copy without the prefix.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.cjk.CJKAnalyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;

/**
 * Analyzer of a language that also indexes each word that starts with a
 * listed prefix without that prefix, at the same position.
 */
public class LanguageAnalyzer extends Analyzer {

	private PrefixList prefixes;
	private Analyzer analyzer;

	public LanguageAnalyzer(PrefixList prefixes, String language) {
		this.prefixes = prefixes;
		if (LanguageUtil.isSupported(language) && LanguageUtil.isCjk(language))
			analyzer = new CJKAnalyzer();
		else
			analyzer = new StandardAnalyzer();
	}

	public TokenStream tokenStream(String fieldName, Reader reader) {
		return new TokenFilter(analyzer.tokenStream(fieldName, reader)) {

			private Token stripped = null;

			public Token next() throws IOException {
				Token token = stripped;
				// A pending stripped copy is returned before the next input token is read.
				if (token != null) {
					stripped = null;
					return token;
				}
				token = input.next();
				if (token != null) {
					String word = prefixes.stripPrefix(token.termText());
					if (word != null) {
						stripped = new Token(word, token.startOffset(),
								token.endOffset(), token.type());
						// Increment 0 puts the copy at the original token's position, so with
						// prefix "ab" the token "abgraphic" is found both as "abgraphic" and as
						// "graphic".
						stripped.setPositionIncrement(0);
					}
				}
				return token;
			}
		};
	}
}
