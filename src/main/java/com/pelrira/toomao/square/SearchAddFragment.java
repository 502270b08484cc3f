/*
 * Shows nine titled tabs in a ViewPager with a PagerslidingTabstrip indicator, each tab backed by
 * a new ShopTabFragment. onActivityCreated runs initView before initDatas, because the adapter and
 * the indicator need the views that initView finds in parentView. onResume and onPause report the
 * page start and end to MobclickAgent under the same name.
 */
package com.pelrira.toomao.square;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrira.toomao.R;
import com.pelrira.toomao.custom_widget.PagerslidingTabstrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchAddFragment extends Fragment {

	private View parentView;
	private List<Fragment> mTabContents = new ArrayList<Fragment>();
	private FragmentStatePagerAdapter mAdapter;
	/**
	 * Tab titles; their count sets the number of pages that initDatas creates.
	 */
	private List<String> mDatas = Arrays.asList("短信1", "短信2", "短信3", "短信4",
			"短信5", "短信6", "短信7", "短信8", "短信9");

	private PagerslidingTabstrip id_sadd_indicator;
	private ViewPager id_sadd_vp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.search_fragment_add, null);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initDatas();
	}

	private void initDatas() {
		// The title is not used; one fragment per title keeps the adapter's page count equal to
		// the title list given to the indicator.
		for (String data : mDatas) {
			ShopTabFragment fragment = new ShopTabFragment();
			mTabContents.add(fragment);
		}

		// The pages are managed by the hosting activity's fragment manager.
		mAdapter = new FragmentStatePagerAdapter(getActivity()
				.getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mTabContents.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				return mTabContents.get(arg0);
			}
		};
		id_sadd_vp.setAdapter(mAdapter);
		id_sadd_indicator.setViewPager(id_sadd_vp, mDatas);
		// Styles tab 0 as selected to match the pager's first page.
		id_sadd_indicator.updateSelectTabStyles(0);
	}

	private void initView() {
		id_sadd_indicator = (PagerslidingTabstrip) parentView
				.findViewById(R.id.id_sadd_indicator);
		id_sadd_vp = (ViewPager) parentView.findViewById(R.id.id_sadd_vp);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with the onPageEnd call in onPause so each visible period is timed.
		MobclickAgent.onPageStart("SearchAddFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchAddFragment");
	}

}
