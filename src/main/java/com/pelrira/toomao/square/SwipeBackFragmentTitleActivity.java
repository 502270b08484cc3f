/*
 * Fragment-based swipe-back screen that, once the base setup has finished, asks
 * MyApplication.setStatusDark to turn dark status-bar icons off for this activity.
 */
package com.pelrira.toomao.square;

import android.os.Bundle;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.SwipeBackFragmentActivity;

/**
 * Fragment variant of SwipeBackTitleActivity: its title bar lies over a picture under the
 * translucent status bar, so the status-bar icons are light.
 */
public class SwipeBackFragmentTitleActivity extends SwipeBackFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate, so the base activity is fully set up before the status-bar
		// setting is applied.
		MyApplication.getApplicationInstance().setStatusDark(this, false);
	}
}
