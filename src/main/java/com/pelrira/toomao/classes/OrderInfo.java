/*
 * Holds one order as read-only data for the order screens, with its goods lines in items. Being
 * Serializable, it can be passed between screens whole, which is why OrderItem is Serializable
 * too. A list element that is not serializable would make writing fail.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.List;

/**
 * An order with its goods lines; current (the server's time) and validTime (the payment
 * deadline) are epoch milliseconds.
 */
public class OrderInfo implements Serializable {
	private String id;
	private String buyerMobile;
	private String expContact;
	private String dateCreated;
	private String lastUpdated;
	private String buyerNickname;
	private String status;
	/**
	 * The money fields (totalFee, expressPrice, vouchersTotal) are text. Common.parsePrice and
	 * parseExpressPrice can turn such text into two-decimal strings, and the latter gives "0.00"
	 * for anything unreadable.
	 */
	private String totalFee;
	private String expReceiver;
	private String expAddress;
	private String expNo;
	private String expType;
	private String userHxid;
	private String headimage;
	private String expressPrice;
	private String vouchers;
	private String vouchersTotal;
	private List<OrderItem> items;
	private String deliverTime;
	private String expName;
	private String shopName;
	private String shopId;
	private String sellerHxid;
	private String shopLog;
	private String sellerMobile;
	/**
	 * The time left to pay is validTime - current, both on the server's clock. For example,
	 * validTime 1,800,000 and current 600,000 leave 1,200,000 ms, which is 20 minutes; a result at
	 * or below zero means the deadline has passed.
	 */
	private long current;
	private long validTime;

	public String getId() {
		return id;
	}

	public String getBuyerMobile() {
		return buyerMobile;
	}

	public String getExpContact() {
		return expContact;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public String getLastUpdated() {
		return lastUpdated;
	}

	public String getBuyerNickname() {
		return buyerNickname;
	}

	public String getStatus() {
		return status;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public String getExpReceiver() {
		return expReceiver;
	}

	public String getExpAddress() {
		return expAddress;
	}

	public String getExpNo() {
		return expNo;
	}

	public String getExpType() {
		return expType;
	}

	public String getUserHxid() {
		return userHxid;
	}

	public String getHeadimage() {
		return headimage;
	}

	public String getExpressPrice() {
		return expressPrice;
	}

	public String getVouchers() {
		return vouchers;
	}

	public String getVouchersTotal() {
		return vouchersTotal;
	}

	public List<OrderItem> getItems() {
		return items;
	}

	public String getDeliverTime() {
		return deliverTime;
	}

	public String getExpName() {
		return expName;
	}

	public String getShopName() {
		return shopName;
	}

	public String getShopId() {
		return shopId;
	}

	public String getSellerHxid() {
		return sellerHxid;
	}

	public String getShopLog() {
		return shopLog;
	}

	public String getSellerMobile() {
		return sellerMobile;
	}

	public long getCurrent() {
		return current;
	}

	public long getValidTime() {
		return validTime;
	}
}
