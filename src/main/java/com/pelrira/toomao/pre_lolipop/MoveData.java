/*
 * Mutable holder for a move: target view, width and height scales, left and top deltas, and a
 * duration that defaults to 1000.
 */
package com.pelrira.toomao.pre_lolipop;

import android.annotation.SuppressLint;
import android.view.View;

@SuppressLint("NewApi")
public class MoveData {
	public int duration = 1000;

	public float heightScale;

	public float widthScale;

	public View toView = null;

	public int leftDelta;

	public int topDelta;

}
