/*
 * Supplies PullToRefreshBase with a ScrollView as its refreshable view and reports that view's
 * scroll changes to the base. Children added to this container, including ones inflated from a
 * layout, are placed inside the ScrollView instead.
 */
package com.pelrira.toomao.pull_refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Pull-to-refresh around a ScrollView. A child declared inside it in a layout goes into the
 * ScrollView.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context) {
		return new InternalScrollView(context);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Every ViewGroup.addView overload ends in this three-argument form, so all children added
		// this way go into the ScrollView. A ScrollView holds only one child, so adding a second
		// one throws.
		getRefreshableView().addView(child, index, params);
	}

	/** A ScrollView that reports its scrolls, so that reaching its end can load more. */
	private class InternalScrollView extends ScrollView {

		InternalScrollView(Context context) {
			super(context);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			// Hands every scroll change to the enclosing PullToRefreshBase.
			onRefreshableViewScrolled(this);
		}
	}
}
