/*
 * Shows a single drawable as a full-width image whose height follows the bitmap's own aspect
 * ratio. The image view is found in onCreateView and filled and resized in onActivityCreated, so
 * that order is required. readBitMap does the decoding.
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

public class ModleItemFragment extends Fragment {
	 View v = null;
	 Activity activity = null;
	 ImageView imgV = null;
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		 v = inflater.inflate(R.layout.modle_item, container, false);
		 imgV = (ImageView)v.findViewById(R.id.modle_imagev);
		
		 return v;
	 }
	 
	 @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);
	
		 Bitmap bm = readBitMap(R.drawable.success_modle0);
		 imgV.setImageBitmap(bm);
		 LinearLayout.LayoutParams tlp = (LinearLayout.LayoutParams) imgV.getLayoutParams();	
		 tlp.width = MyApplication.getApplicationInstance().getDisPlay().widthPixels;
		 // E.g. a 720x1280 bitmap on a 1080-pixel screen gives a height of 1080*1280/720 = 1920.
		 tlp.height = (tlp.width*bm.getHeight())/bm.getWidth();
		 imgV.setLayoutParams(tlp);
		
	 }
	 
	/**
	 * Decodes a resource by reading its raw bytes, so the size comes from the file's own pixels,
	 * not scaled to screen density.
	 */
	public  Bitmap readBitMap(int resId){
	    BitmapFactory.Options opt = new BitmapFactory.Options();
	    // RGB_565 takes 2 bytes per pixel and has no alpha channel, half the memory of ARGB_8888.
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
