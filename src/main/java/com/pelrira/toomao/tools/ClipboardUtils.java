/*
 * Copies text to the system clipboard through the legacy android.text ClipboardManager, then
 * confirms with a short toast.
 */
package com.pelrira.toomao.tools;

import android.content.Context;
import android.text.ClipboardManager;

public class ClipboardUtils {
	public static void SaveToClipboard(String string, Context context) {
		android.text.ClipboardManager clip = (android.text.ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setText(string);
		ToastUtils.showToast(context, "已复制到剪切板");
	}
}
