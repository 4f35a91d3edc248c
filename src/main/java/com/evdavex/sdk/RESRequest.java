/*
 * Describes one resource request: its URL, whether it is the main page or an Ajax call, the HTTP
 * method and the headers, all fixed at construction. It also carries a list of resource tags that
 * the requesting view has already loaded.
 */
package com.evdavex.sdk;

import java.util.List;
import java.util.Map;

/**
 * 资源请求对象，交给 WebShare.PathHandler 处理
 */
public class RESRequest {

	private final String url;
	private final boolean isMainPage;
	private final boolean isAjax;
	private final String method;
	private final Map<String, String> headers;
	/**
	 * This is the only mutable field, and it stays null until setLoadedResTag is called.
	 */
	private List<String> loadedResTag;

	public RESRequest(String url, boolean isMainPage, boolean isAjax, String method,
			Map<String, String> headers) {
		this.url = url;
		this.isMainPage = isMainPage;
		this.isAjax = isAjax;
		this.method = method;
		this.headers = headers;
	}

	public String getUrl() {
		return url;
	}

	public boolean isMainPage() {
		return isMainPage;
	}

	public boolean isAjax() {
		return isAjax;
	}

	public String getMethod() {
		return method;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	/**
	 * 该webview已经加载过的资源标识
	 */
	public List<String> getLoadedResTag() {
		return loadedResTag;
	}

	public void setLoadedResTag(List<String> loadedResTag) {
		this.loadedResTag = loadedResTag;
	}
}
