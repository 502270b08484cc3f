/*
 * Holds one courier's name and code as strings that only getters expose.
 */
package com.pelrira.toomao.classes;

/**
 * A courier company: its code and name.
 */
public class Express {
	private String name;
	private String code;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}
