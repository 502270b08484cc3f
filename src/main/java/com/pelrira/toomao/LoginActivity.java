/*
 * Signs a user in by phone and password, by WeChat unionid, or by binding a WeChat identity to a
 * phone account. Clicks lead either to login() or to the WeChat authorization flow. Each path runs
 * its request on a background thread and reports back to the main-thread handler with a message
 * code: 1 for a success body, 2 for a generic failure, 4 for a 400 error body; the handler also
 * handles code 3. On success the handler copies the returned profile, addresses and shops into
 * shared preferences and the local database. It then posts EventBus events chosen by Common's
 * "where" value and finishes. The visibility of suggestView, set once in initViews, is the shared
 * switch between bind mode and plain login.
 */
package com.pelrira.toomao;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.pelrira.toomao.classes.ErrorRet;
import com.pelrira.toomao.classes.Login;
import com.pelrira.toomao.classes.MyShopInfo2;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.db.DbUtils;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.ActiveDetailEvent;
import com.pelrira.toomao.eventbus_event.AddShopEvent;
import com.pelrira.toomao.eventbus_event.FinishBindAccountEvent;
import com.pelrira.toomao.eventbus_event.LoginEvent;
import com.pelrira.toomao.eventbus_event.MySelfEvent;
import com.pelrira.toomao.eventbus_event.ShoppingCarEvent;
import com.pelrira.toomao.eventbus_event.WebViewEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.ApkTools;
import com.pelrira.toomao.tools.LogUtils;
import com.pelrira.toomao.tools.MD5;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.SoftKeyboardUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {

	ImageView backBt = null;
	EditText phoneEditText = null;
	EditText secretEditText = null;// 密码
	TextView registAccountText = null;// 注册
	TextView forgetAccountText = null;// 忘记密码
	Button loginBt = null;
	Handler handler = null;
	ProgressDialog progressDiolog = null;
	SharedPreferencesHelper sp = null;
	/**
	 * Set only on the phone-login path; bind and WeChat paths leave whatever value these already
	 * hold.
	 */
	String userName = null;
	String mSecret = null;
	LinearLayout contentLayout = null;
	ImageView eyeImgV = null;
	/**
	 * Tracks which input type the password field has now, so each eye-icon click flips it.
	 */
	boolean isSecretVisible = false;

	/**
	 * Visible only in bind mode, and several methods read its visibility as the mode flag instead
	 * of keeping a separate boolean.
	 */
	LinearLayout suggestView = null;

	LinearLayout weixinLoginLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);
		initViews();
		// Built on the main thread right after initViews, so every message below runs on the UI
		// thread and may touch views and the dialog.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					try {
						String response = (String) msg.obj;
						// A null body skips all profile saving, but the events below are still
						// posted and the screen still finishes.
						if (response != null) {
							Gson gson2 = new Gson();
							Login login = gson2.fromJson(response, Login.class);

							sp.putValue("sessionToken", login.getSessionToken());
							sp.putValue("username",
									login.getMobilePhoneNumber());
							sp.putValue("userPhoneNumber",
									login.getMobilePhoneNumber());

							// Only an MD5 hash of the typed password is kept; for WeChat logins
							// mSecret may be null, so null is stored.
							sp.putValue("userSecret", mSecret == null ? null : MD5.getMd5(mSecret));

							sp.putValue("nickname",
									login.getNickname());
							sp.putValue("user_title_pic_url", login.getHead());
							sp.putValue("hxid", login.getHxid());
							sp.putValue("huanxin_password", login.getHxpwd());
							sp.putValue("user_id",
									login.getId());
							sp.putValue("union_id", login.getUnionid());

							// Wrapped on its own so a failure storing gender does not abort the
							// rest of the login.
							try {
								sp.putValue("sex", login.getGender());
							} catch (Exception e) {

							}

							// A null address list throws here and is only logged, so login
							// continues without saved addresses.
							try {
								for (int i = 0; i < login.getAddress().size(); i++) {
									DbUtils.saveReceiveAddr(LoginActivity.this,
											login.getAddress().get(i));
								}
							} catch (Exception e) {
								LogUtils.showLog(e.toString());
							}

							// 店铺认证状态取第一个店铺
							if (login.getShops() != null
									&& login.getShops().size() != 0) {

								// shop_id and the identify state come from the first shop only,
								// even when several are returned.
								sp.putValue("shop_id", login.getShops()
										.get(0).getId());

								String status = login.getShops()
										.get(0).getStatus();
								// Maps the numeric status to a stored key, e.g. "2" becomes
								// identify_ed; an unlisted status leaves the previous identify
								// value, and a null status throws into the outer catch.
								if (status.equals("0")) {
									sp.putValue("identify", "identify_un");
								} else if (status.equals("1")) {
									sp.putValue("identify", "identify_ing");
								} else if (status.equals("2")) {
									sp.putValue("identify", "identify_ed");
								} else if (status.equals("3")) {
									sp.putValue("identify", "identify_fs");
								} else if (status.equals("4")) {
									sp.putValue("identify",
											"identify_close");
								} else if (status.equals("5")) {
									sp.putValue("identify",
											"identify_refuse");
								}
								// Every shop is written to the database, each tagged with the
								// stored shop_id, which is the first shop's id.
								ArrayList<MyShopInfo2> shops_success = login
										.getShops();
								for (int i = 0; i < shops_success.size(); i++) {
									MyShopInfo2 myShopInfo2 = shops_success
											.get(i);
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("shopId", sp.getValue("shop_id"));
									map.put("shopType",
											myShopInfo2.getShopType());
									map.put("images",
											myShopInfo2.getLogo());
									map.put("album", myShopInfo2.getAlbum());
									map.put("category",
											myShopInfo2.getCategory());
									map.put("categoryName",
											myShopInfo2.getCategoryName());
									map.put("name", myShopInfo2.getName());
									map.put("contacts",
											myShopInfo2.getContacts());
									map.put("cityCode",
											myShopInfo2.getCityCode());
									Map<String, Object> map0 = new HashMap<String, Object>();
									map0.put("province", myShopInfo2
											.getAddress().getProvince());
									map0.put("city", myShopInfo2
											.getAddress().getCity());
									map0.put("area", myShopInfo2
											.getAddress().getArea());
									map0.put("place", myShopInfo2
											.getAddress().getPlace());
									map.put("address", map0);

									Map<String, Object> map1 = new HashMap<String, Object>();
									// Location comes from coordinates already in preferences, not
									// from the shop record.
									map1.put("longitude", sp.getValue("longitude"));
									map1.put("latitude", sp.getValue("latitude"));
									map.put("location", map1);

									map.put("shopUrl",
											myShopInfo2.getShopUrl());
									map.put("description",
											myShopInfo2.getDesc());
									DbUtils.saveShopInfo(
											LoginActivity.this, map);

									// Posted once per shop while "where" is active_detail, so two
									// shops post the event twice.
									if ("active_detail".equals(Common
											.getInstance().getWhere())) {
										EventBus.getDefault().post(
												new ActiveDetailEvent(
														"login"));
									}

								}
							} else {
								// With no shops, a shop_id left by an earlier account is removed.
								sp.deleteValue(LoginActivity.this, "shop_id");
							}

						}

						// These refresh events go out on every success, including an empty body.
						EventBus.getDefault().post(new MySelfEvent("my"));
						EventBus.getDefault().post(new AddShopEvent("login"));

						Common.getInstance().getChatMsg(LoginActivity.this);

						// Routes one extra event by the caller's "where"; only the tab_car case
						// below clears it.
						if ("login_from_my".equals(Common.getInstance()
								.getWhere())) {
							EventBus.getDefault().post(
									new AddShopEvent("login_from_my"));
						} else if ("webview_activity".equals(Common
								.getInstance().getWhere())) {
							EventBus.getDefault().post(
									new WebViewEvent("webview"));

						} else if ("webview_getsession".equals(Common
								.getInstance().getWhere())) {
							EventBus.getDefault().post(
									new WebViewEvent("session"));
						}

						// "where" is cleared before posting so the cart selection event is not
						// repeated on a later login.
						if ("tab_car".equals(Common.getInstance().getWhere())) {
							Common.getInstance().setWhere(null);
							EventBus.getDefault().post(
									new AddShopEvent("select_car"));
						}

						// 通知绑定账号的页面关闭
						if (suggestView.getVisibility() == View.VISIBLE) {
							EventBus.getDefault().post(
									new FinishBindAccountEvent(""));
						}

						// Reads back the chat credentials just stored; after a null body these are
						// the previously stored ones.
						Common.getInstance().chatLogin(sp.getValue("hxid"),
								sp.getValue("huanxin_password"),
								LoginActivity.this);

						// 同步更新购物车
						EventBus.getDefault().post(new ShoppingCarEvent(""));

						finish();
						overridePendingTransition(R.anim.comm_scale_in,
								R.anim.comm_slide_out_to_right);

					} catch (Exception e) {
						// Any parse or storage exception lands here, and the dialog is still
						// dismissed after the if-chain.
						ToastUtils.showToast(LoginActivity.this, "登录失败");
					}
				} else if (msg.what == 2) {
					progressDiolog.dismiss();
					ToastUtils.showToast(LoginActivity.this, "登录失败");
				} else if (msg.what == 3) {
					ToastUtils.showToast(LoginActivity.this, "请检查网络连接");
				} else if (msg.what == 4) {
					// A 400 body is parsed as ErrorRet and its error text shown; if parsing fails
					// nothing is shown.
					try {
						String response = (String) msg.obj;
						Gson gson3 = new Gson();
						ErrorRet errorRet = gson3.fromJson(response,
								ErrorRet.class);
						ToastUtils.showToast(LoginActivity.this,
								errorRet.getError());

					} catch (Exception e) {
					}
				}
				// Runs for every message code so the progress dialog never stays up after a result
				// arrives.
				if (progressDiolog != null) {
					progressDiolog.dismiss();
				}
			}

		};
	}

	/**
	 * 用微信unionid登录，未绑定过的用户跳转到绑定界面
	 */
	final void thirdLogin() {
		// Depends on onComplete having stored third_unionId first; the progress dialog shown there
		// stays up until a result message or onStop.
		ThreadUtils.newThread(new Runnable() {
			public void run() {
				// GET /1.1/loginByWechat
				// 参数 unionid
				RestResult object = HttpDownloader
						.Instance()
						.httpGet(
								"https://api.shop.example/1.1/"
										+ "loginByWechat?unionid="
										+ sp.getValue("third_unionId"));
				// Only exactly 200 counts as success here, unlike login(), which accepts any 2xx.
				if (object.getCode() == 200) {
					Message msg_adr = new Message();
					msg_adr.what = 1;
					msg_adr.obj = object.getBody();
					handler.sendMessage(msg_adr);
				} else if (object.getCode() == 400) {
					try {
						String response = object.getBody();
						Gson gson = new Gson();
						if (response != null) {
							String code = gson.fromJson(response, ErrorRet.class)
									.getCode();
							// Error code 4105 sends the user to the bind screen, as the method
							// comment describes for unbound users; other 400 codes show the
							// server's message.
							if ("4105".equals(code)) {
								// Navigation is posted to the main thread; the dialog is left up
								// and is dismissed by onStop when this screen is covered.
								handler.post(new Runnable() {

									@Override
									public void run() {
										// 跳转到绑定界面

										Intent intent = new Intent(
												LoginActivity.this,
												BindUserAccountActivity.class);
										startActivity(intent);
										overridePendingTransition(
												R.anim.comm_slide_in_from_right,
												R.anim.comm_scale_out);

										finish();
									}
								});

							} else {
								Message msg_adr = new Message();
								msg_adr.what = 4;
								msg_adr.obj = response;
								handler.sendMessage(msg_adr);
							}
						}
					} catch (Exception e) {
						// A body that cannot be parsed as ErrorRet is reported as a generic
						// failure.
						handler.sendEmptyMessage(2);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		});
	}

	/**
	 * Dismisses the dialog when another screen takes over, e.g. the bind or register screen.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (progressDiolog != null) {
			progressDiolog.dismiss();
		}
	}

	/**
	 * Binds views and one shared click listener, registers for events, sizes the content and picks
	 * bind or normal mode from Common's "where".
	 */
	private void initViews() {
		suggestView = (LinearLayout) findViewById(R.id.suggest_layout_view);
		backBt = (ImageView) findViewById(R.id.back);
		phoneEditText = (EditText) findViewById(R.id.phone);
		secretEditText = (EditText) findViewById(R.id.secret_edt);
		registAccountText = (TextView) findViewById(R.id.regist_account);
		forgetAccountText = (TextView) findViewById(R.id.forget_secret);
		loginBt = (Button) findViewById(R.id.loginBt);
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		weixinLoginLayout = (LinearLayout) findViewById(R.id.weixin_login);
		eyeImgV = (ImageView) findViewById(R.id.show_hide_secret);
		OnButtonClick onButtonClick = new OnButtonClick();
		backBt.setOnClickListener(onButtonClick);
		registAccountText.setOnClickListener(onButtonClick);
		forgetAccountText.setOnClickListener(onButtonClick);
		weixinLoginLayout.setOnClickListener(onButtonClick);
		loginBt.setOnClickListener(onButtonClick);
		eyeImgV.setOnClickListener(onButtonClick);
		// Needed for onEventMainThread(LoginEvent); paired with unregister in onDestroy.
		EventBus.getDefault().register(this);
		progressDiolog = new ProgressDialog(this);
		// Uses the application-wide preferences helper, so values written here are seen by other
		// screens.
		sp = MyApplication.getApplicationInstance().sp;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout
				.getLayoutParams();
		// Content width is 70% of the screen: on a 1080 px wide display, 1080 * 7 / 10 = 756 px.
		params.width = MyApplication.getApplicationInstance().getDisPlay().widthPixels * 7 / 10;
		contentLayout.setLayoutParams(params);

		// The "bind_user" marker is consumed here, so leaving and reopening the screen shows
		// normal login.
		if ("bind_user".equals(Common.getInstance().getWhere())) {
			Common.getInstance().setWhere(null);
			suggestView.setVisibility(View.VISIBLE);
			registAccountText.setVisibility(View.GONE);
			weixinLoginLayout.setVisibility(View.GONE);
		} else {
			suggestView.setVisibility(View.GONE);
			weixinLoginLayout.setVisibility(View.VISIBLE);
		}
		
		// INVISIBLE rather than GONE keeps the layout space while hiding the WeChat option.
		if (!ApkTools.getInstance(this).isAppExist(null)) {
			weixinLoginLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 登录
	 * 
	 * @param isThird 是否为微信账号绑定登录
	 */
	private void login(final boolean isThird) {
		// Posted to the handler so validation toasts and the dialog run on the main thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				// 手机号登录时校验输入
				if (!isThird) {
					String phone = phoneEditText.getText().toString();
					if (phone == null || "".equals(phone)) {
						ToastUtils.showToast(LoginActivity.this, "请填写手机号码");
						return;
					}
					// Only a minimum length is checked: "1380013800" (10 chars) is rejected, while
					// 11 or more characters pass.
					if (phone.length() < 11) {
						ToastUtils.showToast(LoginActivity.this, "请填写正确的手机号码");
						return;
					}
					String secret = secretEditText.getText().toString();
					if (secret == null || "".equals(secret)) {
						ToastUtils.showToast(LoginActivity.this, "请填写密码");
						return;
					}
					userName = phone;
					mSecret = secret;
				}

				// Connectivity is checked before showing the dialog, so an offline tap only shows
				// a toast.
				if (!NetUtils.isHttpConnected(LoginActivity.this)) {
					ToastUtils.showToast(LoginActivity.this, "请检查网络连接");
				} else {
					showProgressDialog();
					ThreadUtils.newThread(new Runnable() {
						public void run() {
							RestResult object = null;
							// Read on the worker thread; visibility was fixed in initViews, so the
							// chosen mode matches the one validated above.
							if (suggestView.getVisibility() == View.VISIBLE) {
								// The bind request combines the typed credentials with the WeChat
								// profile stored by onComplete.
								Map<String, Object> bindMap = new HashMap<String, Object>();
								bindMap.put("unionid",
										sp.getValue("third_unionId"));
								bindMap.put("username", phoneEditText.getText()
										.toString());
								bindMap.put("password", secretEditText.getText()
										.toString());

								bindMap.put("nickname",
										sp.getValue("third_nickname"));
								bindMap.put("headimgurl",
										sp.getValue("third_headimgurl"));
								// The stored WeChat sex string maps to 1 only for "1"; anything
								// else, including null, sends 0.
								if ("1".equals(sp.getValue("third_sex"))) {
									bindMap.put("sex", 1);
								} else {
									bindMap.put("sex", 0);
								}

								Gson gson = new Gson();
								String json = gson.toJson(bindMap);
								/**
								 * 绑定
								 */
								object = HttpDownloader.Instance().httpClientPut(
										"https://api.shop.example/1.1/" + "bindByWechat", json,
										LoginActivity.this);
							} else {
								// Uri.encode keeps characters such as & or + in the password from
								// breaking the query string.
								String url = "https://api.shop.example/1.1/" + "login" + "?username="
										+ Uri.encode(userName) + "&password=" + Uri.encode(mSecret);
								object = HttpDownloader.Instance().httpGet(url);
							}

							// Any 2xx code counts as success by checking the first digit: 201
							// becomes "201", which starts with "2".
							if (("" + object.getCode()).startsWith("2")) {
								Message msg_adr = new Message();
								msg_adr.what = 1;
								msg_adr.obj = object.getBody();
								handler.sendMessage(msg_adr);
							} else if (object.getCode() == 400) {
								Message msg_adr = new Message();
								msg_adr.what = 4;
								msg_adr.obj = object.getBody();
								handler.sendMessage(msg_adr);
							} else {
								handler.sendEmptyMessage(2);
							}
						}
					});
				}
			}
		});

	}

	/**
	 * Shared by login() before its request starts; the handler or onStop dismisses it.
	 */
	final void showProgressDialog() {
		progressDiolog.setMessage("努力登录中，请稍候...");
		progressDiolog.show();
	}

	/**
	 * Lets another screen that completed login close this one, after posting the same refresh
	 * events as a normal success; exceptions are ignored.
	 */
	public void onEventMainThread(LoginEvent event) {
		try {

			EventBus.getDefault().post(new MySelfEvent("my"));
			EventBus.getDefault().post(new AddShopEvent("login"));
			finish();
			overridePendingTransition(R.anim.comm_scale_in,
					R.anim.comm_slide_out_to_right);
		} catch (Exception e) {
		}
	}

	/**
	 * One listener serves all clickable views and dispatches by comparing the clicked view with
	 * each field.
	 */
	class OnButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == backBt) {
				// Clears "where" so a later login does not post events for this abandoned flow.
				Common.getInstance().setWhere(null);
				finish();
				overridePendingTransition(R.anim.comm_scale_in,
						R.anim.comm_slide_out_to_right);
			} else if (v == registAccountText) {
				// Ignores rapid repeat taps so only one register screen is opened.
				if (!Common.getInstance().isNotFastClick()) {
					return;
				}
				Intent intent = new Intent(LoginActivity.this,
						RegistActivity.class);
				startActivity(intent);
			} else if (v == forgetAccountText) {
				if (!Common.getInstance().isNotFastClick()) {
					return;
				}
				Intent intent = new Intent(LoginActivity.this,
						ForgetSecretActivity.class);
				startActivity(intent);
				// Unlike register, the forgot-password screen replaces this one on the back stack.
				finish();
			} else if (v == eyeImgV) {
				if (isSecretVisible) {
					secretEditText.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					eyeImgV.setImageResource(R.drawable.hide_secret);
					isSecretVisible = false;
				} else {
					secretEditText
							.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					isSecretVisible = true;
					eyeImgV.setImageResource(R.drawable.show_secret);
				}
			} else if (v == weixinLoginLayout) {
				// 判断是否有网络
				if (!NetUtils.isHttpConnected(LoginActivity.this)) {
					ToastUtils.showToast(LoginActivity.this, "请检查网络连接");
				} else {
					// Checked again at click time, since initViews only hides the option.
					if (!ApkTools.getInstance(LoginActivity.this).isAppExist(null)) {
						ToastUtils.showToast(LoginActivity.this, "您的手机上未安装微信");
						return;
					}
					Platform plat = ShareSDK.getPlatform(LoginActivity.this,
							Wechat.NAME);
					plat.setPlatformActionListener(new PlatformActionListener() {

						@Override
						public void onError(Platform platform, int action,
								Throwable t) {
							// An authorization error becomes message 2, which dismisses the dialog
							// and shows the failure toast.
							handler.sendEmptyMessage(2);
						}

						@Override
						public void onComplete(Platform platform, int action,
								final HashMap<String, Object> res) {

							// The profile map is handled on the main thread; its four fields are
							// stored for thirdLogin and for a later bind request.
							handler.post(new Runnable() {

								@Override
								public void run() {
									String sex = res.get("sex").toString();
									String nickname = res.get("nickname")
											.toString();
									String unionId = res.get("unionid")
											.toString();
									String headimgurl = res.get("headimgurl")
											.toString();
									sp.putValue("third_sex", sex);
									sp.putValue("third_unionId", unionId);
									sp.putValue("third_headimgurl", headimgurl);
									sp.putValue("third_nickname", nickname);
									sp.putValue("union_id", unionId);

									progressDiolog.setMessage("正在跳转，请稍候...");
									progressDiolog.show();
									thirdLogin();
								}
							});
						}

						@Override
						public void onCancel(Platform platform, int action) {
							// 用户取消授权
						}
					});

					progressDiolog.setMessage("正在获取微信信息，请稍候...");
					// Drops any cached WeChat account so showUser goes through authorization and
					// returns fresh profile data.
					plat.removeAccount();
					progressDiolog.show();
					plat.SSOSetting(true);
					plat.showUser(null);// 授权并获取用户信息后开始登录三方走向
				}

			} else if (v == loginBt) {
				if (!Common.getInstance().isNotFastClick()) {
					return;
				}
				// 登录
				SoftKeyboardUtils.hideSoftKeyBoard(secretEditText,
						LoginActivity.this);
				// In bind mode login(true) skips input validation and the request goes to
				// bindByWechat.
				if (suggestView.getVisibility() == View.VISIBLE) {
					login(true);
				} else {
					login(false);
				}

			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key behaves like the back button, clearing "where" before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Common.getInstance().setWhere(null);
			finish();
			overridePendingTransition(R.anim.comm_scale_in,
					R.anim.comm_slide_out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before destruction so the event bus does not keep this finished screen.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
