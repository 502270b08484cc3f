package com.easemob;

/**
 * Stand-in for the chat SDK's EMConnectionListener (com.easemob, 2.x): told when this device's
 * chat connection ends, on the chat stand-in's own thread; error EMError.CONNECTION_CONFLICT means
 * the same account logged in on another device.
 */
public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}
