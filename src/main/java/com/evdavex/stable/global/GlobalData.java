/*
 * Process-wide map of shared values under string keys; each get or put is synchronized, and a
 * missing key reads as null.
 */
package com.evdavex.stable.global;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class GlobalData {

	private static final Map<String, Object> DATA = Collections.synchronizedMap(new HashMap<String, Object>());

	public static Object get(String key) {
		return DATA.get(key);
	}

	public static void put(String key, Object value) {
		DATA.put(key, value);
	}
}
