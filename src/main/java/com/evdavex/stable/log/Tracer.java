/*
 * Singleton stopwatch: begin stores the uptime clock, and end logs at debug level the milliseconds
 * since the last begin.
 */
package com.evdavex.stable.log;

import android.os.SystemClock;

/**
 * 记录页面构建耗时
 */
public final class Tracer {

	private static final Tracer INSTANCE = new Tracer();
	private long begin;

	public static Tracer getInstance() {
		return INSTANCE;
	}

	public void begin() {
		begin = SystemClock.uptimeMillis();
	}

	public void end() {
		Logger.debug("page built in " + (SystemClock.uptimeMillis() - begin) + " ms");
	}
}
