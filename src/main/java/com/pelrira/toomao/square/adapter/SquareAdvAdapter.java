/*
 * Feeds a ViewPager an endless-looking carousel of advert images. getCount reports
 * Integer.MAX_VALUE, and each pager position is folded onto the advert list with modulo, so paging
 * wraps around. Each page is a new ImageView loaded from the advert's resized image URL. Tapping
 * it opens the advert's link in ActivityAdvWebView, guarded by the fast-click check. The page view
 * itself is the key object, which is what isViewFromObject and destroyItem rely on.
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

public class SquareAdvAdapter extends PagerAdapter{

	Activity activity = null;
	List<SquareAll.AdvertsEntity> advList = null;
	
	public SquareAdvAdapter(Activity activity, List<SquareAll.AdvertsEntity> advList) {
		this.activity = activity;
		this.advList = advList;
	}
	
	@Override
	public int getCount() {
		// The pager never reaches an end; instantiateItem maps every position back into advList.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {	
		// instantiateItem returns the ImageView itself as the page key, so an identity check
		// matches view and key.
		return view==object;
	}
	
	@Override
	public void destroyItem ( ViewGroup container, int position, Object object ){
		((ViewPager)container).removeView((View)object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView=new ImageView(activity);
		try {
			((ViewPager)container).addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Modulo folds any position onto the list: position 7 with 3 adverts shows advert 1.
			// An empty list throws here, the catch below swallows it, and a blank view is
			// returned.
			String url = advList.get(position % advList.size()).getImage();
			url = Common.getInstance().resizeUrl(url, 750, 350);
			
			MyApplication.getApplicationInstance().displayImg(Common.getInstance().resizeUrl(url, 750, 350), imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Adverts with an empty link ignore taps; the same modulo index picks the
					// advert that was displayed.
					if(!Common.getInstance().isEmpty(advList.get(position % advList.size()).getUrl())){
						if(Common.getInstance().isNotFastClick()){
							//友盟统计:运营广告告统计
							MobclickAgent.onEvent(activity, "square_adv");
							
							Intent intent = new Intent(activity, ActivityAdvWebView.class);
							Bundle bundle = new Bundle();
							bundle.putString("url", advList.get(position % advList.size()).getUrl());
							intent.putExtras(bundle);
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
						}
					}
				}
			});
		} catch (Exception e) {
		}
		return imageView;
	}

	
}
