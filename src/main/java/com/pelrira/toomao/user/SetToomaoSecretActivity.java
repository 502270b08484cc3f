/*
 * Lets a signed-in user change their account password. The screen shows the stored phone number,
 * checks the typed old password against the MD5 hash kept in shared preferences, and validates the
 * new and confirm fields. It then sends a PUT from a worker thread, which stores any returned
 * session token and reports back through the Handler built in onCreate. On success the Handler
 * saves the new hash, posts a MySettingEvent and closes the screen.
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
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.MySettingEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.MD5;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*设置中 修改账号密码*/
public class SetToomaoSecretActivity extends BaseActivity {
	Button finishBt = null;
	ImageView back = null;
	EditText oldPasswdEdit = null;
	EditText newPasswdEdit = null;
	EditText confirmPasswdEdit = null;
	TextView accountText = null;
	SharedPreferencesHelper sp = null;
	Handler handler = null;
	/**
	 * Plaintext values from the latest confirm click; the worker thread sends both, and the
	 * Handler later hashes newSec.
	 */
	String oldSec = null;
	String newSec = null;
	Gson gson = null;
	ProgressDialog progressDialog = null;
	private TextView id_set_title;
	private TextView id_set_zhanghao;
	private TextView id_set_jiumima;
	private TextView id_set_xinmima;
	private TextView id_set_querenmima;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_toomao_secret);
		gson = new Gson();
		sp = MyApplication.getApplicationInstance().sp;
		finishBt = (Button) findViewById(R.id.finishBt);
		accountText = (TextView) findViewById(R.id.account);
		oldPasswdEdit = (EditText) findViewById(R.id.oldPassword);
		newPasswdEdit = (EditText) findViewById(R.id.newPassword);
		confirmPasswdEdit = (EditText) findViewById(R.id.confirmPasswd);
		back = (ImageView) findViewById(R.id.back);
		progressDialog = new ProgressDialog(SetToomaoSecretActivity.this);
		progressDialog.setMessage("正在修改，请稍候...");
		OnButtonClick click = new OnButtonClick();
		finishBt.setOnClickListener(click);
		back.setOnClickListener(click);
		accountText.setText(sp.getValue("userPhoneNumber"));
		// Built on the main thread in onCreate, so handleMessage runs on the UI thread; 0 means
		// success, 1 means failure, and any other value only dismisses the dialog.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) { // 密码修改成功
					ToastUtils.showToast(SetToomaoSecretActivity.this, "修改成功");
					// Storing the hash of the new password means the next change is checked
					// against it by the local comparison in onClick.
					sp.putValue("userSecret", MD5.getMd5(newSec));
					EventBus.getDefault().post(new MySettingEvent(""));
					finish();
					overridePendingTransition(0, R.anim.comm_slide_out_to_right);
				} else if (msg.what == 1) { // 修改失败
					// Connectivity is checked when the message is handled, so a failure is blamed
					// on the network only if the device is offline at that moment.
					if (NetUtils.isHttpConnected(SetToomaoSecretActivity.this)) {
						ToastUtils.showToast(SetToomaoSecretActivity.this, "设置失败");
					} else {
						ToastUtils.showToast(SetToomaoSecretActivity.this, "设置失败，请检查网络连接");
					}
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		};

		setFonts();
	}

	private void setFonts() {
		id_set_title = (TextView) findViewById(R.id.id_set_title);
		id_set_zhanghao = (TextView) findViewById(R.id.id_set_zhanghao);
		id_set_jiumima = (TextView) findViewById(R.id.id_set_jiumima);
		id_set_xinmima = (TextView) findViewById(R.id.id_set_xinmima);
		id_set_querenmima = (TextView) findViewById(R.id.id_set_querenmima);
		// EditText and Button both extend TextView, so inputs, button and labels can share one
		// font call.
		TextView[] tvs = new TextView[] { accountText, oldPasswdEdit, newPasswdEdit, confirmPasswdEdit, finishBt,
				id_set_title, id_set_zhanghao, id_set_jiumima, id_set_xinmima, id_set_querenmima };
		Common.getInstance().setFonts(this, tvs);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}

	class OnButtonClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (view == back) {
				finish();
				overridePendingTransition(0, R.anim.comm_slide_out_to_right);
			} else if (view == finishBt) {// 确认修改密码
				oldSec = oldPasswdEdit.getText().toString();
				if (oldSec.isEmpty()) {
					ToastUtils.showToast(SetToomaoSecretActivity.this, "请输入旧密码");
					return;
				}
				// The old password is checked locally by comparing its MD5 with the stored
				// "userSecret"; on a mismatch no request is sent.
				if (!MD5.getMd5(oldSec).equals(sp.getValue("userSecret"))) {
					ToastUtils.showToast(SetToomaoSecretActivity.this, "旧密码错误");
					return;
				}
				newSec = newPasswdEdit.getText().toString();
				if (newSec.isEmpty()) {
					ToastUtils.showToast(SetToomaoSecretActivity.this, "请输入新密码");
					return;
				}
				// The checks run in a fixed order and the first failure shows its toast and
				// returns; for example, a new password "abc12" has 5 characters and stops here
				// before the confirm field is read.
				if (newSec.length() < 6) {
					ToastUtils.showToast(SetToomaoSecretActivity.this, "密码不能少于6位");
					return;
				}
				String confirmSec = confirmPasswdEdit.getText().toString();
				if (confirmSec.isEmpty()) {
					ToastUtils.showToast(SetToomaoSecretActivity.this, "请输入确认密码");
					return;
				}
				if (newSec.equals(oldSec)) {
					ToastUtils.showToast(SetToomaoSecretActivity.this, "新密码和旧密码不能相同");
					return;
				}
				if (!newSec.equals(confirmSec)) {
					ToastUtils.showToast(SetToomaoSecretActivity.this, "新密码和确认密码不一致");
					return;
				}
				// Shown before the worker starts; the success and failure messages and the 400
				// branch each dismiss it.
				progressDialog.show();
				ThreadUtils.newThread(new Runnable() {
					@Override
					public void run() { // 修改密码
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("oldPassword", oldSec);
						map.put("newPassword", newSec);
						// The body is a JSON object with the keys oldPassword and newPassword,
						// both carrying the typed plaintext.
						String json = gson.toJson(map);
						RestResult rr = HttpDownloader.Instance()
								.httpClientPut("https://api.shop.example/1.1/changePassword", json,
										SetToomaoSecretActivity.this);
						// Success is judged by the decimal text of the status code, so 200, 201
						// and 204 all start with "2".
						if (("" + rr.getCode()).startsWith("2")) {
							// If the body is not JSON or lacks sessionToken, the exception is
							// swallowed and success is still reported.
							try {
								String info = rr.getBody();
								JSONObject jsonObject = new JSONObject(info);
								String sessionToken = jsonObject.getString("sessionToken");
								sp.putValue("sessionToken", sessionToken);
							} catch (Exception e) {

							}
							handler.sendEmptyMessage(0);
						} else {
							// A 400 only dismisses the dialog, using runOnUiThread because this
							// runs on the worker; no toast is shown and the screen stays open.
							if (rr.getCode() == 400) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progressDialog.dismiss();
									}
								});
							} else {
								handler.sendEmptyMessage(1);
							}
						}
					}
				});
			}
		}
	}

}
