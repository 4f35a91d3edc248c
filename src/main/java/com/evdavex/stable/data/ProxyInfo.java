/*
 * Wraps the 'proxy' query parameter of a URL, and toString returns the address as given, such as
 * host:port.
 */
package com.evdavex.stable.data;

import com.evdavex.stable.boot.UriParser;

/**
 * 链接中 proxy=host:port 的代理地址
 */
public class ProxyInfo {

	private final String address;

	private ProxyInfo(String address) {
		this.address = address;
	}

	public static ProxyInfo parse(String url) {
		String address = new UriParser(url).getParams().get("proxy");
		// An absent or empty parameter gives null rather than an object.
		return address == null || address.isEmpty() ? null : new ProxyInfo(address);
	}

	@Override
	public String toString() {
		return address;
	}
}
