/*
 * Process-wide singleton that holds the current page configuration and a boot task. launch runs
 * that task, and does nothing if none has been set.
 */
package com.evdavex.stable.engine;

import com.evdavex.stable.boot.BootTask;
import com.evdavex.stable.config.WidgetConfig;

public final class AppEngine {

	private static final AppEngine INSTANCE = new AppEngine();
	/**
	 * Declared volatile so that a configuration set on one thread is visible to readers on
	 * another.
	 */
	private volatile WidgetConfig appConfig;
	private BootTask bootTask;

	public static AppEngine get() {
		return INSTANCE;
	}

	public WidgetConfig getAppConfig() {
		return appConfig;
	}

	public void setAppConfig(WidgetConfig appConfig) {
		this.appConfig = appConfig;
	}

	public void setBootTask(BootTask bootTask) {
		this.bootTask = bootTask;
	}

	public void launch() {
		if (bootTask != null)
			bootTask.run();
	}
}
