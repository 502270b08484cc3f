/*
 * Callback that receives drag deltas, a fling's start point and velocity, and a scale factor with
 * its focus point.
 */
package com.pelrira.toomao.photoview;

public interface OnGestureListener {
	@SuppressWarnings("unused")
	void onDrag(float dx, float dy);

	@SuppressWarnings("unused")
	void onFling(float startX, float startY, float velocityX, float velocityY);

	@SuppressWarnings("unused")
	void onScale(float scaleFactor, float focusX, float focusY);
}
