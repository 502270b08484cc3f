package com.pelrira.toomao.square;

import android.widget.Toast;

import com.pelrira.toomao.R;
import com.pelrira.toomao.common.Common;

/**
 * Restores the followed icon and label when an unfollow request fails.
 */
class UnCollGoodsFailRunnable implements Runnable {
	final ActivityGoodsInfo.UnCollGoodsRunnable runnable;

	UnCollGoodsFailRunnable(ActivityGoodsInfo.UnCollGoodsRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void run() {
		Common.getInstance().setAttAnimation(R.drawable.attention_selected, runnable.activity.id_goodsinfo_attimg);
		runnable.activity.id_goodsinfo_atttv.setText("已关注");
		Toast.makeText(runnable.activity, "取消关注失败", Toast.LENGTH_SHORT).show();
	}
}
