/*
 * Holds the refusal's code and message as strings that only getters expose.
 */
package com.pelrira.toomao.classes;

/**
 * Body of a refused request (HTTP 400): a code and the message to show.
 */
public class ErrorRet {
	private String error;
	private String code;

	public String getError() {
		return error;
	}

	public String getCode() {
		return code;
	}
}
