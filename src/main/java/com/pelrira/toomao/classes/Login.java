/*
 * Holds the signed-in user as fields that only getters expose: session token, profile, hxid and
 * hxpwd, unionid, gender, saved addresses and shops. One reply gives the user, the RecAddInfo
 * addresses and the MyShopInfo2 shops at once.
 */
package com.pelrira.toomao.classes;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user as the login replies give it, with the saved addresses and the shops.
 */
public class Login {
	private String id;
	private String sessionToken;
	private String mobilePhoneNumber;
	private String nickname;
	private String head;
	private String hxid;
	private String hxpwd;
	private String unionid;
	private String gender;
	private List<RecAddInfo> address;
	/**
	 * Uses MyShopInfo2, the reply form of a shop; MyShopInfo is a separate type with setters for
	 * the own shop page.
	 */
	private ArrayList<MyShopInfo2> shops;

	public String getId() {
		return id;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public String getMobilePhoneNumber() {
		return mobilePhoneNumber;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHead() {
		return head;
	}

	public String getHxid() {
		return hxid;
	}

	public String getHxpwd() {
		return hxpwd;
	}

	public String getUnionid() {
		return unionid;
	}

	public String getGender() {
		return gender;
	}

	public List<RecAddInfo> getAddress() {
		return address;
	}

	public ArrayList<MyShopInfo2> getShops() {
		return shops;
	}
}
