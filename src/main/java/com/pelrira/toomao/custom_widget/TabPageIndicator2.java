/*
 * Passes the second set of resource ids to TabPageIndicator's protected constructor, which reads
 * them as defaults that XML attributes can still override.
 */
package com.pelrira.toomao.custom_widget;

import android.content.Context;
import android.util.AttributeSet;

import com.pelrira.toomao.R;

/**
 * Tab row of the shop, follows, seller order and bank card screens: a TabPageIndicator whose text
 * size and colours default to the second set of tab resources (default_tab_indicator_*2).
 */
public class TabPageIndicator2 extends TabPageIndicator {

	public TabPageIndicator2(Context context) {
		// Delegates with null attributes, so only the second set of resource defaults applies.
		this(context, null);
	}

	public TabPageIndicator2(Context context, AttributeSet attrs) {
		super(context, attrs, R.dimen.default_tab_indicator_textsize2, R.color.default_tab_indicator_selected_color2,
				R.color.default_tab_indicator_unselected_color2);
	}
}
