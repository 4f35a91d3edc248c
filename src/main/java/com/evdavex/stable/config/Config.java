/*
 * Process-wide in-memory key/value settings, backed by one concurrent map.
 */
package com.evdavex.stable.config;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存中的设置
 */
public final class Config {

	private static final Config INSTANCE = new Config();
	private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

	public static Config getInstance() {
		return INSTANCE;
	}

	public void putBoolean(String key, boolean value) {
		values.put(key, value);
	}

	public void putString(String key, String value) {
		// ConcurrentHashMap rejects null values, so a null string removes the key instead.
		if (value == null)
			values.remove(key);
		else
			values.put(key, value);
	}

	public boolean getBoolean(String key) {
		// Missing keys and non-Boolean values both read as false.
		return Boolean.TRUE.equals(values.get(key));
	}

	public String getString(String key) {
		Object value = values.get(key);
		// Returns null when the key is absent or holds a value that is not a String.
		return value instanceof String ? (String) value : null;
	}
}
