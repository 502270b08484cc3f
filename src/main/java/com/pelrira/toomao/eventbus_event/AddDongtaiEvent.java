/*
 * Event wrapping a list of ShopBaobei items; getMsg returns the same list reference the
 * constructor received.
 */
package com.pelrira.toomao.eventbus_event;

import com.pelrira.toomao.classes.ShopBaobei;

import java.util.ArrayList;

public class AddDongtaiEvent {

	ArrayList<ShopBaobei> list;
	
	public AddDongtaiEvent(ArrayList<ShopBaobei> list){
		this.list = list;
	}
	
	public ArrayList<ShopBaobei> getMsg(){
		return list;
	}
}
