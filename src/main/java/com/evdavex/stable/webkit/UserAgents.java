/*
 * Reads, replaces or extends a WebView's user-agent string.
 */
package com.evdavex.stable.webkit;

import android.webkit.WebView;

/**
 * 读写视图的 UserAgent，视图为 null 时不做处理
 */
public final class UserAgents {

	public static String get(WebView view) {
		return view == null ? null : view.getSettings().getUserAgentString();
	}

	public static void set(WebView view, String value) {
		if (view != null)
			view.getSettings().setUserAgentString(value);
	}

	public static void append(WebView view, String value) {
		// Adds one space and the value to the current string, so 'X' plus 'app/1' gives 'X app/1'.
		if (view != null)
			set(view, get(view) + " " + value);
	}
}
