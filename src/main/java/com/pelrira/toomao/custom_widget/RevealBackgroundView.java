package com.pelrira.toomao.custom_widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/**
 * Background that is revealed as a white circle growing from a start point until it covers the
 * whole view, reporting each step of that to a listener.
 */
public class RevealBackgroundView extends View {

	public static final int STATE_NOT_STARTED = 0;
	public static final int STATE_FILL_STARTED = 1;
	public static final int STATE_FINISHED = 2;

	private static final int FILL_TIME = 400;

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int state = STATE_NOT_STARTED;
	private float currentRadius;
	private int startLocationX;
	private int startLocationY;
	private OnStateChangeListener onStateChangeListener;

	public RevealBackgroundView(Context context) {
		super(context);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.WHITE);
	}

	public RevealBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.WHITE);
	}

	/**
	 * Starts the reveal from a point given in this view's coordinates ({x, y}).
	 */
	public void startFromLocation(int[] startingLocation) {
		changeState(STATE_FILL_STARTED);
		startLocationX = startingLocation[0];
		startLocationY = startingLocation[1];
		// Grows until the circle reaches the farthest corner.
		float dx = Math.max(startLocationX, getWidth() - startLocationX);
		float dy = Math.max(startLocationY, getHeight() - startLocationY);
		ValueAnimator revealAnimator = ValueAnimator.ofFloat(0, (float) Math.hypot(dx, dy));
		revealAnimator.setDuration(FILL_TIME);
		revealAnimator.setInterpolator(new AccelerateInterpolator());
		revealAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				currentRadius = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		revealAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				changeState(STATE_FINISHED);
			}
		});
		revealAnimator.start();
	}

	/**
	 * Shows the end of the reveal at once, the whole view filled.
	 */
	public void setToFinishedFrame() {
		changeState(STATE_FINISHED);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (state == STATE_FINISHED) {
			canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
		} else if (state == STATE_FILL_STARTED) {
			canvas.drawCircle(startLocationX, startLocationY, currentRadius, fillPaint);
		}
	}

	private void changeState(int state) {
		if (this.state == state) {
			return;
		}
		this.state = state;
		if (onStateChangeListener != null) {
			onStateChangeListener.onStateChange(state);
		}
	}

	public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
		this.onStateChangeListener = onStateChangeListener;
	}

	public interface OnStateChangeListener {
		/**
		 * @param state STATE_NOT_STARTED, STATE_FILL_STARTED or STATE_FINISHED
		 */
		void onStateChange(int state);
	}
}
