/*
 * Shows a goods photo album in a ViewPager that appears endless: the page count it reports is
 * huge, and each page index is reduced modulo the number of image URLs. Each page is a new
 * ImageView that loads a 750 by 520 resized image, and tapping it opens PhotoActivity at the
 * matching picture.
 */
package com.pelrira.toomao.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.PhotoActivity;
import com.pelrira.toomao.R;
import com.pelrira.toomao.common.Common;

import java.util.ArrayList;

/**
 * 商品详情相册适配器
 */
public class GoodsInfoPagerAdapter extends PagerAdapter{
	Activity activity = null;
	ArrayList<String> advList = null;
	
	public GoodsInfoPagerAdapter(Activity activity,ArrayList<String> advList){
		this.activity = activity;
		this.advList = advList;
	}
	
	@Override
	public int getCount() {
		// Page 7 of a three-image list shows image 7 % 3 = 1.
		return Integer.MAX_VALUE;	//循环翻页，位置按图片数取模
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
           ((ViewPager) container).removeView((View) object);
    }

    
    @Override
	public Object instantiateItem(ViewGroup container, final int position) {
    	 ImageView imageView = new ImageView(activity);
    	 // The view is added to the container before the image is chosen, so on an empty list the
    	 // modulo throws inside the try and the page stays a blank view with no click handler.
    	 try{
    		((ViewPager) container).addView(imageView,
 					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
 							LinearLayout.LayoutParams.WRAP_CONTENT));
    					
 			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
 			String url = Common.getInstance().resizeUrl(advList.get(position%advList.size()),750, 520);
 			MyApplication.getApplicationInstance().displayImg(url, imageView);
 			imageView.setOnClickListener(new View.OnClickListener() {
 				
 			@Override
 			public void onClick(View v) {
				if(Common.getInstance().isNotFastClick()){
	 				Intent intent = new Intent(activity,
	 						PhotoActivity.class);
	 				intent.putStringArrayListExtra("imgList", advList);
	 				intent.putExtra("pos", position % advList.size());
	 				activity.startActivity(intent);
	 				activity.overridePendingTransition(
	 						R.anim.comm_slide_in_from_right,
	 						R.anim.comm_scale_out);
				}
 			}});
    	 }catch(Exception e){}
		return imageView;
	}
    
}
