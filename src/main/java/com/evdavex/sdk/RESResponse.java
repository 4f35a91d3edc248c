/*
 * Holds one resource answer: the stream, MIME type and encoding are public fields set directly,
 * and a list of resource tags is kept alongside them.
 */
package com.evdavex.sdk;

import java.io.InputStream;
import java.util.List;

/**
 * 资源返回对象，由 WebShare.PathHandler 填充
 */
public class RESResponse {

	public InputStream data;
	public String mimeType;
	public String encoding;
	private List<String> resTag;

	/**
	 * 本次返回的资源标识，记录到对应webview的已加载列表
	 */
	public List<String> getResTag() {
		return resTag;
	}

	public void setResTag(List<String> resTag) {
		this.resTag = resTag;
	}
}
