/*
 * Turns scheme-less page addresses into asset widget URLs, in place, for the configuration URL and
 * for each tab frame URL.
 */
package com.evdavex.stable.prepare;

import android.net.Uri;

import com.evdavex.stable.config.WidgetConfig;
import com.evdavex.stable.tab.TabLayoutInfo;

/**
 * 相对地址(配置的及其标签页的)按 widget 根目录补全
 */
public final class ConfigProcessor {

	public static void process(WidgetConfig config) {
		config.setUrl(resolve(config.getUrl()));
		TabLayoutInfo tabs = config.getTabLayoutInfo();
		if (tabs != null) {
			for (TabLayoutInfo.Frame frame : tabs.frames)
				frame.url = resolve(frame.url);
		}
	}

	private static String resolve(String url) {
		if (url == null || Uri.parse(url).getScheme() != null)
			return url;
		return WidgetConfig.WIDGET_ROOT + url;
	}
}
