/*
 * Seller-side balance screen that works like the user account screen but fetches the balance of
 * the shop whose id is stored under "shop_id" in the application's sp. onCreate binds the views,
 * attaches one shared click listener and, when connected, starts GetLeftCashRunnable on a new
 * thread. That runnable builds the shop URL, fetches and parses the balance, then posts 0 on
 * success or 1 on failure to handler, which updates the label or shows a toast on the main thread.
 * AccountRefresh events trigger another fetch, and the navigation buttons open ApplyGetCashSeller
 * and AccountDetailSeller.
 */
package com.pelrira.toomao.getcash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.AccountRefresh;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.text.MessageFormat;

import org.json.JSONObject;

public class AccountManagerSellerActivity extends SwipeBackActivity {

	ImageView backBt = null;
	TextView leftMoneyText = null;
	RelativeLayout getCashLayout = null;
	RelativeLayout accountDetailLayout = null;
	/**
	 * Built in onCreate before the first fetch thread starts; the no-argument Handler is bound to
	 * the main thread, so label updates happen there.
	 */
	Handler handler = null;
	/**
	 * Set by the runnable just before message 0 and read in handleMessage; it stays empty until a
	 * fetch succeeds.
	 */
	String leftMoney = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manager_seller_activity);
		// Enables AccountRefresh reloads; unregistered in onDestroy.
		EventBus.getDefault().register(this);
		backBt = (ImageView) findViewById(R.id.back);
		leftMoneyText = (TextView) findViewById(R.id.left_money);
		getCashLayout = (RelativeLayout) findViewById(R.id.getcash_layout);
		accountDetailLayout = (RelativeLayout) findViewById(R.id.account_detail_layout);

		// 0: balance loaded, 1: loading failed
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 0:
					// The raw balance text gets the unit appended, so "300" becomes "300元".
					leftMoneyText.setText(leftMoney + "元");
					break;
				case 1:
					ToastUtils.showToast(AccountManagerSellerActivity.this,
							"获取余额失败");
					break;
				}
			}

		};

		// A single listener serves back, cash and detail, told apart by reference comparison in
		// onClick.
		OnButtonClick onButtonClick = new OnButtonClick();
		backBt.setOnClickListener(onButtonClick);
		getCashLayout.setOnClickListener(onButtonClick);
		accountDetailLayout.setOnClickListener(onButtonClick);

		// With no connection nothing is fetched; the user only gets the network toast.
		if (NetUtils.isHttpConnected(AccountManagerSellerActivity.this)) {
			ThreadUtils.newThread(new GetLeftCashRunnable());
		} else {
			ToastUtils.showToast(AccountManagerSellerActivity.this, "请检查网络连接");
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so no refresh event starts a fetch for a destroyed
		// screen.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same exit animation as the back button; the key event is still forwarded to the
		// superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.comm_scale_in,
					R.anim.comm_slide_out_to_right);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each event starts its own fetch thread, with no connectivity check beforehand.
	 */
	public void onEventMainThread(AccountRefresh accountRefresh) {
		ThreadUtils.newThread(new GetLeftCashRunnable());
	}

	class GetLeftCashRunnable implements Runnable {
		@Override
		public void run() {
			// The shop id is read from sp on every run, so the next fetch picks up a changed
			// value; MessageFormat writes a null argument into the path as the text "null".
			String shopUrl = MessageFormat.format(
					"https://api.market.example/1.1/shops/{0}/balance", MyApplication.getApplicationInstance().sp.getValue("shop_id"));
			RestResult serverResult = HttpDownloader.Instance().httpGet(
					shopUrl);
			// Any status other than 200 is sent to handler as failure code 1.
			if (serverResult.getCode() == 200) {
				String resultStr = serverResult.getBody();
				if (resultStr != null) {
					try {
						JSONObject resultObj = new JSONObject(resultStr);
						// A missing key or JSON null balance fails without touching leftMoney.
						if (!resultObj.isNull("balance")) {
							String balanceStr = resultObj.getString("balance");
							// An empty string is rejected so the label never shows the unit
							// without an amount.
							if (!balanceStr.isEmpty()) {
								leftMoney = balanceStr;
								handler.sendEmptyMessage(0);
							} else {
								handler.sendEmptyMessage(1);
							}
						} else {
							handler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						// Parse errors from new JSONObject or getString end here as code 1.
						handler.sendEmptyMessage(1);
					}
				} else {
					handler.sendEmptyMessage(1);
				}
			} else {
				handler.sendEmptyMessage(1);
			}
		}

	}

	class OnButtonClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// The back button finishes at once; both screen-opening branches are gated by Common's
			// isNotFastClick check.
			if (v == backBt) {
				finish();
				overridePendingTransition(R.anim.comm_scale_in,
						R.anim.comm_slide_out_to_right);
			} else if (v == getCashLayout) {
				if (Common.getInstance().isNotFastClick()) {
					// Opens the seller variant ApplyGetCashSeller rather than ApplyGetCash.
					Intent intent = new Intent(AccountManagerSellerActivity.this,
							ApplyGetCashSeller.class);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right,
							R.anim.comm_scale_out);
				}
			} else if (v == accountDetailLayout) {
				if (Common.getInstance().isNotFastClick()) {
					// Opens AccountDetailSeller with the same slide-in and scale-out pair as the
					// cash branch.
					Intent intent = new Intent(AccountManagerSellerActivity.this,
							AccountDetailSeller.class);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right,
							R.anim.comm_scale_out);
				}
			}

		}
	}
}
