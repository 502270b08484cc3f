/*
 * Serializable bean with a bank name, a card type and a list of area info strings; each field is
 * null until its setter runs.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class BankcardData implements Serializable{
	/**
	 * The area info list is kept as the caller's own list, not a copy.
	 */
	ArrayList<String> areainfo;
	String bankname;
	String cardtype;
	
	
	public String getCardtype() {
		return cardtype;
	}
	public void setCardtype(String cardtype) {
		this.cardtype = cardtype;
	}
	public ArrayList<String> getAreainfo() {
		return areainfo;
	}
	public void setAreainfo(ArrayList<String> areainfo) {
		this.areainfo = areainfo;
	}
	public String getBankname() {
		return bankname;
	}
	public void setBankname(String bankname) {
		this.bankname = bankname;
	}
	
}
