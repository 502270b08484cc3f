/*
 * Holds a message and a sort order, both set once in the constructor; subscribers read the order
 * with getOrder.
 */
package com.pelrira.toomao.eventbus_event;

/**
 * Event asking the category goods list sorted by price to reload in the given order ("asc" or
 * "desc").
 */
public class SearchGoodsBycatePriceEvent {

	String msg = null;
	String order = null;

	public SearchGoodsBycatePriceEvent(String msg, String order) {
		this.msg = msg;
		this.order = order;
	}

	public String getOrder() {
		return order;
	}
}
