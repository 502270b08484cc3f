package com.pelrira.toomao.square;

import android.view.View;

/**
 * Switches the placeholder from the no-network view to the loading view.
 */
class NoNetRunnable implements Runnable {
	final ActivityGoodsInfo activity;

	NoNetRunnable(ActivityGoodsInfo activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.id_nonet_nonet.setVisibility(View.GONE);
		activity.id_nonet_loading.setVisibility(View.VISIBLE);
	}
}
