/*
 * Read-only wrapper: the per-shop groups come under results and the voucher data under other, and
 * either may be null.
 */
package com.pelrira.toomao.classes;

import java.util.ArrayList;

/**
 * The cart, or a price calculation: the shops with their goods, and the voucher part.
 */
public class ShopingCar {
	private ArrayList<CarItem> results;
	private CouponsInfo other;

	public ArrayList<CarItem> getResults() {
		return results;
	}

	public CouponsInfo getOther() {
		return other;
	}
}
