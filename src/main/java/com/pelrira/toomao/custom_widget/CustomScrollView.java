/*
 * Plain ScrollView subclass with no behaviour of its own; the screens declare it in layouts as
 * their scrolling container.
 */
package com.pelrira.toomao.custom_widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView of the editing screens; a drag grid inside it stops it from scrolling while an item
 * is dragged (requestDisallowInterceptTouchEvent).
 */
public class CustomScrollView extends ScrollView {

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
