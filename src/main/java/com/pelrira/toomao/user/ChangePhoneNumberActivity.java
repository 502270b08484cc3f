/*
 * Lets the user unbind the current phone number by confirming an SMS code. The code button posts
 * the stored number to requestRebindSmsCode on a worker thread and starts a 60-second resend
 * countdown. The unbind button sends the number and the typed code with a PUT to
 * unbindMobilePhone. On success it stores the returned token as tmpToken and replaces this screen
 * with ConfirmBangdingActivity. Background threads report only through numbered messages to a
 * main-thread handler, which owns the dialog, the countdown button and navigation.
 */
package com.pelrira.toomao.user;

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
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.BaseActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ChangePhoneNumberActivity extends BaseActivity
{
	ImageView backBt = null;
	EditText codeEditText = null;
	Button getCodeBt = null;
	private TextView id_phone_yzm;
	private TextView phone_num_text;
	Button unRegistBt = null;
	Handler handler = null;
	/**
	 * Captured on the main thread at the unbind tap and read later by the request thread.
	 */
	String verifyCode = "";
	TextView suggestText = null;
	SharedPreferencesHelper sp = null;
	Timer timer = null;
	/**
	 * Remaining countdown seconds, shared by the timer ticks and the handler; it goes back to 60
	 * when a countdown finishes.
	 */
	int timerNum = 60;
	ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_phone_activity);
		initViews();
		// setFonts must come after initViews because its array reads getCodeBt, codeEditText and
		// unRegistBt, which are null until initViews assigns them.
		setFonts();
		// 1: unbound, 2: countdown tick, 3: start countdown, 4: unbinding failed
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == 2)
				{
					// Trace: the first tick displays "60秒" and leaves 59. On the 60th tick the
					// value falls to 0, and the block below overwrites the text, enables the
					// button again, cancels the timer and resets the count.
					getCodeBt.setText((timerNum--) + "秒");
					getCodeBt.setTextColor(getResources().getColor(R.color.item_deep_gray));
					getCodeBt.setEnabled(false);
					if (timerNum == 0)
					{
						getCodeBt.setText("重新获取验证码");
						getCodeBt.setTextColor(getResources().getColor(R.color.super_diao));
						getCodeBt.setEnabled(true);
						timer.cancel();
						timerNum = 60;
					}
				}
				else if (msg.what == 3)
				{
					// Any running timer is cancelled first, so only one task ticks timerNum.
					if (timer != null)
					{
						timer.cancel();
					}
					timer = new Timer();
					timer.schedule(new MyTimerTask(), 0, 1000);
				}
				else if (msg.what == 1)
				{
					// Unlike the back path, this replaces the screen: finish() removes it, so
					// going back from the next screen does not return here.
					progressDialog.dismiss();
					Intent intent = new Intent(ChangePhoneNumberActivity.this, ConfirmBangdingActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				}else if(msg.what==4){
					progressDialog.dismiss();
					ToastUtils.showToast(ChangePhoneNumberActivity.this, "解绑失败");
				}
			}
		};
	}

	private void setFonts()
	{
		id_phone_yzm = (TextView) findViewById(R.id.id_phone_yzm);
		phone_num_text = (TextView) findViewById(R.id.phone_num_text);
		// Button and EditText are TextView subclasses, so all five views can share one array for
		// the font call.
		TextView[] tv = { getCodeBt, codeEditText, unRegistBt, id_phone_yzm, phone_num_text };
		Common.getInstance().setFonts(this, tv);
	}

	private void initViews()
	{
		backBt=(ImageView) this.findViewById(R.id.back);
		codeEditText=(EditText) this.findViewById(R.id.code);
		getCodeBt=(Button) this.findViewById(R.id.getVerificationCodeBt);
		unRegistBt=(Button) this.findViewById(R.id.registBt);
		// suggestText and phone_num_text look up the same view id, so the bound-number text is set
		// on the view that setFonts styles.
		suggestText=(TextView) this.findViewById(R.id.phone_num_text);
		sp = MyApplication.getApplicationInstance().sp;
		OnButtonClick click=new OnButtonClick();
		backBt.setOnClickListener(click);
		getCodeBt.setOnClickListener(click);
		unRegistBt.setOnClickListener(click);
		suggestText.setText("您绑定的手机号码 :"+sp.getValue("userPhoneNumber"));
	}
	
	/**
	 * Executes on the Timer thread, so it only sends message 2 and leaves the view changes to the
	 * handler on the main thread.
	 */
	class MyTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			handler.sendEmptyMessage(2);
		}
	}

	class OnButtonClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (v == backBt)
			{
				finish();
				overridePendingTransition(0, R.anim.comm_slide_out_to_right);
			}
			else if (v == getCodeBt)
			{
				if (!NetUtils.isHttpConnected(ChangePhoneNumberActivity.this))
				{
					ToastUtils.showToast(ChangePhoneNumberActivity.this, "请检查网络连接");
				}
				else
				{
					ThreadUtils.newThread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								HashMap<Object, Object> params = new HashMap<Object, Object>();
								params.put("mobilePhoneNumber", sp.getValue("userPhoneNumber"));
								Gson gson = new Gson();
								String str = gson.toJson(params);
								// The countdown is started before the request goes out. Errors are
								// swallowed and the response is ignored, so the button locks for
								// 60 seconds even if no SMS was sent.
								handler.sendEmptyMessage(3);
								HttpDownloader.Instance().httpClientPost("https://api.shop.example/1.1/requestRebindSmsCode", str, ChangePhoneNumberActivity.this);
							} catch (Exception e)
							{
							}
						}
					});
				}
			}
			else if (v == unRegistBt)
			{
				// The connection is checked first, then an empty code is rejected with a toast,
				// before any dialog or thread is created.
				if (!NetUtils.isHttpConnected(ChangePhoneNumberActivity.this))
				{
					ToastUtils.showToast(ChangePhoneNumberActivity.this, "请检查网络连接");
				}
				else
				{
					verifyCode = codeEditText.getText().toString();
					if (verifyCode.isEmpty())
					{
						ToastUtils.showToast(ChangePhoneNumberActivity.this, "请填写验证码");
					}
					else
					{
						progressDialog = new ProgressDialog(ChangePhoneNumberActivity.this);
						progressDialog.setMessage("正在解除绑定,请稍候...");
						progressDialog.show();
						ThreadUtils.newThread(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									HashMap<Object, Object> params = new HashMap<Object, Object>();
									params.put("mobilePhoneNumber", sp.getValue("userPhoneNumber"));
									params.put("smsCode", verifyCode);
									Gson gson = new Gson();
									String str = gson.toJson(params);
									// PUT is used here, where the code request above uses POST.
									RestResult result = HttpDownloader.Instance().httpClientPut("https://api.shop.example/1.1/unbindMobilePhone", str, ChangePhoneNumberActivity.this);
									// Any status whose decimal text starts with "2" is taken as
									// success, for example 200 or 204; 400 and 500 are not.
									if (("" + result.getCode()).startsWith("2"))
									{
										String body = result.getBody();
										if (body != null && !body.isEmpty())
										{
											JSONObject json = new JSONObject(body);
											// A success reply with an empty body or a missing or
											// null token is treated as failure (message 4).
											// Otherwise the token is written to tmpToken before
											// message 1 triggers the screen change.
											if (!json.isNull("token"))
											{
												String token = json.getString("token");
												sp.putValue("tmpToken", token);
												handler.sendEmptyMessage(1);
											}else{
												handler.sendEmptyMessage(4);
											}
										}else{
											handler.sendEmptyMessage(4);
										}
									}
									else
									{
										// A 400 only dismisses the dialog, using runOnUiThread,
										// with no toast, so the user can edit the code. Every
										// other failure, including exceptions from the request or
										// from JSON parsing, shows the failure toast through
										// message 4.
										if (result.getCode() == 400)
										{
											runOnUiThread(new Runnable()
											{
												@Override
												public void run()
												{
													progressDialog.dismiss();
												}
											});

										}
										else
										{
											handler.sendEmptyMessage(4);
										}
									}
								} catch (Exception e)
								{
									handler.sendEmptyMessage(4);
								}
							}
						});
					}
				}
			}
		}
	}
	
	/**
	 * Same exit as the back icon: finish plus the slide-out animation.
	 */
	@Override
	public void onBackPressed(){
		finish();
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}
}
