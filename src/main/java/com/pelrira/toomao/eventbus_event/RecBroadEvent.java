/*
 * Event payload of one string, stored at construction and read via getMsg.
 */
package com.pelrira.toomao.eventbus_event;

public class RecBroadEvent {
	
	String msg = null;
	
	public RecBroadEvent(String msg){
		this.msg = msg;
	}
	
	public String getMsg(){
		return this.msg;
	}
}
