/*
 * Hosts a shop search screen with two tabs, overall and by popularity. Both tabs are
 * SearchShopListFragment pages that differ only in the "type" index passed in their arguments. A
 * SearchShopFragmentEvent that is not "dissDialog" is taken as a new keyword: the dialog is shown,
 * the start time is recorded and the keyword is forwarded as a SearchShopListEvent. "dissDialog"
 * closes the dialog no sooner than 800 ms after that start.
 */
package com.pelrira.toomao.square;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrira.toomao.R;
import com.pelrira.toomao.adapter.MyFragmentPagerAdapter;
import com.pelrira.toomao.custom_widget.TabPageIndicator;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.SearchShopFragmentEvent;
import com.pelrira.toomao.eventbus_event.SearchShopListEvent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchShopFragment extends Fragment {

	private View parentView;
	private TabPageIndicator id_sshop_tab;
	private ViewPager id_sshop_vpager;
	private MyFragmentPagerAdapter mAdapter;
	private String keyWord;
	/**
	 * Tab titles; each index is passed to its list fragment as "type".
	 */
	private List<String> mDatas = Arrays.asList("综合排序", "人气优先");
	private List<Fragment> mTabContents = new ArrayList<Fragment>();
	private ProgressDialog dialog ;
	/**
	 * Stays 0 until the first keyword event, so a dismissal before then closes the dialog at once.
	 */
	private long startTime;
	private long endTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.search_fragment_shop, null);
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
		}
	}

	private void initData() {
		for (int i = 0; i < mDatas.size(); i++) {
			SearchShopListFragment fragment2 = new SearchShopListFragment();
			// each tab gets its own arguments so "type" is not overwritten
			Bundle b = new Bundle();
			b.putInt("type", i);
			b.putString("keyword", keyWord);
			fragment2.setArguments(b);
			mTabContents.add(fragment2);
		}
		mAdapter = new MyFragmentPagerAdapter(getFragmentManager(), mDatas,
				mTabContents);
		id_sshop_vpager.setAdapter(mAdapter);
		id_sshop_tab.setViewPager(id_sshop_vpager);
	}

	private void initView() {
		// Registration happens only here, so events are received only when arguments were present.
		EventBus.getDefault().register(this);
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("努力加载中...");
		id_sshop_vpager = (ViewPager) parentView
				.findViewById(R.id.id_sshop_vpager);
		id_sshop_tab = (TabPageIndicator) parentView
				.findViewById(R.id.id_sshop_tab);
	}

	public void onEventMainThread(SearchShopFragmentEvent event) {
		if (event.getMsg().equals("dissDialog")) {
			endTime = System.currentTimeMillis();
			// e.g. a dismissal 200 ms after the keyword event delays closing by 600 ms.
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
			// The timing and dialog start before the keyword is forwarded, so the list's later
			// "dissDialog" is measured from this point.
			startTime = System.currentTimeMillis();
			dialog.show();
			keyWord = event.getMsg();
			EventBus.getDefault().post(new SearchShopListEvent( keyWord));
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchShopFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchShopFragment"); // 统计页面
	}

	@Override
	public void onDestroyView() {
		// The dialog is non-null only when initView ran, and initView is where registration
		// happened.
		if (dialog != null) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroyView();
	}
}
