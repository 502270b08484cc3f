package com.pelrira.toomao.custom_widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelrira.toomao.adapter.BaobeiImageAdapter;

/**
 * Grid of the shop's pictures whose items can be reordered: a long press lifts the item, a copy of
 * it follows the finger, and each time the finger comes over another item the adapter is told to
 * move the lifted item there (hideView when lifted, swapView(from, to) on each move, showHideView
 * when dropped). It is measured at its full height, as it sits in a ScrollView, which it keeps from
 * scrolling while an item is dragged.
 */
public class DragGridView extends GridView {

	/** Measure every row instead of one screen. */
	protected boolean expanded = true;
	private final Paint dragPaint = new Paint();
	private int dragPosition = INVALID_POSITION;
	private Bitmap dragBitmap;
	private int downX;
	private int downY;
	/** Where the finger holds the lifted item, from its top left corner. */
	private int dragOffsetX;
	private int dragOffsetY;
	private int dragX;
	private int dragY;

	public DragGridView(Context context) {
		super(context);
		init();
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		dragPaint.setAlpha(200);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startDrag(view, position);
				return true;
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) ev.getX();
			downY = (int) ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startDrag(View view, int position) {
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return;
		}
		dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(dragBitmap));
		dragPosition = position;
		dragOffsetX = downX - view.getLeft();
		dragOffsetY = downY - view.getTop();
		dragX = downX;
		dragY = downY;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		hideItem(position);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			dragX = (int) ev.getX();
			dragY = (int) ev.getY();
			int position = pointToPosition(dragX, dragY);
			if (position != INVALID_POSITION && position != dragPosition) {
				Object dragged = getAdapter().getItem(dragPosition);
				swapItems(dragPosition, position);
				// The adapter may refuse a move (the add tile stays last): follow the item only
				// when it did move.
				if (getAdapter().getItem(position) == dragged) {
					dragPosition = position;
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragPosition = INVALID_POSITION;
			dragBitmap = null;
			showHiddenItem();
			// Ends the grid's own gesture without a click.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			invalidate();
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, dragX - dragOffsetX, dragY - dragOffsetY, dragPaint);
		}
	}

	/** The item at position was lifted. */
	protected void hideItem(int position) {
		((BaobeiImageAdapter) getAdapter()).hideView(position);
	}

	/** The lifted item, now at from, was dragged over the item at to. */
	protected void swapItems(int from, int to) {
		((BaobeiImageAdapter) getAdapter()).swapView(from, to);
	}

	/** The lifted item was dropped. */
	protected void showHiddenItem() {
		((BaobeiImageAdapter) getAdapter()).showHideView();
	}
}
