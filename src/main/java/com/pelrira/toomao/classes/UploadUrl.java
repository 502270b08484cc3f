/*
 * Holds a code string alongside a results list of RetUrl; neither is checked here, so a caller
 * must read code itself.
 */
package com.pelrira.toomao.classes;

import java.util.ArrayList;

public class UploadUrl {
	String code;
	ArrayList<RetUrl> results;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ArrayList<RetUrl> getResults() {
		return results;
	}

	public void setResults(ArrayList<RetUrl> results) {
		this.results = results;
	}

}
