/*
 * Lets a user reset a forgotten password by requesting an SMS code for a phone number and then
 * submitting the code and a new password. Button clicks run a quick check on the UI thread, then
 * do the HTTP call on a worker thread. The worker thread reports back by sending numbered messages
 * to a Handler, which shows toasts, runs the resend countdown or opens the login screen. The
 * Handler must exist before any click, and it shares the phone, code and timer fields with the
 * workers.
 */
package com.pelrira.toomao;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.FinishBindAccountEvent;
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

/**
 * Hosts the reset flow. The Handler built in onCreate is the only place where worker threads touch
 * the UI.
 */
public class ForgetSecretActivity extends BaseActivity{
	ImageView backBt = null;
	EditText phoneEditText = null;
	EditText codeEditText = null;
	EditText secretEditText = null;
	Button getCodeBt = null;
	Button confirmBt = null;
	Handler handler = null;
	LinearLayout contentLayout = null;
	/**
	 * Filled in by the get-code worker or the confirm worker. Once it is non-empty, confirm reuses
	 * it without reading the phone field again.
	 */
	String phoneNum = "";
	String verifyCode = "";
	String secretNum = "";
	ProgressDialog progressDiolog = null;
	SharedPreferencesHelper sp = null;
	/**
	 * Drives the resend countdown. It is recreated on each code request and cancelled when the
	 * count reaches zero.
	 */
	Timer timer = null;
	/**
	 * Seconds still to show on the get-code button. It is decremented on each tick and reset to 60
	 * when it reaches zero.
	 */
	int timerNum = 60;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title
		setContentView(R.layout.forget_secret_activity);
		initViews();
		
