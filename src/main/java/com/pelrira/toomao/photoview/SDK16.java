/*
 * Wraps View.postOnAnimation, available only from API 16, which the TargetApi annotation marks.
 */
package com.pelrira.toomao.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
	public static void postOnAnimation(View view, Runnable runnable) {
		view.postOnAnimation(runnable);
	}
}
