/*
 * Turns a null string into an empty string.
 */
package com.solmenia.html.utils;

public class StringUtil {
	/**
	 * null转为空串
	 */
	public static String replaceStrNullOrNot(String str) {
		return str == null ? "" : str;
	}
}
