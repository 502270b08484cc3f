/*
 * Event payload of a single string, set at construction and read by getMsg.
 */
package com.pelrira.toomao.eventbus_event;

public class RefreshShopListEvent2 {

	String msg = null;
	
	public RefreshShopListEvent2(String msg){
		this.msg = msg;
	}
	
	public String getMsg(){
		return msg;
	}
}
