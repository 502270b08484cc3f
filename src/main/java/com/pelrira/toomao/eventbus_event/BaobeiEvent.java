/*
 * Event carrying a ShopBaobeiCategory object, which getMsg returns as given to the constructor.
 */
package com.pelrira.toomao.eventbus_event;

import com.pelrira.toomao.classes.ShopBaobeiCategory;

public class BaobeiEvent {

	ShopBaobeiCategory msg = null;
	
	public BaobeiEvent(ShopBaobeiCategory msg){
		this.msg = msg;
	}
	
	public ShopBaobeiCategory getMsg(){
		return msg;
	}
}
