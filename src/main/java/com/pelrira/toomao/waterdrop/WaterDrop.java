/*
 * A small circular badge view that can be pulled off with a drag. On touch down it hides its own
 * circle and hands the drawing to CoverManager, passing window coordinates built from its location
 * in the window plus the touch offset. Moves and the release are forwarded the same way.
 * CoverManager then calls back onDragComplete or onDragCancel, which clear mDragging. Only
 * onDragComplete notifies the registered listener.
 */
package com.pelrira.toomao.waterdrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A red dot (an unread mark) that can be dragged off: dragged farther than CoverManager's max
 * drag distance and let go, it bursts, hides and calls OnDragCompeteListener.onDrag; let go
 * nearer, it goes back.
 */
public class WaterDrop extends View {

	private static final int COLOR = Color.parseColor("#FF3B30");
	private static final int DEFAULT_SIZE_DP = 10;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Filled on ACTION_DOWN and reused for the whole gesture; MOVE and UP use the value from that
	 * down.
	 */
	private final int[] mLocation = new int[2];
	private DropCover.OnDragCompeteListener mOnDragCompeteListener;
	/** While dragged, the dot is drawn by the cover instead. */
	private boolean mDragging;

	public WaterDrop(Context context) {
		this(context, null);
	}

	public WaterDrop(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(COLOR);
	}

	public void setOnDragCompeteListener(DropCover.OnDragCompeteListener listener) {
		mOnDragCompeteListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default is 10 dp rounded to pixels, so density 3 gives 30 px. resolveSize keeps an
		// exact size from the layout, and caps this default at an at-most limit.
		int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	private float radius() {
		// Half the shorter side, so the circle fits inside a non-square view.
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mDragging) {
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius(), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Stops scrolling parents from taking the gesture once a drag has begun.
			getParent().requestDisallowInterceptTouchEvent(true);
			getLocationInWindow(mLocation);
			// Hides this view's own circle while the cover draws the drop.
			mDragging = true;
			invalidate();
			// The centre in window coordinates: with the view at 100, 400 and 20 px wide and high,
			// the drag starts at 110, 410.
			CoverManager.getInstance().startDrag(this, mLocation[0] + getWidth() / 2f,
					mLocation[1] + getHeight() / 2f, radius(), COLOR);
			// Returning true on down is what makes this view receive the following MOVE and UP
			// events.
			return true;
		case MotionEvent.ACTION_MOVE:
			// getX and getY are relative to this view, so adding the window location converts
			// them: a touch at 5, 5 with the view at 100, 400 moves the cover to 105, 405.
			CoverManager.getInstance().drag(mLocation[0] + event.getX(), mLocation[1] + event.getY());
			return true;
		case MotionEvent.ACTION_UP:
			getParent().requestDisallowInterceptTouchEvent(false);
			CoverManager.getInstance().release(this, mLocation[0] + event.getX(),
					mLocation[1] + event.getY());
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A taken-away gesture puts the dot back.
			CoverManager.getInstance().release(this, mLocation[0] + getWidth() / 2f,
					mLocation[1] + getHeight() / 2f);
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** The drag took the dot off: it is hidden, and the listener hears about it. */
	void onDragComplete() {
		// No redraw is needed here: CoverManager has already set the view to GONE.
		mDragging = false;
		if (mOnDragCompeteListener != null) {
			mOnDragCompeteListener.onDrag();
		}
	}

	/** The drag was let go too near: the dot shows again in place. */
	void onDragCancel() {
		mDragging = false;
		invalidate();
	}
}
