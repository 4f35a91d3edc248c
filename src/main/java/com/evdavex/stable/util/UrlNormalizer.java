/*
 * Trims a URL and cuts it at the first '#', so ' a.html#top ' gives 'a.html'.
 */
package com.evdavex.stable.util;

public final class UrlNormalizer {

	/**
	 * 去掉首尾空白和 #fragment
	 */
	public static String normalize(String url) {
		url = url.trim();
		int index = url.indexOf('#');
		return index < 0 ? url : url.substring(0, index);
	}
}
