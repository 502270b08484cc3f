/*
 * Process-wide singleton that checks whether a package is installed by asking
 * PackageManager.getPackageInfo for it. A missing package comes back as false, and a null name
 * falls back to WECHAT_PACKAGE.
 */
package com.pelrira.toomao.tools;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Asks the package manager whether another app is installed.
 */
public class ApkTools {

	/** The WeChat client, checked when no package is named (WeChat sign-in and bind rows). */
	public static final String WECHAT_PACKAGE = "com.tencent.mm";

	private static ApkTools instance;
	private Context context;

	private ApkTools(Context context) {
		// Keeps the application context, so the singleton holds on to no activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * Synchronized so two first calls at the same time create one instance; the context given on
	 * any later call is ignored.
	 */
	public static synchronized ApkTools getInstance(Context context) {
		if (instance == null) {
			instance = new ApkTools(context);
		}
		return instance;
	}

	/**
	 * @param packageName the app to look for; null means the WeChat client
	 */
	public boolean isAppExist(String packageName) {
		if (packageName == null) {
			packageName = WECHAT_PACKAGE;
		}
		try {
			// Flags 0 asks for no extra package data; only whether the lookup succeeds matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
