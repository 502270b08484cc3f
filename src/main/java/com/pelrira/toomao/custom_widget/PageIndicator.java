/*
 * Contract for an indicator that follows a ViewPager, receiving its page-change callbacks,
 * attaching to it at an optional start page, and refreshing on demand.
 */
package com.pelrira.toomao.custom_widget;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener{
	public void setViewPager(ViewPager view);

	public void setViewPager(ViewPager viewPager, int initialPosition);

	public void setCurrentItem(int item);

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	public void notifyDataSetChanged();
}
