package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's WeChat platform (cn.sharesdk.wechat.friends.Wechat): sign-in and sharing
 * to WeChat friends. Its sign-in completes only with the account that a test hands it.
 */
public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	private static volatile HashMap<String, Object> account;

	public Wechat(Context context) {
		super(context);
	}

	/**
	 * For tests: the WeChat account signed in on this device, as WeChat's user info (keys such as
	 * unionid, nickname, sex, headimgurl); null signs nobody in.
	 */
	public static void setAccount(HashMap<String, Object> userInfo) {
		account = userInfo;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected HashMap<String, Object> signedInAccount() {
		return account;
	}
}
