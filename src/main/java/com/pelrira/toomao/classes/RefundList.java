/*
 * Non-Serializable holder for a results list of RefundInfo, the same element type AllRefundInfo
 * wraps.
 */
package com.pelrira.toomao.classes;

import java.util.ArrayList;

public class RefundList {
	ArrayList<RefundInfo> results;

	public ArrayList<RefundInfo> getResults() {
		return results;
	}

	public void setResults(ArrayList<RefundInfo> results) {
		this.results = results;
	}

}
