/*
 * Plain holder of the four values that SharePopupWindow.initShareParams copies into ShareSDK
 * parameters; every field starts null and no setter checks its input.
 */
package com.pelrira.toomao.share;

/**
 * What a share sends: title, text, link and image address.
 */
public class ShareModel {
	private String title;
	private String text;
	private String url;
	private String imageUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
