/*
 * Shows the account and security screen: rows that open the login-password, phone and
 * payment-password screens, plus a WeChat row whose status text depends on whether a union_id is
 * stored in shared preferences. Binding goes through a ShareSDK WeChat login, whose callback
 * stores the profile fields and then PUTs them to the server on a worker thread; success reaches
 * the main-thread handler as message 1. Unbinding asks for confirmation, then PUTs the stored
 * union_id and updates the label on the UI thread. The handler is built in initView, so initView
 * must run before any binding callback. MySettingEvent refreshes the phone and payment-password
 * labels.
 */
package com.pelrira.toomao.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.classes.ErrorRet;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.MySelfEvent;
import com.pelrira.toomao.eventbus_event.MySettingEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.ApkTools;
import com.pelrira.toomao.tools.LogUtils;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.pelrira.toomao.user.ChangePaySecretActivity;
import com.pelrira.toomao.user.ChangePhoneNumberActivity;
import com.pelrira.toomao.user.SetToomaoSecretActivity;

import java.util.HashMap;
import java.util.Map;

public class AccountSafeActivity extends SwipeBackActivity implements View.OnClickListener{

	private ImageView id_title_back;
	private TextView id_title_text;
	private RelativeLayout id_safe_changepass;
	private RelativeLayout id_safe_changephone;
	private RelativeLayout id_safe_changezfpass;
	private TextView id_safe_phone;
	private TextView id_safe_zfpasssetting;//交易密码修改设置
	private RelativeLayout id_safe_wechatrl;//绑定微信
	private View id_save_line;
	/**
	 * Shows 已绑定 or 未绑定; it is written by initView, by handler message 1 and by a successful
	 * unbind.
	 */
	TextView id_safe_wxstatus;

	Gson gson;

	SharedPreferencesHelper sp;
	/**
	 * Union id from the last WeChat login; set on the main thread in onComplete and read by the
	 * worker in bindWeixin, which saves it to preferences only after the server accepts it.
	 */
	private String unionId;

