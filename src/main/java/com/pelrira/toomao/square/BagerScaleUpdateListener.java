package com.pelrira.toomao.square;

import android.animation.ValueAnimator;
import android.view.animation.ScaleAnimation;

/**
 * Each tick of the value animator starts a fresh 80 ms scale animation on bagerView, pivoting at
 * its centre.
 */
class BagerScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final ArcAnimatorListener animListener;

	BagerScaleUpdateListener(ArcAnimatorListener animListener) {
		this.animListener = animListener;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animator) {
		Float value = (Float) animator.getAnimatedValue();
		// Scales from 1 to the current value, e.g. 1.2 at the animation's midpoint.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1f, value.floatValue(), 1f, value.floatValue(),
				0.5f, 0.5f);
		scaleAnimation.setDuration(80);
		animListener.arcListener.activity.bagerView.startAnimation(scaleAnimation);
	}
}
