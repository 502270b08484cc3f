/*
 * Holds one message. readed is the only field with a setter, so a list can mark a message read
 * locally while the rest stay as received.
 */
package com.pelrira.toomao.classes;

/**
 * A system message or an order notice; readed is a JSON boolean.
 */
public class MessageInfo {
	private String id;
	private boolean readed;
	private String content;
	private String dateCreated;
	private String type;
	private String jumpId;

	public String getId() {
		return id;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	/**
	 * Named getReaded, not isReaded, so callers must use this name.
	 */
	public boolean getReaded() {
		return readed;
	}

	public String getContent() {
		return content;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public String getType() {
		return type;
	}

	public String getJumpId() {
		return jumpId;
	}
}
