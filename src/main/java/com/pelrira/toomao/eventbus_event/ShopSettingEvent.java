package com.pelrira.toomao.eventbus_event;

import java.util.ArrayList;

/**
 * Event carrying a list of strings. The list is shared rather than copied and may be null.
 */
public class ShopSettingEvent {

	ArrayList<String> msg = null;
	
	public ShopSettingEvent(ArrayList<String> msg){
		this.msg = msg;
	}
	
	public ArrayList<String> getMsg(){
		return msg;
	}
}
