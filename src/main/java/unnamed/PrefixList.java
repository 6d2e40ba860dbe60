package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The name prefixes of the documented product's classes, such as "Ilv, Ilo".
 */
public class PrefixList {

	private List prefixes = new ArrayList();

	public PrefixList(String prefixes) {
		// Prefixes are split at commas and whitespace, so "Ilo, Ilv" gives "ilo" and "ilv". An
		// empty string gives no prefixes, so nothing is ever stripped.
		StringTokenizer st = new StringTokenizer(prefixes, ", \t\r\n");
		while (st.hasMoreTokens())
			this.prefixes.add(st.nextToken().toLowerCase());
	}

	/**
	 * Returns the word without the listed prefix that it starts with, or null
	 * when it starts with none.
	 */
	public String stripPrefix(String word) {
		String lowerWord = word.toLowerCase();
		for (int i = 0; i < prefixes.size(); ++i) {
			String prefix = (String) prefixes.get(i);
			// The word must be longer than the prefix, so the result is never empty. The match
			// ignores case, but the rest keeps its case. The first listed prefix that matches is
			// used.
			if (word.length() > prefix.length() && lowerWord.startsWith(prefix))
				return word.substring(prefix.length());
		}
		return null;
	}
}
