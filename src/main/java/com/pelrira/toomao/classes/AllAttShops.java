/*
 * Holds a results list of AttShop for serialization; the field is null until setResults assigns
 * it.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class AllAttShops implements Serializable{
	ArrayList<AttShop> results = null;
	public ArrayList<AttShop> getResults() {
		return results;
	}
	public void setResults(ArrayList<AttShop> results) {
		this.results = results;
	}

	
}
