/*
 * Collects a merchant application form, requests an SMS verification code for the entered phone
 * number, and submits the form as JSON on a worker thread. Worker threads and the timer update no
 * views. They send message codes to the handler built in onCreate, which runs on the main thread.
 * Code 0 swaps the form for a read-only summary, 1 shows a failure toast, 3 restarts a one-second
 * timer and 4 advances the resend countdown. The countdown state lives in timer and timerNum,
 * which are shared by messages 3 and 4. Every handled message ends by dismissing the progress
 * dialog.
 */
package com.pelrira.toomao;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 招商加盟上传信息
 * 
 */
public class ZhaoShangActivity extends SwipeBackActivity {

	EditText companyNameEdit = null;
	EditText techanNameEdit = null;
	EditText techanAddrEdit = null;
	EditText telephoneEdit = null;
	EditText personNameEdit = null;
	EditText emailEdit = null;
	TextView companyNameText = null;
	TextView techanNameText = null;
	TextView techanAddrText = null;
	TextView telephoneText = null;
	TextView personNameText = null;
	TextView emailText = null;
	LinearLayout commitView = null;
	LinearLayout beforeView = null;
	Button commitBt = null;
	View topView = null;
	View centerView = null;
	ImageView backView = null;
	Handler handler = null;
	ProgressDialog progressDialog = null;
	EditText codeEditText = null;
	Button getCodeBt = null;
	Timer timer = null;
	/**
	 * The countdown starts from this value and is set back to 60 when it reaches zero.
	 */
	int timerNum = 60;
	/**
	 * Set on the main thread when a code is requested and read by the worker thread that sends the
	 * request.
	 */
	String telephoneNum = null;
	RelativeLayout titleLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhaoshang);
		// Created in onCreate with no looper argument, so it delivers messages on the main thread,
		// where the view updates below are allowed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Success: the values still in the edit boxes are copied into the summary text
				// views.
				if (msg.what == 0) {
					beforeView.setVisibility(View.GONE);
					commitView.setVisibility(View.VISIBLE);
					companyNameText.setText(companyNameEdit.getText().toString());
					techanNameText.setText(techanNameEdit.getText().toString());
					techanAddrText.setText(techanAddrEdit.getText().toString());
					telephoneText.setText(telephoneEdit.getText().toString());
					personNameText.setText(personNameEdit.getText().toString());
					emailText.setText(emailEdit.getText().toString());
					ToastUtils.showToast(ZhaoShangActivity.this, "提交成功");
					// Hiding the commit button means the shown summary cannot be posted again from
					// this screen.
					commitBt.setVisibility(View.GONE);
				} else if (msg.what == 1) {
					ToastUtils.showToast(ZhaoShangActivity.this, "提交失败");

				} else if (msg.what == 3) {
					// The old timer is cancelled so that two timers never tick the same countdown.
					// A cancelled Timer cannot be rescheduled, so a new one is made.
					if (timer != null)
						timer.cancel();
					timer = new Timer();
					// A delay of 0 makes the first tick show the starting number at once.
					timer.schedule(new MyTimerTask(), 0, 1000);

				} else if (msg.what == 4) {
					// The post-decrement shows the current value before lowering it. The first
					// tick shows 60 and leaves 59. The tick that shows 1 leaves 0, so that same
					// tick replaces the label and re-enables the button. That gives sixty ticks in
					// about 59 seconds.
					getCodeBt.setText(timerNum-- + "秒");
					getCodeBt.setTextColor(getResources().getColor(R.color.item_deep_gray));
					getCodeBt.setEnabled(false);
					if (timerNum == 0) {
						getCodeBt.setText("重新获取验证码");
						getCodeBt.setTextColor(getResources().getColor(R.color.super_diao));
						getCodeBt.setEnabled(true);
						timer.cancel();
						timerNum = 60;
					}
				}

				// This runs after every message, including each countdown tick, not only after a
				// submit.
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		};
		initView();
	}

	private void initView() {
		companyNameEdit = (EditText) findViewById(R.id.companyName);
		techanNameEdit = (EditText) findViewById(R.id.techanName);
		techanAddrEdit = (EditText) findViewById(R.id.techanAddrName);
		telephoneEdit = (EditText) findViewById(R.id.tel_number);
		personNameEdit = (EditText) findViewById(R.id.lianxirenName);
		emailEdit = (EditText) findViewById(R.id.email);
		titleLayout = (RelativeLayout)findViewById(R.id.title_layout);
		backView = (ImageView) findViewById(R.id.back);
		codeEditText = (EditText) findViewById(R.id.yanzhengma);
		getCodeBt = (Button) findViewById(R.id.vericode_bt);
		
		companyNameText = (TextView) findViewById(R.id.companyName_text);
		techanNameText = (TextView) findViewById(R.id.techanName_text);
		techanAddrText = (TextView) findViewById(R.id.techanAddrName_text);
		telephoneText = (TextView) findViewById(R.id.tel_number_text);
		personNameText = (TextView) findViewById(R.id.lianxirenName_text);
		emailText = (TextView) findViewById(R.id.email_text);

		topView = findViewById(R.id.top_view);
		centerView = findViewById(R.id.ruzhu_view);
		commitView = (LinearLayout) findViewById(R.id.after_commit_view);
		beforeView = (LinearLayout) findViewById(R.id.before_view);
		commitBt = (Button) findViewById(R.id.commit_bt);

		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			}
		});

		getCodeBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				telephoneNum = telephoneEdit.getText().toString();
				// Only the length is checked: exactly 11 characters passes, whatever they are.
				if (telephoneNum.length() != 11)
					ToastUtils.showToast(ZhaoShangActivity.this, "请填写正确的手机号码");
				else {
					ThreadUtils.newThread(new Runnable() {

						@Override
						public void run() {
							try {
								Gson gson = new Gson();
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("mobilePhoneNumber", telephoneNum);
								String jsonStr = gson.toJson(map);
								// The countdown is started before the request call, so it runs
								// whatever the request returns.
								handler.sendEmptyMessage(3);
								HttpDownloader.Instance().httpClientPost("https://api.shop.example/1.1/requestMerchantSmsCode",
										jsonStr, ZhaoShangActivity.this);
							} catch (Exception e) {
							}
						}
					});
				}
			}
		});

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交，请稍候...");

		// The top banner keeps a 750:320 ratio to the screen width. For example, 1080 * 320 / 750
		// = 460 after integer division.
		int width = MyApplication.getApplicationInstance().getDisPlay().widthPixels;
		// The cast needs topView and centerView to sit in a LinearLayout.
		LayoutParams params = (LayoutParams) topView.getLayoutParams();
		params.height = width * 320 / 750;
		topView.setLayoutParams(params);

		params = (LayoutParams) centerView.getLayoutParams();
		// The width is reduced by ConvertUtils.dip2px of 36. If that returns 108 on a 1080-wide
		// screen, then 972 * 700 / 540 = 1260.
		int centerWidth = (width - ConvertUtils.dip2px(this, 36));
		params.height = centerWidth * 700 / 540;
		centerView.setLayoutParams(params);

		commitBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String companyName = companyNameEdit.getText().toString();
				// Spaces are removed only for the emptiness checks, and the original strings go
				// into the JSON. The fields are checked in the order company, origin, specialty,
				// contact, phone and code, and the first blank one shows its toast and stops.
				String company = companyName.replaceAll(" ", "");
				if (company.isEmpty())
					ToastUtils.showToast(ZhaoShangActivity.this, "公司名字不能为空");
				else {
					String techanAddr = techanAddrEdit.getText().toString();
					String addr = techanAddr.replaceAll(" ", "");
					if (addr.isEmpty())
						ToastUtils.showToast(ZhaoShangActivity.this, "产地不能为空");
					else {
						String name = techanNameEdit.getText().toString();
						String techanName = name.replaceAll(" ", "");
						if (techanName.isEmpty())
							ToastUtils.showToast(ZhaoShangActivity.this, "特产名字不能为空");
						else {
							String personName = personNameEdit.getText().toString();
							String pName = personName.replaceAll(" ", "");
							if (pName.isEmpty())
								ToastUtils.showToast(ZhaoShangActivity.this, "联系人姓名不能为空");
							else {
								String phone = telephoneEdit.getText().toString();
								String tel = phone.replaceAll(" ", "");
								if (tel.isEmpty())
									ToastUtils.showToast(ZhaoShangActivity.this, "联系方式不能为空");
								else {
									String code = codeEditText.getText().toString();
									String cCode = code.replaceAll(" ", "");
									if(cCode.isEmpty())
										ToastUtils.showToast(ZhaoShangActivity.this, "请输入验证码");
									else{
										String email = emailEdit.getText().toString();
										Gson gson = new Gson();
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("companyName", companyName);
										map.put("specialtyName", name);
										map.put("specialtyOrigin", techanAddr);
										map.put("contacter", personName);
										map.put("mobile", phone);
										map.put("smsCode", code);
										// Email is optional: the key is added only when the field
										// holds something besides spaces.
										String e = email.replaceAll(" ", "");
										if(!e.isEmpty())
											map.put("email", emailEdit.getText().toString());
										String jsonStr = gson.toJson(map);
										// The dialog is shown before the thread starts and is
										// dismissed when the handler receives the result message.
										progressDialog.show();
										ThreadUtils.newThread(new CommitRunnable(jsonStr));
									}
								}
							}
						}
					}
				}
			}
		});
	}

	class CommitRunnable implements Runnable {
		String jsonStr = null;

		public CommitRunnable(String jsonStr) {
			this.jsonStr = jsonStr;
		}

		@Override
		public void run() {
			RestResult result = HttpDownloader.Instance().httpClientPost("https://api.shop.example/1.1/merchants",
					jsonStr, ZhaoShangActivity.this);
			// The status is classified by the first digit of its decimal text. For example, 201
			// sends 0 and 422 sends 2, which matches no handler branch, so only the dialog is
			// dismissed. Any other code, such as 500, sends 1.
			if(("" + result.getCode()).startsWith("2"))
				handler.sendEmptyMessage(0);
			else if(("" + result.getCode()).startsWith("4"))
				handler.sendEmptyMessage(2);
			else
				handler.sendEmptyMessage(1);
		}
	}

	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer's own thread, so it only hands the tick to the handler.
			handler.sendEmptyMessage(4);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
		}
		// After finishing, the key is still passed to the superclass, unlike the intro screen,
		// which consumes it.
		return super.onKeyDown(keyCode, event);
	}
}
