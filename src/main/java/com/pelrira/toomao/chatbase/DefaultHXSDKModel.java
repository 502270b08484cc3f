/*
 * Default settings the chat service is started with: its own roster on, debug logging off, no
 * process name. Subclasses override single methods; the context is kept for them.
 */
package com.pelrira.toomao.chatbase;

import android.content.Context;

/**
 * Settings the chat service is started with; DemoHXSDKModel overrides the app's choices.
 */
public class DefaultHXSDKModel {

	/**
	 * Kept for subclasses; nothing here reads it.
	 */
	protected Context context;

	public DefaultHXSDKModel(Context ctx) {
		context = ctx;
	}

	/** Whether the chat service keeps its own contact roster. */
	public boolean getUseHXRoster() {
		return true;
	}

	/** Whether the chat service logs debug output. */
	public boolean isDebugMode() {
		return false;
	}

	/** Name of the process the chat service must run in (it is started only there). */
	public String getAppProcessName() {
		return null;
	}
}
