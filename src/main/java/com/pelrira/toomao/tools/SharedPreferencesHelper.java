/*
 * Wraps one private SharedPreferences file behind typed get and put calls. Each put writes its
 * single key with commit, and each get returns a fixed default when the key is missing.
 */
package com.pelrira.toomao.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. Missing string keys read as null, so "key exists" and "value is
 * set" are the same test (the session token relies on that).
 */
public class SharedPreferencesHelper {

	public static final String SP_NAME = "toomao_sp";

	private SharedPreferences sp;

	public SharedPreferencesHelper(Context context) {
		// The application context lets this helper outlive the screen that created it, and every
		// instance reads the same named file.
		sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public String getValue(String key) {
		return sp.getString(key, null);
	}

	public void putValue(String key, String value) {
		// commit writes to storage before it returns, so a value put here is visible to every
		// later read, even from another helper instance.
		sp.edit().putString(key, value).commit();
	}

	public int getIntValue(String key) {
		// A missing key reads as 0, the same as a stored 0; getBooleanValue likewise gives false
		// for both missing and false.
		return sp.getInt(key, 0);
	}

	public void putIntValue(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public boolean getBooleanValue(String key) {
		return sp.getBoolean(key, false);
	}

	public void putBooleanValue(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * Removes the key; the context only names the caller, the file is the same for every screen.
	 */
	public void deleteValue(Context context, String key) {
		sp.edit().remove(key).commit();
	}
}
