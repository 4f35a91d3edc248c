/*
 * Thin wrappers over android.util.Log that write every message under one fixed tag; deliver takes
 * a Log priority directly.
 */
package com.evdavex.stable.log;

import android.util.Log;

public final class Logger {

	private static final String TAG = "evdavex";

	/**
	 * 是否输出引擎的调试日志
	 */
	public static boolean enabled = false;

	public static void deliver(int level, String message) {
		Log.println(level, TAG, message);
	}

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void warn(String message) {
		Log.w(TAG, message);
	}

	public static void print(String message) {
		Log.i(TAG, message);
	}
}
