/*
 * Serializable holder for two separate lists of ShopBaobeiCategory, userTags and sysTags; each is
 * null until set, and the getters return the stored lists themselves.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopBaobeiCategoryList implements Serializable {

	ArrayList<ShopBaobeiCategory> userTags;
	ArrayList<ShopBaobeiCategory> sysTags;

	public ArrayList<ShopBaobeiCategory> getSysTags() {
		return sysTags;
	}

	public void setSysTags(ArrayList<ShopBaobeiCategory> sysTags) {
		this.sysTags = sysTags;
	}

	public ArrayList<ShopBaobeiCategory> getUserTags() {
		return userTags;
	}

	public void setUserTags(ArrayList<ShopBaobeiCategory> userTags) {
		this.userTags = userTags;
	}

}
