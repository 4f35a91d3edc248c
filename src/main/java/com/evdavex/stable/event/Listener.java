/*
 * Callback that receives an event as an integer type and an untyped payload.
 */
package com.evdavex.stable.event;

public interface Listener {
	void onEvent(int type, Object data);
}
