/*
 * Treats null and zero-length text alike as empty.
 */
package com.evdavex.stable.utils;

public final class StringUtils {

	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}
}
