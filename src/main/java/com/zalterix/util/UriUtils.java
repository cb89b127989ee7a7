/*
 * Turns free text into one absolute URL and percent-encodes strings for use in URLs.
 */
package com.zalterix.util;

import com.zalterix.util.text.MyExtractor;
import com.twitter.Extractor;

import java.net.URLEncoder;
import java.util.List;

public class UriUtils {
	public static String extractUrl(String text) {
		if (text == null) {
			return null;
		}

		text = text.trim();
		// Text that already starts with a scheme and has no spaces is returned as it is, so the
		// extractor runs only on other text.
		if ((text.startsWith("http://") || text.startsWith("https://")) && (text.indexOf(' ') == -1)) {
			return text;
		}

		MyExtractor extractor = new MyExtractor();
		List<Extractor.Entity> entities = extractor.extractURLsWithIndices(text);
		if (entities.size() > 0) {
			text = entities.get(0).getValue();
			if (text.startsWith("http://") || text.startsWith("https://")) {
				return text;
			}
			return "http://" + text;
		}
		return null;
	}
	
	public static String encodeURIComponent(String str) {
		String encoded = str;
		try {
			encoded = URLEncoder.encode(str, "utf-8");
		} catch (Exception ex) { }
		return encoded;
	}
}
