/*
 * Static holder for a single application Context; isInitialized only reports whether setContext
 * last received a non-null value.
 */
package com.evdavex.stable.app;

import android.content.Context;

public final class AppContext {

	private static Context context;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		AppContext.context = context;
	}

	public static boolean isInitialized() {
		return context != null;
	}
}
