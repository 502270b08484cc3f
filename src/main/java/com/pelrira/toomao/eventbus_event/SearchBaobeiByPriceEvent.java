/*
 * Both fields are set only by the constructors; a subscriber reads the keyword with getMsg and the
 * sort order with getOrder.
 */
package com.pelrira.toomao.eventbus_event;

/**
 * Event carrying the search keyword for the goods list sorted by price, and the sort order
 * ("asc" or "desc"); the order is null when only the keyword changes.
 */
public class SearchBaobeiByPriceEvent {

	String msg = null;
	String order = null;

	/**
	 * Leaves order null; this is the keyword-only case.
	 */
	public SearchBaobeiByPriceEvent(String msg) {
		this.msg = msg;
	}

	public SearchBaobeiByPriceEvent(String msg, String order) {
		this.msg = msg;
		this.order = order;
	}

	public String getMsg() {
		return msg;
	}

	public String getOrder() {
		return order;
	}
}
