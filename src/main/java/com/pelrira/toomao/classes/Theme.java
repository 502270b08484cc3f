/*
 * Read-only topic card: an id for opening it and an image URL.
 */
package com.pelrira.toomao.classes;

/**
 * A topic of the older home.
 */
public class Theme {
	private String id;
	private String image;

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}
}
