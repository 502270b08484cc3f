/*
 * Keyword holder for the event bus; a subscriber reads it with getMsg.
 */
package com.pelrira.toomao.eventbus_event;

/**
 * Event carrying the search keyword for the shop list.
 */
public class SearchShopListEvent {

	String msg = null;

	public SearchShopListEvent(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
