/*
 * Shows an event page and keeps the follow label in step with the server. onCreate reads the event
 * id, wires both bar buttons and, for a signed-in user, starts LoadCollectRunnable on a worker
 * thread. The worker's answer comes back to handler, which alone writes isCollected and redraws
 * the label on the UI thread. A tap on the label sends the opposite of isCollected to
 * CollectRunnable, and a sign-in reported by ActiveDetailEvent reloads the page and reads the
 * state again.
 */
package com.pelrira.toomao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.classes.AllAttActive;
import com.pelrira.toomao.classes.AttActive;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus_event.ActiveDetailEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.text.MessageFormat;

/**
 * An event's web page (Bundle "url", "title", "eventid") with a bar to follow the event (the
 * followed events are listed under Me) and to open its comments. Signing in or commenting from
 * here (where "active_detail") reloads the page through ActiveDetailEvent.
 */
public class ActiveDetailActivity extends WebViewActivity implements View.OnClickListener {

	private String eventid;
	private TextView id_active_collect;
	private TextView id_active_comment;
	/**
	 * Starts false, so a guest, or a user whose state has not loaded yet, sees the plain follow
	 * label.
	 */
	private boolean isCollected = false;

	/** what 0: follow state read (obj Boolean); 1: follow state changed (obj Boolean); 999: no answer. */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				isCollected = (Boolean) msg.obj;
				showCollect();
				break;
			// Unlike case 0, this answers the user's own tap, so it also toasts the new state.
			case 1:
				isCollected = (Boolean) msg.obj;
				showCollect();
				ToastUtils.showToast(ActiveDetailActivity.this, isCollected ? "收藏成功" : "已取消收藏");
				break;
			case 999:
				ToastUtils.showToast(ActiveDetailActivity.this, "无法连接服务器");
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventid = getIntent().getStringExtra("eventid");
		id_active_collect = (TextView) findViewById(R.id.id_active_collect);
		id_active_comment = (TextView) findViewById(R.id.id_active_comment);
		id_active_collect.setOnClickListener(this);
		id_active_comment.setOnClickListener(this);
		// Drawn once here from the default false; the real state arrives later through message 0.
		showCollect();
		if (Common.getInstance().isLogin()) {
			ThreadUtils.newThread(new LoadCollectRunnable());
		}
	}

	@Override
	protected int layoutId() {
		return R.layout.activity_active_detail;
	}

	final void showCollect() {
		id_active_collect.setText(isCollected ? "已收藏" : "收藏");
	}

	@Override
	public void onClick(View v) {
		// Taps are dropped whenever Common.isNotFastClick() returns false.
		if (!Common.getInstance().isNotFastClick()) {
			return;
		}
		if (v == id_active_comment) {
			// Set before the comments open so that screen can tell it was opened from here;
			// onDestroy clears it only while it still holds this value.
			Common.getInstance().setWhere("active_detail");
			Intent intent = new Intent(this, CommentActivity.class);
			intent.putExtra("id", eventid);
			startActivity(intent);
			overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
		} else if (v == id_active_collect) {
			if (!Common.getInstance().isLogin()) {
				goLogin("active_detail");
			} else if (!NetUtils.isHttpConnected(this)) {
				ToastUtils.showToast(this, "请检查网络连接");
			} else {
				// The wanted state is fixed at the moment of the tap: with isCollected true, the
				// runnable asks to uncollect. The label changes only when the server agrees.
				ThreadUtils.newThread(new CollectRunnable(!isCollected));
			}
		}
	}

	/** "login" after signing in, "aaa" after leaving the comments. */
	public void onEventMainThread(ActiveDetailEvent event) {
		// Both event messages reload the page, but only "login" also reads the follow state again,
		// because a guest could not have read it in onCreate.
		webView.reload();
		if ("login".equals(event.getMsg())) {
			ThreadUtils.newThread(new LoadCollectRunnable());
		}
	}

	/** The event is followed when it is among the user's followed events. */
	class LoadCollectRunnable implements Runnable {
		@Override
		public void run() {
			RestResult result = HttpDownloader.Instance().httpGet("https://api.shop.example/1.1/my/favEvents");
			// Any other code sends nothing, so the label keeps its last value and no toast is
			// shown.
			if (result.getCode() == 200) {
				AllAttActive all = new Gson().fromJson(result.getBody(), AllAttActive.class);
				boolean found = false;
				if (all != null && all.getResults() != null) {
					for (AttActive active : all.getResults()) {
						// Entries with a null id are skipped; each id is compared as a string with
						// the Bundle's eventid.
						if (active.getId() != null && active.getId().equals(eventid)) {
							found = true;
						}
					}
				}
				handler.sendMessage(handler.obtainMessage(0, found));
			}
		}
	}

	class CollectRunnable implements Runnable {
		final boolean collect;

		CollectRunnable(boolean collect) {
			this.collect = collect;
		}

		@Override
		public void run() {
			// MessageFormat puts eventid into {0}: with eventid "42" and collect true, the address
			// ends in events/42/collect.
			String url = MessageFormat.format(collect ? "https://api.shop.example/1.1/events/{0}/collect"
					: "https://api.shop.example/1.1/events/{0}/uncollect", eventid);
			RestResult result = HttpDownloader.Instance().httpClientPut(url, null, ActiveDetailActivity.this);
			// Any 2xx code counts as success: 204 becomes "204", which starts with "2". A 400
			// answer is passed over silently, while any other code, such as 500, sends 999.
			if (("" + result.getCode()).startsWith("2")) {
				handler.sendMessage(handler.obtainMessage(1, collect));
			} else if (result.getCode() != 400) {
				handler.sendEmptyMessage(999);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only this screen's own marker is cleared, so a value another screen has set since is
		// kept.
		if ("active_detail".equals(Common.getInstance().getWhere())) {
			Common.getInstance().setWhere(null);
		}
	}
}
