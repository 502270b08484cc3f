/*
 * Plain read-only cell data: a name, a short description, a price and an image URL, all strings
 * with getters only.
 */
package com.pelrira.toomao.classes;

/**
 * A hot goods cell of the older home.
 */
public class NewHotGoods {
	private String name;
	private String des;
	private String price;
	private String img;

	public String getName() {
		return name;
	}

	public String getDes() {
		return des;
	}

	public String getPrice() {
		return price;
	}

	public String getImg() {
		return img;
	}
}
