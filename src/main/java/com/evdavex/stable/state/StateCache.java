/*
 * Keeps recycled PageLoaders by script path. take removes the loader, so each stored loader is
 * handed out once. clear destroys every stored loader before emptying the map.
 */
package com.evdavex.stable.state;

import com.evdavex.stable.referer.PageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 按启动js路径保存回收的页面
 */
public final class StateCache {

	private static final Map<String, PageLoader> LOADERS = new HashMap<>();

	public static synchronized void put(String path, PageLoader loader) {
		LOADERS.put(path, loader);
	}

	public static synchronized PageLoader take(String path) {
		return LOADERS.remove(path);
	}

	public static synchronized void clear() {
		for (PageLoader loader : LOADERS.values())
			loader.destroy();
		LOADERS.clear();
	}
}
