/*
 * Coordinates the drag of a single WaterDrop through one shared instance. startDrag lays a
 * full-window DropCover over the drop's window, drag moves the cover, and release compares the
 * cover's final distance with the max drag distance. Past that distance the drop is hidden and the
 * cover bursts, and WaterDrop.onDragComplete runs after the burst. Otherwise the cover is removed
 * at once and onDragCancel runs. mCover holds only the cover of the drag in progress.
 */
package com.pelrira.toomao.waterdrop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Runs the drag of a WaterDrop: puts a DropCover over the window the drop is in, moves it with
 * the finger, and on release either bursts the drop (dragged farther than the max drag distance)
 * or puts it back.
 */
public class CoverManager {

	/**
	 * Created on first use by getInstance. Settings from init and the setters last for every later
	 * drag.
	 */
	private static CoverManager sInstance;

	/**
	 * Stays 1 until init runs, and the burst ring width comes from it: 2 * density, that is 2 dp.
	 */
	private float mDensity = 1f;
	private int mMaxDragDistance = 300;
	private int mExplosionTime = 300;
	private DropCover mCover;

	public static CoverManager getInstance() {
		if (sInstance == null) {
			sInstance = new CoverManager();
		}
		return sInstance;
	}

	/** Takes the screen density the cover draws its burst with. */
	public CoverManager init(Context context) {
		mDensity = context.getResources().getDisplayMetrics().density;
		return this;
	}

	/** How far (px) a drop must be dragged to come off when let go. */
	public CoverManager setMaxDragDistance(int maxDragDistance) {
		mMaxDragDistance = maxDragDistance;
		return this;
	}

	/** How long (ms) the burst of a removed drop lasts. */
	public CoverManager setExplosionTime(int explosionTime) {
		mExplosionTime = explosionTime;
		return this;
	}

	/** Starts dragging drop; x and y are its centre in window coordinates. */
	void startDrag(WaterDrop drop, float x, float y, float radius, int color) {
		// A cover left behind by an unfinished drag is taken off first, so at most one cover
		// tracks the finger.
		if (mCover != null) {
			mCover.remove();
		}
		// The cover is added last to the root view with MATCH_PARENT, so it fills the window and
		// draws above everything else. The root must be a ViewGroup for the cast.
		mCover = new DropCover(drop.getContext(), x, y, radius, color, mMaxDragDistance,
				2 * mDensity);
		((ViewGroup) drop.getRootView()).addView(mCover, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	void drag(float x, float y) {
		if (mCover != null) {
			mCover.moveTo(x, y);
		}
	}

	/**
	 * Ends the drag at x, y. Beyond the max drag distance the drop bursts, hides, and its listener
	 * hears onDrag; otherwise it goes back in place.
	 */
	void release(final WaterDrop drop, float x, float y) {
		if (mCover == null) {
			return;
		}
		// mCover is cleared before the burst starts, so a new drag can begin while the old cover
		// still plays. drag and a repeated release then do nothing for the old cover.
		final DropCover cover = mCover;
		mCover = null;
		// The final finger position is applied first, so the distance check uses where the finger
		// was lifted.
		cover.moveTo(x, y);
		// With the default max of 300, a release 310 px from the start bursts, and one 300 px away
		// or less goes back.
		if (cover.distance() > mMaxDragDistance) {
			drop.setVisibility(View.GONE);
			cover.explode(mExplosionTime, new Runnable() {
				@Override
				public void run() {
					drop.onDragComplete();
				}
			});
		} else {
			cover.remove();
			drop.onDragCancel();
		}
	}
}
