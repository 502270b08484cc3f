/*
 * Adds no behaviour of its own: all three constructors pass straight to PercentRelativeLayout, so
 * children are laid out exactly as that class does it, and a view of this type can be cast to
 * either type.
 */
package com.pelrira.toomao.tagrelativelayout;

import android.content.Context;
import android.util.AttributeSet;

import com.pelrira.toomao.precentlayout.PercentRelativeLayout;

/**
 * The shop and regional-hall header container. It is a PercentRelativeLayout, so one layout with
 * it serves both the screens that look it up as a TagRelativeLayout and those that look it up as
 * a PercentRelativeLayout.
 */
public class TagRelativeLayout extends PercentRelativeLayout {

	public TagRelativeLayout(Context context) {
		super(context);
	}

	public TagRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TagRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
