/*
 * Plain holder for a results list of VisitorFans, null until setResults is called.
 */
package com.pelrira.toomao.classes;

import java.util.ArrayList;

public class VisitorFansList {
	ArrayList<VisitorFans> results;

	public ArrayList<VisitorFans> getResults() {
		return results;
	}

	public void setResults(ArrayList<VisitorFans> results) {
		this.results = results;
	}

}
