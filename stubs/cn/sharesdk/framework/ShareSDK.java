package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's ShareSDK (cn.sharesdk.framework): starts and stops the SDK and hands out
 * the platforms it knows (WeChat), one instance per platform while the SDK is up.
 */
public class ShareSDK {
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	/** Starts the SDK with no platforms handed out yet. */
	public static synchronized void initSDK(Context context) {
		platforms.clear();
	}

	/** Drops the platforms handed out since initSDK. */
	public static synchronized void stopSDK(Context context) {
		platforms.clear();
	}

	/** The platform of that name, or null for a platform the SDK does not know. */
	public static synchronized Platform getPlatform(Context context, String name) {
		Platform platform = platforms.get(name);
		// Any name but Wechat gives null here; ShareSDK also hands out every other platform the
		// app configures.
		if (platform == null && Wechat.NAME.equals(name)) {
			platform = new Wechat(context.getApplicationContext());
			platforms.put(name, platform);
		}
		return platform;
	}
}
