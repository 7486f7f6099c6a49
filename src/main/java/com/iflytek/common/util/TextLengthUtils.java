/*
 * Measures text in double-width units: each character the regex matches counts as one, and the
 * remaining characters count half each, rounded up.
 */
package com.iflytek.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获取文本长度
 * 
 */
public class TextLengthUtils {

	public static final int getDoubleByteLength(String text) {
		return getLengthByRegex(text, "[\\u4e00-\\u9fa5]");
	}

	public static final int getLengthByRegex(String text, String regex) {
		int length = 0;
		if (text != null) {
			if (regex == null) {
				length = text.length();
			} else {

				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(text);

				int count = 0;
				while (matcher.find()) {
					count++;
				}
				int lengthOfNoneDoubleText = text.length() - count;
				int lengthOfDouble = count;
				// Example: "ab中cde" with the CJK range has 1 match and 5 others; (5+1)/2 = 3, so
				// the length is 4. Null text gives 0, and a null regex gives the plain length.
				if (lengthOfNoneDoubleText % 2 != 0) {
					lengthOfDouble += (lengthOfNoneDoubleText + 1) / 2;
				} else {
					lengthOfDouble += lengthOfNoneDoubleText / 2;
				}

				length = lengthOfDouble;
			}
		}
		return length;
	}

	public static final int getNonAsciiLength(String text) {
		return getLengthByRegex(text, "[^\\x00-\\xff]");
	}

}
