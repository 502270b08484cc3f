/*
 * Holds one refund application as read-only data, with the other chat party nested as
 * OtherChatEntity.
 */
package com.pelrira.toomao.classes;

/**
 * A refund application of an order. status is a number, the dates are epoch milliseconds
 * and current is the server's time; otherChat is the other party to chat with.
 */
public class RefundInfo {
	private String id;
	/**
	 * An int, unlike most status fields in these classes, so its values can be compared or
	 * switched on directly.
	 */
	private int status;
	private long applyDate;
	private String amount;
	private String reason;
	/**
	 * The time since the application is current - applyDate, both on the server's clock. For
	 * example, applyDate 1,000,000 and current 4,600,000 give 3,600,000 ms, which is one hour.
	 */
	private long current;
	private long dealDate;
	private long lastUpdated;
	private OtherChatEntity otherChat;
	private String shopId;

	public String getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	public long getApplyDate() {
		return applyDate;
	}

	public String getAmount() {
		return amount;
	}

	public String getReason() {
		return reason;
	}

	public long getCurrent() {
		return current;
	}

	public long getDealDate() {
		return dealDate;
	}

	public long getLastUpdated() {
		return lastUpdated;
	}

	public OtherChatEntity getOtherChat() {
		return otherChat;
	}

	public String getShopId() {
		return shopId;
	}

	/**
	 * The other party of a refund: chat id, avatar and nickname.
	 */
	public static class OtherChatEntity {
		private String id;
		private String headimage;
		private String nickname;

		public String getId() {
			return id;
		}

		public String getHeadimage() {
			return headimage;
		}

		public String getNickname() {
			return nickname;
		}
	}
}
