/*
 * Serializable holder for a list of HotShop items under results, with get and set.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.List;

public class AllHotShop implements Serializable {

	private List<HotShop> results;

	public List<HotShop> getResults() {
		return results;
	}

	public void setResults(List<HotShop> results) {
		this.results = results;
	}

}
