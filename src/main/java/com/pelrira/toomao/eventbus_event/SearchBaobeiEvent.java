/*
 * Holds one keyword string, posted on the event bus and read back with getMsg.
 */
package com.pelrira.toomao.eventbus_event;

/**
 * Event carrying the search keyword for the goods list sorted by default order.
 */
public class SearchBaobeiEvent {

	String msg = null;

	public SearchBaobeiEvent(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
