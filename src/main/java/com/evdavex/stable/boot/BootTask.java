/*
 * One unit of startup work, run with no arguments and no result.
 */
package com.evdavex.stable.boot;

public interface BootTask {
	void run();
}
