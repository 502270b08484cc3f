package com.easemob.chat;

import android.util.Log;

/**
 * Stand-in for the chat SDK's EMGroupManager (com.easemob.chat, 2.x). The app chats one to one
 * and the chat stand-in keeps no groups, so loading them finds none.
 */
public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** Loads the logged-in user's groups; the stand-in has none. */
	public void loadAllGroups() {
		Log.d("EMGroupManager", "no groups to load");
	}
}
