/*
 * Serializable holder for a list of MingPin items under results, with get and set.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.List;

public class AllMingPin implements Serializable {

	private List<MingPin> results;

	public List<MingPin> getResults() {
		return results;
	}

	public void setResults(List<MingPin> results) {
		this.results = results;
	}

}
