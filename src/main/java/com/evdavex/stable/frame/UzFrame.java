/*
 * A named frame that wraps one full-size ApiView and turns vertical swipes into refresh callbacks.
 * On touch down it records the y position. On touch up it compares the travel with the system
 * touch slop. A downward swipe while the view cannot scroll further up fires onHeaderRefresh. An
 * upward swipe while it cannot scroll further down fires onFooterRefresh. Each fires only when
 * enabled and when a listener is set.
 */
package com.evdavex.stable.frame;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.evdavex.stable.layout.LayoutParamsFactory;
import com.uzmap.pkg.openapi.PullRefreshListener;
import com.uzmap.pkg.uzcore.ApiView;

/**
 * 页面框架：一个 ApiView；开启后，页面在顶部时下拉触发头部刷新，在底部时上拉触发底部刷新
 */
public class UzFrame extends FrameLayout {

	private final String name;
	private final ApiView apiView;
	private PullRefreshListener pullRefreshListener;
	private boolean headerEnabled;
	private boolean footerEnabled;
	private float downY;

	public UzFrame(Context context, String name) {
		super(context);
		this.name = name;
		apiView = new ApiView(context);
		addView(apiView, LayoutParamsFactory.create());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && pullRefreshListener != null) {
			// For example, with a slop of 24 px, down at y=100 and up at y=140 gives dy=40 > 24,
			// so a header refresh follows if the page is at its top.
			float dy = ev.getY() - downY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (headerEnabled && dy > slop && !apiView.canScrollVertically(-1))
				pullRefreshListener.onHeaderRefresh();
			else if (footerEnabled && dy < -slop && !apiView.canScrollVertically(1))
				pullRefreshListener.onFooterRefresh();
		}
		// Every event is still passed on, so the page keeps scrolling and receiving touches as
		// usual.
		return super.dispatchTouchEvent(ev);
	}

	public ApiView getApiView() {
		return apiView;
	}

	public String getName() {
		return name;
	}

	public void setPullRefreshListener(PullRefreshListener listener) {
		pullRefreshListener = listener;
	}

	public void setRefreshHeaderEnable(boolean enabled) {
		headerEnabled = enabled;
	}

	public void setRefreshFooterEnable(boolean enabled) {
		footerEnabled = enabled;
	}
}
