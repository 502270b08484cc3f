/*
 * Starts the runnable on a fresh thread and returns that running thread.
 */
package com.pelrira.toomao.tools;

/**
 * Runs work off the UI thread; each call starts one new thread.
 */
public class ThreadUtils {

	public static Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.start();
		return thread;
	}
}
