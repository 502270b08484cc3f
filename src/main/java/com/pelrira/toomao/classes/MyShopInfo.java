/*
 * Holds the own shop with a getter and setter for every field, so one object can be filled from a
 * reply or from a local table row, field by field. The nested ShopGrade (statistic) and ShopAddr
 * (address) carry grades and address, and album and contacts are lists of strings. Beside
 * MyShopInfo2 it adds statistic, the certification flags and balance, and it has no shopType or
 * status.
 */
package com.pelrira.toomao.classes;

import java.util.ArrayList;

/**
 * The seller's own shop, from the server or from the local shop table.
 */
public class MyShopInfo {
	private String id;
	private ArrayList<String> album;
	private ShopGrade statistic;
	private String logo;
	private String name;
	private String category;
	private String categoryName;
	private ArrayList<String> contacts;
	private String cityCode;
	private ShopAddr address;
	private String shopUrl;
	private String desc;
	private String organic;
	private String green;
	private String harmless;
	private String balance;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<String> getAlbum() {
		return album;
	}

	/**
	 * Stores the given list itself, not a copy, so later changes to that list show here too.
	 */
	public void setAlbum(ArrayList<String> album) {
		this.album = album;
	}

	public ShopGrade getStatistic() {
		return statistic;
	}

	public void setStatistic(ShopGrade statistic) {
		this.statistic = statistic;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory() {
		return category;
	}

	/**
	 * category and categoryName are set apart; setting one leaves the other unchanged, so both
	 * must be set together to stay consistent.
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public ArrayList<String> getContacts() {
		return contacts;
	}

	/**
	 * Like setAlbum, keeps the caller's list object itself.
	 */
	public void setContacts(ArrayList<String> contacts) {
		this.contacts = contacts;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public ShopAddr getAddress() {
		return address;
	}

	public void setAddress(ShopAddr address) {
		this.address = address;
	}

	public String getShopUrl() {
		return shopUrl;
	}

	public void setShopUrl(String shopUrl) {
		this.shopUrl = shopUrl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getOrganic() {
		return organic;
	}

	/**
	 * organic, green and harmless are strings, not booleans, so a screen compares their text.
	 */
	public void setOrganic(String organic) {
		this.organic = organic;
	}

	public String getGreen() {
		return green;
	}

	public void setGreen(String green) {
		this.green = green;
	}

	public String getHarmless() {
		return harmless;
	}

	public void setHarmless(String harmless) {
		this.harmless = harmless;
	}

	public String getBalance() {
		return balance;
	}

	/**
	 * balance is a string; any sum or comparison needs parsing first, for example "12.50" to 12.5.
	 */
	public void setBalance(String balance) {
		this.balance = balance;
	}
}
