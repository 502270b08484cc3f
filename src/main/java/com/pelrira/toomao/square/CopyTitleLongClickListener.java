package com.pelrira.toomao.square;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

/**
 * Long press copies the title text to the clipboard and shows a short toast.
 */
class CopyTitleLongClickListener implements View.OnLongClickListener {
	final ActivityGoodsInfo activity;

	CopyTitleLongClickListener(ActivityGoodsInfo activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(activity.id_goodsinfo_title.getText());
		Toast.makeText(activity, "已复制到剪切板", Toast.LENGTH_SHORT).show();
		// Returning true consumes the long press so no click follows.
		return true;
	}
}
