/*
 * Supplies a fixed list of fragments to a ViewPager. Each page title is read from the parallel
 * string list at the same index, so that list must be at least as long as the fragment list.
 */
package com.pelrira.toomao.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Fragment管理适配器
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> mTabContents;
	private List<String> mDatas;

	public MyFragmentPagerAdapter(FragmentManager fm, List<String> data,
			List<Fragment> mTabContents) {
		super(fm);
        this.mTabContents = mTabContents;
		this.mDatas = data;
	}

	@Override
	public int getCount() {
		return mTabContents.size();       
	}

	@Override
	public Fragment getItem(int position) {
		return mTabContents.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mDatas.get(position);
	}
	    
    /**
     * Because the superclass call is skipped, pages that leave the range are never detached, and
     * each fragment's view stays alive.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	// 不销毁页面，保留已创建的Fragment
	}
}
