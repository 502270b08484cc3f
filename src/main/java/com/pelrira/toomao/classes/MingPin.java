/*
 * Holds one recommended item's id and picture, exposed only through getters.
 */
package com.pelrira.toomao.classes;

/**
 * A recommended goods item of the older home.
 */
public class MingPin {
	private String id;
	private String image;

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}
}
