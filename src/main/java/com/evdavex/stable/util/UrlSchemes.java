package com.evdavex.stable.util;

public final class UrlSchemes {

	public static boolean isWidgetUrl(String url) {
		// Case-sensitive prefix checks; null returns false in both methods.
		return url != null && url.startsWith("widget://");
	}

	public static boolean isHttpUrl(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}
}
