/*
 * An empty FrameLayout that a host adds to its own layout to hold pages.
 */
package com.evdavex.stable.container;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 放置页面的容器，由宿主加入自己的布局
 */
public class Container extends FrameLayout {

	public Container(Context context) {
		super(context);
	}
}
