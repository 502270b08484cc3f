/*
 * Wraps a single message string given at construction and returned unchanged by getMsg.
 */
package com.pelrira.toomao.eventbus_event;

/** 
 * 该事件主要是用来广播按照分类的内容
 */

public class GoodsByCateEvent {
	
	String msg = null;

	public GoodsByCateEvent(String msg) {
		this.msg = msg;
	}
	
	public  String  getMsg()
	{
		return msg;
	}

}
