/*
 * Holds one goods detail as read-only data, plus an isAttention value that a screen can change
 * after a follow or unfollow. Implementing Serializable lets the whole object travel in an Intent
 * extra. That only works if the shop and series objects it holds are serializable too, since a
 * non-serializable field value makes writing throw.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The goods detail. The sales fields describe a flash sale: salesStart, salesEndTime and
 * sysTime are epoch milliseconds (salesStart 0 means none), salesBuyCnt and salesLimit are counts.
 */
public class NewGoodInfo implements Serializable {
	private String id;
	/**
	 * Kept as text, not a boolean. setIsAttention is the only setter in the class, so this is the
	 * one field a screen updates locally.
	 */
	private String isAttention;
	private ArrayList<String> images;
	private String desc;
	private String name;
	private String productUrl;
	private GIShop shop;
	private String hxid;
	private List<ShopSeries> series;
	private String feature;
	private String price;
	private String original;
	private String monthCount;
	private String place;
	private String productPresentUrl;
	private String status;
	/**
	 * With sysTime as the server's clock, the sale state can be judged without the device clock:
	 * salesStart 1000 and sysTime 400 mean the sale opens in 600 ms.
	 */
	private long salesStart;
	private long sysTime;
	private String salesStock;
	/**
	 * salesBuyCnt and salesLimit are ints while salesStock stays text, so only the first two can
	 * be compared without parsing.
	 */
	private int salesBuyCnt;
	private int salesLimit;
	private String salesPrice;
	private long salesEndTime;
	private String totalSale;

	public String getId() {
		return id;
	}

	public void setIsAttention(String isAttention) {
		this.isAttention = isAttention;
	}

	public String getIsAttention() {
		return isAttention;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public String getDesc() {
		return desc;
	}

	public String getName() {
		return name;
	}

	public String getProductUrl() {
		return productUrl;
	}

	public GIShop getShop() {
		return shop;
	}

	public String getHxid() {
		return hxid;
	}

	public List<ShopSeries> getSeries() {
		return series;
	}

	public String getFeature() {
		return feature;
	}

	public String getPrice() {
		return price;
	}

	public String getOriginal() {
		return original;
	}

	public String getMonthCount() {
		return monthCount;
	}

	public String getPlace() {
		return place;
	}

	public String getProductPresentUrl() {
		return productPresentUrl;
	}

	public String getStatus() {
		return status;
	}

	public long getSalesStart() {
		return salesStart;
	}

	public long getSysTime() {
		return sysTime;
	}

	public String getSalesStock() {
		return salesStock;
	}

	public int getSalesBuyCnt() {
		return salesBuyCnt;
	}

	public int getSalesLimit() {
		return salesLimit;
	}

	public String getSalesPrice() {
		return salesPrice;
	}

	public long getSalesEndTime() {
		return salesEndTime;
	}

	public String getTotalSale() {
		return totalSale;
	}
}
