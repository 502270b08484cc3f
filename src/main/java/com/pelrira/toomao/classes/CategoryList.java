/*
 * Wraps the shop category choices in results; each Category carries only its name, exposed through
 * a getter.
 */
package com.pelrira.toomao.classes;

import java.util.List;

/**
 * The shop categories a seller can choose.
 */
public class CategoryList {
	private List<Category> results;

	public List<Category> getResults() {
		return results;
	}

	/**
	 * One shop category; its name is also what the shop stores as its category.
	 */
	public static class Category {
		private String name;

		public String getName() {
			return name;
		}
	}
}
