/*
 * Serializable holder for a list of SearchShop under results, which stays null until set.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class AllSearchShop implements Serializable {

	ArrayList<SearchShop> results = null;

	public ArrayList<SearchShop> getResults() {
		return results;
	}

	public void setResults(ArrayList<SearchShop> results) {
		this.results = results;
	}

}
