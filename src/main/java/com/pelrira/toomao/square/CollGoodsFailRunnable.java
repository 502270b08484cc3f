package com.pelrira.toomao.square;

import android.widget.Toast;

import com.pelrira.toomao.R;
import com.pelrira.toomao.common.Common;

/**
 * Restores the not-followed icon and label when a follow request fails.
 */
class CollGoodsFailRunnable implements Runnable {
	final ActivityGoodsInfo.CollGoodsRunnable runnable;

	CollGoodsFailRunnable(ActivityGoodsInfo.CollGoodsRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void run() {
		Common.getInstance().setAttAnimation(R.drawable.icon_att_black, runnable.activity.id_goodsinfo_attimg);
		runnable.activity.id_goodsinfo_atttv.setText("关注");
		Toast.makeText(runnable.activity, "关注失败", Toast.LENGTH_SHORT).show();
	}
}
