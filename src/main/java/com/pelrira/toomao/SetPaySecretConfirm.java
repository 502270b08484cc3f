/*
 * Confirms a six-digit pay password by having the user type it again and comparing it with the
 * "secret" string extra passed in by the caller. As the user types, a row of six dot images shows
 * one dot per digit. On the sixth digit a match starts a background PUT that sends the token and
 * pay code as JSON, and a mismatch clears the input. The worker reports back through a main-thread
 * Handler. On success that Handler stores the MD5 of the secret, posts a MySettingEvent and
 * returns to AccountSafeActivity.
 */
package com.pelrira.toomao;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.MySettingEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.my.AccountSafeActivity;
import com.pelrira.toomao.tools.MD5;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.SoftKeyboardUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class SetPaySecretConfirm extends BaseActivity{
	
	RelativeLayout inputFrame = null;
	EditText inputEdit = null;
	ImageView dian1 = null;
	ImageView dian2 = null;
	ImageView dian3 = null;
	ImageView dian4 = null;
	ImageView dian5 = null;
	ImageView dian6 = null;
	
	TextView titleText = null;
	
	/**
	 * First-entry password from the launching intent; it is both compared with the second entry
	 * and sent as payCode.
	 */
	String secret = "";
	
	ProgressDialog progressDialog = null;
	
	SharedPreferencesHelper sp = null;
	
	Gson gson = null;
	
	Handler handler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_pay_secret);
		// initViews must run first, because initDatas and showDian use the views, sp and
		// progressDialog that it creates.
		initViews();
		initDatas();
	}
	
	private void initViews(){
		inputFrame = (RelativeLayout) findViewById(R.id.input_layout);
		inputEdit = (EditText) findViewById(R.id.secret_edit);
		titleText = (TextView) findViewById(R.id.suggest_text);
		
		dian1 = (ImageView) findViewById(R.id.dian1);
		dian2 = (ImageView) findViewById(R.id.dian2);
		dian3 = (ImageView) findViewById(R.id.dian3);
		dian4 = (ImageView) findViewById(R.id.dian4);
		dian5 = (ImageView) findViewById(R.id.dian5);
		dian6 = (ImageView) findViewById(R.id.dian6);
		sp = MyApplication.getApplicationInstance().sp;
		
		gson = new Gson();
		
		progressDialog = new ProgressDialog(this);
		
		inputFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inputEdit.requestFocus();
				// Tapping the dot frame focuses the EditText and opens the keyboard for it.
				SoftKeyboardUtils.showSoftKeyBoard(inputEdit, SetPaySecretConfirm.this);
			}
		});
		
		// Created on the UI thread during onCreate, so the worker's messages run here on the main
		// thread. 0 means success and any other value means failure. The dialog is dismissed in
		// both cases.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0){
					ToastUtils.showToast(SetPaySecretConfirm.this, "设置密码成功");
					// Only the MD5 hash is kept locally. showDian reads this key as null or not
					// null to tell first setup from change.
					sp.putValue("sp_paysecret", MD5.getMd5(secret));
					EventBus.getDefault().post(new MySettingEvent(""));
					Intent intent = new Intent(SetPaySecretConfirm.this, AccountSafeActivity.class);
					// CLEAR_TOP returns to an existing AccountSafeActivity and drops the
					// activities above it, including this one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}else{
					ToastUtils.showToast(SetPaySecretConfirm.this, "密码设置失败");
				}
				if(progressDialog != null){
					progressDialog.dismiss();
				}
			}
		};
	}
	
	private void initDatas(){
		Intent intent = this.getIntent();
		if(intent != null){
			secret = intent.getExtras().getString("secret");
		}
		titleText.setText("请再次输入密码以确定");
		
		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Lengths above 6 match no branch, so the dots and the submit step stay as they
				// were.
				if(inputEdit.getText().toString().length() == 0){
					showDian(0);
				}else if(inputEdit.getText().toString().length() == 1){
					showDian(1);
				}else if(inputEdit.getText().toString().length() == 2){
					showDian(2);
				}else if(inputEdit.getText().toString().length() == 3){
					showDian(3);
				}else if(inputEdit.getText().toString().length() == 4){
					showDian(4);
				}else if(inputEdit.getText().toString().length() == 5){
					showDian(5);
				}else if(inputEdit.getText().toString().length() == 6){
					showDian(6);
				}
			}
		});
	}
	
	/**
	 * Makes the first dianNum dots visible and hides the rest. Values outside 0..6 change nothing.
	 */
	final void showDian(int dianNum){
		if(dianNum == 0){
			dian1.setVisibility(View.GONE);
			dian2.setVisibility(View.GONE);
			dian3.setVisibility(View.GONE);
			dian4.setVisibility(View.GONE);
			dian5.setVisibility(View.GONE);
			dian6.setVisibility(View.GONE);
		}else if(dianNum == 1){
			dian1.setVisibility(View.VISIBLE);
			dian2.setVisibility(View.GONE);
			dian3.setVisibility(View.GONE);
			dian4.setVisibility(View.GONE);
			dian5.setVisibility(View.GONE);
			dian6.setVisibility(View.GONE);
		}else if(dianNum == 2){
			dian1.setVisibility(View.VISIBLE);
			dian2.setVisibility(View.VISIBLE);
			dian3.setVisibility(View.GONE);
			dian4.setVisibility(View.GONE);
			dian5.setVisibility(View.GONE);
			dian6.setVisibility(View.GONE);
		}else if(dianNum == 3){
			dian1.setVisibility(View.VISIBLE);
			dian2.setVisibility(View.VISIBLE);
			dian3.setVisibility(View.VISIBLE);
			dian4.setVisibility(View.GONE);
			dian5.setVisibility(View.GONE);
			dian6.setVisibility(View.GONE);
		}else if(dianNum == 4){
			dian1.setVisibility(View.VISIBLE);
			dian2.setVisibility(View.VISIBLE);
			dian3.setVisibility(View.VISIBLE);
			dian4.setVisibility(View.VISIBLE);
			dian5.setVisibility(View.GONE);
			dian6.setVisibility(View.GONE);
		}else if(dianNum == 5){
			dian1.setVisibility(View.VISIBLE);
			dian2.setVisibility(View.VISIBLE);
			dian3.setVisibility(View.VISIBLE);
			dian4.setVisibility(View.VISIBLE);
			dian5.setVisibility(View.VISIBLE);
			dian6.setVisibility(View.GONE);
		}else if(dianNum == 6){
			dian1.setVisibility(View.VISIBLE);
			dian2.setVisibility(View.VISIBLE);
			dian3.setVisibility(View.VISIBLE);
			dian4.setVisibility(View.VISIBLE);
			dian5.setVisibility(View.VISIBLE);
			dian6.setVisibility(View.VISIBLE);
			
			// Reached only when the sixth character arrives.
			String secret2 = inputEdit.getText().toString();
			
			if(secret.equals(secret2)){
				// Chooses the progress text: a null stored hash means the password is being set,
				// otherwise it is being changed.
				if(sp.getValue("sp_paysecret") == null){
					progressDialog.setMessage("正在设置支付密码，请稍候...");
				}else{
					progressDialog.setMessage("正在修改支付密码，请稍候...");
				}
				progressDialog.show();
				// The network call runs off the UI thread, and its result returns through handler
				// or runOnUiThread.
				ThreadUtils.newThread(new ChangePasswdRunnable());
			}else{
				ToastUtils.showToast(this, "两次密码输入不一致");
				// The next line, setText(""), fires afterTextChanged with length 0, which calls
				// showDian(0) again.
				showDian(0);
				inputEdit.setText("");
			}
		}
	}
	
	class ChangePasswdRunnable implements Runnable{

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			// The token is read from the "tmpToken2" preference.
			params.put("token", sp.getValue("tmpToken2"));
			params.put("payCode", secret);
			// Gson turns the map into a flat JSON object with the keys token and payCode.
			String paramsStr = gson.toJson(params);
			
			RestResult restResult = HttpDownloader.Instance().httpClientPut("https://api.shop.example/1.1/my/payCode", paramsStr, SetPaySecretConfirm.this);
			
			// Any status whose decimal text starts with "2" counts as success. For example, 200,
			// 201 and 204 all send message 0.
			if((restResult.getCode() + "").startsWith("2")){
				handler.sendEmptyMessage(0);
			}else if(restResult.getCode() == 400){
				// on 400 only the progress dialog is closed, no message is shown
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(progressDialog != null){
							progressDialog.dismiss();
						}
					}
				});
			}else{
				// Every other code, such as 500, sends message 1, which shows the failure toast
				// and dismisses the dialog.
				handler.sendEmptyMessage(1);
			}
		}
		
	}
}
