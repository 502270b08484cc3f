/*
 * Serializable wrapper around a results list of CashDetail; the list is null until setResults
 * assigns one.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class CashDetails implements Serializable{

	ArrayList<CashDetail> results;

	public ArrayList<CashDetail> getResults() {
		return results;
	}

	public void setResults(ArrayList<CashDetail> results) {
		this.results = results;
	}
}
