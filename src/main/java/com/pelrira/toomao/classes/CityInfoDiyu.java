/*
 * Holds one city as six strings, each with a plain getter and setter, so a list builder can fill
 * it field by field. name, code, pinyin, py and level are kept exactly as set, and nothing here
 * derives one from another.
 */
package com.pelrira.toomao.classes;

/**
 * A city where the service is open; topFont is its index letter.
 */
public class CityInfoDiyu {
	private String topFont;
	private String name;
	private String code;
	private String pinyin;
	private String py;
	private String level;

	public String getTopFont() {
		return topFont;
	}

	public void setTopFont(String topFont) {
		this.topFont = topFont;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
