/*
 * Closes a support-point screen that only shows its layout. The back image and the hardware back
 * key both finish the activity with the same scale-in and slide-out-right animation, and the key
 * event is still passed on to the superclass.
 */
package com.pelrira.toomao;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 线下店铺作为服务支持点
 *
 */
public class OfflineServiceSupportActivity extends SwipeBackActivity {
	ImageView backBt = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_service_support);
		backBt = (ImageView) findViewById(R.id.back);
		backBt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			}
			
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}
}
