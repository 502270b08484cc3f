/*
 * Feeds a ViewPager an effectively endless carousel of advertisement images, mapping every page
 * position onto the list by modulo so the ads repeat. instantiateItem creates an ImageView, adds
 * it to the pager, loads a 750x350 version of the ad image, and sets a click that opens
 * WebViewActivity with the ad's url and title. The returned view is itself the page key, which is
 * what isViewFromObject and destroyItem rely on.
 */
package com.pelrira.toomao.adapter;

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
import com.pelrira.toomao.WebViewActivity;
import com.pelrira.toomao.classes.Advertisement;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.tools.LogUtils;

import java.util.ArrayList;

public class AdvPagerAdapter extends PagerAdapter {

	Activity activity = null;
	ArrayList<Advertisement> advList = null;

	public AdvPagerAdapter(Activity activity, ArrayList<Advertisement> advList) {
		this.activity = activity;
		this.advList = advList;
	}

	@Override
	public int getCount() {
		// A huge count lets the user keep swiping; the real index is position % advList.size(), so
		// with 3 ads page 7 shows ad 1.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the ImageView itself as the page object.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = new ImageView(activity);
		String imageUrl = "";
		// With an empty list the modulo throws; the catch swallows it and the view, already added,
		// is returned blank.
		try {
			((ViewPager) container).addView(imageView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageUrl = Common.getInstance().resizeUrl(
					advList.get(position % advList.size()).getImage(), 750, 350);
			MyApplication.getApplicationInstance().displayImg(imageUrl,
					imageView);
			
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only ads with a non-empty url react to taps; the index is recomputed from
					// the captured position each click.
					if (!Common.getInstance().isEmpty(advList.get(position % advList.size()).getUrl())) {
						Intent i = new Intent(activity, WebViewActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("url", advList.get(position % advList.size()).getUrl());
						bundle.putString("title", advList.get(position % advList.size()).getTitle());
						i.putExtras(bundle);
						// Drops taps that come too quickly after the previous one, so only one
						// page opens.
						if (Common.getInstance().isNotFastClick()) {
							activity.startActivity(i);// 跳转到浏览器Activity
							activity.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
						}
					}
				}
			});

		} catch (Exception e) {
		}

		LogUtils.showLog("==========adv=========" + position);
		return imageView;
	}

}
