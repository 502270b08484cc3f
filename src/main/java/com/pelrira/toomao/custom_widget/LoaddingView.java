/*
 * A LinearLayout that, whichever constructor builds it, inflates a rotating-image layout, adds it
 * to fill itself, and starts the rotation at once. The animation is loaded from a resource and
 * given a linear interpolator, so the image turns at a steady speed rather than easing in and out
 * on each cycle. The spin begins at construction, not when the view is first shown.
 */
package com.pelrira.toomao.custom_widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelrira.toomao.R;

public class LoaddingView extends LinearLayout {
	public LoaddingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public LoaddingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoaddingView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.rotate_layout, null);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The inflated layout becomes this view's only child and fills it.
		addView(view, param);
		ImageView img = (ImageView) view.findViewById(R.id.loadding_img);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
		LinearInterpolator lir = new LinearInterpolator();
		anim.setInterpolator(lir);
		// Starts as soon as the view is built, even while it is still hidden.
		img.startAnimation(anim);
	}
	
}
