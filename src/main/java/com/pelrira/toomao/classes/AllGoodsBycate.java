/*
 * Serializable wrapper around a results list of GoodsByCate; getResults hands back the same list
 * that setResults stored.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class AllGoodsBycate implements Serializable{
	ArrayList<GoodsByCate> results = null;
	public ArrayList<GoodsByCate> getResults() {
		return results;
	}
	public void setResults(ArrayList<GoodsByCate> results) {
		this.results = results;
	}
	

}
