/*
 * Shows four drawables stacked, each stretched to the screen width with a height that keeps its
 * bitmap's aspect ratio. onCreateView finds the four image views and onActivityCreated fills and
 * sizes them afterwards, one after another, all with the same screen width. readBitMap decodes
 * each image into an RGB_565 bitmap from the resource's raw bytes.
 */
package com.pelrira.toomao.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;

public class ModleItemFragment2 extends Fragment {
	 View v = null;
	 Activity activity = null;
	 ImageView imgV1 = null;
	 ImageView imgV2 = null;
	 ImageView imgV3 = null;
	 ImageView imgV4 = null;
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		 v = inflater.inflate(R.layout.modle_item2, container, false);
		 imgV1 = (ImageView)v.findViewById(R.id.modle_imagev1);
		 imgV2 = (ImageView)v.findViewById(R.id.modle_imagev2);
		 imgV3 = (ImageView)v.findViewById(R.id.modle_imagev3);
		 imgV4 = (ImageView)v.findViewById(R.id.modle_imagev4);
		 return v;
	 }
	 
	 @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);
		 
		 Bitmap bm ;
		 // These backgrounds are the same drawables later set as bitmaps, so the bitmaps are drawn
		 // on top of them.
		 imgV2.setBackgroundResource(R.drawable.success_modle2);
		 imgV3.setBackgroundResource(R.drawable.success_modle3);
		 imgV4.setBackgroundResource(R.drawable.success_modle4);
		 
		 // The width is read once and shared by all four images.
		 int screenWidth = MyApplication.getApplicationInstance().getDisPlay().widthPixels;
		 // tlp is reused, but each block first gets the params of its own view, so no view's size
		 // leaks into another.
		 LinearLayout.LayoutParams tlp = (LinearLayout.LayoutParams) imgV1.getLayoutParams();
		 bm = readBitMap(R.drawable.success_modle1);
		 imgV1.setImageBitmap(bm);
		 tlp.width = screenWidth;
		 // E.g. a 540x960 bitmap on a 1080-wide screen gives 1080*960/540 = 1920. Integer
		 // multiplication comes first so the ratio is not lost to truncation.
		 tlp.height = (tlp.width*bm.getHeight())/bm.getWidth();
		 imgV1.setLayoutParams(tlp);
		 
		 tlp = (LinearLayout.LayoutParams) imgV2.getLayoutParams();
		 bm = readBitMap(R.drawable.success_modle2);
		 imgV2.setImageBitmap(bm);
		 tlp.width = screenWidth;
		 tlp.height = (tlp.width*bm.getHeight())/bm.getWidth();
		 imgV2.setLayoutParams(tlp);
		 
		 tlp = (LinearLayout.LayoutParams) imgV3.getLayoutParams();
		 bm = readBitMap(R.drawable.success_modle3);
		 imgV3.setImageBitmap(bm);
		 tlp.width = screenWidth;
		 tlp.height = (tlp.width*bm.getHeight())/bm.getWidth();
		 imgV3.setLayoutParams(tlp);
		 
		 tlp = (LinearLayout.LayoutParams) imgV4.getLayoutParams();
		 bm = readBitMap(R.drawable.success_modle4);
		 imgV4.setImageBitmap(bm);
		 tlp.width = screenWidth;
		 tlp.height = (tlp.width*bm.getHeight())/bm.getWidth();
		 imgV4.setLayoutParams(tlp);
		 
	 }
	 
	/**
	 * Same as ModleItemFragment.readBitMap: opt gives RGB_565 decoding at the file's pixel size.
	 */
	public  Bitmap readBitMap(int resId){
	    BitmapFactory.Options opt = new BitmapFactory.Options();
	    opt.inPreferredConfig = Bitmap.Config.RGB_565;
	    InputStream is = getResources().openRawResource(resId);
	    return BitmapFactory.decodeStream(is,null,opt);
	} 
	 
	 // attach to activity
	 @Override
	 public void onAttach(Activity activity) {
		 super.onAttach(activity);
		 this.activity = activity;
	 }
}
