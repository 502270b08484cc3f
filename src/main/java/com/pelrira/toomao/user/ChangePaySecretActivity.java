/*
 * Runs an SMS check on the user's bound phone number before the pay password screen can be opened.
 * Tapping the code button posts the stored number to requestPayCodeSmsCode on a worker thread and
 * starts a 60-second resend countdown. Tapping the confirm button posts the number and the typed
 * code to verifySmsCode; on success it saves the returned token in shared preferences and opens
 * SetPaySecret. Worker and timer threads never touch views themselves: they send numbered messages
 * to the handler built in onCreate, which runs on the main thread and owns all UI changes.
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
import com.pelrira.toomao.SetPaySecret;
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

public class ChangePaySecretActivity extends BaseActivity
{
	ImageView backBt = null;
	EditText codeEditText = null;
	Button getCodeBt = null;
	private TextView id_phone_yzm;
	Button identityBt = null;
	Handler handler = null;
	/**
	 * Set on the main thread when confirm is tapped and read afterwards by the verify thread.
	 */
	String verifyCode = "";
	TextView suggestText = null;
	SharedPreferencesHelper sp = null;
	Timer timer = null;
	/**
	 * Seconds left on the resend countdown; it is set back to 60 when it reaches zero so the next
	 * countdown starts full.
	 */
	int timerNum = 60;
	/**
	 * A new dialog is created on each confirm tap, and the result messages 1 and 4 dismiss
	 * whichever dialog is current.
	 */
	ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_phone_activity);
		// The views and sp must be assigned before any click can arrive, because both the handler
		// and the click listener use them.
		initViews();
		// 1: verified, 2: countdown tick, 3: start countdown, 4: verification failed
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == 2)
				{
					// Each tick shows the value and then decrements it. The first tick shows "60秒"
					// and leaves 59. The 60th tick leaves 0, so the button text is replaced
					// straight away, the button is enabled again and the timer stops.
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
					// Cancelling the old timer stops two timers from decrementing timerNum at
					// once.
					if (timer != null)
					{
						timer.cancel();
					}
					timer = new Timer();
					// A zero delay gives the first tick immediately, then one tick per second.
					timer.schedule(new MyTimerTask(), 0, 1000);
				}
				else if (msg.what == 1)
				{
					progressDialog.dismiss();
					Intent intent = new Intent(ChangePaySecretActivity.this, SetPaySecret.class);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				}else if(msg.what==4){
					progressDialog.dismiss();
					ToastUtils.showToast(ChangePaySecretActivity.this, "验证失败");
				}
			}
		};
	}

	private void initViews()
	{
		backBt=(ImageView) this.findViewById(R.id.back);
		codeEditText=(EditText) this.findViewById(R.id.code);
		getCodeBt=(Button) this.findViewById(R.id.getVerificationCodeBt);
		id_phone_yzm = (TextView) findViewById(R.id.id_phone_yzm);
		identityBt=(Button) this.findViewById(R.id.registBt);
		suggestText=(TextView) this.findViewById(R.id.phone_num_text);
		sp = MyApplication.getApplicationInstance().sp;
		OnButtonClick click=new OnButtonClick();
		backBt.setOnClickListener(click);
		getCodeBt.setOnClickListener(click);
		identityBt.setOnClickListener(click);
		// The number comes from the userPhoneNumber preference, and both request bodies use the
		// same key.
		suggestText.setText("您绑定的手机号码 :"+sp.getValue("userPhoneNumber"));
		id_phone_yzm.setText("验证手机号码");
	}
	
	/**
	 * Runs on the Timer's own thread, so it only posts message 2 and leaves the button updates to
	 * the handler.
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
				if (!NetUtils.isHttpConnected(ChangePaySecretActivity.this))
				{
					ToastUtils.showToast(ChangePaySecretActivity.this, "请检查网络连接");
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
								// The countdown starts before the POST is sent, and exceptions are
								// caught with nothing done, so the button stays locked for 60
								// seconds whatever the request's outcome; the response is not
								// read.
								handler.sendEmptyMessage(3);
								HttpDownloader.Instance().httpClientPost("https://api.shop.example/1.1/requestPayCodeSmsCode", str, ChangePaySecretActivity.this);
							} catch (Exception e)
							{
							}
						}
					});
				}
			}
			else if (v == identityBt)
			{
				verifyCode = codeEditText.getText().toString();
				// An empty code only shows a toast and sends nothing.
				if (verifyCode.isEmpty())
				{
					ToastUtils.showToast(ChangePaySecretActivity.this, "请填写验证码");
				}
				else
				{
					progressDialog = new ProgressDialog(ChangePaySecretActivity.this);
					progressDialog.setMessage("正在验证,请稍候...");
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
								RestResult result = HttpDownloader.Instance().httpClientPost("https://api.shop.example/1.1/verifySmsCode", str, ChangePaySecretActivity.this);
								// The status is turned into text and checked for a leading "2", so
								// 200 or 201 counts as success and 400 or 500 does not.
								if (("" + result.getCode()).startsWith("2"))
								{
									String body = result.getBody();
									if (body != null && !body.isEmpty())
									{
										JSONObject json = new JSONObject(body);
										// A 2xx reply still ends in message 4 when the body is
										// empty or has no non-null token. The token is saved under
										// tmpToken2 before the screen changes.
										if (!json.isNull("token"))
										{
											String token = json.getString("token");
											sp.putValue("tmpToken2", token);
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
									// On 400 the dialog is only dismissed, with no toast, and the
									// user stays on this screen. Other codes, and any exception
									// including a JSON parse error, go to message 4.
									if (result.getCode() == 400)
									{
										handler.post(new Runnable()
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
	
	/**
	 * Acts like the back icon: it finishes with the same slide-out animation.
	 */
	@Override
	public void onBackPressed(){
		finish();
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}
}
