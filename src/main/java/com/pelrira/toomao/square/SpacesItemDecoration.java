/*
 * Puts space pixels below every RecyclerView item and above only the first, so items get even
 * vertical gaps; the right inset stays zero.
 */
package com.pelrira.toomao.square;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

	private int space;

	public SpacesItemDecoration(int space) {
		this.space = space;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
			RecyclerView.State state) {
		outRect.right = 0;
		outRect.bottom = space;
		if (parent.getChildPosition(view) == 0) {
			outRect.top = space;
		}
	}
}
