/*
 * A transient overlay View drawn over the whole window during a drag. It keeps the drop's start
 * centre and the finger's current point, both in window coordinates. While attached, onDraw paints
 * a shrinking start dot, a band and the finger dot. After explode it paints an expanding, fading
 * ring at the finger. CoverManager creates it, moves it with moveTo, and ends it with remove or
 * explode; explode removes it itself.
 */
package com.pelrira.toomao.waterdrop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * The layer drawn over the whole window while a WaterDrop is dragged: the dot left at its place,
 * shrinking as the finger moves off, a band joining it to the dot under the finger, and, once
 * released far enough, a burst that spreads and fades.
 */
public class DropCover extends View {

	/** Called when a drop was dragged far enough and let go, i.e. it has been removed. */
	public interface OnDragCompeteListener {
		public void onDrag();
	}

	/**
	 * A single paint is shared by every shape, so onDraw resets its style, width and alpha before
	 * each use.
	 */
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mStartX;
	private final float mStartY;
	private final float mRadius;
	private final int mMaxDragDistance;
	private final float mStrokeWidth;
	private float mX;
	private float mY;
	/** 0 before the burst, then rising to 1 while it spreads and fades. */
	private float mBurst = -1;

	DropCover(Context context, float startX, float startY, float radius, int color,
			int maxDragDistance, float strokeWidth) {
		super(context);
		mStartX = startX;
		mStartY = startY;
		mRadius = radius;
		mMaxDragDistance = maxDragDistance;
		mStrokeWidth = strokeWidth;
		mX = startX;
		mY = startY;
		mPaint.setColor(color);
	}

	/** Distance from the drop's place to the finger. */
	float distance() {
		return (float) Math.hypot(mX - mStartX, mY - mStartY);
	}

	void moveTo(float x, float y) {
		mX = x;
		mY = y;
		invalidate();
	}

	/** Plays the burst at the finger for duration ms, then removes this layer and runs onEnd. */
	void explode(int duration, final Runnable onEnd) {
		// The animator runs from 0 to 1 over duration ms, and each update stores the value in
		// mBurst and redraws.
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mBurst = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The layer comes off before onEnd runs, so the listener sees the window without
				// it.
				remove();
				onEnd.run();
			}
		});
		// Setting mBurst before start means the next frame already draws the ring instead of the
		// band, even before the first update.
		mBurst = 0f;
		animator.start();
	}

	void remove() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// mBurst starts at -1, so any negative value means no burst is running and the drag shapes
		// are drawn.
		if (mBurst >= 0) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(mStrokeWidth);
			// At mBurst 0.5, alpha is (int) 127.5 = 127 and the ring radius is 2 * mRadius. At 1
			// it is fully transparent at 3 * mRadius.
			mPaint.setAlpha((int) (255 * (1 - mBurst)));
			canvas.drawCircle(mX, mY, mRadius * (1 + 2 * mBurst), mPaint);
			// Full opacity is restored for any later draw with the shared paint.
			mPaint.setAlpha(255);
			return;
		}
		mPaint.setStyle(Paint.Style.FILL);
		float distance = distance();
		// At or beyond the max distance only the finger dot is drawn, so the drop looks detached
		// before the release.
		if (distance < mMaxDragDistance) {
			// Still attached: the dot at the start shrinks and a band narrows toward the finger.
			float startRadius = mRadius * (1 - distance / mMaxDragDistance * 0.7f);
			canvas.drawCircle(mStartX, mStartY, startRadius, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			// The band is stroked as thick as the start dot's radius, so it thins along with the
			// dot.
			mPaint.setStrokeWidth(startRadius);
			canvas.drawLine(mStartX, mStartY, mX, mY, mPaint);
			// The style goes back to FILL so the finger dot below is drawn solid.
			mPaint.setStyle(Paint.Style.FILL);
		}
		canvas.drawCircle(mX, mY, mRadius, mPaint);
	}
}
