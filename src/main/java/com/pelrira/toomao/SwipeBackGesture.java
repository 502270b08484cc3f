/*
 * Wraps a GestureDetector that calls back into this listener. Its dp thresholds are turned into
 * pixels once, at construction. onFling decides whether to finish the activity. The owning
 * activity must pass every touch to onTouchEvent, or the detector never sees the down event a
 * fling needs.
 */
package com.pelrira.toomao;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Swipe-back for the SwipeBack screens: a fling to the right that starts at the screen's left
 * edge finishes the screen, which slides out to the right.
 */
class SwipeBackGesture extends GestureDetector.SimpleOnGestureListener {

	/** Width of the left edge where the fling must start, in dp. */
	static final float EDGE_DP = 30f;
	/** Shortest fling distance, in dp. */
	static final float DISTANCE_DP = 80f;
	/** Slowest fling speed, in dp per second. */
	static final float VELOCITY_DP = 300f;

	private final Activity activity;
	private final GestureDetector detector;
	private final float edge;
	private final float distance;
	private final float velocity;

	SwipeBackGesture(Activity activity) {
		this.activity = activity;
		detector = new GestureDetector(activity, this);
		// Thresholds become pixels: at density 3, the edge is 90 px, the distance 240 px and the
		// speed 900 px/s.
		float density = activity.getResources().getDisplayMetrics().density;
		edge = EDGE_DP * density;
		distance = DISTANCE_DP * density;
		velocity = VELOCITY_DP * density;
	}

	/** Feeds a touch event; true when it finished the screen (the event is then used up). */
	boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
		// Without a recorded down event there is no start point to test.
		if (start == null) {
			return false;
		}
		float dx = end.getX() - start.getX();
		// All four conditions must hold. The fling starts within the left edge, moves right far
		// enough and fast enough, and is more horizontal than vertical; a leftward or diagonal
		// fling is ignored.
		if (start.getX() <= edge && dx >= distance && velocityX >= velocity
				&& Math.abs(velocityX) > Math.abs(velocityY)) {
			activity.finish();
			activity.overridePendingTransition(0, R.anim.comm_slide_out_to_right);
			return true;
		}
		return false;
	}
}
