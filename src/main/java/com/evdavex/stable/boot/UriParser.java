/*
 * Splits a URI at its first '?' into a path and an insertion-ordered map of URL-decoded query
 * parameters; a URI without '?' gives an empty map.
 */
package com.evdavex.stable.boot;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 拆分启动地址：? 之前为路径，之后为参数
 */
public class UriParser {

	private final String path;
	private final Map<String, String> params = new LinkedHashMap<>();

	public UriParser(String uri) {
		int index = uri.indexOf('?');
		path = index < 0 ? uri : uri.substring(0, index);
		if (index < 0)
			return;
		// Empty pairs from '&&' or a trailing '&' are skipped, and a key without '=' maps to "". A
		// repeated key keeps its last value, so 'a=1&b&a=2' gives {a=2, b=}.
		for (String pair : uri.substring(index + 1).split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	public String getPath() {
		return path;
	}

	public Map<String, String> getParams() {
		return params;
	}
}
