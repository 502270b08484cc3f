/*
 * Shows the user's account balance and links to the ApplyGetCash and AccountDetail screens.
 * onCreate binds the views, gives all three clickable views one shared listener, and, when a
 * connection is present, starts GetLeftCashRunnable on a new thread. The runnable fetches the
 * balance over HTTP, stores it in leftMoney and posts a code to handler, which updates the label
 * or shows a toast on the main thread. Each AccountRefresh event starts another fetch, and both
 * the back key and the back button finish with the same exit animation.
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

import org.json.JSONObject;

public class AccountManagerActivity extends SwipeBackActivity {

	ImageView backBt = null;
	TextView leftMoneyText = null;
	RelativeLayout getCashLayout = null;
	RelativeLayout accountDetailLayout = null;
	/**
	 * Written by GetLeftCashRunnable just before it sends message 0 and read by handleMessage to
	 * build the label; it stays empty until a fetch succeeds.
	 */
	String leftMoney = "";
	/**
	 * Created in onCreate before the first fetch thread starts, so the runnable can post to it;
	 * the no-argument Handler is bound to the main thread that runs onCreate.
	 */
	Handler handler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manager_activity);
		// Registering here lets onEventMainThread reload the balance; the activity is
		// unregistered in onDestroy.
		EventBus.getDefault().register(this);
		backBt = (ImageView) findViewById(R.id.back);
		leftMoneyText = (TextView) findViewById(R.id.left_money);
		getCashLayout = (RelativeLayout) findViewById(R.id.getcash_layout);
		accountDetailLayout = (RelativeLayout) findViewById(R.id.account_detail_layout);

		// 0: balance loaded, otherwise: loading failed
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 0:
					// The unit is appended to the raw balance text, so "12.50" is shown as
					// "12.50元".
					leftMoneyText.setText(leftMoney + "元");
					break;
				case 1:
				// Cases 1 and 3 share the failure toast; GetLeftCashRunnable reports each of its
				// failures as 3.
				case 3:
					ToastUtils.showToast(AccountManagerActivity.this, "获取余额失败");
					break;
				}
			}

		};

		// One listener instance serves all three views and tells them apart by reference in
		// onClick.
		OnButtonClick onButtonClick = new OnButtonClick();
		backBt.setOnClickListener(onButtonClick);
		getCashLayout.setOnClickListener(onButtonClick);
		accountDetailLayout.setOnClickListener(onButtonClick);

		// Without a connection no fetch is started, and the balance label is left as it is.
		if (NetUtils.isHttpConnected(AccountManagerActivity.this)) {
			ThreadUtils.newThread(new GetLeftCashRunnable());
		} else {
			ToastUtils.showToast(AccountManagerActivity.this, "请检查网络连接");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes with the same exit animation as the back button, then still passes the key on
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.comm_scale_in,
					R.anim.comm_slide_out_to_right);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops further AccountRefresh deliveries to an
		// activity that is being destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Starts a new fetch thread for every AccountRefresh event, without the connectivity check
	 * that onCreate makes.
	 */
	public void onEventMainThread(AccountRefresh accountRefresh) {
		ThreadUtils.newThread(new GetLeftCashRunnable());
	}

	/**
	 * Runs off the main thread and never touches views; its only outputs are leftMoney and one
	 * message to handler, 0 on success or 3 on any failure.
	 */
	class GetLeftCashRunnable implements Runnable {
		@Override
		public void run() {
			RestResult serverResult = HttpDownloader.Instance().httpGet(
					"https://api.market.example/1.1/my/balance");
			// Only status 200 is parsed; any other status is reported as failure.
			if (serverResult.getCode() == 200) {
				String resultStr = serverResult.getBody();
				if (resultStr != null) {
					try {
						JSONObject resultObj = new JSONObject(resultStr);
						// A missing balance key or a JSON null counts as failure and leaves
						// leftMoney unchanged.
						if (!resultObj.isNull("balance")) {
							String balanceStr = resultObj.getString("balance");
							// An empty balance string is treated as failure, so the label never
							// shows the unit alone.
							if (!balanceStr.isEmpty()) {
								leftMoney = balanceStr;
								handler.sendEmptyMessage(0);
							} else {
								handler.sendEmptyMessage(3);
							}
						} else {
							handler.sendEmptyMessage(3);
						}
					} catch (Exception e) {
						// Malformed JSON or a failed getString ends here and is also reported as
						// code 3.
						handler.sendEmptyMessage(3);
					}
				} else {
					handler.sendEmptyMessage(3);
				}
			} else {
				handler.sendEmptyMessage(3);
			}
		}

	}

	class OnButtonClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// Back is handled at once; both navigation branches only act when Common's
			// isNotFastClick check passes.
			if (v == backBt) {
				finish();
				overridePendingTransition(R.anim.comm_scale_in,
						R.anim.comm_slide_out_to_right);
			} else if (v == getCashLayout) {
				if (Common.getInstance().isNotFastClick()) {
					// Opens ApplyGetCash, sliding it in from the right while this screen scales
					// out.
					Intent intent = new Intent(AccountManagerActivity.this,
							ApplyGetCash.class);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right,
							R.anim.comm_scale_out);
				}
			} else if (v == accountDetailLayout) {
				if (Common.getInstance().isNotFastClick()) {
					// Opens AccountDetail with the same enter animation as the ApplyGetCash
					// branch.
					Intent intent = new Intent(AccountManagerActivity.this,
							AccountDetail.class);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right,
							R.anim.comm_scale_out);
				}
			}

		}
	}
}
