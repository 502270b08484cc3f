/*
 * Serializable wrapper around a results list of AttActive; results stays null until setResults is
 * called.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class AllAttActive implements Serializable{
	ArrayList<AttActive> results = null;
	public ArrayList<AttActive> getResults() {
		return results;
	}
	public void setResults(ArrayList<AttActive> results) {
		this.results = results;
	}
	
	
}
