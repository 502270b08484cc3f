/*
 * Splash screen that can show a cached advertisement image with a skip countdown before opening
 * either the help guide or the main screen. onCreate records any notification msgType, wires taps
 * on the image and the countdown text, and hands GotoMainRunnable to ThreadUtils.newThread. That
 * runnable loads city data, then after 1000 ms on the handler decides whether to show the ad, and
 * JumpMethodRunnable counts down once per second. Every route ends in jumpMethod, and isClickAdv
 * halts the countdown.
 */
package com.pelrira.toomao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;

import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class LancherActivity extends InstrumentedActivity {

	Handler handler = null;
	SharedPreferencesHelper sp = null;
	ImageView lancherImgV = null;
	TextView countText = null;
	/**
	 * Seconds shown on the skip text; starting from 3, the text reads 3, 2, 1 at one-second steps,
	 * and jumpMethod runs on the third tick, about 2 seconds after the first.
	 */
	int count = 3;
	JumpMethodRunnable jumpMethodRunnable = null;
	/**
	 * Once true, JumpMethodRunnable does nothing, so a countdown tick already queued cannot jump a
	 * second time.
	 */
	boolean isClickAdv = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lancher);
		Common.getInstance().addToActivityList(this);
		// Created on the UI thread, so runnables posted to it, even from GotoMainRunnable, run on
		// this thread's looper and may touch views.
		handler = new Handler();
		sp = new SharedPreferencesHelper(this);
		lancherImgV = (ImageView) findViewById(R.id.lancher_adv);
		countText = (TextView) findViewById(R.id.count);
		lancherImgV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String spalsh_url = sp.getValue("spalsh_url");
				// Ad taps count only when a non-empty spalsh_url is stored; the tap cancels the
				// countdown and records click_lancher_adv before leaving.
				if (spalsh_url != null && !"".equals(spalsh_url)) {
					if (!Common.getInstance().isNotFastClick()) {
						return;
					}
					handler.removeCallbacks(jumpMethodRunnable);
					isClickAdv = true;
					sp.putValue("click_lancher_adv", "yes");
					jumpMethod();
				}
			}
		});
		countText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.removeCallbacks(jumpMethodRunnable);
				jumpMethod();
			}
		});
		ThreadUtils.newThread(new GotoMainRunnable());
		jumpMethodRunnable = new JumpMethodRunnable();
		try {
			String msgType = getIntent().getStringExtra("msgType");
			// Stored even when null; a non-null value also sets Common's where to notification,
			// and any exception is ignored so startup continues.
			MyApplication.getApplicationInstance().sp.putValue("inMsgType", msgType);
			if(msgType != null){
				Common.getInstance().setWhere("notification");
			}
		} catch (Exception e) {
		}
	}

	class GotoMainRunnable implements Runnable {

		@Override
		public void run() {
			Common.getInstance().insertAllCitysIntuDatabase(LancherActivity.this);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					String spalsh_img = sp.getValue("spalsh_img");
					if (spalsh_img != null) {
						try {
							// A missing cache file or any failure while decoding falls back to
							// jumping at once, with the countdown cancelled and flagged off.
							File file = MyApplication.getApplicationInstance().imageLoader.getDiskCache().get(spalsh_img);
							if (file != null) {
								Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
								lancherImgV.setImageBitmap(bitmap);
								lancherImgV.setVisibility(View.VISIBLE);
								countText.setVisibility(View.VISIBLE);
								handler.post(jumpMethodRunnable);
							} else {
								handler.removeCallbacks(jumpMethodRunnable);
								isClickAdv = true;
								jumpMethod();
							}
						} catch (Exception e) {
							handler.removeCallbacks(jumpMethodRunnable);
							isClickAdv = true;
							jumpMethod();
						}
					} else {
						// With no stored image, the ad and the countdown are skipped entirely.
						jumpMethod();
					}
				}
			}, 1000);
		}
	}

	/**
	 * 入口页跳转方法
	 */
	final void jumpMethod() {
		// A delay or countdown still queued after back closed the splash opens nothing.
		if (isFinishing()) {
			return;
		}
		// Until the user_help flag is true the help guide opens; afterwards MainActivity opens
		// with CLEAR_TOP, and both paths close the splash.
		if (!sp.getBooleanValue("user_help")) {
			Intent intent = new Intent(LancherActivity.this,
					UserHelpActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	class JumpMethodRunnable implements Runnable {

		@Override
		public void run() {
			if (!isClickAdv) {
				countText.setText("跳过" + count);
				count--;
				if (count == 0) {
					jumpMethod();
					return;
				}
				handler.postDelayed(jumpMethodRunnable, 1000);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics session and the LancherActivity page are started
		// and ended together.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("LancherActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("LancherActivity");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances addToActivityList from onCreate.
		Common.getInstance().removeActivity(this);
	}
}
