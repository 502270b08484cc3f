/*
 * Serializable holder for a results list of RefundInfo; getResults returns null if setResults was
 * never called.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class AllRefundInfo implements Serializable {
	ArrayList<RefundInfo> results = null;

	public ArrayList<RefundInfo> getResults() {
		return results;
	}

	public void setResults(ArrayList<RefundInfo> results) {
		this.results = results;
	}

}
