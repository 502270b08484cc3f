/*
 * Read-only row for one visitor or fan: the avatar (head), nickname and creation date, all kept as
 * text.
 */
package com.pelrira.toomao.classes;

/**
 * A visitor or fan of the shop.
 */
public class VisitorFans {
	private String head;
	private String nickname;
	private String dateCreated;

	public String getHead() {
		return head;
	}

	public String getNickname() {
		return nickname;
	}

	public String getDateCreated() {
		return dateCreated;
	}
}
