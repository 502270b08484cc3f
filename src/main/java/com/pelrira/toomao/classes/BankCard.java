/*
 * Holds one bound card. Only id and isCheck have setters, so bank name and card number stay as
 * received while a list toggles the choice mark.
 */
package com.pelrira.toomao.classes;

/**
 * A bound bank card; isCheck is the local choice mark ("yes", "no" or null), never sent by
 * the server.
 */
public class BankCard {
	private String id;
	private String bankName;
	private String cardNumber;
	private String isCheck;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBankName() {
		return bankName;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(String isCheck) {
		this.isCheck = isCheck;
	}
}
