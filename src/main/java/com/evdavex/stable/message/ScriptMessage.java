/*
 * Mutable holder for a script, its target URL and frame name, and a result callback.
 */
package com.evdavex.stable.message;

import android.webkit.ValueCallback;

public class ScriptMessage {

	public String url;
	public String frameName;
	public String script;
	public ValueCallback<String> callback;
}
