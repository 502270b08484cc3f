/*
 * Swipe-back screen that asks MyApplication.setStatusDark to turn dark status-bar icons off once
 * the base onCreate has finished.
 */
package com.pelrira.toomao.square;

import android.os.Bundle;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.SwipeBackActivity;

/**
 * Swipe-back screen whose own title bar lies over a picture under the translucent status bar, so
 * the status-bar icons are light.
 */
public class SwipeBackTitleActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate so the setting applies to the activity the base has already
		// set up.
		MyApplication.getApplicationInstance().setStatusDark(this, false);
	}
}
