/*
 * Serializable wrapper for a results list of CityInfoDiyu; the field defaults to null until
 * setResults is called.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class AllCityInfo implements Serializable {
	ArrayList<CityInfoDiyu> results;

	public ArrayList<CityInfoDiyu> getResults() {
		return results;
	}

	public void setResults(ArrayList<CityInfoDiyu> results) {
		this.results = results;
	}

}
