package com.pelrira.toomao.pre_lolipop;

import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/**
 * The way back of an ActivityTransition: the view shrinks onto the place it grew from, then the
 * activity finishes without a window animation.
 */
public class ExitActivityTransition {

	private final MoveData moveData;

	ExitActivityTransition(MoveData moveData) {
		this.moveData = moveData;
	}

	public void exit(final Activity activity) {
		View toView = moveData.toView;
		if (moveData.widthScale == 0 || moveData.heightScale == 0) {
			// No entrance was played: nothing to play back.
			activity.finish();
			return;
		}
		toView.setPivotX(0);
		toView.setPivotY(0);
		toView.animate().setDuration(moveData.duration)
				.setInterpolator(new AccelerateInterpolator())
				.scaleX(moveData.widthScale).scaleY(moveData.heightScale)
				.translationX(moveData.leftDelta).translationY(moveData.topDelta)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						activity.finish();
						activity.overridePendingTransition(0, 0);
					}
				});
	}
}
