/*
 * Holds one error as strings that only getters expose; seriesId matches it to the CarGoods line of
 * the same shop.
 */
package com.pelrira.toomao.classes;

/**
 * Why one goods line (seriesId) cannot be ordered, and the purchase limit when there is one.
 */
public class ErrMsg {
	private String seriesId;
	private String errMsg;
	private String errCode;
	private String limit;

	public String getSeriesId() {
		return seriesId;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public String getErrCode() {
		return errCode;
	}

	public String getLimit() {
		return limit;
	}
}
