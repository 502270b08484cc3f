/*
 * Serializable holder splitting ShopBaobei items into two lists, on and off; the class never moves
 * items between them, and both start null.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopSelf implements Serializable{
	ArrayList<ShopBaobei> on;
	ArrayList<ShopBaobei> off;
	public ArrayList<ShopBaobei> getOn() {
		return on;
	}
	public void setOn(ArrayList<ShopBaobei> on) {
		this.on = on;
	}
	public ArrayList<ShopBaobei> getOff() {
		return off;
	}
	public void setOff(ArrayList<ShopBaobei> off) {
		this.off = off;
	}
	
}
