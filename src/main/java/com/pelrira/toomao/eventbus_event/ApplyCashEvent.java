/*
 * Event holding one BankCard passed to the constructor and returned unchanged by getBankCard.
 */
package com.pelrira.toomao.eventbus_event;

import com.pelrira.toomao.classes.BankCard;

public class ApplyCashEvent {
	
	BankCard bankCard = null;
	
	public ApplyCashEvent(BankCard bankCard){
		this.bankCard = bankCard;
	}
	
	public BankCard getBankCard(){
		return this.bankCard;
	}
}
