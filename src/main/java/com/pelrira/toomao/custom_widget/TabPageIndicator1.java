/*
 * Adds no behaviour: both constructors pass straight to TabPageIndicator, so this row uses the
 * first set of default tab resources.
 */
package com.pelrira.toomao.custom_widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tab row of the order manager: a TabPageIndicator in its default style.
 */
public class TabPageIndicator1 extends TabPageIndicator {

	public TabPageIndicator1(Context context) {
		super(context);
	}

	public TabPageIndicator1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
