package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

/**
 * Stand-in for JPush's JPushInterface (cn.jpush.android.api): push registration on a device that
 * has no push server; calls are logged and the tag and alias setting succeeds.
 */
public class JPushInterface {
	private static final String TAG = "JPushInterface";

	public static void init(Context context) {
		Log.d(TAG, "init " + context.getPackageName());
	}

	public static void stopPush(Context context) {
		Log.d(TAG, "push stopped");
	}

	/** Sets the alias and tags and answers the callback with code 0 on the push library's thread. */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		Log.d(TAG, "alias " + alias + ", tags " + tags);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The code is always 0, whatever the alias and tags; the real SDK can report
				// failure codes.
				callback.gotResult(0, alias, tags);
			}
		}, "push").start();
	}
}
