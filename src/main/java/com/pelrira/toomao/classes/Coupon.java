/*
 * Wraps the voucher list. Each ResultsEntity is Serializable, so a voucher can be passed as a
 * serialized extra, and its three times are longs that compare directly.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.List;

/**
 * The user's vouchers.
 */
public class Coupon {
	private List<ResultsEntity> results;

	public List<ResultsEntity> getResults() {
		return results;
	}

	/**
	 * A voucher; the times are epoch milliseconds and value is its amount in yuan.
	 */
	public static class ResultsEntity implements Serializable {
		private String id;
		/**
		 * A double, so sums of several vouchers can carry rounding: 0.1 + 0.2 gives
		 * 0.30000000000000004.
		 */
		private double value;
		private String title;
		private String remark;
		private String usedTime;
		/**
		 * The three times share one unit: with beginTime 1000, endTime 9000 and sysTime 5000,
		 * sysTime lies inside the range.
		 */
		private long sysTime;
		private long endTime;
		private long beginTime;

		public String getId() {
			return id;
		}

		public double getValue() {
			return value;
		}

		public String getTitle() {
			return title;
		}

		public String getRemark() {
			return remark;
		}

		public String getUsedTime() {
			return usedTime;
		}

		public long getSysTime() {
			return sysTime;
		}

		public long getEndTime() {
			return endTime;
		}

		public long getBeginTime() {
			return beginTime;
		}
	}
}
