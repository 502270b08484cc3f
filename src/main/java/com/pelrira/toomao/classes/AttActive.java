/*
 * Carries a followed event's id, title, type, address, picture and url; all are strings that only
 * getters expose, with type kept as sent.
 */
package com.pelrira.toomao.classes;

/**
 * An event the user follows.
 */
public class AttActive {
	private String id;
	private String url;
	private String title;
	private String type;
	private String address;
	private String image;

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getAddress() {
		return address;
	}

	public String getImage() {
		return image;
	}
}
