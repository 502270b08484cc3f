/*
 * Final guide page: it scales two images to fit the screen width, and when its button is tapped it
 * opens MainActivity and closes the hosting activity. The views are looked up in onCreateView and
 * resized in onActivityCreated, which runs after them. The host activity, saved in onAttach, is
 * needed by goLoginActivity to build the intent and to finish itself.
 */
package com.pelrira.toomao.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelrira.toomao.MainActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.common.Common;

public class GuideFragment3 extends Fragment {
	View view = null;
	Activity activity = null;
	int screenWidth = 0;
	int screenHeight = 0;
	Button startBt = null;
	ImageView topView = null;
	ImageView textView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.guide_fragment3, container, false);
		startBt = (Button)view.findViewById(R.id.enterBt);
		topView = (ImageView)view.findViewById(R.id.img1);
		
		textView = (ImageView)view.findViewById(R.id.img2);

		startBt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				goLoginActivity();
				
			}});
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		startBt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				goLoginActivity();
				
			}});
		
		
		screenWidth = MyApplication.getApplicationInstance().getDisPlay().widthPixels;
                
                screenHeight = MyApplication.getApplicationInstance().getDisPlay().heightPixels;
        
	        
	         // The cast only works while img1's parent in the layout is a RelativeLayout; any
	         // other parent throws ClassCastException here.
	         RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) topView.getLayoutParams();
	         // Width is 580/720 of the screen and height keeps a 640:890 ratio, e.g. screenWidth
	         // 1080 gives 870 by 1209 (integer division truncates).
	         rlp.width = (screenWidth*580)/720;
		 rlp.height = (rlp.width*890)/640;
		 topView.setLayoutParams(rlp);
		
                 // Unlike img1, img2 must sit in a LinearLayout for this cast.
                 LinearLayout.LayoutParams tlp = (LinearLayout.LayoutParams) textView.getLayoutParams();
	         // On a 1080-pixel screen this gives 450 by 75 (300:50 ratio).
	         tlp.width = (screenWidth*300)/720;
		 tlp.height = (tlp.width*50)/300;
		 textView.setLayoutParams(tlp);
		
	}

	// attach to activity
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	public void goLoginActivity(){
		 
		 // The navigation runs only when Common's isNotFastClick check returns true.
		 if(Common.getInstance().isNotFastClick()){
			 
 			Intent intent = new Intent(activity,MainActivity.class);
 			// If MainActivity is already in the task, the activities above it are removed instead
 			// of a second copy being stacked.
 			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 			startActivity(intent);
 			
 			
 			// overridePendingTransition must follow startActivity/finish directly to replace the
 			// default animation.
 			activity.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
 			activity.finish();
		 }
	 }
}
