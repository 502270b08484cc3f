package com.pelrira.toomao.square;

import android.view.animation.Animation;

import com.pelrira.toomao.arcanimator.ArcAnimator;
import com.pelrira.toomao.arcanimator.Side;

/**
 * When the view animation ends, flies id_goodsinfo_anitocar along a 180 degree arc toward
 * desIndicatorView.
 */
class ArcAnimationListener implements Animation.AnimationListener {
	final ActivityGoodsInfo activity;

	ArcAnimationListener(ActivityGoodsInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		ArcAnimator arcAnimations = ArcAnimator.createArcAnimator(activity.id_goodsinfo_anitocar,
				activity.desIndicatorView, 180, Side.RIGHT).setDuration(800);
		arcAnimations.start();
		// Listener attached after start; its end callback runs the fade and pulse.
		arcAnimations.addListener(new ArcAnimatorListener(this));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
