/*
 * Serializable wrapper for a results list of RecAddInfo, which stays null until setResults stores
 * the caller's list.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class AllRecAddInfo implements Serializable {
	ArrayList<RecAddInfo> results = null;

	public ArrayList<RecAddInfo> getResults() {
		return results;
	}

	public void setResults(ArrayList<RecAddInfo> results) {
		this.results = results;
	}

}
