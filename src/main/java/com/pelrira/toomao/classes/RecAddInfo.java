/*
 * Holds one receiving address, with a getter and a setter for every field. A screen can therefore
 * show an address from the server or build and edit one locally. It is Serializable so an address
 * can be passed to another screen in an Intent extra.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;

/**
 * A receiving address; isActive is "1" for the default one.
 */
public class RecAddInfo implements Serializable {
	private String id;
	/**
	 * Kept as text, and only the value "1" marks the default, so compare it with "1".equals rather
	 * than parsing it.
	 */
	private String isActive;
	private String name;
	private String contact;
	private String province;
	private String area;
	private String city;
	private String cityCode;
	private String place;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsActive() {
		return isActive;
	}

	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}
}
