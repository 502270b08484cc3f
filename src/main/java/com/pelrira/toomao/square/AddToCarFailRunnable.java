package com.pelrira.toomao.square;

import com.pelrira.toomao.tools.ToastUtils;

/**
 * Runs when adding to the cart fails, showing a failure toast.
 */
class AddToCarFailRunnable implements Runnable {
	final ActivityGoodsInfo.AddToCarRunnable runnable;

	AddToCarFailRunnable(ActivityGoodsInfo.AddToCarRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void run() {
		ToastUtils.showToast(runnable.activity, "添加购物车失败!");
	}
}
