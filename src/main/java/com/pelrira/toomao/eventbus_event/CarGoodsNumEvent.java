/*
 * Event with a single string, set at construction and returned by getMsg.
 */
package com.pelrira.toomao.eventbus_event;

public class CarGoodsNumEvent {

	String msg = null;
	
	public CarGoodsNumEvent(String msg){
		this.msg = msg;
	}
	
	public String getMsg(){
		return msg;
	}
}
