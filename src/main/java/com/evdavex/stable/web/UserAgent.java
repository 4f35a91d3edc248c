/*
 * Collects user-agent text and joins successive appends with single spaces, so 'A' then 'B' gives
 * 'A B'.
 */
package com.evdavex.stable.web;

/**
 * 追加到引擎创建的每个页面视图 UserAgent 末尾的文本
 */
public final class UserAgent {

	private static String appended = "";

	public static synchronized void append(String userAgent) {
		appended = appended.isEmpty() ? userAgent : appended + " " + userAgent;
	}

	public static synchronized String get() {
		return appended;
	}
}
