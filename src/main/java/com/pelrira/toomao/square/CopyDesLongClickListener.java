package com.pelrira.toomao.square;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

/**
 * Long press copies the description text to the clipboard and shows a toast.
 */
class CopyDesLongClickListener implements View.OnLongClickListener {
	final ActivityGoodsInfo activity;

	CopyDesLongClickListener(ActivityGoodsInfo activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(activity.id_goodsinfo_des.getText());
		Toast.makeText(activity, "已复制到剪切板", Toast.LENGTH_SHORT).show();
		// True consumes the event so no click fires afterward.
		return true;
	}
}
