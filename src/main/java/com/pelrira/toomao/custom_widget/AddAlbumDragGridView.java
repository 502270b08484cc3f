/*
 * Grid for reordering album pictures by drag; DragGridView supplies the drag handling and calls
 * the three hooks below, each of which forwards to the AlbumAdapter.
 */
package com.pelrira.toomao.custom_widget;

import android.content.Context;
import android.util.AttributeSet;

import com.pelrira.toomao.adapter.AlbumAdapter;

/**
 * The shop album's picture grid: a DragGridView that scrolls by itself (it fills its screen) and
 * reports the drag to its AlbumAdapter.
 */
public class AddAlbumDragGridView extends DragGridView {

	public AddAlbumDragGridView(Context context) {
		super(context);
		// Set after super() returns, so it overrides whatever the DragGridView constructor left in
		// expanded.
		expanded = false;
	}

	public AddAlbumDragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		expanded = false;
	}

	/**
	 * Casts without checking, so any adapter other than an AlbumAdapter throws ClassCastException
	 * on the first drag.
	 */
	@Override
	protected void hideItem(int position) {
		((AlbumAdapter) getAdapter()).hideView(position);
	}

	@Override
	protected void swapItems(int from, int to) {
		((AlbumAdapter) getAdapter()).swapView(from, to);
	}

	@Override
	protected void showHiddenItem() {
		((AlbumAdapter) getAdapter()).showHideView();
	}
}
