/*
 * Read-only cell data: a shop's name and image URL as strings.
 */
package com.pelrira.toomao.classes;

/**
 * A shop cell of the shop search list.
 */
public class SearchShop {
	private String name;
	private String image;

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}
}
