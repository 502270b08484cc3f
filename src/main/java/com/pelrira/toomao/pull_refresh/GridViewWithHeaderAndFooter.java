package com.pelrira.toomao.pull_refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The GridView that PullToRefreshGridView wraps.
 */
public class GridViewWithHeaderAndFooter extends GridView {

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
