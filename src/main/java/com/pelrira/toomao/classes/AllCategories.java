/*
 * Wraps the top categories in one results list that only getResults exposes.
 */
package com.pelrira.toomao.classes;

import java.util.ArrayList;

/**
 * The category tree: every top category with its sub-categories.
 */
public class AllCategories {
	private ArrayList<Categories> results;

	public ArrayList<Categories> getResults() {
		return results;
	}
}
