/*
 * Serializable holder for a list of SearchGoods under results, which stays null until set.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class AllSearchGoods implements Serializable {

	ArrayList<SearchGoods> results = null;

	public ArrayList<SearchGoods> getResults() {
		return results;
	}

	public void setResults(ArrayList<SearchGoods> results) {
		this.results = results;
	}

}
