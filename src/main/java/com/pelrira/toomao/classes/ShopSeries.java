/*
 * Holds one series with its prices and stock as text. Each field has a setter, so an edit form can
 * build series for a goods item. It is Serializable because the Serializable NewGoodInfo holds a
 * list of it.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;

/**
 * A series (SKU) of a goods item: name, original and current price, stock.
 */
public class ShopSeries implements Serializable {
	private String id;
	private String name;
	private String original;
	private String price;
	private String stock;

	public String getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public String getOriginal() {
		return original;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getStock() {
		return stock;
	}
}
