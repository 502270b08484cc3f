/*
 * Event carrying one string message, returned unchanged by getMsg.
 */
package com.pelrira.toomao.eventbus_event;

public class MySettingEvent {

	String msg = null;
	
	public MySettingEvent(String msg){
		this.msg = msg;
	}
	
	public String getMsg(){
		return msg;
	}
}
