/*
 * Encodes each UTF-16 char of a string as a backslash, a u and four hex digits.
 */
package com.prilenia.glasses.util;

public class DecriptUtil {

	/**
	 * 把文字的每个字符转成 \\uXXXX 形式（表情的代理对各成一个），EmojiTextView 显示时还原
	 */
	public static String string2Unicode(String string) {
		StringBuilder unicode = new StringBuilder();
		for (int i = 0; i < string.length(); i++) {
			String hex = Integer.toHexString(string.charAt(i));
			unicode.append("\\u");
			// Pads to four digits: 'A' gives hex 41, which is written as 0041.
			for (int j = hex.length(); j < 4; j++) {
				unicode.append('0');
			}
			unicode.append(hex);
		}
		return unicode.toString();
	}
}
