package com.pelrira.toomao.custom_widget;

import android.graphics.PointF;

/**
 * Point arithmetic for the goo drag drawing.
 */
public class GeometryUtil {

	/**
	 * The point halfway between p1 and p2.
	 */
	public static PointF getMiddlePoint(PointF p1, PointF p2) {
		return getPointByPercent(p1, p2, 0.5f);
	}

	/**
	 * The point on the way from p1 to p2 at the given share of the distance: 0 gives p1, 1 gives p2.
	 */
	public static PointF getPointByPercent(PointF p1, PointF p2, float percent) {
		return new PointF(p1.x + (p2.x - p1.x) * percent, p1.y + (p2.y - p1.y) * percent);
	}
}
