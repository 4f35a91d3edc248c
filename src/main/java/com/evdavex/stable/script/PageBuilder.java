/*
 * Produces the PageLoader for a start script. A loader recycled under the same path is reused if
 * there is one. Otherwise a new JavaScript-enabled WebView loads an HTML page that defines params
 * and then runs the source. finish adds the built view to the referer's container.
 */
package com.evdavex.stable.script;

import android.webkit.WebView;

import com.evdavex.stable.referer.PageLoader;
import com.evdavex.stable.referer.Referer;
import com.evdavex.stable.state.StateCache;

import org.json.JSONObject;

/**
 * 构建启动js的页面：优先取回同一路径回收的页面，否则新建
 */
public class PageBuilder {

	private final Referer referer;
	private String path;
	private PageLoader loader;

	public PageBuilder(Referer referer) {
		this.referer = referer;
	}

	public PageLoader build(Script js) {
		path = js.getPath();
		loader = StateCache.take(path);
		if (loader != null) {
			loader.reuse(referer);
			return loader;
		}
		WebView view = new WebView(referer.getContext());
		view.getSettings().setJavaScriptEnabled(true);
		// The path tag is how finish later finds this view through findViewWithTag.
		view.setTag(path);
		loader = new PageLoader(referer, view, path);
		String html = "<html><head><script>\nvar params = " + new JSONObject(js.getParams())
				+ ";\n</script><script>\n" + js.getSource() + "\n</script></head><body></body></html>";
		// The base URL is the module directory inside the assets, so relative paths in the script
		// resolve there.
		view.loadDataWithBaseURL("file:///android_asset/" + js.getModulePath() + "/", html, "text/html", "UTF-8", null);
		return loader;
	}

	public void finish() {
		if (referer.getContainer() != null && loader != null)
			referer.getContainer().addView(loader.findView(path));
	}
}
