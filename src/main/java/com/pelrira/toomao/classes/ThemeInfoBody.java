/*
 * Read-only page of a topic: an image, a title and a note, in the order ThemeInfo.body lists them.
 */
package com.pelrira.toomao.classes;

/**
 * One page of a topic.
 */
public class ThemeInfoBody {
	private String image;
	private String title;
	private String note;

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public String getNote() {
		return note;
	}
}
