/*
 * Joins strings with a separator.
 */
package com.cymemex.APkpackaged.util;

import java.util.List;

public class StringUtils {
	/** 用分隔符连接各行 */
	public static String join(List<String> list, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			// Separator only between items: ["a","b"] with "," gives "a,b", and an empty list
			// gives "".
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(list.get(i));
		}
		return sb.toString();
	}
}
