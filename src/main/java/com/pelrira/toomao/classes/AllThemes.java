/*
 * Serializable holder for a list of Theme items under results, with get and set.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.List;

public class AllThemes implements Serializable {

	private List<Theme> results;

	public List<Theme> getResults() {
		return results;
	}

	public void setResults(List<Theme> results) {
		this.results = results;
	}

}
