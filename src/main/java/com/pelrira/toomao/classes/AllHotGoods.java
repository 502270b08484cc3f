/*
 * Serializable holder for a list of GoodInfo items under results, with get and set.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.List;

public class AllHotGoods implements Serializable {

	private List<GoodInfo> results;

	public List<GoodInfo> getResults() {
		return results;
	}

	public void setResults(List<GoodInfo> results) {
		this.results = results;
	}

}
