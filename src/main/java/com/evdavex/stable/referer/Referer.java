/*
 * Runs one page session. load turns a URI into a start Script, and start builds a PageLoader from
 * it through PageBuilder, first releasing any active loader. sendJs and findView act on the
 * current loader. release and destroy send event 4 to the loader before recycling or destroying
 * it, and both clear startJs. URIs starting with "http" are parsed on a background task and
 * started later, only if destroy has not run by then.
 */
package com.evdavex.stable.referer;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.app.AppContext;
import com.evdavex.stable.boot.Async;
import com.evdavex.stable.boot.UriParser;
import com.evdavex.stable.container.Container;
import com.evdavex.stable.log.Logger;
import com.evdavex.stable.log.Tracer;
import com.evdavex.stable.script.Console;
import com.evdavex.stable.script.PageBuilder;
import com.evdavex.stable.script.Script;
import com.evdavex.stable.state.StateCache;

public class Referer {

	/**
	 * Set only by destroy and never reset. Only the asynchronous load path checks it, so a
	 * non-http load after destroy still starts.
	 */
	private boolean destroyed;
	private Context context;
	protected PageLoader loader;
	//记录启动js数据
	private Script startJs;
	private Console.Listener callback;
	private com.evdavex.stable.event.Listener listener;
	private Container container;

	public final Console.Listener getCallback() {
		return this.callback;
	}

	public final boolean isReady() {
		return AppContext.isInitialized();
	}

	/**
	 * The parsed path becomes the script path, its params are attached, and the module path is
	 * always the relative "widget/modules".
	 */
	static final Script buildStartJs(String uri) {
		UriParser parser = new UriParser(uri);
		Script js = new Script(parser.getPath());
		js.setParams(parser.getParams());
		js.setModulePath(Uri.parse("widget/modules"));
		return js;
	}

	public void sendJs(String js) {
		// Before any load, or after release or destroy, the script is dropped silently.
		if (loader == null) {
			return;
		}
		loader.getExecutor().execute(js);
	}

	public View findView(String tag) {
		// Needs a prior successful load; with no loader this throws NullPointerException.
		return loader.findView(tag);
	}

	public final void setCallback(Console.Listener callback) {
		this.callback = callback;
	}

	public final void setListener(com.evdavex.stable.event.Listener listener) {
		this.listener = listener;
	}

	public void setContainer(Container container) {
		this.container = container;
	}

	private final void start(Script js) {
		if (js == null) {
			throw new NullPointerException("start js can not be null");
		}
		if (js.isMissing()) {
			if (callback != null) {
				String uri = js.getPath();
				callback.onMessage(Console.Level.ERROR, "start js \"" + uri + "\" do not found", uri, 0, false);
			}
			return;
		}
		Tracer.getInstance().begin();
		// The active loader is released before replacement, so each Referer drives at most one
		// page at a time.
		if (loader != null && loader.isActive()) {
			release();
		}
		startJs = js;
		PageBuilder builder = new PageBuilder(this);
		loader = builder.build(js);
		builder.finish();
		Tracer.getInstance().end();
	}

	public Referer(Context context) {
		this.context = context;
	}

	/**
	 * Recycles rather than destroys and leaves destroyed false, so this Referer can load again
	 * afterwards.
	 */
	private void release() {
		if (this.loader != null) {
			this.loader.sendEvent(4, null);
			this.loader.recycle();
		}
		this.startJs = null;
		this.loader = null;
	}

	public static void clearState() {
		StateCache.clear();
	}

	public final void load(final String uri) {
		if (uri == null) {
			throw new NullPointerException("start uri can not be null");
		}
		// URIs starting with "http" are built by doInBackground, and start runs later in onResult,
		// unless destroy was called meanwhile.
		// Any other URI is built and started right away on the calling thread.
		if (uri.startsWith("http")) {
			Async.run(new Async.Task<Script>() {

				@Override
				public void onResult(Script js) {
					if (!destroyed) {
						start(js);
					}
				}

				@Override
				public Script doInBackground() {
					return buildStartJs(uri);
				}
			});
			return;
		}
		start(buildStartJs(uri));
	}

	public void destroy() {
		if (this.loader != null) {
			this.loader.sendEvent(4, null);
			this.loader.destroy();
		}
		this.startJs = null;
		this.loader = null;
		this.destroyed = true;

		Logger.print("AndroidReferer destroy ... " + (loader != null));
	}

	public ViewGroup createContainer() {
		throw null;
	}

	public final void onStart() {

	}

	public final Context getContext() {
		return context;
	}

	public final Script getStartJs() {
		return startJs;
	}

	public final com.evdavex.stable.event.Listener getListener() {
		return listener;
	}

	public final Container getContainer() {
		return container;
	}

	public final boolean isDestroyed() {
		return destroyed;
	}

}
