/*
 * Holds a followed shop's shopId, logo, name and address as strings that only getters expose.
 */
package com.pelrira.toomao.classes;

/**
 * A shop the user follows.
 */
public class AttShop {
	private String shopId;
	private String logo;
	private String name;
	private String address;

	public String getShopId() {
		return shopId;
	}

	public String getLogo() {
		return logo;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
