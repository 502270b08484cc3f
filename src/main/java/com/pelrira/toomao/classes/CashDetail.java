/*
 * Holds one ledger row; amount and dateCreated stay strings, so sign and formatting are left to
 * whoever shows them.
 */
package com.pelrira.toomao.classes;

/**
 * One entry of an account ledger: its type, amount, note and time.
 */
public class CashDetail {
	private String type;
	private String note;
	private String amount;
	private String dateCreated;

	public String getType() {
		return type;
	}

	public String getNote() {
		return note;
	}

	public String getAmount() {
		return amount;
	}

	public String getDateCreated() {
		return dateCreated;
	}
}
