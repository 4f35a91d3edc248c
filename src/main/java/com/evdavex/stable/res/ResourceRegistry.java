/*
 * Tracks created WebViews so that release can call WebShare.cleanResLoadeds on each of them and
 * then empty the list.
 */
package com.evdavex.stable.res;

import android.webkit.WebView;

import com.evdavex.sdk.WebShare;
import com.evdavex.stable.utils.SafeList;

/**
 * 引擎创建的页面视图，释放时清除各自在 WebShare 的已加载资源
 */
public final class ResourceRegistry {

	private static final SafeList<WebView> VIEWS = new SafeList<>();

	public static void register(WebView view) {
		VIEWS.add(view);
	}

	public static void release() {
		for (WebView view : VIEWS)
			WebShare.cleanResLoadeds(view);
		VIEWS.clear();
	}
}
