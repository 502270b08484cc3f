/*
 * Gesture detector contract: onTouchEvent takes MotionEvents, results go to the set
 * OnGestureListener, and isScaling and isDragging report its state.
 */
package com.pelrira.toomao.photoview;

import android.view.MotionEvent;

public interface GestureDetector {
	@SuppressWarnings("unused")
	void setOnGestureListener(OnGestureListener listener);

	@SuppressWarnings("unused")
	boolean isScaling();

	@SuppressWarnings("unused")
	boolean isDragging();

	boolean onTouchEvent(MotionEvent ev);
}
