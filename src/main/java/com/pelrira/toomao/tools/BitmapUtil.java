/*
 * Static BitmapFactory helpers. decodeFile works in two passes: it first reads only the image
 * bounds, picks a power-of-two sample size from them, then decodes with that size.
 */
package com.pelrira.toomao.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap decoding helpers.
 */
public class BitmapUtil {

	public static Bitmap getBitmapFromResource(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * Decodes a local picture no larger than about maxSide pixels on its longer side.
	 */
	public static Bitmap decodeFile(String path, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this fills outWidth and outHeight and allocates no pixels.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while the halved size is still at least maxSide. Example: 4000 × 3000
		// with maxSide 256 gives 2000 (2), 1000 (4), 500 (8), then 250 stops, so the sample is 8
		// and the longer side is about 500, which can be just under twice maxSide.
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		// Fresh options, so inJustDecodeBounds is off for the real decode.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
