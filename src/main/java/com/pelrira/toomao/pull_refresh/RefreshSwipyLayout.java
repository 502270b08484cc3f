/*
 * Connects itself to the first ListView child it finds during layout and takes over that list's
 * single scroll listener. Each scroll report goes to the outside listeners first, then is checked
 * for the end of the list. Entering the end posts startLoad, which adds the footer and sets
 * mLoading until onRefreshComplete. mAtEnd and mLoadedCount together decide whether staying at or
 * returning to the end loads again.
 */
package com.pelrira.toomao.pull_refresh;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrira.toomao.R;

/**
 * SwipeRefreshLayout around a ListView that also loads more: it becomes the list's scroll
 * listener (passing the scrolls on to its own two listeners), and when the list's last item comes
 * into view it shows a loading footer and calls OnLoadListener.onLoad once, until
 * onRefreshComplete.
 */
public class RefreshSwipyLayout extends SwipeRefreshLayout {

	/** Called when the list's end comes into view. */
	public interface OnLoadListener {
		public void onLoad();
	}

	/** Receives the list's AbsListView.OnScrollListener.onScroll calls. */
	public interface OnScrollListener {
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount);
	}

	/** Receives the list's AbsListView.OnScrollListener.onScrollStateChanged calls. */
	public interface OnScrollStateChangeListener {
		public void onScrollStateChanged(AbsListView view, int scrollState);
	}

	/**
	 * Null until the first layout finds it; startLoad and onRefreshComplete only reach it once the
	 * listener is attached, so it is set by then.
	 */
	private ListView mListView;
	/**
	 * Built once in the constructor and then added to and removed from the list for each load.
	 */
	private final View mFooter;
	private OnLoadListener mOnLoadListener;
	private OnScrollListener mOnScrollListener;
	private OnScrollStateChangeListener mOnScrollStateChangeListener;
	/**
	 * True from startLoad until onRefreshComplete; while it is set, onScroll skips the end check
	 * and startLoad returns at once.
	 */
	private boolean mLoading;
	/** Whether the list's end was in view at the last scroll report. */
	private boolean mAtEnd;
	/** The item count at the last onLoad; the end of a longer list may load again. */
	private int mLoadedCount = -1;

	private final AbsListView.OnScrollListener mListScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mOnScrollStateChangeListener != null) {
				mOnScrollStateChangeListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			if (mLoading) {
				// The footer comes and goes while loading; the end is judged again once loaded.
				return;
			}
			// Example: 20 items, first visible 15, 5 visible gives 15 + 5 >= 20, so the list is at
			// its end. An empty list never counts as at its end.
			boolean atEnd = totalItemCount > 0
					&& firstVisibleItem + visibleItemCount >= totalItemCount;
			// A load starts when the end comes into view, or when the end is in view with a
			// different count. Example: a load at 20 items records 20. If the load brings nothing,
			// the list reports 20 again while mAtEnd stays true, so no repeat. Scrolling away and
			// back in, or a list grown to 40, loads again.
			if (atEnd && (!mAtEnd || totalItemCount != mLoadedCount) && !isRefreshing()
					&& mOnLoadListener != null) {
				// Recorded before posting, so later reports with the same count, together with
				// mAtEnd set below, do not post a second load.
				mLoadedCount = totalItemCount;
				// Posted, since scroll reports also come from inside the list's layout pass.
				post(new Runnable() {
					@Override
					public void run() {
						// Between the post and this run, a load or refresh may have started, so
						// startLoad checks again.
						startLoad();
					}
				});
			}
			// Updated even when nothing is posted, so a load starts on entering the end and not on
			// each report while staying there.
			mAtEnd = atEnd;
		}
	};

	public RefreshSwipyLayout(Context context) {
		this(context, null);
	}

	public RefreshSwipyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooter = createFooter(context);
	}

	private View createFooter(Context context) {
		// 10 dp rounded to pixels; with density 3 this is 30 px of padding and a 60 × 60 px
		// progress bar.
		int padding = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
		LinearLayout footer = new LinearLayout(context);
		footer.setOrientation(LinearLayout.HORIZONTAL);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, padding, 0, padding);
		ProgressBar progress = new ProgressBar(context);
		progress.setId(R.id.pull_to_refresh_load_progress);
		progress.setIndeterminate(true);
		footer.addView(progress, new LinearLayout.LayoutParams(padding * 2, padding * 2));
		TextView text = new TextView(context);
		text.setId(R.id.pull_to_refresh_loadmore_text);
		text.setText(R.string.ptr_loading_more);
		text.setTextColor(Color.GRAY);
		text.setPadding(padding, 0, 0, 0);
		footer.addView(text);
		return footer;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The lookup runs only until a list is found, and the first ListView child wins. Because
		// the list's scroll listener is replaced here, callers must use this class's setters to
		// hear about scrolling.
		if (mListView == null) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof ListView) {
					mListView = (ListView) getChildAt(i);
					mListView.setOnScrollListener(mListScrollListener);
					break;
				}
			}
		}
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public void setOnScrollStateChangeListener(OnScrollStateChangeListener listener) {
		mOnScrollStateChangeListener = listener;
	}

	private void startLoad() {
		// Repeats the onScroll checks because the call arrives through post, after state may have
		// changed.
		if (mLoading || isRefreshing() || mOnLoadListener == null) {
			return;
		}
		mLoading = true;
		// The footer is added as a row that cannot be selected. Its row counts in totalItemCount,
		// which is why onScroll ignores reports while mLoading is set.
		mListView.addFooterView(mFooter, null, false);
		// Runs on the UI thread, because it comes through the posted Runnable.
		mOnLoadListener.onLoad();
	}

	/** Ends both a pull refresh and a load: the spinner stops and the loading footer goes. */
	public void onRefreshComplete() {
		setRefreshing(false);
		if (mLoading) {
			mLoading = false;
			// Removing the footer brings totalItemCount back to the data count, which onScroll
			// then compares with mLoadedCount.
			mListView.removeFooterView(mFooter);
		}
	}
}
