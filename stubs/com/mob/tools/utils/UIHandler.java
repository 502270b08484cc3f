package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Stand-in for MobTools' UIHandler (com.mob.tools.utils): hands a message to a callback on the
 * main thread.
 */
public class UIHandler {

	/** Queues the message for callback.handleMessage on the main looper. */
	public static boolean sendMessage(final Message msg, final Handler.Callback callback) {
		return new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.handleMessage(msg);
			}
		});
	}
}
