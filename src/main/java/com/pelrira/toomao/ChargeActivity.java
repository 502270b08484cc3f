/*
 * Shows a charge screen whose views are all looked up once in onCreate. Only the back image and
 * the confirm button get a listener: back closes the screen and confirm only shows a toast.
 */
package com.pelrira.toomao;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrira.toomao.tools.ToastUtils;

public class ChargeActivity extends BaseActivity {
	
	ImageView backBt = null;
	Button confirmBt = null;
	TextView leafletsNumberText = null;
	TextView onePriceText = null;
	TextView allPriceText = null;
	TextView toomaoLeftMoney = null;
	TextView leftPayMoney = null;
	
	/**
	 * Check images for the four payment options; this class looks them up but gives them no
	 * listener or state.
	 */
	ImageView toomaoCheck = null;
	ImageView yinlianCheck = null;
	ImageView zhifubaoCheck = null;
	ImageView weixinCheck = null;
	
	LinearLayout toomaoLeftMoneyLayout = null;
	LinearLayout yinlianLayout = null;
	LinearLayout zhifubaoLayout = null;
	LinearLayout weixinLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView adds content, so these two
		// calls cannot swap places.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.charge_activity);
		initViews();
		// initData has to follow initViews, because it attaches listeners to the views that
		// initViews finds.
		initData();
	}
	
	private void initViews() {
		backBt = (ImageView) findViewById(R.id.back);
		confirmBt = (Button) findViewById(R.id.confirm_bt);
		leafletsNumberText = (TextView) findViewById(R.id.leaflets_number);
		onePriceText = (TextView) findViewById(R.id.one_price);
		allPriceText = (TextView) findViewById(R.id.all_price);
		toomaoLeftMoney = (TextView) findViewById(R.id.toomao_left_money);
		toomaoCheck = (ImageView) findViewById(R.id.tumao_check);
		leftPayMoney = (TextView) findViewById(R.id.left_pay_money);
		yinlianCheck = (ImageView) findViewById(R.id.yinlian_check);
		zhifubaoCheck = (ImageView) findViewById(R.id.zhifubao_check);
		weixinCheck = (ImageView) findViewById(R.id.weixin_check);
	}
	
	private void initData() {
		// One listener instance serves both views, and onClick tells them apart by which view it
		// receives.
		OnButtonClick clickListener = new OnButtonClick();
		backBt.setOnClickListener(clickListener);
		confirmBt.setOnClickListener(clickListener);
	}
	
	class OnButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A reference comparison is enough here, because backBt and confirmBt are the very
			// instances that the listener was registered on.
			if (v == backBt) {
				finish();
			} else if (v == confirmBt) {
				ToastUtils.showToast(ChargeActivity.this, "确定");
			}
		}
		
	}

}
