/*
 * Holds one list row's id, picture, place, name, price and sales as strings that only getters
 * expose; no number is parsed here.
 */
package com.pelrira.toomao.classes;

/**
 * A goods row of the category and search lists.
 */
public class GoodsByCate {
	private String id;
	private String image;
	private String place;
	private String name;
	private String price;
	private String totalSale;

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getPlace() {
		return place;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getTotalSale() {
		return totalSale;
	}
}
