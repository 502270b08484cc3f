/*
 * Holds one comment's id, head, nickname, date and content as strings that only getters expose.
 */
package com.pelrira.toomao.classes;

/**
 * A comment on an event or a post; isMyCmt is "1" for the current user's own comment.
 */
public class CommentData {
	private String id;
	private String head;
	private String nickname;
	private String date;
	private String content;
	/**
	 * Compared as text: only the string "1" marks the own comment, so "0", null or any other value
	 * means another user's.
	 */
	private String isMyCmt;

	public String getId() {
		return id;
	}

	public String getHead() {
		return head;
	}

	public String getNickname() {
		return nickname;
	}

	public String getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}

	public String getIsMyCmt() {
		return isMyCmt;
	}
}
