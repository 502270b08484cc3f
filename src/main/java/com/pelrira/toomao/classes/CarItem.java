package com.pelrira.toomao.classes;

import java.util.ArrayList;
import java.util.List;

/**
 * One shop of the cart or of a price calculation, with its goods lines and the errors of the
 * lines that cannot be ordered.
 */
public class CarItem {
	/**
	 * Groups one shop's goods lines with its fee strings and its errors; a screen finds a line's
	 * error by matching ErrMsg.seriesId to CarGoods.getSeriesId.
	 */
	private String shopId;
	private String shopName;
	private String hxid;
	private String logo;
	private String shopStatus;
	private List<String> contact;
	/**
	 * expressPrice and totalFee are strings as sent; nothing here recomputes them from items.
	 */
	private String expressPrice;
	private String totalFee;
	private ArrayList<ErrMsg> errors;
	private List<CarGoods> items;

	public String getShopId() {
		return shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public String getHxid() {
		return hxid;
	}

	public String getLogo() {
		return logo;
	}

	public String getShopStatus() {
		return shopStatus;
	}

	public List<String> getContact() {
		return contact;
	}

	public String getExpressPrice() {
		return expressPrice;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public ArrayList<ErrMsg> getErrors() {
		return errors;
	}

	public List<CarGoods> getItems() {
		return items;
	}
}