	/**
	 * Shown when a WeChat login starts; dismissed on bind success (message 1) and in onStop.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Main-thread handler: what 0 shows msg.obj as a toast, and what 1 marks the bind as complete.
	 */
	Handler handler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountsafe);
		initView();
		setClick();
	}

	private void initView() {
		gson = new Gson();
		// Registered here and unregistered in onDestroy; this is how MySettingEvent reaches
		// onEventMainThread.
		EventBus.getDefault().register(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在获取微信信息，请稍候...");
		sp = MyApplication.getApplicationInstance().sp;

		id_title_text = (TextView) findViewById(R.id.id_title_text);
		id_title_back = (ImageView) findViewById(R.id.id_title_back);
		id_safe_changepass = (RelativeLayout) findViewById(R.id.id_safe_changepass);
		id_safe_changephone = (RelativeLayout) findViewById(R.id.id_safe_changephone);
		id_safe_changezfpass = (RelativeLayout) findViewById(R.id.id_safe_changezfpass);
		id_save_line = findViewById(R.id.id_save_line);
		id_safe_wechatrl = (RelativeLayout) findViewById(R.id.id_safe_wechatrl);
		id_safe_wxstatus = (TextView)findViewById(R.id.id_safe_wxstatus);
		// When ApkTools reports false, the WeChat row and its divider are hidden, so the binding
		// entry can't be tapped.
		if (!ApkTools.getInstance(this).isAppExist(null)) {
			id_safe_wechatrl.setVisibility(View.GONE);
			id_save_line.setVisibility(View.GONE);
		}
		// A non-null stored union_id is the only test for the bound state, both here and in
		// onClick.
		unionId = sp.getValue("union_id");
		if (unionId != null) {
			id_safe_wxstatus.setText("已绑定");
		} else {
			id_safe_wxstatus.setText("未绑定");
		}

		id_safe_phone = (TextView) findViewById(R.id.id_safe_phone);
		id_safe_zfpasssetting = (TextView) findViewById(R.id.id_safe_zfpasssetting);

		id_title_text.setText("帐户与安全");
		id_safe_phone.setText(sp.getValue("userPhoneNumber"));
		// Only whether a payment secret is stored is shown, never its value.
		if (sp.getValue("sp_paysecret") != null)
			id_safe_zfpasssetting.setText("已设置");
		else
			id_safe_zfpasssetting.setText("未设置");

		
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					String str = (String) msg.obj;
					ToastUtils.showToast(AccountSafeActivity.this, str);
					break;
				// Bind succeeded: stop the progress dialog, show bound, and post MySelfEvent("my")
				// for other EventBus subscribers.
				case 1:
					progressDialog.dismiss();
					id_safe_wxstatus.setText("已绑定");
					EventBus.getDefault().post(new MySelfEvent("my"));
				default:
					break;
				}
		
			};
			
		};

	}

	private void setClick() {
		id_title_back.setOnClickListener(this);
		id_safe_changepass.setOnClickListener(this);
		id_safe_changephone.setOnClickListener(this);
		id_safe_changezfpass.setOnClickListener(this);
		id_safe_wechatrl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent it = null;
		switch (v.getId()) {
		case R.id.id_title_back:
			finish();
			overridePendingTransition(0, R.anim.comm_slide_out_to_right);
			break;
		case R.id.id_safe_changepass:
			it = new Intent(this, SetToomaoSecretActivity.class);
			break;
		case R.id.id_safe_changephone:
			it = new Intent(this, ChangePhoneNumberActivity.class);
			break;
		case R.id.id_safe_changezfpass:
			it = new Intent(this, ChangePaySecretActivity.class);
			break;
		// The stored union_id decides the action: if it is absent, a WeChat login starts; if it is
		// present, unbinding is offered after a network check.
		case R.id.id_safe_wechatrl://微信授权
			if (sp.getValue("union_id") == null) {
				bindWechat();
			} else {
				// Checked before the dialog, so an offline user gets a toast instead of a request
				// that would fail on the worker.
				if (!NetUtils.isHttpConnected(this)) {
					ToastUtils.showToast(this, "请检查网络连接");
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("您确定解除绑定吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The PUT runs off the main thread; UnBindRunnable posts its results back
						// with runOnUiThread.
						ThreadUtils.newThread(new UnBindRunnable());
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				Dialog d = builder.create();
				d.setCanceledOnTouchOutside(true);
				d.show();
			}
			break;
		default:
			break;
		}
		// Only the three navigation rows set it; startActivity is also skipped when Common's
		// isNotFastClick returns false.
		if (it != null && Common.getInstance().isNotFastClick()) {
			startActivity(it);
			overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
		}
	}

	/**
	 * Sends {"unionid": stored id} by PUT and reports the outcome on the UI thread. Status codes
	 * are classed by their first digit: 200 or 204 both start with "2" and count as success; 400
	 * shows the server's ErrorRet message; any other code shows 解绑失败. Exceptions thrown on the way
	 * are only printed.
	 */
	class UnBindRunnable implements Runnable {
		@Override
		public void run() {
			try {

				Map<String, String> map = new HashMap<String, String>();
				map.put("unionid", sp.getValue("union_id"));
				final String json = gson.toJson(map);

				final RestResult result = HttpDownloader.Instance()
						.httpClientPut("https://api.shopapp.example/1.1/unbindWechat", json, AccountSafeActivity.this);
				if (("" + result.getCode()).startsWith("2")) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							id_safe_wxstatus.setText("未绑定");
							// union_id is removed only after the server confirms, so a failed
							// request leaves the screen showing bound.
							sp.deleteValue(AccountSafeActivity.this, "union_id");
							Toast.makeText(AccountSafeActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
						}
					});

				} else if (result.getCode() == 400) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							gson = new Gson();
							ErrorRet ret = gson.fromJson(result.getBody(), ErrorRet.class);
							Toast.makeText(AccountSafeActivity.this, ret.getError(), Toast.LENGTH_SHORT).show();

						}
					});

				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(AccountSafeActivity.this, "解绑失败", Toast.LENGTH_SHORT).show();
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Starts a WeChat authorization through ShareSDK when ApkTools reports the app present. The
	 * listener is set before showUser because its onComplete carries the profile fields.
	 * removeAccount runs first, so any cached authorization on the platform is dropped before the
	 * user is asked again.
	 */
	private void bindWechat() {

		if (!ApkTools.getInstance(AccountSafeActivity.this).isAppExist(null)) {
			ToastUtils.showToast(AccountSafeActivity.this, "您的手机上未安装微信");
		} else {
			Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
			wechat.setPlatformActionListener(new PlatformActionListener() {

				@Override
				public void onError(Platform platform, int action, Throwable throwable) {

				}

				@Override
				public void onComplete(final Platform plat, int action, final HashMap<String, Object> res) {

					// handler.post runs this block on the main thread, where the handler was
					// created, before it touches unionId and preferences.
					handler.post(new Runnable() {

						@Override
						public void run() {
							// Reads unionid, sex, headimgurl and nickname from the result map; the
							// last three are stored so that bindWeixin can read them back from
							// preferences.
							String unionID = res.get("unionid").toString();
							unionId = unionID;
							sp.putValue("third_sex", res.get("sex").toString());
							sp.putValue("third_headimgurl", res.get("headimgurl").toString());
							sp.putValue("third_nickname", res.get("nickname").toString());
							bindWeixin();
						}
					});
				}

				@Override
				public void onCancel(Platform platform, int action) {
				}
			});
			progressDialog.show();
			wechat.removeAccount();
			wechat.SSOSetting(true);
			wechat.showUser(null);
		}

			}

	/**
	 * Builds the bind request from unionId and the third_* preferences on a worker thread. On a
	 * 2xx code it saves union_id, copies the WeChat avatar into user_title_pic_url only if none is
	 * set, and sends message 1. On 400 it sends the ErrorRet text as message 0, and other codes
	 * send nothing.
	 */
	final void bindWeixin() {

		ThreadUtils.newThread(new Runnable() {

			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("unionid", unionId);
				map.put("nickname", sp.getValue("third_nickname"));
				map.put("headimgurl", sp.getValue("third_headimgurl"));
				// sex goes out as a number: a stored "1" gives 1, and anything else, null
				// included, gives 2.
				if ("1".equals(sp.getValue("third_sex"))) {
					map.put("sex", 1);
				} else
					map.put("sex", 2);
				String json = gson.toJson(map);

				RestResult result = HttpDownloader.Instance().httpClientPut(
						"https://api.shopapp.example/1.1/" + "bindByWechatLogin", json, AccountSafeActivity.this);
				if (("" + result.getCode()).startsWith("2")) {
					// Saved only after the server accepts it, so initView and onClick see the
					// account as bound from now on.
					sp.putValue("union_id", unionId);
					if (sp.getValue("user_title_pic_url") == null) {
						sp.putValue("user_title_pic_url",
								sp.getValue("third_headimgurl"));
					}

					handler.sendEmptyMessage(1);
				} else if (result.getCode() == 400) {
					try {
						String body = result.getBody();
						Gson gson = new Gson();
						if (body != null) {
							ErrorRet ret = gson.fromJson(body, ErrorRet.class);
							Message msg1 = new Message();
							msg1.what = 0;
							msg1.obj = ret.getError();
							handler.sendMessage(msg1);
						}
					} catch (Exception e) {
						LogUtils.showLog(e.toString());
					}
				}
			}
		});

	}

	@Override
	protected void onStop() {
		super.onStop();
		// The null check covers the case where the dialog was never created; dismissing here keeps
		// it from outliving the visible screen.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus calls this on the main thread for each MySettingEvent, re-reading preferences so
	 * the labels follow changes saved after this screen opened.
	 */
	public void onEventMainThread(MySettingEvent event) {
		id_safe_phone.setText(sp.getValue("userPhoneNumber"));
		if (sp.getValue("sp_paysecret") != null)
			id_safe_zfpasssetting.setText("已设置");
		else
			id_safe_zfpasssetting.setText("未设置");
	}
	
	/**
	 * Same exit as the title back arrow: no enter animation and a slide out to the right.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}
	
}
