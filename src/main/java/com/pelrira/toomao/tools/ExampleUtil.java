/*
 * Checks whether a network is connected, and shows short toasts on the main thread no matter which
 * thread calls it.
 */
package com.pelrira.toomao.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Small helpers for the push tag registration.
 */
public class ExampleUtil {

	public static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// There is no active network when this is null, so null counts as offline.
		NetworkInfo info = conn.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Toasts from any thread; the push library answers on its own thread.
	 */
	public static void showToast(final String toast, final Context context) {
		// The toast is queued on the main looper, so it shows after this method returns, not
		// during the call.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
