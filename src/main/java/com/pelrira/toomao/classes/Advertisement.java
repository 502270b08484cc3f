/*
 * Holds one banner's picture, target page and title as strings that only getters expose, so
 * nothing here changes them.
 */
package com.pelrira.toomao.classes;

/**
 * A home banner: its picture, the page it opens and its title.
 */
public class Advertisement {
	private String image;
	private String url;
	private String title;

	public String getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}
}
