/*
 * Reads a whole resource as UTF-8 text and picks the source by prefix. android_asset URLs and
 * other relative paths open from the app assets. http, https and file URLs open through
 * java.net.URL, and absolute paths open from disk.
 */
package com.evdavex.stable.utils;

import com.evdavex.stable.app.AppContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class FileUtils {

	private static final String ASSET = "file:///android_asset/";

	/**
	 * 读取文件内容：http(s)、file 链接，assets 中的文件(android_asset 链接或相对路径)，或文件路径。
	 * 不存在或无法读取时返回 null
	 */
	public static String read(String path) {
		try (InputStream in = open(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Any failure, including a null path or an unset context, returns null.
			return null;
		}
	}

	private static InputStream open(String path) throws IOException {
		if (path.startsWith(ASSET))
			return AppContext.getContext().getAssets().open(path.substring(ASSET.length()));
		if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file:"))
			return new URL(path).openStream();
		if (!path.startsWith("/"))
			return AppContext.getContext().getAssets().open(path);
		return new FileInputStream(path);
	}
}
