/*
 * Owns one WebView that runs a start script, and forwards its console messages and events to the
 * current referer's callback and listener. recycle detaches and pauses the view, then stores the
 * loader in StateCache under its path. reuse later binds a new referer, resumes the view and marks
 * it active again. destroy detaches the view and destroys it for good.
 */
package com.evdavex.stable.referer;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evdavex.stable.script.Console;
import com.evdavex.stable.state.StateCache;

/**
 * 启动js的页面：执行脚本、查找视图、转发事件，回收或销毁
 */
public class PageLoader {

	public interface Executor {
		void execute(String js);
	}

	private final WebView view;
	private final String path;
	private Referer referer;
	private boolean active = true;

	public PageLoader(Referer referer, WebView view, String path) {
		this.referer = referer;
		this.view = view;
		this.path = path;
		view.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onConsoleMessage(ConsoleMessage msg) {
				// The referer field is read at message time, so after reuse the messages go to the
				// new referer.
				Console.Listener callback = PageLoader.this.referer.getCallback();
				// Level names match WebView's console message levels one to one, so valueOf maps
				// them by name.
				if (callback != null)
					callback.onMessage(Console.Level.valueOf(msg.messageLevel().name()), msg.message(), msg.sourceId(),
							msg.lineNumber(), true);
				return true;
			}
		});
	}

	public Executor getExecutor() {
		// Each call returns a new executor bound to the same view, and scripts run without a
		// result callback.
		return new Executor() {

			@Override
			public void execute(String js) {
				view.evaluateJavascript(js, null);
			}
		};
	}

	public View findView(String tag) {
		return view.findViewWithTag(tag);
	}

	public boolean isActive() {
		return active;
	}

	public void sendEvent(int type, Object data) {
		com.evdavex.stable.event.Listener listener = referer.getListener();
		if (listener != null)
			listener.onEvent(type, data);
	}

	/**
	 * 从容器移除并暂停，保存到 StateCache 等待同一路径再次启动
	 */
	public void recycle() {
		detach();
		view.onPause();
		StateCache.put(path, this);
	}

	/**
	 * 取回已回收的页面，交给新的 Referer
	 */
	public void reuse(Referer referer) {
		this.referer = referer;
		view.onResume();
		active = true;
	}

	public void destroy() {
		detach();
		view.destroy();
	}

	private void detach() {
		active = false;
		// Only a ViewGroup parent can remove the view; a view with no parent is left as it is.
		if (view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
	}
}
