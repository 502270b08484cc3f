/*
 * Holds one body block; type chooses whether url or id applies, and setters on all three fields
 * let blocks be built locally.
 */
package com.pelrira.toomao.classes;

/**
 * One block of a post's body: type "image" (url) or "product" (id).
 */
public class DongtaiImgItem {
	private String id;
	private String url;
	private String type;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
