/*
 * Plain holder for a results list of BankCard; not Serializable, and null until set.
 */
package com.pelrira.toomao.classes;

import java.util.ArrayList;

public class BankCardList {
	ArrayList<BankCard> results;

	public ArrayList<BankCard> getResults() {
		return results;
	}

	public void setResults(ArrayList<BankCard> results) {
		this.results = results;
	}

}
