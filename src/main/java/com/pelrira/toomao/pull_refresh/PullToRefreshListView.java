/*
 * Supplies PullToRefreshBase with a ListView as its refreshable view. Each one gets a header row
 * that cannot be selected before any data rows, and it reports every scroll change back to the
 * base through onRefreshableViewScrolled.
 */
package com.pelrira.toomao.pull_refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		// A new list with its own placeholder header on each call; the header is added before any
		// adapter is set.
		ListView list = new InternalListView(context);
		// as in the library, the list's row 0 is the pull header (empty here): rows start at 1
		list.addHeaderView(new View(context), null, false);
		return list;
	}

	/** A ListView that reports its scrolls, so that reaching its end can load more. */
	private class InternalListView extends ListView {

		InternalListView(Context context) {
			super(context);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			// Reports each scroll change to the enclosing PullToRefreshBase, the same way the grid
			// and scroll variants do.
			onRefreshableViewScrolled(this);
		}
	}
}
