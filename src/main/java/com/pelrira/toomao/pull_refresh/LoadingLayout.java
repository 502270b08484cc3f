package com.pelrira.toomao.pull_refresh;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Header or footer of a PullToRefreshBase: an indicator (icon while pulling, spinner while
 * refreshing), the state label and, under it, the last-updated label.
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private final ImageView mImage;
	private final ProgressBar mProgress;
	private final TextView mLabel;
	private final TextView mSubLabel;

	private CharSequence mPullLabel;
	private CharSequence mReleaseLabel;
	private CharSequence mRefreshingLabel;

	LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel,
			CharSequence refreshingLabel) {
		super(context);
		mPullLabel = pullLabel;
		mReleaseLabel = releaseLabel;
		mRefreshingLabel = refreshingLabel;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		int size = (int) (24 * getResources().getDisplayMetrics().density + 0.5f);
		mImage = new ImageView(context);
		mImage.setVisibility(View.GONE);
		addView(mImage, new LayoutParams(size, size));
		mProgress = new ProgressBar(context);
		mProgress.setIndeterminate(true);
		mProgress.setVisibility(View.GONE);
		addView(mProgress, new LayoutParams(size, size));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		mLabel = new TextView(context);
		mLabel.setTextColor(Color.GRAY);
		mLabel.setTextSize(14);
		texts.addView(mLabel);
		mSubLabel = new TextView(context);
		mSubLabel.setTextColor(Color.GRAY);
		mSubLabel.setTextSize(12);
		mSubLabel.setVisibility(View.GONE);
		texts.addView(mSubLabel);
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = size / 2;
		addView(texts, textParams);
		reset();
	}

	/** Pulled, but not yet far enough to refresh on release. */
	void pullToRefresh() {
		mLabel.setText(mPullLabel);
		mProgress.setVisibility(View.GONE);
		mImage.setVisibility(mImage.getDrawable() != null ? View.VISIBLE : View.GONE);
	}

	/** Pulled far enough: letting go starts the refresh. */
	void releaseToRefresh() {
		mLabel.setText(mReleaseLabel);
	}

	/** Refreshing: the spinner turns until the refresh completes. */
	void refreshing() {
		mLabel.setText(mRefreshingLabel);
		mImage.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
	}

	void reset() {
		pullToRefresh();
	}

	@Override
	public void setLastUpdatedLabel(CharSequence lastUpdatedLabel) {
		mSubLabel.setText(lastUpdatedLabel);
		mSubLabel.setVisibility(TextUtils.isEmpty(lastUpdatedLabel) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable loadingDrawable) {
		mImage.setImageDrawable(loadingDrawable);
		if (mProgress.getVisibility() != View.VISIBLE) {
			mImage.setVisibility(loadingDrawable != null ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		if (mLabel.getText().equals(mPullLabel)) {
			mLabel.setText(pullLabel);
		}
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		if (mLabel.getText().equals(mRefreshingLabel)) {
			mLabel.setText(refreshingLabel);
		}
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		if (mLabel.getText().equals(mReleaseLabel)) {
			mLabel.setText(releaseLabel);
		}
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mLabel.setTypeface(tf);
		mSubLabel.setTypeface(tf);
	}
}
