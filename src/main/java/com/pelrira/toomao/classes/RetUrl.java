/*
 * Carries the single url field returned for an upload; it has a getter only.
 */
package com.pelrira.toomao.classes;

/**
 * The URL of an uploaded file.
 */
public class RetUrl {
	private String url;

	public String getUrl() {
		return url;
	}
}