		// Message codes: 1 = reset failed, 2 = reset succeeded, 3/4/5/8/11 = input errors, 6 =
		// countdown tick, 7 = start countdown, 9 = reset button, 10 = HTTP 400.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Checks connectivity again so the toast can tell a network problem apart from a
				// rejection by the server.
				if(msg.what == 1){// 修改失败
					if (NetUtils.isHttpConnected(ForgetSecretActivity.this)) {
						ToastUtils.showToast(ForgetSecretActivity.this, "修改失败");
					} else {
						ToastUtils.showToast(ForgetSecretActivity.this, "修改失败, 请检查网络");
					}					
				}else if(msg.what == 2){// 修改成功,跳到登录界面重新登录
					// The login screen opens only when Common's isNotFastClick returns true.
					// Otherwise the success message just dismisses the dialog.
					if(Common.getInstance().isNotFastClick()) {
						EventBus.getDefault().post(new FinishBindAccountEvent(""));
						Intent intent = new Intent(ForgetSecretActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}else if(msg.what == 3){
					ToastUtils.showToast(ForgetSecretActivity.this, "请填写手机号码");
				}else if(msg.what == 4){
					ToastUtils.showToast(ForgetSecretActivity.this, "请填写验证码");
				}else if(msg.what == 5){
					ToastUtils.showToast(ForgetSecretActivity.this, "请输入新密码");
				}else if(msg.what == 6){
					// Shows the value first and then decrements it. The ticks read 60秒 down to 1秒;
					// after 1秒 the value is 0, so the button comes back and the count resets to
					// 60.
					getCodeBt.setText(timerNum--+"秒");
					getCodeBt.setTextColor(getResources().getColor(R.color.white_color));
					getCodeBt.setEnabled(false);
					if(timerNum == 0){
						getCodeBt.setText("重新获取验证码");
						getCodeBt.setTextColor(getResources().getColor(R.color.white_color));
						getCodeBt.setEnabled(true);
						timer.cancel();
						timerNum = 60;
					}
				}else if(msg.what == 7){
					// Cancels any running countdown, so asking for a second code does not leave
					// two timers posting ticks.
					if(timer != null){
						timer.cancel();
					}
					timer = new Timer(); 
					timer.schedule(new MyTimerTask(), 0, 1000);
				}else if(msg.what == 8){
					ToastUtils.showToast(ForgetSecretActivity.this, "密码要大于6位哦");
				}else if(msg.what == 9){
					getCodeBt.setText("获取验证码");
					getCodeBt.setTextColor(getResources().getColor(R.color.white_color));
					getCodeBt.setEnabled(true);
					timer.cancel();
				}else if(msg.what == 10){
				}else if(msg.what == 11){
					ToastUtils.showToast(ForgetSecretActivity.this, "请输入正确的手机号");
				}
				// Runs for every message code. Dismiss errors are swallowed because the dialog may
				// never have been shown.
				try{
					progressDiolog.dismiss();
				}catch(Exception e){
					
				}
			}				
		};		
	}
	
	private void initViews() {		
		backBt = (ImageView)findViewById(R.id.back);
		phoneEditText = (EditText)findViewById(R.id.phone);
		codeEditText = (EditText)findViewById(R.id.code);
		getCodeBt = (Button)findViewById(R.id.getVerificationCodeBt);
		confirmBt = (Button)findViewById(R.id.registBt);
		contentLayout = (LinearLayout)findViewById(R.id.content_layout);
		secretEditText = (EditText)findViewById(R.id.secret_edt);
		OnButtonClick onButtonClick = new OnButtonClick();
		backBt.setOnClickListener(onButtonClick);
		getCodeBt.setOnClickListener(onButtonClick);
		confirmBt.setOnClickListener(onButtonClick);
		sp = new SharedPreferencesHelper(this);
		progressDiolog = new ProgressDialog(this);
		
		//调整内容区宽度
		LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams) contentLayout.getLayoutParams(); 
		// Sets the content width to 70% of the screen width, e.g. 1080 px becomes 756 px.
		layoutParams.width = (MyApplication.getApplicationInstance().getDisPlay().widthPixels * 7)/10;
		contentLayout.setLayoutParams(layoutParams);
		
	}
	
	/**
	 * Shows a Dialog, so it must run on the UI thread. The confirm worker therefore reaches it
	 * through handler.post.
	 */
	final void showProgressDialog()
	{
		progressDiolog.setMessage("努力登陆中，请稍候...");
		progressDiolog.show();
	}
	
	class OnButtonClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == backBt) {
				finish();
			} else if (v == getCodeBt) {
				// Checked on the UI thread so that a phone number shorter than 11 characters never
				// starts a worker thread.
				if (phoneEditText.getText().toString().length() < 11) {
					ToastUtils.showToast(ForgetSecretActivity.this, "请填写正确的手机号码");
					return;
				}
				ThreadUtils.newThread(new Runnable() {
					@Override
					public void run() {
						String phone = phoneEditText.getText().toString();
						if (phone != null && !phone.trim().equals("")) {
							phoneNum = phone;
						} else {
							if(phone.length() <11){
								handler.sendEmptyMessage(11);
							}else{
								handler.sendEmptyMessage(3);
								return;
							}							
						}						
						// The countdown starts before the request is sent, whatever the server
						// later answers.
						handler.sendEmptyMessage(7);//倒计时开始	
						
						try {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("mobilePhoneNumber", phone);
							Gson gson = new Gson();
							String json = gson.toJson(map);
							String url = "https://api.shop.example/1.1/requestPasswordResetBySmsCode";
							RestResult result = HttpDownloader.Instance().httpClientPost(url, json, ForgetSecretActivity.this);
							// Only a 400 response is reported. Other codes and exceptions leave
							// the countdown running with no toast.
							if(result.getCode() == 400){
								handler.sendEmptyMessage(10);
							}							
						} catch (Exception e) {
							LogUtils.showLog(e.toString());
						}				
					}
				});
			}  else if(v == confirmBt){
				if (phoneEditText.getText().toString().length() < 11) {
					ToastUtils.showToast(ForgetSecretActivity.this, "请填写正确的手机号码");
					return;
				}
				ThreadUtils.newThread(new Runnable() {
					@Override
					public void run() {
						// Falls back to the phone field only when no earlier code request has
						// stored a number.
						if (phoneNum == null || "".equals(phoneNum)) {
							String phone = phoneEditText.getText().toString();
							if (phone != null && !phone.trim().equals("")) {
								if(phone.length() <11){
									handler.sendEmptyMessage(11);
								} else 
								    phoneNum = phone;
							} else {
								handler.sendEmptyMessage(3);
								return;
							}
						}
						
						String code = codeEditText.getText().toString();
						if (code != null && !code.trim().equals("")) {							
						} else {
							handler.sendEmptyMessage(4);
							return;
						}
						
						String secret = secretEditText.getText().toString();
						if(secret != null && !secret.trim().equals("")){
							
						}else{
							handler.sendEmptyMessage(5);
							return;
						}
						// Applies the minimum of 6 characters after the empty check, so blank
						// input gets its own toast.
						if(secretEditText.getText().toString().length() < 6){
							handler.sendEmptyMessage(8);
							return;
						}
						verifyCode = code;
						secretNum = secret;						

						try {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("password", secretNum);
							map.put("smsCode", verifyCode);
							map.put("mobilePhoneNumber", phoneNum);
							Gson gson = new Gson();
							String json = gson.toJson(map);
							String INSTALLATION_URL = "https://api.shop.example/1.1/resetPasswordBySmsCode/";
							// Posted to the UI thread before the blocking PUT, so the dialog is
							// visible while the request is in flight.
							handler.post(new Runnable() {
								@Override
								public void run() {
									showProgressDialog();
								}
							});
							RestResult result = HttpDownloader.Instance().httpClientPut(INSTALLATION_URL, json, ForgetSecretActivity.this);
							// Turns the status into text to test for any 2xx code, e.g. 204 gives
							// "204", which starts with "2".
							if(("" + result.getCode()).startsWith("2"))
							    handler.sendEmptyMessage(2);
							else if(result.getCode() == 400){
								handler.sendEmptyMessage(10);
							} else {
								handler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
						}
					}
				});
			}
		}
	}
	
	
	/**
	 * Runs on the Timer's own thread, so it only sends message 6 and the Handler updates the
	 * button.
	 */
	class MyTimerTask extends TimerTask{

		@Override
		public void run() {
			handler.sendEmptyMessage(6);			
		}
		
	}

}
