/*
 * Gives every plain screen the same lifecycle work: the notifier is reset on each resume, and
 * analytics are paired on resume and pause. The screen stays in Common's activity list from its
 * first resume to its destruction. The logout warning is shown only by the screen in front,
 * because its receiver exists only between onResume and onPause.
 */
package com.pelrira.toomao;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.pelrira.toomao.chatbase.HXNotifier;
import com.pelrira.toomao.common.Common;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the plain (non-fragment) screens, as BaseFragmentActivity is of the fragment ones: the
 * new-message notifier, analytics, the shared activity list and the "logout" receiver that is
 * registered only while the screen is in the foreground. It sets no content view, so subclasses
 * may still request window features before theirs.
 */
public class BaseActivity extends Activity {

	public HXNotifier notifier;
	LogoutReceiver receiver = null;
	/**
	 * Built once in onCreate and reused by every onResume.
	 */
	IntentFilter filter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		notifier = new HXNotifier();
		notifier.init(getApplicationContext());

		// Translucent status bar needs API 19 or later.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		receiver = new LogoutReceiver();
		filter = new IntentFilter();
		filter.addAction("logout");

		MyApplication.getApplicationInstance().setStatusDark(this, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		notifier.reset();
		MobclickAgent.onResume(this);
		Common.getInstance().addToActivityList(this);
		// Must stay paired with the unregisterReceiver in onPause, because unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removed only when the screen is destroyed, not on pause, so paused screens stay in the
		// list.
		Common.getInstance().removeActivity(this);
	}

	class LogoutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the warning on whichever screen is currently resumed.
			Common.getInstance().showWarn(BaseActivity.this);
		}
	}
}
