package com.easemob;

/**
 * Stand-in for the chat SDK's EMEventListener (com.easemob, 2.x): told of each message that
 * arrives for the user logged in on this device, on the chat stand-in's own thread.
 */
public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
