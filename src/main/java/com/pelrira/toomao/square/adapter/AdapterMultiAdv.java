/*
 * Supplies an endlessly scrolling ViewPager of advertisement images built from SquareAll.Items.
 * Each page is a fresh full-width ImageView whose image and click target come from the item at the
 * position modulo the list size, so the pages repeat the list in order. destroyItem just removes
 * the view, and isViewFromObject relies on the page object being that same view. Tapping a page
 * with a non-empty url records an analytics event and opens ActivityAdvWebView on that url.
 */
package com.pelrira.toomao.square.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.SquareAll;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.square.ActivityAdvWebView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AdapterMultiAdv extends PagerAdapter {
	Activity activity = null;
	List<SquareAll.Items> advList = null;


	public AdapterMultiAdv(Activity activity, List<SquareAll.Items> list) {
		this.activity = activity;
		this.advList = list;
	}

	@Override
	public int getCount() {
		// Reporting Integer.MAX_VALUE lets the pager scroll practically without end. Every lookup
		// wraps with position % advList.size(), so with 3 ads, position 7 shows ad 1.
		return Integer.MAX_VALUE; // 为了实现无线循环的效果
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView iv = new ImageView(activity);
		// An empty advList makes the modulo throw ArithmeticException, and the catch turns that
		// into a blank page instead of a crash.
		try {
			((ViewPager) container).addView(iv, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			String url = Common.getInstance()
					.resizeUrl(advList.get(position % advList.size())
							.getImage(), 750, 350);

			MyApplication.getApplicationInstance().displayImg(
					Common.getInstance().resizeUrl(url, 750, 350), iv);


			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both a non-empty target url and a pass from Common.isNotFastClick() are
					// needed before the event is logged and the web view opens.
					if (!Common.getInstance()
							.isEmpty(advList.get(position % advList.size())
									.getUrl()) && Common.getInstance().isNotFastClick()) {
						MobclickAgent.onEvent(activity, "square_adv");
						Intent intent = new Intent(activity,
								ActivityAdvWebView.class);
						Bundle bundle = new Bundle();
						bundle.putString("url", advList.get(position % advList.size())
								.getUrl());
						intent.putExtras(bundle);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
					}
				}
			});
		} catch (Exception e) {
		}
		return iv;
	}

}
