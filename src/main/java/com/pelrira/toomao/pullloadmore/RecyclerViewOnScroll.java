/*
 * Decides from each scroll of a RecyclerView whether pull-to-refresh may start and whether to ask
 * for the next page. Each call reads the first completely visible and the last visible positions
 * from the layout manager. It then sets the refresh and load-more state on the
 * PullLoadMoreRecyclerView it was built with.
 */
package com.pelrira.toomao.pullloadmore;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.pelrira.toomao.pull_refresh.PullLoadMoreRecyclerView;

public class RecyclerViewOnScroll extends RecyclerView.OnScrollListener {

    /**
     * The owning view, whose flags are read and changed on every scroll callback.
     */
    PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;

    public RecyclerViewOnScroll(PullLoadMoreRecyclerView pullLoadMoreRecyclerView) {
        this.mPullLoadMoreRecyclerView = pullLoadMoreRecyclerView;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int firstItemPosition = 0;// 第一个完整的position
        int lastItemPosition = 0;// 最后一个可见的position
        // A layout manager must be attached before scrolling, since its item count is read at
        // once.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int itemCount = layoutManager.getItemCount();
        if (layoutManager instanceof LinearLayoutManager) {// 判断是否是线性布局
            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
            lastItemPosition = linearManager.findLastVisibleItemPosition();// 获取最后一个可见view的位置
            firstItemPosition = linearManager.findFirstCompletelyVisibleItemPosition();// 获取第一个完整显示view的位置
        } else if (layoutManager instanceof GridLayoutManager) {// 判断是否是格子布局
            GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            lastItemPosition = gridManager.findLastVisibleItemPosition();
            firstItemPosition = gridManager.findFirstCompletelyVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {// 判断是否是瀑布流布局
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int[] lastPositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
            staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
            lastItemPosition = findMax(lastPositions);

            // The array is filled a second time here, but only the first span's value is used for
            // the refresh check.
            int[] firstCompletelyVisibleItemPositions = staggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions(lastPositions);// 获取第一个完全显示的itempositions
            firstItemPosition = firstCompletelyVisibleItemPositions[0];
        }

        // Refresh is allowed only while the top item is fully shown; when no item is fully visible
        // the library returns -1, so refresh turns off.
        if (firstItemPosition == 0) {
            // While a page is loading, refresh stays off so both cannot run together.
            if (!mPullLoadMoreRecyclerView.isLoadMore()) {
                mPullLoadMoreRecyclerView.setPullRefreshEnable(true);
            }
        } else {
            mPullLoadMoreRecyclerView.setPullRefreshEnable(false);
        }


        // 判断是否滚动到底部，并且是向下滚动
        if (!mPullLoadMoreRecyclerView.isRefresh() && mPullLoadMoreRecyclerView.isHasMore() && (lastItemPosition >= itemCount - 1)
                && !mPullLoadMoreRecyclerView.isLoadMore() && (dx > 0 || dy > 0)) {
            // With itemCount 20 and lastItemPosition 19, the test 19 >= 19 passes, and dx or dy
            // must be positive, so a callback with no movement does not trigger. The flag is set
            // before loadMore so later callbacks fail the !isLoadMore test until it is cleared.
            mPullLoadMoreRecyclerView.setIsLoadMore(true);
            mPullLoadMoreRecyclerView.loadMore();
        }
    }

    //取数组中的最大值 用于瀑布流计算 最后一条可见数据
    private int findMax(int[] lastPositions) {
        // Span count is at least one, so index 0 exists; for {7, 9} the result is 9.
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }
}
