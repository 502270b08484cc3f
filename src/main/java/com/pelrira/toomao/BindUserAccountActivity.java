/*
 * Offers two ways forward: bind an existing account, or register a new one. Before opening
 * LoginActivity or RegistActivity, it sets the shared Common "where" value to "bind_user" or
 * "third_regist". It finishes itself when a FinishBindAccountEvent is posted, and it stays
 * registered on the EventBus from initViews until onDestroy.
 */
package com.pelrira.toomao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.FinishBindAccountEvent;

public class BindUserAccountActivity extends BaseActivity {

	ImageView backBt = null;
	Button bindBt = null;
	Button registBt = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; Android throws if it is called
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bind_activity);
		
		initViews();
	}
	
	private void initViews() {
		backBt = (ImageView)findViewById(R.id.back);
		bindBt = (Button)findViewById(R.id.bindAccountBt);
		registBt = (Button)findViewById(R.id.registBt);
		
		// Unregistered in onDestroy so this instance does not stay subscribed after it
		// finishes.
		EventBus.getDefault().register(this);
		
		// One listener serves all three buttons and tells them apart by comparing the view
		// reference.
		OnButtonClick onButtonClick = new OnButtonClick();
		backBt.setOnClickListener(onButtonClick);
		bindBt.setOnClickListener(onButtonClick);
		registBt.setOnClickListener(onButtonClick);
	}
	
	/**
	 * Closes this screen whenever any FinishBindAccountEvent is posted while it is registered.
	 */
	public void onEventMainThread(FinishBindAccountEvent event) {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	class OnButtonClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == backBt) {
				finish();
				overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			} else if (v == bindBt) {
				// isNotFastClick gates the tap, so a quick second tap does not open a second
				// screen.
				if (Common.getInstance().isNotFastClick()) {
					// "where" is set before startActivity, so the value is already in place when
					// the started screen is created.
					Common.getInstance().setWhere("bind_user");
					Intent intent = new Intent(BindUserAccountActivity.this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				}
			} else if (v == registBt) {
				if (Common.getInstance().isNotFastClick()) {
					Common.getInstance().setWhere("third_regist");
					Intent intent = new Intent(BindUserAccountActivity.this, RegistActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				}
			}
		}
	}
}
