/*
 * Holds the voucher summary as strings. couponsCount is the only field with a setter, so a screen
 * can change the shown count while the other fields stay as received.
 */
package com.pelrira.toomao.classes;

/**
 * Voucher part of a cart or price reply: the amount a voucher applies to, the voucher picked
 * for the user (the server spells the key acitveCoupon), the number of usable vouchers and the
 * gift card balance.
 */
public class CouponsInfo {
	private String totalPriceDiscount;
	private String acitveCoupon;
	private String couponsCount;
	private String giftCard;

	public String getTotalPriceDiscount() {
		return totalPriceDiscount;
	}

	public String getAcitveCoupon() {
		return acitveCoupon;
	}

	public void setCouponsCount(String couponsCount) {
		this.couponsCount = couponsCount;
	}

	public String getCouponsCount() {
		return couponsCount;
	}

	public String getGiftCard() {
		return giftCard;
	}
}
