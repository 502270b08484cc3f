/*
 * Base activity that sets up HXNotifier, makes the status bar translucent on API 19 and later, and
 * reports sessions to MobclickAgent. On each resume it resets the notifier, adds itself to
 * Common's activity list and registers for the "logout" broadcast. It unregisters that receiver in
 * onPause, so the logout warning can only appear while the activity is in the foreground.
 */
package com.pelrira.toomao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.pelrira.toomao.chatbase.HXNotifier;
import com.pelrira.toomao.common.Common;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity {
	
	public HXNotifier notifier;
	LogoutReceiver receiver = null;
	IntentFilter filter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		notifier = new HXNotifier();
		notifier.init(getApplicationContext());
		
		// FLAG_TRANSLUCENT_STATUS first appeared in API level 19, so older devices skip it.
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
	public void onResume() {
		super.onResume();
		notifier.reset();
		MobclickAgent.onResume(this);
		Common.getInstance().addToActivityList(this);		
		// Paired with unregisterReceiver in onPause; registering again without that pairing would
		// make the next unregister fail.
		registerReceiver(receiver, filter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		unregisterReceiver(receiver);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removal happens only here, while the add runs on every resume.
		Common.getInstance().removeActivity(this);
	}
	
	class LogoutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Passes the outer activity, not the broadcast's context, to showWarn.
			Common.getInstance().showWarn(BaseFragmentActivity.this);
		}
	}
}
