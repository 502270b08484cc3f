/*
 * Serializable holder for results, a list of lists of ChatMsg; the outer list is null until set.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class AllChats implements Serializable {
	ArrayList<ArrayList<ChatMsg>> results = null;

	public ArrayList<ArrayList<ChatMsg>> getResults() {
		return results;
	}

	public void setResults(ArrayList<ArrayList<ChatMsg>> results) {
		this.results = results;
	}
}
