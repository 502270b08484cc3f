/*
 * Plain holder for a results list of EnrollBean, null until setResults assigns one; not
 * Serializable.
 */
package com.pelrira.toomao.classes;

import java.util.ArrayList;

public class AllEnroll {
	ArrayList<EnrollBean> results = null;

	public ArrayList<EnrollBean> getResults() {
		return results;
	}

	public void setResults(ArrayList<EnrollBean> results) {
		this.results = results;
	}

}
