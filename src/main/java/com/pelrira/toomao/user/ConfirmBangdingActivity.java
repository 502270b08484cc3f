/*
 * Lets the user bind a new phone number in two steps. A tap on the code button reads the phone
 * field on a worker thread, starts a 60-second countdown and posts the number to the rebind SMS
 * endpoint. A tap on the confirm button PUTs the SMS code, the phone number and the stored
 * tmpToken to the bind endpoint. Worker threads pass toasts, the countdown and the final save to
 * the main-thread handler as numbered messages. The phoneNum field links the two steps: the number
 * captured when the code was requested is the one later bound.
 */
package com.pelrira.toomao.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.BaseActivity;
import com.pelrira.toomao.R;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.MySettingEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.LogUtils;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/*绑定新的手机*/
public class ConfirmBangdingActivity extends BaseActivity {
	ImageView backBt = null;
	EditText phoneEditText = null;
	EditText codeEditText = null;
	Button getCodeBt = null;
	Button confirmBt = null;
	Handler handler = null;
	/**
	 * Set by the code request and reused by the confirm step, so once a code was requested, later
	 * edits to the phone field are ignored.
	 */
	String phoneNum = "";
	String verifyCode = "";
	ProgressDialog progressDiolog = null;
	SharedPreferencesHelper sp = null;
	private TextView id_bind_genghuan;
	private TextView phone_num_text;
	/**
	 * Holds at most one live countdown timer, replaced on every message 7.
	 */
	Timer timer = null;
	/**
	 * Seconds left on the resend countdown; each message 6 lowers it by one, and it is reset to 60
	 * when it reaches 0.
	 */
	int timerNum = 60;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm_bangding_phone_activity);
		initViews();
		setFonts();

		// Runs on the main thread and takes messages from the worker threads and the timer; a code
		// it does not list, such as 0, only reaches the dialog dismissal at the end.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) { // 绑定失败
					if (NetUtils.isHttpConnected(ConfirmBangdingActivity.this)) {
						ToastUtils.showToast(ConfirmBangdingActivity.this, "绑定失败");
					} else {
						ToastUtils.showToast(ConfirmBangdingActivity.this, "绑定失败, 请检查网络");
					}
				} else if (msg.what == 2) { // 绑定新的手机号成功
					sp.putValue("userPhoneNumber", phoneNum);
					sp.putValue("username", phoneNum);
					finish();
					EventBus.getDefault().post(new MySettingEvent(""));
					overridePendingTransition(0, R.anim.comm_slide_out_to_right);
				} else if (msg.what == 3) { // 请输入手机号
					ToastUtils.showToast(ConfirmBangdingActivity.this, "请填写手机号码");
				} else if (msg.what == 4) { // 请输入验证码
					ToastUtils.showToast(ConfirmBangdingActivity.this, "请填写验证码");
				} else if (msg.what == 6) { // 倒计时每秒刷新
					// The value is shown before it is decremented, so the first tick shows "60秒"
					// and leaves 59; at the tick showing "1秒" it becomes 0 and the label is
					// replaced at once, so the button is enabled again about 59 seconds after the
					// first tick.
					getCodeBt.setText((timerNum--) + "秒");
					getCodeBt.setTextColor(getResources().getColor(R.color.item_deep_gray));
					getCodeBt.setEnabled(false);
					if (timerNum == 0) {
						getCodeBt.setText("重新获取验证码");
						getCodeBt.setTextColor(getResources().getColor(R.color.super_diao));
						getCodeBt.setEnabled(true);
						timer.cancel();
						timerNum = 60;
					}
				} else if (msg.what == 7) { // 开始倒计时
					// Cancelling first keeps two timers from both sending message 6, which would
					// make the countdown drop two seconds per second.
					if (timer != null) {
						timer.cancel();
					}
					timer = new Timer();
					// The first tick fires at once and then every 1000 ms.
					timer.schedule(new MyTimerTask(), 0, 1000);
				}
				// Runs after every message, including each countdown tick, so any message sent
				// during a bind request closes the dialog.
				try {
					progressDiolog.dismiss();
				} catch (Exception e) {

				}
			}
		};
	}

	private void setFonts() {
		id_bind_genghuan = (TextView) findViewById(R.id.id_bind_genghuan);

		phone_num_text = (TextView) findViewById(R.id.phone_num_text);

		// Built after initViews has run, so the widget fields are already assigned when the shared
		// font is applied.
		TextView[] tvs = new TextView[] { phoneEditText, getCodeBt, codeEditText, confirmBt, id_bind_genghuan,
				phone_num_text };
		Common.getInstance().setFonts(this, tvs);

	}

	private void initViews() {
		backBt = (ImageView) findViewById(R.id.back);
		phoneEditText = (EditText) findViewById(R.id.phone);
		codeEditText = (EditText) findViewById(R.id.code);
		getCodeBt = (Button) findViewById(R.id.getVerificationCodeBt);
		confirmBt = (Button) findViewById(R.id.registBt);
		OnButtonClick click = new OnButtonClick();
		backBt.setOnClickListener(click);
		getCodeBt.setOnClickListener(click);
		confirmBt.setOnClickListener(click);
		sp = new SharedPreferencesHelper(ConfirmBangdingActivity.this);
		progressDiolog = new ProgressDialog(ConfirmBangdingActivity.this);
	}

	class OnButtonClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (view == backBt) {
				finish();
				overridePendingTransition(0, R.anim.comm_slide_out_to_right);
			} else if (view == getCodeBt) {
				if (!NetUtils.isHttpConnected(ConfirmBangdingActivity.this)) {
					ToastUtils.showToast(ConfirmBangdingActivity.this, "请检查网络连接");
					return;
				}
				/* 请求新的手机短信验证码 */
				ThreadUtils.newThread(new Runnable() {
					@Override
					public void run() {
						String mPhoneNum = phoneEditText.getText().toString();
						// An empty field sends message 3 with no countdown and no request;
						// whitespace-only text passes here, unlike in the confirm step.
						if (!mPhoneNum.isEmpty()) {
							phoneNum = mPhoneNum;
							// The countdown starts before the POST and keeps running if the
							// request throws; the POST's result is not examined.
							handler.sendEmptyMessage(7);
							try {
								Map<String, Object> jsonMap = new HashMap<String, Object>();
								jsonMap.put("mobilePhoneNumber", phoneNum);
								Gson gson = new Gson();
								String json = gson.toJson(jsonMap);
								HttpDownloader httpDown = HttpDownloader.Instance();
								/* 发送手机号 */
								httpDown.httpClientPost("https://api.shop.example/1.1/requestRebindSmsCode", json,
										ConfirmBangdingActivity.this);
							} catch (Exception e) {
								LogUtils.showLog(e.toString());
							}
						} else {
							handler.sendEmptyMessage(3);
						}
					}
				});
			} else if (view == confirmBt) {
				if (!NetUtils.isHttpConnected(ConfirmBangdingActivity.this)) {
					ToastUtils.showToast(ConfirmBangdingActivity.this, "请检查网络连接");
					return;
				}
				/* 确认绑定新的手机号 */
				ThreadUtils.newThread(new Runnable() {
					@Override
					public void run() {
						// Falls back to the phone field only when no code was requested in this
						// screen.
						if (phoneNum == null || "".equals(phoneNum)) {
							String mPhoneNum = phoneEditText.getText().toString();
							if (mPhoneNum == null || mPhoneNum.trim().equals("")) {
								handler.sendEmptyMessage(3);
								return;
							} else {
								phoneNum = mPhoneNum;
							}
						}
						String mVerifyCode = codeEditText.getText().toString();
						if (mVerifyCode == null || mVerifyCode.trim().equals("")) {
							handler.sendEmptyMessage(4);
							return;
						} else {
							verifyCode = mVerifyCode;
						}
						Map<String, Object> jsonMap = new HashMap<String, Object>();
						jsonMap.put("smsCode", verifyCode);
						jsonMap.put("mobilePhoneNumber", phoneNum);
						// The token comes from preferences under "tmpToken"; it is not set in this
						// screen.
						jsonMap.put("token", sp.getValue("tmpToken"));
						Gson gson = new Gson();
						String json = gson.toJson(jsonMap);
						// Posted to the handler because this code runs off the main thread; the
						// dialog is closed by the handler's next message.
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDiolog.setMessage("正在绑定新手机，请稍候...");
								progressDiolog.show();
							}
						});
						try {
							HttpDownloader httpDown = HttpDownloader.Instance();
							RestResult rr = httpDown.httpClientPut("https://api.shop.example/1.1/bindNewMobilePhone",
									json, ConfirmBangdingActivity.this);
							// Any status whose decimal text starts with 2 counts as success, e.g.
							// 200 or 201; 400 and 500 do not.
							if (("" + rr.getCode()).startsWith("2")) {
								handler.sendEmptyMessage(2);
							} else {
								if (rr.getCode() == 400) {
									// the refusal is already shown: only the dialog closes
									handler.sendEmptyMessage(0);
								} else {
									handler.sendEmptyMessage(1);
								}
							}
						} catch (Exception e) {

						}
					}
				});
			}
		}
	}

	/**
	 * Leaves the same way as the back button, with the slide-out animation.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}

	/**
	 * Runs on the timer's own thread, so it only sends message 6 and leaves the button changes to
	 * the handler.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(6);
		}
	}

}
