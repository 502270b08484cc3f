/*
 * Menu screen with two entries: one opens SuccessModleActivity, the other
 * OfflineServiceSupportActivity. Each starts its screen only when Common.isNotFastClick() returns
 * true, and uses a slide-in animation. The back button and the back key both finish with the
 * matching slide-out animation.
 */
package com.pelrira.toomao;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrira.toomao.common.Common;

/**
 * 成功模式和线下服务
 */
public class SiShuActivity extends SwipeBackActivity{
	
	LinearLayout successLayout = null;
	LinearLayout offlineLayout = null;
	ImageView backBt = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_si_shu);
		successLayout = (LinearLayout) findViewById(R.id.success_modle);
		offlineLayout = (LinearLayout) findViewById(R.id.offline_service);
		backBt = (ImageView) findViewById(R.id.back);
		
		successLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps rejected by isNotFastClick do nothing.
				if (Common.getInstance().isNotFastClick()) {
					Intent intent = new Intent(SiShuActivity.this, SuccessModleActivity.class);
					startActivity(intent);
					// The slide-in from the right pairs with the slide-out to the right used when
					// leaving child screens.
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				}
			}
		});
		
		offlineLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Common.getInstance().isNotFastClick()) {
					Intent intent = new Intent(SiShuActivity.this, OfflineServiceSupportActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				}
			}
		});
		
		backBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes with the exit animation, then still hands the key to super.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
