/*
 * Holds a goods tag's id, category and name as text. Only category and name have setters, so the
 * id stays as received.
 */
package com.pelrira.toomao.classes;

/**
 * A goods tag of the seller (system or own).
 */
public class ShopBaobeiCategory {
	private String id;
	private String category;
	private String name;

	public String getId() {
		return id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
