/*
 * Holds the shop fields of a goods detail. It is Serializable so it can be passed along with the
 * detail.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;

/**
 * The shop part of the goods detail, with its certification flags.
 */
public class GIShop implements Serializable {
	private String id;
	/**
	 * green, harmless, organic and geoind are strings, not booleans, so a screen checks their
	 * text.
	 */
	private String green;
	private String harmless;
	private String organic;
	private String geoind;
	private String name;
	private String logo;
	/**
	 * contact is one string here, unlike the contact lists of CarItem and MyShopInfo.
	 */
	private String contact;

	public String getId() {
		return id;
	}

	public String getGreen() {
		return green;
	}

	public String getHarmless() {
		return harmless;
	}

	public String getOrganic() {
		return organic;
	}

	public String getGeoind() {
		return geoind;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public String getContact() {
		return contact;
	}
}
