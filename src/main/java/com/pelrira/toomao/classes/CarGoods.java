/*
 * Holds one cart line as received. Every field, price, amount and stock included, is a string, so
 * any total or stock check must parse it first.
 */
package com.pelrira.toomao.classes;

/**
 * One goods line of a cart shop, keyed by its series (SKU).
 */
public class CarGoods {
	private String productImage;
	private String productName;
	private String price;
	private String amount;
	/**
	 * ErrMsg.seriesId names this value, which is how an error is matched to its line.
	 */
	private String seriesId;
	private String seriesName;
	private String productId;
	private String stock;
	private String itemStatus;
	private String description;
	private String image;

	public String getProductImage() {
		return productImage;
	}

	public String getProductName() {
		return productName;
	}

	public String getPrice() {
		return price;
	}

	public String getAmount() {
		return amount;
	}

	public String getSeriesId() {
		return seriesId;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public String getProductId() {
		return productId;
	}

	public String getStock() {
		return stock;
	}

	public String getItemStatus() {
		return itemStatus;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}
}
