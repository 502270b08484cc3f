/*
 * Holds one goods line of an order as read-only text. price and amount stay strings, so any sum
 * must parse them first; it is Serializable so an OrderInfo holding it can be serialized.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;

/**
 * One goods line of an order.
 */
public class OrderItem implements Serializable {
	private String productImage;
	private String seriesName;
	private String price;
	private String amount;
	private String description;
	private String productName;
	private String productId;

	public String getProductImage() {
		return productImage;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public String getPrice() {
		return price;
	}

	public String getAmount() {
		return amount;
	}

	public String getDescription() {
		return description;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductId() {
		return productId;
	}
}
