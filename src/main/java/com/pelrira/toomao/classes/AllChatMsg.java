/*
 * Serializable holder whose results field is a list of chat-message lists, one inner list per
 * group.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AllChatMsg implements Serializable {

	ArrayList<List<ChatMsg>> results;

	public ArrayList<List<ChatMsg>> getResults() {
		return results;
	}

	public void setResults(ArrayList<List<ChatMsg>> results) {
		this.results = results;
	}

}
