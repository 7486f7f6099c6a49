/*
 * Detects emoji-like characters with a regex and, only when one is found, strips characters
 * outside a fixed set of allowed UTF-16 code units.
 */
package com.iflytek.uvoice.create;

import com.iflytek.common.util.StringUtils;

import java.util.regex.Pattern;

public class StringFilter {
	
	private static boolean isValidChar(char c) {
		return (c == 0x0) || (c == 0x9) || (c == 0xA) || (c == 0xD)
				|| ((c >= 0x20) && (c <= 0xD7FF))
				|| ((c >= 0xE000) && (c <= 0xFFFD));
	}

	public static boolean containsEmoji(String text){
		return StringUtils.isNotEmpty(text) ? Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE).matcher(text).find() : false;
	}

	/**
	 * Surrogate halves fail isValidChar, so an emoji such as U+1F600 loses both of its units.
	 * Symbols in 0x2600–0x27FF pass the check and stay. Text with no regex match is returned
	 * unchanged.
	 */
	public static String removeInvalidChars(String input) {

		String filterStr = input;
		if(containsEmoji(input)){
			int len = input.length();
	
			StringBuilder sb = null;
			for (int i = 0; i < len; i++) {
				char c = input.charAt(i);
				if (!isValidChar(c))
					continue;
				if (sb == null)
					sb = new StringBuilder(input.length());
				sb.append(c);
			}
			// sb stays null when every char was dropped, which gives an empty string. An unchanged
			// length returns the original object.
			if (sb == null)
				filterStr = "";
			else if (sb.length() == len)
				filterStr = input;
			else
				filterStr = sb.toString();
		}
				
		return filterStr;
	}
}
