/*
 * Serializable wrapper around a results list of ShopInfoActive, stored and returned as the same
 * list object.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class AllShopActive implements Serializable{

	ArrayList<ShopInfoActive> results = null;
	public ArrayList<ShopInfoActive> getResults() {
		return results;
	}
	public void setResults(ArrayList<ShopInfoActive> results) {
		this.results = results;
	}
	
}
