/*
 * Returns a cached bitmap at once on the calling thread. On a miss, a ThreadUtils thread decodes
 * the file scaled to THUMB_SIDE, stores it and posts the result to the main looper. The cache and
 * the handler are shared by every request on one instance, and the cache methods are synchronized
 * because the lookup happens on the caller's thread while stores happen on worker threads.
 */
package com.pelrira.toomao.tools;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Decodes local pictures (gallery and camera files) off the UI thread for grids of thumbnails and
 * keeps them in memory by path. The result goes to the caller's ImageCallback on the UI thread
 * together with the source path, so the caller can drop results for recycled views.
 */
public class BitmapCache {

	/** Longer side of a decoded thumbnail, in pixels. */
	private static final int THUMB_SIDE = 256;

	/**
	 * Soft references let the collector reclaim bitmaps under memory pressure; a cleared entry
	 * stays in the map and simply counts as a miss.
	 */
	private final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		/** params[0] is the source path the bitmap was decoded from. */
		void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	/**
	 * Shows the picture at sourcePath (or at thumbPath when one is given) through callback.
	 */
	public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath,
			final ImageCallback callback) {
		if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
			return;
		}
		// The thumbnail path is preferred, and the cache key is whichever path is used.
		final String path = TextUtils.isEmpty(thumbPath) ? sourcePath : thumbPath;
		Bitmap cached = get(path);
		if (cached != null) {
			if (callback != null) {
				// A cache hit calls back synchronously on the calling thread, not through the
				// handler.
				callback.imageLoad(iv, cached, sourcePath);
			}
			return;
		}
		ThreadUtils.newThread(new Runnable() {
			@Override
			public void run() {
				// The decode may return null for a file it cannot read; that null is not cached
				// but is still passed to the callback.
				final Bitmap bitmap = BitmapUtil.decodeFile(path, THUMB_SIDE);
				if (bitmap != null) {
					// Two misses for the same path can both decode; the later store replaces the
					// earlier one.
					put(path, bitmap);
				}
				if (callback != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.imageLoad(iv, bitmap, sourcePath);
						}
					});
				}
			}
		});
	}

	private synchronized Bitmap get(String path) {
		SoftReference<Bitmap> ref = imageCache.get(path);
		return ref == null ? null : ref.get();
	}

	private synchronized void put(String path, Bitmap bitmap) {
		imageCache.put(path, new SoftReference<Bitmap>(bitmap));
	}
}
