package com.easemob;

/**
 * Stand-in for the chat SDK's EMNotifierEvent (com.easemob, 2.x): a new-message event; its data is
 * the arrived EMMessage.
 */
public class EMNotifierEvent {
	private final Object data;

	public EMNotifierEvent(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
