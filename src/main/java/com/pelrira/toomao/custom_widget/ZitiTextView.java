/*
 * Each constructor applies the shared font straight after the TextView is built, wrapping this
 * view in a one-element array for Common.setFonts.
 */
package com.pelrira.toomao.custom_widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelrira.toomao.common.Common;

/**
 * TextView in the app's own font (the one Common.setFonts applies).
 */
public class ZitiTextView extends TextView {

	public ZitiTextView(Context context) {
		super(context);
		Common.getInstance().setFonts(context, new TextView[] { this });
	}

	public ZitiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Common.getInstance().setFonts(context, new TextView[] { this });
	}
}
