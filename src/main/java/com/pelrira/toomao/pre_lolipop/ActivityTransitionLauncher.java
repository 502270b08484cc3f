package com.pelrira.toomao.pre_lolipop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Starts an activity whose view grows out of the tapped view: the tapped view's place and size on
 * screen travel in the intent, and ActivityTransition in the started activity animates from them.
 */
public class ActivityTransitionLauncher {

	static final String EXTRA_LEFT = "com.pelrira.toomao.pre_lolipop.left";
	static final String EXTRA_TOP = "com.pelrira.toomao.pre_lolipop.top";
	static final String EXTRA_WIDTH = "com.pelrira.toomao.pre_lolipop.width";
	static final String EXTRA_HEIGHT = "com.pelrira.toomao.pre_lolipop.height";

	private final Context context;
	private View fromView;

	private ActivityTransitionLauncher(Context context) {
		this.context = context;
	}

	public static ActivityTransitionLauncher with(Context context) {
		return new ActivityTransitionLauncher(context);
	}

	public ActivityTransitionLauncher from(View fromView) {
		this.fromView = fromView;
		return this;
	}

	public void launch(Intent intent) {
		int[] location = new int[2];
		fromView.getLocationOnScreen(location);
		intent.putExtra(EXTRA_LEFT, location[0]);
		intent.putExtra(EXTRA_TOP, location[1]);
		intent.putExtra(EXTRA_WIDTH, fromView.getWidth());
		intent.putExtra(EXTRA_HEIGHT, fromView.getHeight());
		context.startActivity(intent);
		if (context instanceof Activity) {
			// The new activity draws its own entrance, so the window animation is turned off.
			((Activity) context).overridePendingTransition(0, 0);
		}
	}
}
