/*
 * Sets up a pull-to-refresh list that allows pulling both ways, with no divider line but a 12 dp
 * gap between rows, a light grey background and a last-updated label. Pulling either way only sets
 * a flag and ends the refresh, no data is loaded or bound, and tapping a row does nothing. Page
 * starts and ends are reported to MobclickAgent on resume and pause.
 */
package com.pelrira.toomao.square;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.ShoppingInfo;
import com.pelrira.toomao.pull_refresh.PullToRefreshBase;
import com.pelrira.toomao.pull_refresh.PullToRefreshListView;
import com.pelrira.toomao.tools.ConvertUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShopTabFragment extends Fragment {
	private View v;
	private Activity context;
	private PullToRefreshListView mPullListView = null;
	private ListView mListView;
	private SimpleDateFormat mDateFormat = null;
	private List<ShoppingInfo> infos;
	private ShoppingInfo info;
	/**
	 * Becomes true on the first pull down and stays true.
	 */
	private boolean isPullRefresh = false;
	private boolean isLoadMore = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.shopping_fragment_tab1, null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView needs the view from onCreateView and the activity from onAttach, and both exist
		// at this point.
		initView();
	}

	private void initView() {
		mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		infos = new ArrayList<ShoppingInfo>();
		mPullListView = (PullToRefreshListView) v
				.findViewById(R.id.id_shopping_list);
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = mPullListView.getRefreshableView();
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setDivider(null);
		// Empty dividers with a height leave a gap between rows instead of a line.
		mListView.setDividerHeight(ConvertUtils.dip2px(getContext(), 12));
		mListView.setBackgroundColor(Color.parseColor("#efefef"));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull down sets the flag and ends the refresh at once since there is nothing to
				// load.
				isPullRefresh = true;
				mPullListView.onRefreshComplete();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isLoadMore = true;
				mPullListView.onRefreshComplete();

			}
		});
		// The label shows when the list was set up, formatted as month-day hour:minute.
		setLastUpdateTime();
		// Starts in the refreshing state; the pull-down handler above ends it.
		mPullListView.setRefreshing(true);
	}

	/**
	 * 设置最后刷新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time yields an empty label.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ShopTabFragment");

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShopTabFragment");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored so getContext returns the activity, which initView uses for the divider size.
		context = activity;
	}

	public Activity getContext() {
		return context;
	}

}
