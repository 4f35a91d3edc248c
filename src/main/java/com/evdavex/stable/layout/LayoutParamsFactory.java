/*
 * Returns new FrameLayout parameters that fill the parent in both directions, a fresh object on
 * each call.
 */
package com.evdavex.stable.layout;

import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class LayoutParamsFactory {

	public static FrameLayout.LayoutParams create() {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
