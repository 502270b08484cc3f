package com.pelrira.toomao.square;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the top background's hide animation ends, swaps it for the pager and sizes the pager to the
 * activity's needHeight.
 */
class HideTopBgAnimationListener implements Animation.AnimationListener {
	final ActivityGoodsInfo activity;

	HideTopBgAnimationListener(ActivityGoodsInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.id_goodsinfo_topbg.setVisibility(View.GONE);
		activity.id_square_vp.setVisibility(View.VISIBLE);
		activity.id_square_vp.getLayoutParams().height = (int) ActivityGoodsInfo.needHeight;
	}
}
