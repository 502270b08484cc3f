/*
 * Holds one shop from the login reply. It shares most fields with MyShopInfo and adds shopType and
 * status, but has no setters, so it only ever holds the reply's values.
 */
package com.pelrira.toomao.classes;

import java.util.ArrayList;

/**
 * A shop of the signed-in user in the login reply.
 */
public class MyShopInfo2 {
	private String id;
	/**
	 * shopType and status are strings as received; nothing here checks their values.
	 */
	private String shopType;
	private String logo;
	private ArrayList<String> album;
	private String category;
	private String categoryName;
	private String name;
	private ArrayList<String> contacts;
	private String cityCode;
	private ShopAddr address;
	private String shopUrl;
	private String desc;
	private String status;

	public String getId() {
		return id;
	}

	public String getShopType() {
		return shopType;
	}

	public String getLogo() {
		return logo;
	}

	public ArrayList<String> getAlbum() {
		return album;
	}

	public String getCategory() {
		return category;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getName() {
		return name;
	}

	public ArrayList<String> getContacts() {
		return contacts;
	}

	public String getCityCode() {
		return cityCode;
	}

	public ShopAddr getAddress() {
		return address;
	}

	public String getShopUrl() {
		return shopUrl;
	}

	public String getDesc() {
		return desc;
	}

	public String getStatus() {
		return status;
	}
}
