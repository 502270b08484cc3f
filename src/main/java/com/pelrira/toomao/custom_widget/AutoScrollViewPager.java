/*
 * Automatic page turner for a ViewPager built on one self-renewing Handler message: start posts
 * it, each delivery turns a page and posts the next, and stop removes it. A finger down pauses the
 * cycle and lifting the finger resumes it. Settings take effect at the next turn and need no
 * restart.
 */
package com.pelrira.toomao.custom_widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that turns its pages on a Handler timer, one page every interval, until stopped.
 */
public class AutoScrollViewPager extends ViewPager {

	/** Pages turn towards the previous page. */
	public static final int LEFT = 0;
	/** Pages turn towards the next page. */
	public static final int RIGHT = 1;
	/**
	 * Milliseconds.
	 */
	private static final long DEFAULT_INTERVAL = 1500;

	private static final int SCROLL_WHAT = 0;

	private long interval = DEFAULT_INTERVAL;
	private int direction = RIGHT;
	/** At the last page (first page going left) jump to the other end instead of stopping. */
	private boolean isCycle = true;
	/** Pause while a finger is down and go on when it lifts. */
	private boolean stopScrollWhenTouch = true;
	/**
	 * True from a start call until a stop call, and checked again when each message arrives.
	 */
	private boolean isAutoScroll = false;
	/**
	 * Marks that a touch, not the caller, stopped scrolling, so that only that touch restarts it.
	 */
	private boolean isStopByTouch = false;
	private Handler handler;

	public AutoScrollViewPager(Context context) {
		super(context);
		init();
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The no-argument Handler uses the Looper of the constructing thread, normally the UI
		// thread, so page turns run there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A message delivered after stopAutoScroll is dropped by this flag check.
				if (msg.what == SCROLL_WHAT && isAutoScroll) {
					scrollOnce();
					sendScrollMessage(interval);
				}
			}
		};
	}

	/**
	 * Starts turning pages, the first turn one interval from now.
	 */
	public void startAutoScroll() {
		// The long interval is cast to int, so values above Integer.MAX_VALUE wrap.
		startAutoScroll((int) interval);
	}

	/**
	 * Starts turning pages, the first turn after delayTimeInMills, then one every interval.
	 */
	public void startAutoScroll(int delayTimeInMills) {
		isAutoScroll = true;
		sendScrollMessage(delayTimeInMills);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(SCROLL_WHAT);
	}

	private void sendScrollMessage(long delayTimeInMills) {
		// Removing first keeps at most one turn pending, so repeated start calls never speed up
		// the cycle.
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
	}

	/**
	 * Turns one page in the set direction; past either end it wraps round when cycling, else stays.
	 */
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count;
		// With no adapter, or only one page, there is nothing to turn to.
		if (adapter == null || (count = adapter.getCount()) <= 1) {
			return;
		}
		// For example, with 5 pages at page 4 going RIGHT, next is 5, which equals count, so a
		// cycling pager jumps to page 0 without animation and a non-cycling one stays put.
		int next = direction == LEFT ? getCurrentItem() - 1 : getCurrentItem() + 1;
		if (next < 0) {
			if (isCycle) {
				setCurrentItem(count - 1, false);
			}
		} else if (next == count) {
			if (isCycle) {
				setCurrentItem(0, false);
			}
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (stopScrollWhenTouch) {
			int action = ev.getAction() & MotionEvent.ACTION_MASK;
			// Only a scroll that is running can be paused by touch, so touching a stopped pager
			// changes nothing.
			if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
				isStopByTouch = true;
				stopAutoScroll();
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
				isStopByTouch = false;
				// Resumes with a full interval before the first turn, not at once.
				startAutoScroll();
			}
		}
		// The touch always reaches the ViewPager, so manual swiping still works.
		return super.dispatchTouchEvent(ev);
	}

	/** Time between two page turns, in milliseconds. */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	/** LEFT or RIGHT. */
	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}
}
