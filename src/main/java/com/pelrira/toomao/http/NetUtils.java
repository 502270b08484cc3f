/*
 * Holds one static check that asks ConnectivityManager for the active network; reading that state
 * requires the ACCESS_NETWORK_STATE permission.
 */
package com.pelrira.toomao.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks done before starting a request.
 */
public class NetUtils {

	/** True when the device has a connected network. */
	public static boolean isHttpConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as not connected; a network that
		// is still connecting also gives false.
		return info != null && info.isConnected();
	}
}
