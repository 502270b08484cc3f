package com.pelrira.toomao.square;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.nineoldandroids.animation.Animator;

/**
 * After the arc flight ends, hides the flying view and pulses bagerView.
 */
class ArcAnimatorListener implements Animator.AnimatorListener {
	final ArcAnimationListener arcListener;

	ArcAnimatorListener(ArcAnimationListener arcListener) {
		this.arcListener = arcListener;
	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setFillAfter(true);
		fadeOut.setDuration(100);
		arcListener.activity.id_goodsinfo_anitocar.startAnimation(fadeOut);
		// Hidden right after the fade starts; the fade's fill-after keeps the view transparent
		// either way.
		arcListener.activity.id_goodsinfo_anitocar.setVisibility(View.GONE);
		arcListener.activity.bagerView.setVisibility(View.VISIBLE);
		// Values 1 to 1.2 to 1 over 800 ms give one grow-and-shrink pulse.
		ValueAnimator bagerAnim = ValueAnimator.ofFloat(1f, 1.2f, 1f);
		bagerAnim.setTarget(arcListener.activity.bagerView);
		bagerAnim.setDuration(800).start();
		// The listener is added after start; a frame that runs before it is attached is not
		// scaled.
		bagerAnim.addUpdateListener(new BagerScaleUpdateListener(this));
	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}
}
