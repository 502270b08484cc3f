/*
 * Holds a shop address as four text parts, from province down to place. Each part has a getter and
 * a setter, so a form can fill the address field by field before it is sent or shown.
 */
package com.pelrira.toomao.classes;

/**
 * The address of a shop.
 */
public class ShopAddr {
	private String province;
	private String city;
	private String area;
	private String place;

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvince() {
		return province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getArea() {
		return area;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getPlace() {
		return place;
	}
}
