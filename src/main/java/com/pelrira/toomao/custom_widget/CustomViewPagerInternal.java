package com.pelrira.toomao.custom_widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that measures how far a finger drags on past its first or last page and reports it
 * when the finger lifts, for the ends switched on with setHasLeft / setHasRight.
 */
public class CustomViewPagerInternal extends ViewPager {

	private boolean hasLeft = false;
	private boolean hasRight = false;
	private float lastX;
	/** Pixels dragged to the right while the first page could not scroll further. */
	private float pullLeft;
	/** Pixels dragged to the left while the last page could not scroll further. */
	private float pullRight;
	private OnEndPullListener onEndPullListener;

	public CustomViewPagerInternal(Context context) {
		super(context);
	}

	public CustomViewPagerInternal(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			pullLeft = 0;
			pullRight = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - lastX;
			lastX = ev.getX();
			trackPull(dx);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			trackPull(ev.getX() - lastX);
			reportPull();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Adds a finger move of dx pixels (negative = to the left) to the pull past an end; a move back
	 * takes it off again.
	 */
	private void trackPull(float dx) {
		if (getAdapter() == null) {
			return;
		}
		int last = getAdapter().getCount() - 1;
		if (dx < 0) {
			if (pullLeft > 0) {
				pullLeft = Math.max(0, pullLeft + dx);
			} else if (hasRight && getCurrentItem() == last && !canScrollHorizontally(1)) {
				pullRight -= dx;
			}
		} else if (dx > 0) {
			if (pullRight > 0) {
				pullRight = Math.max(0, pullRight - dx);
			} else if (hasLeft && getCurrentItem() == 0 && !canScrollHorizontally(-1)) {
				pullLeft += dx;
			}
		}
	}

	private void reportPull() {
		if (onEndPullListener != null && (pullLeft > 0 || pullRight > 0)) {
			if (pullLeft > 0) {
				onEndPullListener.OnEndPullLeft(pullLeft);
			} else {
				onEndPullListener.OnEndPullRight(pullRight);
			}
			onEndPullListener.OnEndPullRelease(getCurrentItem());
		}
		pullLeft = 0;
		pullRight = 0;
	}

	/** Whether pulls past the first page are reported. */
	public void setHasLeft(boolean hasLeft) {
		this.hasLeft = hasLeft;
	}

	/** Whether pulls past the last page are reported. */
	public void setHasRight(boolean hasRight) {
		this.hasRight = hasRight;
	}

	public void setOnEndPullListener(OnEndPullListener onEndPullListener) {
		this.onEndPullListener = onEndPullListener;
	}

	public interface OnEndPullListener {
		/** The finger lifted after pulling x pixels to the right past the first page. */
		void OnEndPullLeft(float x);

		/** The finger lifted after pulling x pixels to the left past the last page. */
		void OnEndPullRight(float x);

		/** Follows either pull report, with the page then shown. */
		void OnEndPullRelease(int position);
	}
}
