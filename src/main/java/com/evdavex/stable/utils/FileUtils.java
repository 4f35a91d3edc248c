package com.evdavex.stable.utils;

import com.evdavex.stable.app.AppContext;

import java.io.FileInputStream;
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
		if (path == null)
			return null;
		InputStream in = null;
		try {
			if (path.startsWith(ASSET))
				in = AppContext.getContext().getAssets().open(path.substring(ASSET.length()));
			else if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file:"))
				in = new URL(path).openStream();
			else if (!path.startsWith("/"))
				in = AppContext.getContext().getAssets().open(path);
			else
				in = new FileInputStream(path);
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception ignored) {
			}
		}
	}
}
