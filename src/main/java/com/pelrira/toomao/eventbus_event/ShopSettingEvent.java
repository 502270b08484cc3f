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

	/**
	 * A notice without a list, such as the "refresh" the settings screen posts after saving;
	 * getMsg() then returns null, so receivers keep the list they have.
	 */
	public ShopSettingEvent(String notice){
		this.msg = null;
	}
	
	public ArrayList<String> getMsg(){
		return msg;
	}
}
