/*
 * Carries one message string, set when constructed and read back through getMsg.
 */
package com.pelrira.toomao.eventbus_event;

public class ShopAllInfoEvent {
	
String msg = null;
	
	public ShopAllInfoEvent(String msg)
	{
		this.msg = msg;
	}
	
	public  String  getMsg()
	{
		return msg;
	}

}
