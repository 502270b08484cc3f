/*
 * Holds a shop's home page and implements Parcelable so it can be handed to the shop's fragments
 * in a Bundle. The nested lists are written with writeTypedList, so each element type (Product,
 * Event, ShopInfoActive) must be Parcelable, and its CREATOR rebuilds the elements on the way
 * back. The parcel constructor must read every field in exactly the order writeToParcel writes it,
 * since a mismatch shifts all later fields.
 */
package com.pelrira.toomao.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A shop's home page with its goods, events and posts; handed to its fragments as a
 * Parcelable.
 */
public class ShopInfo implements Parcelable {
	private String id;
	private List<Product> products;
	private String shopPresentUrl;
	private List<Event> events;
	private ArrayList<ShopInfoActive> activities;
	private String logo;
	private String desc;
	private String name;
	private String shopUrl;
	private String hxid;
	private String isCollect;
	private ArrayList<String> album;
	private String fans;
	private String geoind;
	private String green;
	private String harmless;
	private String organic;

	public ShopInfo() {
	}

	protected ShopInfo(Parcel in) {
		id = in.readString();
		// createTypedArrayList gives null when a null list was written. products, events and
		// activities can therefore be null after unparcelling, just as they were before.
		products = in.createTypedArrayList(Product.CREATOR);
		shopPresentUrl = in.readString();
		events = in.createTypedArrayList(Event.CREATOR);
		activities = in.createTypedArrayList(ShopInfoActive.CREATOR);
		logo = in.readString();
		desc = in.readString();
		name = in.readString();
		shopUrl = in.readString();
		hxid = in.readString();
		isCollect = in.readString();
		// album is a plain string list, so it uses the string-list pair createStringArrayList and
		// writeStringList rather than a CREATOR.
		album = in.createStringArrayList();
		fans = in.readString();
		geoind = in.readString();
		green = in.readString();
		harmless = in.readString();
		organic = in.readString();
	}

	public String getId() {
		return id;
	}

	public List<Product> getProducts() {
		return products;
	}

	public String getShopPresentUrl() {
		return shopPresentUrl;
	}

	public List<Event> getEvents() {
		return events;
	}

	public ArrayList<ShopInfoActive> getActivities() {
		return activities;
	}

	public String getLogo() {
		return logo;
	}

	public String getDesc() {
		return desc;
	}

	public String getName() {
		return name;
	}

	public String getShopUrl() {
		return shopUrl;
	}

	public String getHxid() {
		return hxid;
	}

	public String getIsCollect() {
		return isCollect;
	}

	/**
	 * isCollect and fans have setters so the screen can update its copy in place without reloading
	 * the shop; the change stays in this object only.
	 */
	public void setIsCollect(String isCollect) {
		this.isCollect = isCollect;
	}

	public ArrayList<String> getAlbum() {
		return album;
	}

	public String getFans() {
		return fans;
	}

	public void setFans(String fans) {
		this.fans = fans;
	}

	public String getGeoind() {
		return geoind;
	}

	public String getGreen() {
		return green;
	}

	public String getHarmless() {
		return harmless;
	}

	public String getOrganic() {
		return organic;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeTypedList(products);
		dest.writeString(shopPresentUrl);
		dest.writeTypedList(events);
		dest.writeTypedList(activities);
		dest.writeString(logo);
		dest.writeString(desc);
		dest.writeString(name);
		dest.writeString(shopUrl);
		dest.writeString(hxid);
		dest.writeString(isCollect);
		dest.writeStringList(album);
		dest.writeString(fans);
		dest.writeString(geoind);
		dest.writeString(green);
		dest.writeString(harmless);
		dest.writeString(organic);
	}

	/**
	 * Android looks this static field up by name when unparcelling a ShopInfo, so it must stay
	 * public static final and keep the name CREATOR.
	 */
	public static final Parcelable.Creator<ShopInfo> CREATOR = new Parcelable.Creator<ShopInfo>() {
		@Override
		public ShopInfo createFromParcel(Parcel in) {
			return new ShopInfo(in);
		}

		@Override
		public ShopInfo[] newArray(int size) {
			return new ShopInfo[size];
		}
	};
}
