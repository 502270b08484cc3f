/*
 * Pairs a status code with a body; isSuccess accepts only 200 to 299, so the -1 of an unanswered
 * request always reads as failure.
 */
package com.pelrira.toomao.http;

/**
 * One answer of the backend: the HTTP status (-1 when the request never got an answer) and the
 * body text (the error body for 4xx/5xx, null when there was no answer).
 */
public class RestResult {

	private int code;
	private String body;

	public RestResult(int code, String body) {
		this.code = code;
		this.body = body;
	}

	public int getCode() {
		return code;
	}

	public String getBody() {
		return body;
	}

	/** Any 2xx status. */
	public boolean isSuccess() {
		return code >= 200 && code < 300;
	}
}
