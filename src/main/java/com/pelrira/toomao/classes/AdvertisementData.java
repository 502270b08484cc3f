/*
 * Serializable holder for a list of advertisements under results, with plain get and set access.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class AdvertisementData implements Serializable {

	ArrayList<Advertisement> results;

	public ArrayList<Advertisement> getResults() {
		return results;
	}

	public void setResults(ArrayList<Advertisement> results) {
		this.results = results;
	}

}
