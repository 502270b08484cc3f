/*
 * Serializable wrapper around a results list of ShopBaobei; getResults returns null until
 * setResults stores one.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopBaobeiList implements Serializable{
	ArrayList<ShopBaobei> results = null;

	public ArrayList<ShopBaobei> getResults() {
		return results;
	}

	public void setResults(ArrayList<ShopBaobei> results) {
		this.results = results;
	}

}
