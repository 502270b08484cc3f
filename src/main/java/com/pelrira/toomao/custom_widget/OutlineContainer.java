/*
 * Draws a 2dp rectangle just inside the page's bounds after the page itself, in the outline colour
 * with its alpha scaled by outlineAlpha; the pager's transformer sets that alpha to 1 while the
 * page is off centre and 0 at rest.
 */
package com.pelrira.toomao.custom_widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame around one page of a JazzyViewPager (its child 0) that draws an outline over the page
 * while the page is moving.
 */
public class OutlineContainer extends FrameLayout {

	private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float outlineAlpha = 0f;

	public OutlineContainer(Context context) {
		super(context);
		init();
	}

	public OutlineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	void setOutlineColor(int color) {
		outlinePaint.setColor(color);
		invalidate();
	}

	/**
	 * 0 hides the outline, 1 shows it fully.
	 */
	void setOutlineAlpha(float alpha) {
		// Redraws only on a change, since the transformer calls this on every swipe frame.
		if (alpha != outlineAlpha) {
			outlineAlpha = alpha;
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (outlineAlpha > 0) {
			int color = outlinePaint.getColor();
			// Scales the colour's own alpha, clamped at full: outlineAlpha 1 with opaque white
			// gives 255.
			outlinePaint.setAlpha((int) (Math.min(1f, outlineAlpha) * android.graphics.Color.alpha(color)));
			// The stroke is centred on the rectangle's edge, so a half-width inset keeps all of it
			// inside the view.
			float inset = outlinePaint.getStrokeWidth() / 2;
			canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, outlinePaint);
			// Restores the full colour so the next draw does not scale an already scaled alpha.
			outlinePaint.setColor(color);
		}
	}
}
