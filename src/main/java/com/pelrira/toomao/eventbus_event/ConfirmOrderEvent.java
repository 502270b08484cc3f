/*
 * Event carrying a RecAddInfo in a private field that getInfo returns as given.
 */
package com.pelrira.toomao.eventbus_event;

import com.pelrira.toomao.classes.RecAddInfo;

public class ConfirmOrderEvent {

	private RecAddInfo info;
	
	public ConfirmOrderEvent(RecAddInfo info){
		this.info = info;
	}
	
	public RecAddInfo getInfo(){
		return info;
	}
}
