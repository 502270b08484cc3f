/*
 * Hosts a goods search screen with three tabs: overall, by sales and by price. Each tab is a list
 * fragment given the keyword and its tab index. A progress dialog is shown at setup and closed by
 * a "dissDialog" SearchGoodsFragmentEvent, no sooner than 800 ms after the last start. Settling on
 * the sales or price tab posts that tab's search event. Reselecting the price tab flips between
 * descending and ascending order and swaps the arrow icon.
 */
package com.pelrira.toomao.square;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.adapter.MyFragmentPagerAdapter;
import com.pelrira.toomao.custom_widget.TabPageIndicator;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.SearchBaobeiByPriceEvent;
import com.pelrira.toomao.eventbus_event.SearchBaobeiBySaleEvent;
import com.pelrira.toomao.eventbus_event.SearchGoodsFragmentEvent;
import com.pelrira.toomao.tools.LogUtils;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchGoodsFragment extends Fragment implements
		TabPageIndicator.OnTabReselectedListener {

	private View parentView;
	private TabPageIndicator id_sgoods_tab;
	private ViewPager id_sgoods_vpager;
	private MyFragmentPagerAdapter mAdapter;
	private String keyWord;
	private List<Fragment> mTabContents = new ArrayList<Fragment>();
	/**
	 * Tab titles; their index order must match the fragments built in initData.
	 */
	private List<String> mDatas = Arrays.asList("综合排序", "销量优先", "价格");
	/**
	 * Price order for the next reselect: true posts "desc" with the down icon, then it flips so
	 * the next reselect posts "asc".
	 */
	private boolean isFirst = true;
	private ProgressDialog dialog;
	private long startTime;
	private long endTime;
	private SharedPreferencesHelper sp;
	private Activity context;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.search_fragment_goods, null);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle b = this.getArguments();
		// Without arguments no views, tabs or EventBus registration are set up.
		if (b != null) {
			keyWord = b.getString("keyword");
			initView();
			initData();
			setClick();
		}
	}

	private void setClick() {
		id_sgoods_tab.setOnTabReselectedListener(this);
	}

	private void initView() {
		dialog = new ProgressDialog(getContext());
		dialog.setMessage("努力加载中...");
		// Recorded before the dialog is shown so the first dismissal is timed from here.
		startTime = System.currentTimeMillis();
		sp = MyApplication.getApplicationInstance().sp;
		EventBus.getDefault().register(this);
		id_sgoods_vpager = (ViewPager) parentView
				.findViewById(R.id.id_sgoods_vpager);
		id_sgoods_tab = (TabPageIndicator) parentView
				.findViewById(R.id.id_sgoods_tab);
		dialog.show();
		id_sgoods_tab
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					private int position;
					// Tab for which an event was last handled; starting at 0 means settling on the
					// first tab posts nothing.
					private int curPos = 0;

					@Override
					public void onPageSelected(int position) {
						this.position = position;
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
						// Acts only when scrolling has settled on a new tab; e.g. 0 to 1 posts a
						// sales event, and returning to 1 from 2 posts it again.
						if (state == ViewPager.SCROLL_STATE_IDLE) {
							LogUtils.showLog(position + "");
							if (curPos != position) {
								curPos = position;
								if (position == 1) {
									EventBus.getDefault().post(
											new SearchBaobeiBySaleEvent(
													"first"));
								} else if (position == 2) {
									EventBus.getDefault().post(
											new SearchBaobeiByPriceEvent(
													"first"));
								}
							}
						}

					}
				});
	}

	private void initData() {
		for (int i = 0; i < mDatas.size(); i++) {
			Fragment fragment = null;
			// Index 0, 1 and 2 map to the overall, sales and price list fragments, and the index
			// is also passed as "type".
			switch (i) {
			case 0:
				fragment = new SearchBaobeiListFragment();
				break;
			case 1:
				fragment = new SearchBaobeiBySaleListFragment();
				break;
			case 2:
				fragment = new SearchBaobeiByPriceListFragment();
				break;
			}
			// each tab gets its own arguments so "type" is not overwritten
			Bundle b = new Bundle();
			b.putString("keyword", keyWord);
			b.putInt("type", i);
			fragment.setArguments(b);
			mTabContents.add(fragment);
		}
		mAdapter = new MyFragmentPagerAdapter(getFragmentManager(), mDatas,
				mTabContents);
		id_sgoods_vpager.setAdapter(mAdapter);
		// A limit of 5 is above the two neighbours any of the three pages can have, so all of them
		// stay created while swiping.
		id_sgoods_vpager.setOffscreenPageLimit(5);
		id_sgoods_tab.setViewPager(id_sgoods_vpager);
	}

	@Override
	public void onTabReselected(int position, View view) {
		// Only the price tab reacts; it re-sorts and restarts the dialog timing.
		if (position == 2) {
			startTime = System.currentTimeMillis();
			dialog.show();
			Drawable img;
			if (isFirst) {
				img = getResources().getDrawable(R.drawable.price_down);
				EventBus.getDefault().post(
						new SearchBaobeiByPriceEvent(keyWord, "desc"));
			} else {
				img = getResources().getDrawable(R.drawable.price_up);
				EventBus.getDefault().post(
						new SearchBaobeiByPriceEvent(keyWord, "asc"));
			}
			final WindowManager wm = (WindowManager) getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			// Shifts the icon left by a tenth of the screen width; e.g. a 1080 px screen moves it
			// 108 px toward the tab text.
			int curWidth = width / 10;
			img.setBounds(-curWidth, 0, img.getIntrinsicWidth() - curWidth,
					img.getIntrinsicHeight());
			((TextView) view).setCompoundDrawables(null, null, img, null);
			((TextView) view).setCompoundDrawablePadding(0);
			isFirst = !isFirst;
		}
	}

	/**
	 * A "dissDialog" message closes the dialog; any other message carries a new keyword, used by
	 * later price reselects.
	 */
	public void onEventMainThread(SearchGoodsFragmentEvent event) {//接收事件处理
		if (event.getMsg().equals("dissDialog")) {
			endTime = System.currentTimeMillis();
			// Keeps the dialog up at least 800 ms; e.g. a reply after 500 ms closes it 300 ms
			// later.
			if ((endTime - startTime) > 800) {
				dialog.dismiss();
			} else {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						dialog.dismiss();
					}
				}, 800 - (endTime - startTime));
			}
		} else {
			keyWord = event.getKeyWord();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchGoodsFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchGoodsFragment"); // 统计页面
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	public Activity getContext() {
		return context;
	}
}
