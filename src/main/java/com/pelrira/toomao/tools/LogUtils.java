/*
 * Writes debug and error log lines under one fixed tag, but only after setDebug(true); the flag
 * starts false.
 */
package com.pelrira.toomao.tools;

import android.util.Log;

public class LogUtils {

	private static boolean debug = false;

	public static void setDebug(boolean debug) {
		LogUtils.debug = debug;
	}

	public static void showLog(String msg) {
		if (debug) {
			Log.d("dongjie", msg);
		}	
	}

	public static void showErrLog(String msg) {
		if (debug) {
			Log.e("dongjie", msg);
		}
	}

}
