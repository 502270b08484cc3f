/*
 * Hides or shows the soft keyboard for an EditText through InputMethodManager. Hiding uses the
 * field's window token and happens only while the input method is active. Showing first requests
 * focus so the keyboard targets that field, then forces it with SHOW_FORCED.
 */
package com.pelrira.toomao.tools;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SoftKeyboardUtils {
	public static void hideSoftKeyBoard(EditText editText, Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
	
	public static void showSoftKeyBoard(EditText editText, Context context) {
		editText.requestFocus();
		
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}
}
