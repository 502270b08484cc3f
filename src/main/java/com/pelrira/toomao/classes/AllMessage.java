/*
 * Serializable holder for a results list of MessageInfo; the list is shared by reference, so
 * outside edits show here.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class AllMessage implements Serializable {
	ArrayList<MessageInfo> results = null;

	public ArrayList<MessageInfo> getResults() {
		return results;
	}

	public void setResults(ArrayList<MessageInfo> results) {
		this.results = results;
	}

}
