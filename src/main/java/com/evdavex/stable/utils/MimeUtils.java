/*
 * Guesses a MIME type from a URL's extension, lowercased before lookup; no extension or an unknown
 * one gives null.
 */
package com.evdavex.stable.utils;

import android.webkit.MimeTypeMap;

public final class MimeUtils {

	/**
	 * 根据链接的扩展名猜测MIME类型，未知时返回 null
	 */
	public static String getMimeType(String url) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(url);
		if (StringUtils.isEmpty(ext))
			return null;
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
	}
}
