/*
 * Static facade for a WebView host. It passes the Context, user agent, log messages, global data
 * and config flags on to shared singletons, and it intercepts resource requests.
 * shouldInterceptRequest hands a RESRequest to each registered PathHandler in turn. The first
 * response that carries data is wrapped as a WebResourceResponse, and its resource tags are
 * recorded in a per-WebView list. Those lists are static, are keyed by the tag from
 * makeWebviewTag, and keep their contents until cleanResLoadeds empties them.
 */
package com.evdavex.sdk;

import android.content.Context;
import android.os.Build;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.evdavex.stable.app.AppContext;
import com.evdavex.stable.config.Config;
import com.evdavex.stable.global.GlobalData;
import com.evdavex.stable.log.Logger;
import com.evdavex.stable.utils.StringUtils;
import com.evdavex.stable.utils.FileUtils;
import com.evdavex.stable.utils.MimeUtils;
import com.evdavex.stable.utils.ObjectUtils;
import com.evdavex.stable.utils.SafeList;
import com.evdavex.stable.web.UserAgent;
import com.uzmap.pkg.uzcore.uzmodule.ThirdManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public final class WebShare {

	public static final String TAG_EXTENDS_BEGIN = "view[";
	public static final String TAG_EXTENDS_END = "]";

	/**
	 * Handlers are asked in the order they were added, and the first usable response wins; with
	 * none registered, interception returns null at once.
	 */
	private static final SafeList<PathHandler> sPathHandlers = new SafeList<>();
	/**
	 * Maps a webview tag such as "view[42]" to the tags of resources already served to that view;
	 * the lists created in getResLoadeds are plain ArrayLists.
	 */
	private static final Hashtable<String, List<String>> sResLoadeds = new Hashtable<>();

	public static void addPathHandler(PathHandler handler) {
		sPathHandlers.add(handler);
	}

	/**
	 * 添加业务端协议解析
	 *
	 * @param protocol 协议名称
	 * @param jsPath   js文件路径
	 * @param in_page  是否为页面内回调
	 */
	public static void appendThirdJS(String protocol, String jsPath,
			boolean in_page) {
		String jsContent = FileUtils.read(jsPath);
		// When the read yields no content, nothing is registered with ThirdManager.
		if (StringUtils.isEmpty(jsContent))
			return;
		ThirdManager.appendJS(protocol, jsContent, in_page);

	}

	/**
	 * 追加UserAgent字符串
	 *
	 * @param userAgent
	 */
	public static void appendUserAgent(String userAgent) {
		if (userAgent == null)
			return;
		UserAgent.append(userAgent);
	}

	/**
	 * 清除对应的webview中已经加载的资源(js css 等)
	 *
	 * @param view
	 */
	public static final void cleanResLoadeds(WebView view) {
		String tag = makeWebviewTag(view);
		List<String> loadeds = sResLoadeds.get(tag);
		// Only the contents are cleared; the map entry stays, so a later getResLoadeds for the
		// same view returns this same, now empty, list.
		if (loadeds != null)
			loadeds.clear();
	}

	/**
	 * 安卓端自定义日志打印函数
	 *
	 * @param level   日志等级
	 * @param message
	 */
	public static final void deliverLog(int level, String message) {
		Logger.deliver(level, message);
	}

	/**
	 * 获取对应的Context
	 */
	public static final Context getBaseContext() {
		return AppContext.getContext();
	}

	/**
	 * 获取对应的文件名称
	 *
	 * @param path 文件路径
	 */
	public static final String getFileName(String path) {
		if (path == null)
			return "";
		// Strips the fragment, then the query, then one trailing slash, and keeps the text after
		// the last slash: "a/b/c.js?v=1#x" becomes "a/b/c.js?v=1", then "a/b/c.js", then "c.js".
		// Each check needs an index above zero, so a separator in position 0 is kept and "/x.js"
		// comes back unchanged.
		int findex = path.indexOf("#");
		if (findex > 0)
			path = path.substring(0, findex);
		findex = path.indexOf("?");
		if (findex > 0)
			path = path.substring(0, findex);
		if (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		findex = path.lastIndexOf("/");
		if (findex > 0)
			path = path.substring(findex + 1);
		return path;
	}

	/**
	 * 获取全局变量
	 */
	public static Object getGlobalData(String widgetId) {
		return GlobalData.get(widgetId);
	}

	/**
	 * 获取对应webview已经加载的资源(js css 等)
	 *
	 * @param view
	 */
	public static final List<String> getResLoadeds(WebView view) {
		String tag = makeWebviewTag(view);
		List<String> loadeds = sResLoadeds.get(tag);
		// Creates the entry lazily and returns the live list, so anything added to it changes what
		// isResLoadeds reports for this view.
		if (loadeds == null) {
			loadeds = new ArrayList<String>();
			sResLoadeds.put(tag, loadeds);
		}
		return loadeds;
	}

	/**
	 * 判断对应webview是否加载过 对应URL资源
	 *
	 * @param webviewTag 一般传 makeWebviewTag(view)生成的webview的唯一标识
	 * @param resUrl     资源路径
	 */
	public static final boolean isResLoadeds(String webviewTag, String resUrl) {
		// Unlike getResLoadeds, this never creates an entry; an unknown tag simply yields false.
		List<String> loadeds = sResLoadeds.get(webviewTag);
		if (loadeds != null)
			return loadeds.contains(resUrl);
		return false;
	}

	/**
	 * 创建对应的请求对象
	 *
	 * @param view      来源的webivew视图
	 * @param url       资源请求路径
	 * @param isMainPage 是否是主页面
	 * @param isAjax    是否是ajax请求
	 * @param method    请求方式
	 * @param headers   请求头
	 */
	public static final RESRequest makeRESRequest(WebView view, String url,
			boolean isMainPage, boolean isAjax, String method,
			Map<String, String> headers) {
		return new RESRequest(url, isMainPage, isAjax, method, headers);
	}

	/**
	 * 根据View获取唯一标识
	 *
	 * @param view
	 */
	public static String makeWebviewTag(Object view) {
		// If idOf returns 42, the tag is "view[42]", which is the form that revertTag and
		// revertWebviewTag split apart.
		return TAG_EXTENDS_BEGIN + ObjectUtils.idOf(view) + TAG_EXTENDS_END;
	}

	/**
	 * Calling getResLoadeds first creates the view's entry even when the response has no tags.
	 * Each tag is added at most once.
	 */
	private static final void putResLoadeds(WebView view, RESResponse response) {
		List<String> loadeds = getResLoadeds(view);
		List<String> resTag = response.getResTag();
		if (resTag == null || resTag.isEmpty())
			return;
		for (String tag : resTag) {
			if (!loadeds.contains(tag))
				loadeds.add(tag);
		}

	}

	/**
	 * 移除自定义资源加载对象
	 */
	public static final void removePathHandler(PathHandler handler) {
		sPathHandlers.remove(handler);
	}

	/**
	 * Drops everything up to and including the first "]": "view[42]app.js" gives "app.js". A tag
	 * without the "view[" prefix is returned as is, and a null tag throws NullPointerException.
	 */
	public static String revertTag(String tag) {
		if (tag.startsWith(TAG_EXTENDS_BEGIN)) {
			tag = tag.substring(tag.indexOf(TAG_EXTENDS_END) + 1);
		}
		return tag;
	}

	/**
	 * Keeps everything up to and including the first "]": "view[42]app.js" gives "view[42]".
	 */
	public static String revertWebviewTag(String tag) {
		if (tag.startsWith(TAG_EXTENDS_BEGIN)) {
			tag = tag.substring(0, tag.indexOf(TAG_EXTENDS_END) + 1);
		}
		return tag;
	}

	/**
	 * 将RESPonse对象转成对应的webresource
	 *
	 * @param view     对应的来源webview的视图
	 * @param response RESpone返回对象
	 */
	private static WebResourceResponse response(WebView view, RESRequest request,
			RESResponse response) {
		// MIME type falls back from the response, to a guess from the request URL, to
		// "text/javascript"; encoding falls back to "UTF-8".
		if (response == null || response.data == null)
			return null;
		String mime = response.mimeType;
		if (StringUtils.isEmpty(mime)) {
			mime = MimeUtils.getMimeType(request.getUrl());
			if (StringUtils.isEmpty(mime)) {
				mime = "text/javascript";
			}
		}
		String enc = StringUtils.isEmpty(response.encoding) ? "UTF-8"
				: response.encoding;
		WebResourceResponse rr = new WebResourceResponse(mime, enc,
				response.data);
		// setStatusCodeAndReasonPhrase exists only from API 21, so older devices keep the
		// constructor's defaults.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			rr.setStatusCodeAndReasonPhrase(200, "OK");
		return rr;
	}

	/**
	 * 自定义资源加载对象
	 *
	 */
	public static interface PathHandler {
		public RESResponse handle(RESRequest request);
	}

	/**
	 * 根据webview视图请求资源，方便自定义资源的处理并通过返回RESPonse对象
	 *
	 * @param view    资源请求的webview视图
	 * @param request 资源数据请求的封装类
	 */
	public static final WebResourceResponse shouldInterceptRequest(
			WebView view, RESRequest request) {
		if (sPathHandlers.isEmpty())
			return null;
		// Handlers receive the view's loaded-tag list before handling, so they can see which
		// resources this view already got.
		request.setLoadedResTag(getResLoadeds(view));
		RESResponse rp;
		for (PathHandler handler : sPathHandlers) {
			rp = handler.handle(request);
			// A response with null data counts as no answer, and the next handler is tried; after
			// a match, later handlers are not called.
			if (rp != null && rp.data != null) {
				WebResourceResponse rr = response(view, request, rp);
				// Tags are recorded only for the response actually returned to the WebView.
				putResLoadeds(view, rp);
				return rr;
			}
		}
		return null;
	}

	/**
	 * 设置更新监听标识符 true 为监听，false 为不监听
	 */
	public static void setPrivacyUpdateEnabled(boolean enable) {
		Config.getInstance().putBoolean("privacyUpdateEnabled", enable);
	}

	/**
	 * 设置接口更新的相关信息
	 *
	 * @param publish 更新接口host
	 */
	public static void setPublishHost(String publish) {
		Config.getInstance().putString("publish_host", publish);
	}

	/**
	 * 设置对应的Context
	 *
	 * @param context
	 */
	public static final void setBaseContext(Context context) {
		if (context != null) {
			// The application context is stored rather than the one passed in, so a short-lived
			// Context is not held statically; null is ignored.
			AppContext.setContext(context.getApplicationContext());
		}
	}

	/**
	 * 设置全局变量
	 */
	public static void setGlobalData(String widgetId, Object object) {
		GlobalData.put(widgetId, object);
	}
}
