/*
 * Holds a followed item's fields; price and original are both strings, so any comparison or
 * arithmetic on them needs parsing first.
 */
package com.pelrira.toomao.classes;

/**
 * A goods item the user follows.
 */
public class AttGood {
	private String id;
	private String image;
	private String name;
	private String price;
	private String original;

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getOriginal() {
		return original;
	}
}
