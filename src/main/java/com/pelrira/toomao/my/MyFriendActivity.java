/*
 * Shows an invite-friends screen with three rows, each of which answers a tap with a short toast
 * naming the row, and a back button that finishes the activity. While alive it is subscribed to
 * the default EventBus and shows the message of each RecBroadEvent as a toast. The static
 * isForeground flag is true only between onResume and onPause, and it can be read through the
 * class.
 */
package com.pelrira.toomao.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrira.toomao.BaseActivity;
import com.pelrira.toomao.R;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.RecBroadEvent;

/**
 * 我的好友界面
 */
public class MyFriendActivity extends BaseActivity implements View.OnClickListener {
	private TextView id_title_text;
	private Button id_title_back, id_title_share;
	private RelativeLayout id_friend_weixin, id_friend_qq, id_friend_contact;
	/**
	 * Static, so one value is shared by all instances of this class rather than kept per screen.
	 */
	public static boolean isForeground = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView; calling it afterwards makes
		// Android throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friend);
		initView();
		setClick();
	}

	private void setClick() {
		id_title_back.setOnClickListener(this);
		id_friend_weixin.setOnClickListener(this);
		id_friend_qq.setOnClickListener(this);
		id_friend_contact.setOnClickListener(this);
	}

	private void initView() {
		// Registered in initView and unregistered in onDestroy. Each onCreate adds one
		// subscription to the default bus.
		EventBus.getDefault().register(this);
		id_title_text = (TextView) findViewById(R.id.id_title_text);
		id_title_back = (Button) findViewById(R.id.id_title_back);
		id_title_share = (Button) findViewById(R.id.id_title_share);
		id_title_text.setText("邀请好友");
		// The share button from the shared title layout is hidden on this screen.
		id_title_share.setVisibility(View.GONE);
		id_friend_weixin = (RelativeLayout) findViewById(R.id.id_friend_weixin);
		id_friend_qq = (RelativeLayout) findViewById(R.id.id_friend_qq);
		id_friend_contact = (RelativeLayout) findViewById(R.id.id_friend_contact);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.id_title_back:
			finish();
			break;
		case R.id.id_friend_weixin:
			Toast.makeText(MyFriendActivity.this, "微信", Toast.LENGTH_SHORT).show();
			break;
		case R.id.id_friend_qq:
			Toast.makeText(MyFriendActivity.this, "QQ", Toast.LENGTH_SHORT).show();
			break;
		case R.id.id_friend_contact:
			Toast.makeText(MyFriendActivity.this, "通讯录", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		if (null != intent && Common.getInstance().isNotFastClick()) {
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		isForeground = true;
		super.onResume();
	}

	@Override
	public void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Matches the register call in initView, so the bus drops its reference to this activity
		// when it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Runs for each RecBroadEvent delivered while the activity is registered. It builds a Toast,
	 * so it has to run on the main thread.
	 */
	public void onEventMainThread(RecBroadEvent event) {
		Toast.makeText(MyFriendActivity.this, event.getMsg(), Toast.LENGTH_SHORT).show();
	}
}
