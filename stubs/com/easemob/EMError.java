package com.easemob;

/** Stand-in for the chat SDK's EMError (com.easemob, 2.x): the error codes the app reads. */
public class EMError {
	/** The account logged in on another device, which ended this device's session. */
	public static final int CONNECTION_CONFLICT = -1014;
}
