/*
 * Serializable holder for a list of SearchShopInfo under results, which stays null until set.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class AllSearchShopInfo implements Serializable {

	ArrayList<SearchShopInfo> results = null;

	public ArrayList<SearchShopInfo> getResults() {
		return results;
	}

	public void setResults(ArrayList<SearchShopInfo> results) {
		this.results = results;
	}

}
