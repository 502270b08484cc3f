/*
 * Same wiring as SwipeBackActivity on a fragment-activity base. The gesture is created in onCreate
 * and sees each touch first. Only the fling that finishes the screen is consumed, so child views
 * still get every other event.
 */
package com.pelrira.toomao;

import android.os.Bundle;
import android.view.MotionEvent;

/**
 * A BaseFragmentActivity that a right fling from the left edge finishes (see SwipeBackGesture).
 */
public class SwipeBackFragmentActivity extends BaseFragmentActivity {

	private SwipeBackGesture swipeBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		swipeBack = new SwipeBackGesture(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (swipeBack.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
