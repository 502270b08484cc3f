package com.pelrira.toomao.pull_refresh;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrira.toomao.R;
import com.pelrira.toomao.pullloadmore.RecyclerViewOnScroll;

/**
 * A RecyclerView inside a SwipeRefreshLayout, with a loading footer under it. A swipe down calls
 * PullLoadMoreListener.onRefresh; RecyclerViewOnScroll calls loadMore when the last item comes
 * into view, which shows the footer and calls onLoadMore. setPullLoadMoreCompleted ends both.
 */
public class PullLoadMoreRecyclerView extends LinearLayout {

	public interface PullLoadMoreListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private final SwipeRefreshLayout mSwipeRefreshLayout;
	private final RecyclerView mRecyclerView;
	private final TextView mFooterView;
	private PullLoadMoreListener mPullLoadMoreListener;
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	private boolean hasMore = true;

	public PullLoadMoreRecyclerView(Context context) {
		this(context, null);
	}

	public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mSwipeRefreshLayout = new SwipeRefreshLayout(context);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!isRefresh) {
					isRefresh = true;
					if (mPullLoadMoreListener != null) {
						mPullLoadMoreListener.onRefresh();
					}
				}
			}
		});
		mRecyclerView = new RecyclerView(context);
		mRecyclerView.setVerticalScrollBarEnabled(true);
		mRecyclerView.addOnScrollListener(new RecyclerViewOnScroll(this));
		mSwipeRefreshLayout.addView(mRecyclerView, new SwipeRefreshLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mSwipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		int padding = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
		mFooterView = new TextView(context);
		mFooterView.setText(R.string.ptr_loading_more);
		mFooterView.setTextColor(Color.GRAY);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, padding, 0, padding);
		mFooterView.setVisibility(View.GONE);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Lays the items out in one vertical column. */
	public void setLinearLayout() {
		LinearLayoutManager manager = new LinearLayoutManager(getContext());
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(manager);
	}

	/** Lays the items out in a vertical grid of spanCount columns. */
	public void setGridLayout(int spanCount) {
		mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		mRecyclerView.setAdapter(adapter);
	}

	/** The same left and right margin around the list. */
	public void setRecMargin(int margin) {
		LayoutParams params = (LayoutParams) mSwipeRefreshLayout.getLayoutParams();
		params.leftMargin = margin;
		params.rightMargin = margin;
		mSwipeRefreshLayout.setLayoutParams(params);
	}

	@Override
	public void setLayoutAnimation(LayoutAnimationController controller) {
		mRecyclerView.setLayoutAnimation(controller);
	}

	@Override
	public void startLayoutAnimation() {
		mRecyclerView.startLayoutAnimation();
	}

	public void setPullLoadMoreListener(PullLoadMoreListener listener) {
		mPullLoadMoreListener = listener;
	}

	/** Whether a swipe down may start a refresh. */
	public void setPullRefreshEnable(boolean enable) {
		mSwipeRefreshLayout.setEnabled(enable);
	}

	public boolean isRefresh() {
		return isRefresh;
	}

	public boolean isLoadMore() {
		return isLoadMore;
	}

	public void setIsLoadMore(boolean isLoadMore) {
		this.isLoadMore = isLoadMore;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	/** Shows the loading footer and asks the listener for the next page. */
	public void loadMore() {
		if (mPullLoadMoreListener != null && hasMore) {
			mFooterView.setVisibility(View.VISIBLE);
			mPullLoadMoreListener.onLoadMore();
		}
	}

	/** Ends a refresh or a load: the spinner stops and the footer hides. */
	public void setPullLoadMoreCompleted() {
		isRefresh = false;
		mSwipeRefreshLayout.setRefreshing(false);
		isLoadMore = false;
		mFooterView.setVisibility(View.GONE);
	}
}
