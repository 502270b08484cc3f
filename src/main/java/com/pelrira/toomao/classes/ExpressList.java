/*
 * Non-Serializable holder for a results list of Express, null until setResults runs.
 */
package com.pelrira.toomao.classes;

import java.util.ArrayList;

public class ExpressList {
	ArrayList<Express> results;

	public ArrayList<Express> getResults() {
		return results;
	}

	public void setResults(ArrayList<Express> results) {
		this.results = results;
	}
}
