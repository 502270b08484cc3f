/*
 * Drives the user settings screen. It shows the app version and, depending on the stored login and
 * shop state, a shop open/close row and a logout button. Row taps either open another screen, with
 * a debounce check, or hand the work to MyApplication. Logout clears the stored account keys,
 * stops push, clears chat conversations, broadcasts logout events and returns to the login screen.
 * The shared preferences helper, the token read once at startup and the status field, which the
 * handler refreshes, tie these paths together.
 */
package com.pelrira.toomao.my;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.pelrira.toomao.LoginActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.chat.ActivityChatList;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.AddShopEvent;
import com.pelrira.toomao.eventbus_event.MySelfEvent;
import com.pelrira.toomao.eventbus_event.RedPointEvent;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.LogUtils;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.waterdrop.CoverManager;
import com.pelrira.toomao.waterdrop.WaterDrop;

/**
 * 设置
 */
public class MySettingActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private TextView id_title_text;
	private ImageView id_title_back;
	private ImageView id_title_msg;
	private WaterDrop id_title_drop;
	private RelativeLayout id_setting_safe;
	private RelativeLayout id_setting_cache;
	private RelativeLayout id_setting_about;
	private RelativeLayout id_setting_update;
	private RelativeLayout id_setting_sugrl;
	private RelativeLayout id_setting_opclorl;
	private PackageManager pm; // 得到pm对象
	private PackageInfo pi;
	private String versionName; // 获取versionName
	private TextView id_update_updatetv;
	private Button id_setting_loginout;
	private String token;
	SharedPreferencesHelper sp = null;
	Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// The cover manager is set up for this activity before initView looks up the title
		// WaterDrop; both limits are set to 500.
		CoverManager.getInstance().init(this);
		CoverManager.getInstance().setMaxDragDistance(500);
		CoverManager.getInstance().setExplosionTime(500);
		initView();
		setClick();
	}

	private void initView() {
		// Registration here pairs with the unregister in onDestroy; while registered,
		// onEventMainThread receives RedPointEvent posts, including the one this screen sends on
		// logout.
		EventBus.getDefault().register(this);// 注册eventbus
		sp = MyApplication.getApplicationInstance().sp;
		// The token is read once; later taps in onClick use this snapshot rather than reading the
		// preferences again.
		token = sp.getValue("sessionToken");
		id_title_text = (TextView) findViewById(R.id.id_title_text);
		id_title_back = (ImageView) findViewById(R.id.id_title_back);
		id_title_msg = (ImageView) findViewById(R.id.id_title_msg);
		id_title_drop = (WaterDrop) findViewById(R.id.id_title_drop);

		// The dot is hidden only when AllReaded is exactly "true", which is the value logout
		// writes.
		if (sp.getValue("AllReaded").equals("true")) {
			id_title_drop.setVisibility(View.GONE);
		} else {
			id_title_drop.setVisibility(View.VISIBLE);
		}

		id_title_text.setText("设置");
		id_update_updatetv = (TextView) findViewById(R.id.id_update_updatetv);
		// If the package lookup fails, the version text keeps whatever the layout set.
		try {
			pm = getPackageManager();
			pi = pm.getPackageInfo(getPackageName(), 0); // getPackageName()是你当前类的包名，0代表是获取版本信息
			versionName = pi.versionName;
			id_update_updatetv.setText("土冒" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		id_setting_safe = (RelativeLayout) findViewById(R.id.id_setting_safe);
		id_setting_cache = (RelativeLayout) findViewById(R.id.id_setting_cache);
		id_setting_about = (RelativeLayout) findViewById(R.id.id_setting_about);
		id_setting_update = (RelativeLayout) findViewById(R.id.id_setting_update);
		id_setting_sugrl = (RelativeLayout) findViewById(R.id.id_setting_sugrl);
		id_setting_opclorl = (RelativeLayout) findViewById(R.id.id_setting_opclorl);
		id_update_opclo = (TextView) findViewById(R.id.id_update_opclo);
		id_setting_loginout = (Button) findViewById(R.id.id_setting_loginout);

		// With no session token, the shop row and the logout button are GONE, so neither can be
		// tapped and their onClick cases only run for a logged-in user.
		if (token == null) {
			id_setting_opclorl.setVisibility(View.GONE);
			id_setting_loginout.setVisibility(View.GONE);
		} else {
			status = sp.getValue("identify");
			// A status of null, identify_ed or identify_fs hides the shop row, and any other value
			// shows it. The label then reads 打开 for identify_close and 关闭 for identify_ing,
			// identify_refuse or identify_un. Any other value leaves the row visible with the
			// layout's label.
			if (status == null || status.equals("identify_ed")
					|| status.equals("identify_fs")) {
				id_setting_opclorl.setVisibility(View.GONE);
			} else {
				id_setting_opclorl.setVisibility(View.VISIBLE);
			}

			if (status != null) {
				if (status.equals("identify_close")) {
					id_update_opclo.setText("打开");
				} else if (status.equals("identify_ing")
						|| status.equals("identify_refuse")
						|| status.equals("identify_un")) {
					id_update_opclo.setText("关闭");
				}
			}
		}
	}

	/**
	 * Each clickable view routes to this activity, and onClick dispatches on the view id; the
	 * title WaterDrop gets no listener here.
	 */
	private void setClick() {
		id_title_msg.setOnClickListener(this);
		id_title_back.setOnClickListener(this);
		id_setting_safe.setOnClickListener(this);
		id_setting_cache.setOnClickListener(this);
		id_setting_about.setOnClickListener(this);
		id_setting_update.setOnClickListener(this);
		id_setting_loginout.setOnClickListener(this);
		id_setting_sugrl.setOnClickListener(this);
		id_setting_opclorl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Cases that only open a screen set in, and the shared block after the switch starts it.
		// Cases that navigate or act themselves leave in null.
		Intent in = null;
		switch (v.getId()) {
		case R.id.id_title_back:
			finish();
			overridePendingTransition(0, R.anim.comm_slide_out_to_right);
			break;
		case R.id.id_title_msg:
			// 跳转到消息列表
			if (Common.getInstance().isNotFastClick()) {
				// 如果未登录，跳到登陆页面
				if (!Common.getInstance().isLogin()) {
					Intent intent = new Intent(MySettingActivity.this,
							LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right,
							R.anim.comm_scale_out);
					// 如果已登录，跳转到消息
				} else {
					Intent intent = new Intent(MySettingActivity.this,
							ActivityChatList.class);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right,
							R.anim.comm_scale_out);
				}
			}
			break;
		case R.id.id_setting_safe:
			// A logged-out tap opens login directly, while a logged-in tap falls through to the
			// shared block with AccountSafeActivity.
			if (token == null) {
				if (Common.getInstance().isNotFastClick()) {
					Intent intent = new Intent(MySettingActivity.this,
							LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right,
							R.anim.comm_scale_out);
				}
			} else {
				in = new Intent(MySettingActivity.this, AccountSafeActivity.class);
			}
			break;
		case R.id.id_setting_cache:
			MyApplication.getApplicationInstance().cleanCache();
			Toast.makeText(MySettingActivity.this, "清理完成--!",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.id_setting_about:
			in = new Intent(MySettingActivity.this, ActivityAboutFirst.class);
			break;
		case R.id.id_setting_sugrl:
			MyApplication.getApplicationInstance().goToFeedbackActivity(
					MySettingActivity.this, "21811");
			break;
		case R.id.id_setting_update:
			MyApplication.getApplicationInstance().checkUpdate(
					MySettingActivity.this);
			break;
		case R.id.id_setting_opclorl:
			// This uses the same status-to-action mapping as the label in initView. The handler is
			// passed along so that a what-0 message can reread the stored status and update the
			// label.
			if (status != null) {
				if (status.equals("identify_close")) {
					MyApplication.getApplicationInstance().reOpenShop(
							MySettingActivity.this, handler);
				} else if (status.equals("identify_ing")
						|| status.equals("identify_refuse")
						|| status.equals("identify_un")) {
					MyApplication.getApplicationInstance().closeShop(
							MySettingActivity.this, handler);
				}
			}
			break;
		case R.id.id_setting_loginout:
			showCon("您确定要退出么?");
			break;
		}
		// The fast-click check runs once here for every case that set in; a rejected tap is
		// dropped, not queued.
		if (in != null) {
			if (Common.getInstance().isNotFastClick()) {
				startActivity(in);
				overridePendingTransition(R.anim.comm_slide_in_from_right,
						R.anim.comm_scale_out);
			}
		}
	}

	/**
	 * The status field is filled by initView, refreshed by the handler and read by the shop-row
	 * click.
	 */
	String status;
	TextView id_update_opclo;
	/**
	 * The handler is created with the activity, so messages run on its thread. Case 0 updates only
	 * the label text, not the row's visibility, and other what values are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				status = sp.getValue("identify");
				if (status != null) {
					if (status.equals("identify_close")) {
						id_update_opclo.setText("打开");
					} else if (status.equals("identify_ing")
							|| status.equals("identify_refuse")
							|| status.equals("identify_un")) {
						id_update_opclo.setText("关闭");
					}
				}
				break;
			}
		}
	};

	// 退出弹窗
	public void showCon(String name) {
		// Each call builds a new dialog and stores it in the field that the button listeners
		// dismiss. Its size is 260 by 120 dp, converted to pixels for this screen.
		dialog = new Dialog(this, R.style.CustomDialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_open_close, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ConvertUtils.dip2px(this, 260),
				ConvertUtils.dip2px(this, 120));
		dialog.setContentView(view, params);
		dialog.show();

		TextView id_call_num = (TextView) view.findViewById(R.id.id_call_num);
		id_call_num.setText(name);

		TextView id_cancel = (TextView) view.findViewById(R.id.id_cancel);
		TextView id_ok = (TextView) view.findViewById(R.id.id_ok);

		id_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The session token and the profile, chat and shop identity keys are removed
				// first, so any screen reading the preferences afterwards sees a logged-out user.
				sp.deleteValue(MySettingActivity.this, "sessionToken");// 删除相应的数据
				sp.deleteValue(MySettingActivity.this, "username");// 删除相应的数据
				sp.deleteValue(MySettingActivity.this, "userPhoneNumber");// 删除相应的数据
				sp.deleteValue(MySettingActivity.this, "userSecret");// 删除相应的数据
				sp.deleteValue(MySettingActivity.this, "nickname");// 删除相应的数据
				sp.deleteValue(MySettingActivity.this, "user_title_pic_url");// 删除相应的数据
				sp.deleteValue(MySettingActivity.this, "hxid");
				sp.deleteValue(MySettingActivity.this, "huanxin_password");
				sp.deleteValue(MySettingActivity.this, "shop_id");
				sp.deleteValue(MySettingActivity.this, "user_id");
				// the next account must not inherit the WeChat binding, the shop state or the pay password
				sp.deleteValue(MySettingActivity.this, "union_id");
				sp.deleteValue(MySettingActivity.this, "identify");
				sp.deleteValue(MySettingActivity.this, "sp_paysecret");
				// These flags are written as "true", so the next initView hides the message dot.
				sp.putValue("AllReaded", "true");// 已经全部读过
				sp.putValue("UnGetMsg", "true");
				sp.putValue("FirstGetMsg", "true");

				// The push tag is emptied before push is stopped, so this device no longer targets
				// the departing account.
				Common.getInstance().setTag("", MySettingActivity.this);// 设置Tag为空
				JPushInterface.stopPush(MySettingActivity.this);// 禁止推送

				EMChatManager.getInstance().deleteAllConversation();// 将环信中所有的对话删除

				// 通知其他页面已退出登录
				EventBus.getDefault().post(new AddShopEvent("logout"));
				EventBus.getDefault().post(new MySelfEvent("clear"));
				EventBus.getDefault().post(new RedPointEvent("gone"));// 隐藏小圆点
				dialog.dismiss();

				// The chat logout is asynchronous and its callbacks only log on success. The code
				// below does not wait for it, and errors are ignored.
				EMChatManager.getInstance().logout(new EMCallBack() {

					@Override
					public void onSuccess() {
						LogUtils.showLog("--------------------退出登录");
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, String message) {

					}
				});
				// Local data is already cleared at this point; the move to login and the finish
				// happen only when the debounce check passes.
				if (Common.getInstance().isNotFastClick()) {
					Intent intent = new Intent(MySettingActivity.this,
							LoginActivity.class);
					// The origin is recorded before the login screen starts, so the login screen
					// can read it.
					Common.getInstance().setWhere("login_from_my");// 记录登录页面的来源
					startActivity(intent);
					finish();
					overridePendingTransition(0, R.anim.comm_slide_out_to_right);
				}

			}
		});

		id_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops events from reaching views of a finished
		// activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	// 重写onBackPressed()方法
	@Override
	public void onBackPressed() {
		// The back button uses the same exit animation as the title back arrow.
		finish();
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}

	/**
	 * eventbus接收小圆点显示/隐藏消息
	 */
	public void onEventMainThread(RedPointEvent event) {
		// Only the exact string "visible" shows the dot. Any other value, including null, hides
		// it, because the comparison is called on the literal.
		String msg = event.getMsg();
		if ("visible".equals(msg)) {
			id_title_drop.setVisibility(View.VISIBLE);
		} else {
			id_title_drop.setVisibility(View.GONE);
		}
	}
}
