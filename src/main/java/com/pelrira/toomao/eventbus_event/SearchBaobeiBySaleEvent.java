/*
 * Keyword holder posted on the event bus; a subscriber reads the keyword back with getMsg.
 */
package com.pelrira.toomao.eventbus_event;

/**
 * Event carrying the search keyword for the goods list sorted by sales; "first" asks the list to
 * load its first page.
 */
public class SearchBaobeiBySaleEvent {

	String msg = null;

	public SearchBaobeiBySaleEvent(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
