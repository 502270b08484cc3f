/*
 * Plain, non-Serializable holder for a results list of Dongtai, null until set.
 */
package com.pelrira.toomao.classes;

import java.util.ArrayList;

public class DongtaiList {
	ArrayList<Dongtai> results;

	public ArrayList<Dongtai> getResults() {
		return results;
	}

	public void setResults(ArrayList<Dongtai> results) {
		this.results = results;
	}
}
