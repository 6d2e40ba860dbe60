package unnamed;

import java.util.Arrays;
import java.util.Locale;

/**
 * Tells what a language code such as "en", "ja_JP" or "zh-TW" stands for.
 */
public class LanguageUtil {

	public static boolean isSupported(String language) {
		return Arrays.asList(Locale.getISOLanguages()).contains(
				languageCode(language));
	}

	public static boolean isCjk(String language) {
		String code = languageCode(language);
		return code.equals("ja") || code.equals("zh") || code.equals("ko");
	}

	private static String languageCode(String language) {
		// The code ends at the first "_" or "-", so "ja_JP" gives "ja" and "zh-TW" gives "zh". It
		// is lowercased to match the ISO codes.
		return language.split("[_-]")[0].toLowerCase();
	}
}
