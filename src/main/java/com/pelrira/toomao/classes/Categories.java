/*
 * Holds a top category's code, name, icon and sub list. sub has only a getter, so the
 * sub-categories stay as received while the other three can be set.
 */
package com.pelrira.toomao.classes;

import java.util.ArrayList;

/**
 * A top category with its sub-categories.
 */
public class Categories {
	private String code;
	private String name;
	private String icon;
	private ArrayList<CateSub> sub;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public ArrayList<CateSub> getSub() {
		return sub;
	}
}
