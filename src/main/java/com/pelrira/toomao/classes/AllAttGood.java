/*
 * Serializable wrapper around a results list of AttGood; getResults returns null until setResults
 * supplies one.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class AllAttGood implements Serializable{
	ArrayList<AttGood> results = null;
	public ArrayList<AttGood> getResults() {
		return results;
	}
	public void setResults(ArrayList<AttGood> results) {
		this.results = results;
	}

	
}
