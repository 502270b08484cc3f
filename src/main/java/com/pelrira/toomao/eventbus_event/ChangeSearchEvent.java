/*
 * Carries one message string, set when constructed and read back through getMsg.
 */
package com.pelrira.toomao.eventbus_event;

public class ChangeSearchEvent {
	
	String msg = null;

	public ChangeSearchEvent(String msg) {
		this.msg = msg;
	}
	
	public  String  getMsg()
	{
		return msg;
	}

}
