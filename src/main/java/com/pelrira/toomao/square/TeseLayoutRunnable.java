package com.pelrira.toomao.square;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.LogUtils;

/**
 * Lays out a key/value row after the value text has been measured, so getLineCount reflects
 * wrapped lines.
 */
class TeseLayoutRunnable implements Runnable {
	final ActivityGoodsInfo activity;
	final TextView value;
	final TextView key;
	final RelativeLayout id_goodsinfo_teserl;

	TeseLayoutRunnable(ActivityGoodsInfo activity, TextView value, TextView key, RelativeLayout id_goodsinfo_teserl) {
		this.activity = activity;
		this.value = value;
		this.key = key;
		this.id_goodsinfo_teserl = id_goodsinfo_teserl;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public void run() {
		LinearLayout.LayoutParams parentPar = null;
		// Line count is 0 until the text has been laid out, which falls into the multi-line
		// branch.
		int lineCount = value.getLineCount();
		LogUtils.showLog("-------------" + lineCount);
		RelativeLayout.LayoutParams keyPar = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams valuePar = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Both texts are pinned to the top so a wrapped value starts level with its key.
		keyPar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		valuePar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		keyPar.setMargins(ConvertUtils.dip2px(activity, 53), ConvertUtils.dip2px(activity, 5), 0, 0);
		// The value starts 135 dp in, leaving room for the key at 53 dp; 12 dp right margin keeps
		// wrapped text off the edge.
		valuePar.setMargins(ConvertUtils.dip2px(activity, 135), ConvertUtils.dip2px(activity, 5),
				ConvertUtils.dip2px(activity, 12), ConvertUtils.dip2px(activity, 5));
		// One line keeps the XML layout; only the parent params change.
		if (lineCount == 1) {
			parentPar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		} else if (lineCount == 2) {
			parentPar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			key.setLayoutParams(keyPar);
			value.setLayoutParams(valuePar);
		} else {
			parentPar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			key.setLayoutParams(keyPar);
			value.setLayoutParams(valuePar);
			// Three or more lines add 5 dp bottom padding to the row.
			id_goodsinfo_teserl.setPadding(0, 0, 0, ConvertUtils.dip2px(activity, 5));
		}
		id_goodsinfo_teserl.setLayoutParams(parentPar);
	}
}
