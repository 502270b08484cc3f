/*
 * Converts density-independent pixels to physical pixels, using the display density from the
 * context's resources.
 */
package com.pelrira.toomao.tools;

import android.content.Context;

/**
 * Unit conversion for layout sizes.
 */
public class ConvertUtils {

	/** dp to whole pixels for the context's screen density, rounded to nearest. */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds non-negative values: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}
}
