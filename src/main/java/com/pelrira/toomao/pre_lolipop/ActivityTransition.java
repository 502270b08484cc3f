package com.pelrira.toomao.pre_lolipop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

/**
 * The entering side of an ActivityTransitionLauncher launch: before the target view is first
 * drawn it is scaled and moved onto the tapped view's place, then animated to its own.
 */
public class ActivityTransition {

	private final Intent intent;
	private View toView;

	private ActivityTransition(Intent intent) {
		this.intent = intent;
	}

	public static ActivityTransition with(Intent intent) {
		return new ActivityTransition(intent);
	}

	public ActivityTransition to(View toView) {
		this.toView = toView;
		return this;
	}

	/**
	 * Plays the entrance unless the activity is being restored or was not started by the
	 * launcher; the returned exit transition plays it backwards.
	 */
	public ExitActivityTransition start(Bundle savedInstanceState) {
		final MoveData moveData = new MoveData();
		moveData.toView = toView;
		if (savedInstanceState == null && intent.hasExtra(ActivityTransitionLauncher.EXTRA_WIDTH)) {
			final int fromLeft = intent.getIntExtra(ActivityTransitionLauncher.EXTRA_LEFT, 0);
			final int fromTop = intent.getIntExtra(ActivityTransitionLauncher.EXTRA_TOP, 0);
			final int fromWidth = intent.getIntExtra(ActivityTransitionLauncher.EXTRA_WIDTH, 0);
			final int fromHeight = intent.getIntExtra(ActivityTransitionLauncher.EXTRA_HEIGHT, 0);
			toView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					toView.getViewTreeObserver().removeOnPreDrawListener(this);
					if (toView.getWidth() == 0 || toView.getHeight() == 0) {
						return true;
					}
					int[] location = new int[2];
					toView.getLocationOnScreen(location);
					moveData.leftDelta = fromLeft - location[0];
					moveData.topDelta = fromTop - location[1];
					moveData.widthScale = (float) fromWidth / toView.getWidth();
					moveData.heightScale = (float) fromHeight / toView.getHeight();
					toView.setPivotX(0);
					toView.setPivotY(0);
					toView.setScaleX(moveData.widthScale);
					toView.setScaleY(moveData.heightScale);
					toView.setTranslationX(moveData.leftDelta);
					toView.setTranslationY(moveData.topDelta);
					toView.animate().setDuration(moveData.duration)
							.setInterpolator(new DecelerateInterpolator())
							.scaleX(1f).scaleY(1f).translationX(0).translationY(0);
					return true;
				}
			});
		}
		return new ExitActivityTransition(moveData);
	}
}
