/*
 * Supplies PullToRefreshBase with a grid that has header and footer support as its refreshable
 * view. The grid passes each of its scroll changes to onRefreshableViewScrolled on the enclosing
 * instance.
 */
package com.pelrira.toomao.pull_refresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull-to-refresh around a GridViewWithHeaderAndFooter.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridViewWithHeaderAndFooter> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridViewWithHeaderAndFooter createRefreshableView(Context context) {
		return new InternalGridView(context);
	}

	/** A grid that reports its scrolls, so that reaching its end can load more. */
	private class InternalGridView extends GridViewWithHeaderAndFooter {

		InternalGridView(Context context) {
			super(context);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			// Runs after View's own handling on every scroll change, so the base class hears about
			// each scroll of this grid.
			onRefreshableViewScrolled(this);
		}
	}
}
