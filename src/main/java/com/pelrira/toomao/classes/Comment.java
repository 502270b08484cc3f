/*
 * Serializable wrapper for a results list of CommentData, null until setResults stores the
 * caller's list.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class Comment implements Serializable {

	ArrayList<CommentData> results;

	public ArrayList<CommentData> getResults() {
		return results;
	}

	public void setResults(ArrayList<CommentData> results) {
		this.results = results;
	}

}
