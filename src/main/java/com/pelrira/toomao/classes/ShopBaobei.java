/*
 * Holds one goods item of the seller's shop. The fields an edit form changes have setters, while
 * images, parameters, feature and productUrl are read-only. Common.saveBaobei and getBaobei keep
 * one instance in the app-wide singleton so that a later screen can pick it up.
 */
package com.pelrira.toomao.classes;

import java.util.ArrayList;

/**
 * A goods item of the seller's own shop, as listed and edited; select is a local mark.
 */
public class ShopBaobei {
	private String id;
	private ArrayList<String> images;
	private GoodsParams parameters;
	private String feature;
	private String name;
	private String desc;
	private String tagName;
	private String place;
	private ArrayList<ShopSeries> series;
	/**
	 * A single image sits next to the images list; this class never derives one from the other.
	 */
	private String image;
	private String price;
	private String tagId;
	private String productUrl;
	/**
	 * This value does not come from the server. A list screen toggles it with setSelect to track
	 * checked rows, and it starts as false.
	 */
	private boolean select;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public GoodsParams getParameters() {
		return parameters;
	}

	public String getFeature() {
		return feature;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public ArrayList<ShopSeries> getSeries() {
		return series;
	}

	public void setSeries(ArrayList<ShopSeries> series) {
		this.series = series;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getTagId() {
		return tagId;
	}

	public String getProductUrl() {
		return productUrl;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
