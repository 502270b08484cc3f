package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework): one sign-in and sharing platform. The
 * stand-in uses no network and this device has no platform app installed: a share fails as a
 * real share does without the platform's app, and a sign-in (showUser) completes only with the
 * account that a test handed the platform (Wechat.setAccount), else the user is taken to have
 * backed out (onCancel). The listener is answered on the main thread, after the call returns.
 */
public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;
	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;

	protected final Context context;
	private PlatformActionListener listener;
	private boolean ssoDisabled;
	private boolean authorized;

	public Platform(Context context) {
		this.context = context;
	}

	public abstract String getName();

	/** The account signed in to the platform's app on this device, or null for none. */
	protected abstract HashMap<String, Object> signedInAccount();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * true signs in through the platform's web page instead of its app; the stand-in has neither,
	 * so the setting is only kept.
	 */
	public void SSOSetting(boolean disabled) {
		ssoDisabled = disabled;
	}

	/** Forgets the authorization, so the next showUser authorizes afresh. */
	public void removeAccount() {
		authorized = false;
	}

	/** Authorizes and fetches the user's info (account null: the signed-in user). */
	public void showUser(String account) {
		// The account argument is never read: every call answers with the account signed in on
		// this device, whereas ShareSDK fetches the named user's info when an account is given.
		final HashMap<String, Object> info = signedInAccount();
		answer(new Runnable() {
			@Override
			public void run() {
				if (info == null) {
					listener.onCancel(Platform.this, ACTION_USER_INFOR);
				} else {
					authorized = true;
					listener.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>(info));
				}
			}
		});
	}

	/** Shares through the platform's app, which this device does not have. */
	public void share(ShareParams params) {
		answer(new Runnable() {
			@Override
			public void run() {
				listener.onError(Platform.this, ACTION_SHARE,
						new Exception(getName() + " client is not installed"));
			}
		});
	}

	private void answer(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** What to share: title, text, link, image and the kind of share (SHARE_*). */
	public static class ShareParams {
		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}
	}
}
