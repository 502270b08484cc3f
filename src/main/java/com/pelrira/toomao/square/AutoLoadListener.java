/*
 * Fires a load-more callback only when a list comes to rest twice in a row at its last item with
 * that item at the same screen position. The first idle stop at the bottom records the last
 * visible index and the last child's on-screen y. A second matching stop fires the callback, and
 * any other stop clears the record.
 */
package com.pelrira.toomao.square;

import android.view.View;
import android.widget.AbsListView;

import com.pelrira.toomao.tools.LogUtils;

/**
 * 该类实现手动复写AbsListView.OnScrollListener（所有ListView父类）
 * 
 * 监听三个状态： 
 * AbsListView.OnScrollListener.SCROLL_STATE_FLING:表示listView处于滑动状态
 * AbsListView.OnScrollListener.SCROLL_STATE_IDLE:表示listview处于静止状态
 * AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:listview处于触摸滑动状态
 *
 */
public class AutoLoadListener implements AbsListView.OnScrollListener {

	private AutoLoadCallBack mCallback;
	/**
	 * Last visible index from the previous idle stop at the bottom, 0 when no stop is recorded.
	 */
	private int getLastVisiblePosition = 0;
	private int lastVisiblePositionY = 0;

	public AutoLoadListener(AutoLoadCallBack mCallback) {
		this.mCallback = mCallback;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 当不滚动时
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 判断是否滚动到底部
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				int[] location1 = new int[2];

				View v = view.getChildAt(view.getChildCount() - 1);
				v.getLocationOnScreen(location1);
				int x1 = location1[0];
				int y1 = location1[1];

				LogUtils.showLog("x" + x1 + "===========" + "y" + y1);

				// If exactly one value matches, the callback is skipped and the record is cleared;
				// if neither matches, both are stored and the method returns.
				if (view.getLastVisiblePosition() == getLastVisiblePosition
						|| lastVisiblePositionY == y1) {

					// 防止误判
					if (view.getLastVisiblePosition() == getLastVisiblePosition
							&& lastVisiblePositionY == y1) {
						mCallback.execute();
					}
				} else {
					getLastVisiblePosition = view.getLastVisiblePosition();
					lastVisiblePositionY = y1;
					return;
				}
			}
			// Reached after a firing, a one-value match, or an idle stop away from the bottom;
			// e.g. index 19 at y 1700 twice fires, then resets.
			getLastVisiblePosition = 0;
			lastVisiblePositionY = 0;
		}
	}

	public interface AutoLoadCallBack {
		void execute();
	}

}
