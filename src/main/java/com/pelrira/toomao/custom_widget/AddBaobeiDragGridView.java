/*
 * Grid for reordering the goods editor's pictures by drag; DragGridView runs the drag and these
 * hooks pass the hide, swap and show steps to BaobeiEditActivity.BaobeiImageAdapter.
 */
package com.pelrira.toomao.custom_widget;

import android.content.Context;
import android.util.AttributeSet;

import com.pelrira.toomao.BaobeiEditActivity;

/**
 * The goods editor's picture grid: a DragGridView that reports the drag to the editor's
 * BaobeiImageAdapter.
 */
public class AddBaobeiDragGridView extends DragGridView {

	/**
	 * Unlike the album grid, neither constructor touches expanded, so it keeps the DragGridView
	 * value.
	 */
	public AddBaobeiDragGridView(Context context) {
		super(context);
	}

	public AddBaobeiDragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The adapter must be a BaobeiImageAdapter, or the cast throws on the first drag.
	 */
	@Override
	protected void hideItem(int position) {
		((BaobeiEditActivity.BaobeiImageAdapter) getAdapter()).hideView(position);
	}

	@Override
	protected void swapItems(int from, int to) {
		((BaobeiEditActivity.BaobeiImageAdapter) getAdapter()).swapView(from, to);
	}

	@Override
	protected void showHiddenItem() {
		((BaobeiEditActivity.BaobeiImageAdapter) getAdapter()).showHideView();
	}
}
