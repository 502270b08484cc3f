/*
 * Builds a SwipeBackGesture after super.onCreate and offers it every touch before normal dispatch.
 * Only a touch that finishes the screen is swallowed; all others reach the views as usual.
 */
package com.pelrira.toomao;

import android.os.Bundle;
import android.view.MotionEvent;

/**
 * A BaseActivity that a right fling from the left edge finishes (see SwipeBackGesture).
 */
public class SwipeBackActivity extends BaseActivity {

	private SwipeBackGesture swipeBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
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
