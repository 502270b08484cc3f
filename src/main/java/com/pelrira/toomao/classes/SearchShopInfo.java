/*
 * Read-only search result for one shop: its id for opening it, plus its name, hot value and logo
 * URL, all strings.
 */
package com.pelrira.toomao.classes;

/**
 * A shop found by the search.
 */
public class SearchShopInfo {
	private String id;
	private String name;
	private String hot;
	private String logo;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getHot() {
		return hot;
	}

	public String getLogo() {
		return logo;
	}
}
