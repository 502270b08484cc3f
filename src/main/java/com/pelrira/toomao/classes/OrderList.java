/*
 * Wraps the order list found under the key results; the setter lets a screen replace the whole
 * page at once.
 */
package com.pelrira.toomao.classes;

import java.util.ArrayList;

/**
 * A page of orders ("results").
 */
public class OrderList {
	private ArrayList<OrderInfo> results;

	public ArrayList<OrderInfo> getResults() {
		return results;
	}

	public void setResults(ArrayList<OrderInfo> results) {
		this.results = results;
	}
}
