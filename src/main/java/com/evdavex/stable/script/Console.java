/*
 * Defines the console message levels and the listener that receives level, text, source URI, line
 * number and origin.
 */
package com.evdavex.stable.script;

public final class Console {

	/**
	 * 与页面控制台的等级同名
	 */
	public enum Level {
		TIP, LOG, WARNING, ERROR, DEBUG
	}

	public interface Listener {
		/**
		 * @param fromPage 是否来自页面的控制台
		 */
		void onMessage(Level level, String message, String uri, int line, boolean fromPage);
	}
}
