/*
 * Bean grouping five IdentifyItem entries, auth, green, organic, harmless and geoind, plus an
 * address string. Each field is independent and null until set, so callers must null-check any
 * item they read.
 */
package com.pelrira.toomao.classes;

public class IdentifyData {
	IdentifyItem auth;
	IdentifyItem green;
	IdentifyItem organic;
	IdentifyItem harmless;
	IdentifyItem geoind;
	/**
	 * address is a plain String, separate from the five IdentifyItem fields.
	 */
	String address;

	public IdentifyItem getAuth() {
		return auth;
	}

	public void setAuth(IdentifyItem auth) {
		this.auth = auth;
	}

	public IdentifyItem getGreen() {
		return green;
	}

	public void setGreen(IdentifyItem green) {
		this.green = green;
	}

	public IdentifyItem getOrganic() {
		return organic;
	}

	public void setOrganic(IdentifyItem organic) {
		this.organic = organic;
	}

	public IdentifyItem getHarmless() {
		return harmless;
	}

	public void setHarmless(IdentifyItem harmless) {
		this.harmless = harmless;
	}

	public IdentifyItem getGeoind() {
		return geoind;
	}

	public void setGeoind(IdentifyItem geoind) {
		this.geoind = geoind;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
