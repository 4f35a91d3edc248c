package com.evdavex.stable.engine;

import android.content.Intent;

import com.evdavex.stable.config.WidgetConfig;

public final class EngineUtils {

	private static final String WIDGET_SCHEME = "widget://";

	/**
	 * file:///android_asset/widget/x?query 转为 widget://x?query，以读取其中的 mode、proxy；
	 * 不带参数的资源页面保持文件地址，由外部应用配置决定是否重定向
	 */
	public static String toWidgetUrl(String url) {
		if (url.startsWith(WidgetConfig.WIDGET_ROOT) && url.indexOf('?') > 0)
			return WIDGET_SCHEME + url.substring(WidgetConfig.WIDGET_ROOT.length());
		return url;
	}

	/**
	 * widget:// 之后的部分
	 */
	public static String getSubPath(String url) {
		return url.startsWith(WIDGET_SCHEME) ? url.substring(WIDGET_SCHEME.length()) : url;
	}

	public static String describeIntent(Intent intent) {
		// A null intent yields the text "null".
		return intent == null ? "null" : intent.toUri(0);
	}
}
