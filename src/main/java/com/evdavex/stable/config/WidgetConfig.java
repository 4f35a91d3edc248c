package com.evdavex.stable.config;

import com.evdavex.stable.boot.UriParser;
import com.evdavex.stable.data.ProxyInfo;
import com.evdavex.stable.engine.EngineUtils;
import com.evdavex.stable.tab.TabLayoutInfo;

/**
 * 页面配置。widget://path?query 从 widget 根目录(有代理时为 http://host:port/widget/)加载，
 * query 中的 mode 为 webview 或 lightapp
 */
public class WidgetConfig {

	public static final String WIDGET_ROOT = "file:///android_asset/widget/";

	public ProxyInfo proxy;
	public boolean lightApp;
	public boolean external;
	private String url;
	private String baseUrl;
	private String mode;
	private TabLayoutInfo tabLayoutInfo;

	public static WidgetConfig create(String url, ProxyInfo proxy) {
		WidgetConfig config = new WidgetConfig();
		config.url = url;
		config.proxy = proxy;
		return config;
	}

	public static WidgetConfig parse(String widgetUrl) {
		WidgetConfig config = new WidgetConfig();
		UriParser parser = new UriParser(widgetUrl);
		config.proxy = ProxyInfo.parse(widgetUrl);
		config.baseUrl = config.proxy == null ? WIDGET_ROOT : "http://" + config.proxy + "/widget/";
		config.url = config.baseUrl + EngineUtils.getSubPath(parser.getPath());
		config.mode = parser.getParams().get("mode");
		return config;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public boolean isWebviewMode() {
		return "webview".equals(mode);
	}

	public boolean isLightAppMode() {
		// Setting lightApp directly counts as lightapp mode, whatever mode the query gave.
		return lightApp || "lightapp".equals(mode);
	}

	public String getModeName() {
		return mode;
	}

	public TabLayoutInfo getTabLayoutInfo() {
		return tabLayoutInfo;
	}

	public void setTabLayoutInfo(TabLayoutInfo tabLayoutInfo) {
		this.tabLayoutInfo = tabLayoutInfo;
	}
}
