/*
 * Plain holder that pairs an event name with an untyped extra payload.
 */
package com.evdavex.stable.message;

public class EventMessage {

	public String name;
	public Object extra;

	public EventMessage(String name, Object extra) {
		this.name = name;
		this.extra = extra;
	}
}
