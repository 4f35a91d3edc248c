/*
 * Reads a start script's text from its path once, at construction, and a null result from
 * FileUtils.read marks it as missing. Params and module path stay null until they are set.
 */
package com.evdavex.stable.script;

import android.net.Uri;

import com.evdavex.stable.utils.FileUtils;

import java.util.Map;

/**
 * 启动js：创建时读取其内容，读不到即为缺失
 */
public class Script {

	private final String path;
	private final String source;
	private Map<String, String> params;
	private Uri modulePath;

	public Script(String path) {
		this.path = path;
		this.source = FileUtils.read(path);
	}

	public String getPath() {
		return path;
	}

	public String getSource() {
		return source;
	}

	public boolean isMissing() {
		return source == null;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public Uri getModulePath() {
		return modulePath;
	}

	public void setModulePath(Uri modulePath) {
		this.modulePath = modulePath;
	}
}
