/*
 * A LinearLayout that sends the user to LoginActivity and finishes the host activity on a single
 * confirmed tap or on a horizontal fling longer than 100 pixels. Every touch first goes through
 * dispatchTouchEvent to a GestureDetector, and after the detector consumes a non-down event the
 * children receive a cancel instead. onTouchEvent also feeds the detector. All constructors cast
 * the context to Activity, so the layout must be inflated with an Activity context.
 */
package com.pelrira.toomao.custom_widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.pelrira.toomao.LoginActivity;

public class CustomLinearLayout extends LinearLayout {

	Activity activity = null;
	GestureDetector mGestureDetector = null;

	public CustomLinearLayout(Context context) {
		super(context);
		init((Activity) context);
	}

	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init((Activity) context);
	}

	public CustomLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init((Activity) context);
	}

	public void init(Activity activity) {
		// Asks parents not to steal the gesture; onDown repeats this because a ViewGroup clears
		// the request when a new down arrives.
		requestDisallowInterceptTouchEvent(true);
		this.activity = activity;
		mGestureDetector = new GestureDetector(activity,
				new MyOnGestureListener());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Once the detector consumes an event other than the down, children get it as a cancel, so
		// they do not act on the same tap or fling.
		if (mGestureDetector.onTouchEvent(event)
				&& event.getActionMasked() != MotionEvent.ACTION_DOWN) {
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Intent intent = new Intent(activity, LoginActivity.class);
			// If LoginActivity is already in the task, the activities above it are cleared and it
			// comes to the front.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			activity.finish();
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			requestDisallowInterceptTouchEvent(true);
			// Claiming the down keeps the detector tracking the gesture, which it needs to report
			// taps and flings.
			return true;
		}

		// 重写onFling方法，该方法在快速滑动时触发
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// 触屏启动后位置
			float x1 = e1.getX();
			// 比较
			if (Math.abs(x1 - e2.getX()) > 100) {
				// 实例化一个Intent
				Intent intent = new Intent(activity, LoginActivity.class);
				// Only horizontal distance counts: a fling from x=50 to x=200 differs by 150 and
				// launches login, however far it moves vertically.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				activity.finish();
			}
			// Reports the fling as handled even when it was too short to navigate.
			return true;
		}
	}

}
