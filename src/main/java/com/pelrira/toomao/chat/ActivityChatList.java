/*
 * Shows the messages screen: two fixed rows for the newest reminder and system message, then chat
 * conversations. onCreate builds the list from local conversations, registers for EventBus and
 * chat events, and calls reload. reload redraws at once with the local data and fetches both
 * newest items on a background thread. The thread posts them to the handler, whose showList
 * redraws and recomputes the red dot. keys, conversations, sysInfo and alertInfo are changed only
 * on the main thread; both listeners are removed in onDestroy.
 */
package com.pelrira.toomao.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.google.gson.Gson;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.adapter.AdapterChatList;
import com.pelrira.toomao.classes.AllMessage;
import com.pelrira.toomao.classes.MessageInfo;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.ChatListEvent;
import com.pelrira.toomao.eventbus_event.RedPointEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * Message list: the reminder row, the system-message row (each showing the newest message of its
 * box on the server), then the chat conversations, latest first. Whenever it has read both it
 * stores whether anything is unread in "AllReaded" and shows or hides the red dot elsewhere.
 */
public class ActivityChatList extends SwipeBackActivity implements
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, EMEventListener {

	private TextView id_title_text;
	private ImageView id_title_back;
	private SwipeRefreshLayout id_chatlist_swipe;
	private ListView id_chatlist_lv;
	private AdapterChatList adapter;
	/**
	 * The chat service's conversations, keyed by the same strings as keys.
	 */
	private Hashtable<String, EMConversation> conversations;
	/**
	 * The row order of the conversations; row n shows keys.get(n - 2).
	 */
	private List<String> keys;
	/**
	 * null until the first fetch answers, or when that box is empty.
	 */
	private MessageInfo sysInfo;
	private MessageInfo alertInfo;
	private Gson gson = new Gson();

	/** what 0: newest reminder and system message arrived; 1: a chat message arrived; 999: no answer. */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MessageInfo[] infos = (MessageInfo[]) msg.obj;
				// The array order, reminder first, is fixed by LoadLatestRunnable.
				alertInfo = infos[0];
				sysInfo = infos[1];
				id_chatlist_swipe.setRefreshing(false);
				showList();
				break;
			case 1:
				// A new chat message reloads only the local conversations; the reminder and system
				// entries keep their last fetched values.
				loadConversations();
				showList();
				break;
			case 999:
				id_chatlist_swipe.setRefreshing(false);
				ToastUtils.showToast(ActivityChatList.this, "无法连接服务器");
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_list);
		id_title_text = (TextView) findViewById(R.id.id_title_text);
		id_title_back = (ImageView) findViewById(R.id.id_title_back);
		id_chatlist_swipe = (SwipeRefreshLayout) findViewById(R.id.id_chatlist_swipe);
		id_chatlist_lv = (ListView) findViewById(R.id.id_chatlist_lv);
		id_title_text.setText("消息");
		id_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		id_chatlist_swipe.setOnRefreshListener(this);
		id_chatlist_lv.setOnItemClickListener(this);

		// Runs before the adapter is built because the adapter takes keys and conversations.
		// sysInfo and alertInfo are still null at this point.
		loadConversations();
		adapter = new AdapterChatList(this, keys, conversations, sysInfo, alertInfo);
		id_chatlist_lv.setAdapter(adapter);
		EventBus.getDefault().register(this);
		EMChatManager.getInstance().registerEventListener(this);
		// Starts the first server fetch; the fixed rows fill in when the handler receives what 0.
		reload();
	}

	/** Back from a chat or a message screen, whose messages may have been read meanwhile. */
	@Override
	protected void onRestart() {
		super.onRestart();
		reload();
	}

	@Override
	public void onRefresh() {
		// With no connection the spinner stops at once, because no answer will arrive to stop it.
		if (NetUtils.isHttpConnected(this)) {
			reload();
		} else {
			ToastUtils.showToast(this, "请检查网络连接");
			id_chatlist_swipe.setRefreshing(false);
		}
	}

	/**
	 * Posted when a chat message arrives in an open chat or a reminder is read. A list that is
	 * finishing ignores it; onDestroy unregisters it.
	 */
	public void onEventMainThread(ChatListEvent event) {
		if (!isFinishing()) {
			reload();
		}
	}

	/** Called by the chat service off the main thread when a message arrives. */
	@Override
	public void onEvent(EMNotifierEvent event) {
		// The handler moves the work onto the main thread, where the list and the shared fields
		// are changed.
		handler.sendEmptyMessage(1);
	}

	final void reload() {
		loadConversations();
		// The list is redrawn at once with the previous reminder and system entries, before the
		// network answers.
		adapter.refreshData(keys, conversations, sysInfo, alertInfo);
		ThreadUtils.newThread(new LoadLatestRunnable());
	}

	/** Conversations holding at least one message, the one with the latest message first. */
	final void loadConversations() {
		conversations = EMChatManager.getInstance().getAllConversations();
		keys = new ArrayList<String>();
		for (String key : conversations.keySet()) {
			// Empty conversations are left out, so every listed key has a last message for the
			// sort to read.
			if (conversations.get(key).getAllMessages().size() > 0) {
				keys.add(key);
			}
		}
		Collections.sort(keys, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				long ta = conversations.get(a).getLastMessage().getMsgTime();
				long tb = conversations.get(b).getLastMessage().getMsgTime();
				// Sorted by descending time without subtracting the longs, for example ta 5 and tb
				// 3 give -1 and a comes first.
				return ta == tb ? 0 : (ta > tb ? -1 : 1);
			}
		});
	}

	final void showList() {
		adapter.refreshData(keys, conversations, sysInfo, alertInfo);
		// A null reminder or system entry counts as read.
		boolean unread = (alertInfo != null && !alertInfo.getReaded())
				|| (sysInfo != null && !sysInfo.getReaded());
		for (String key : keys) {
			for (EMMessage message : conversations.get(key).getAllMessages()) {
				if (message.direct == EMMessage.Direct.RECEIVE && message.isUnread()) {
					unread = true;
				}
			}
		}
		// The value is stored as a string and is the inverse of the flag: "false" when anything is
		// unread.
		MyApplication.getApplicationInstance().sp.putValue("AllReaded", unread ? "false" : "true");
		EventBus.getDefault().post(new RedPointEvent(unread ? "visible" : "gone"));
	}

	/** Reads the newest reminder and the newest system message (both lists come newest first). */
	class LoadLatestRunnable implements Runnable {
		@Override
		public void run() {
			RestResult alert = HttpDownloader.Instance().httpGet(
					"https://api.shop.example/1.1/notemessages?offset=0&max=1");
			RestResult sys = HttpDownloader.Instance().httpGet(
					"https://api.shop.example/1.1/messages?offset=0&max=1");
			// Both requests must return 200. If either fails, what 999 stops the spinner and the
			// old entries stay.
			if (alert.getCode() == 200 && sys.getCode() == 200) {
				handler.sendMessage(handler.obtainMessage(0, new MessageInfo[] { first(alert), first(sys) }));
			} else {
				handler.sendEmptyMessage(999);
			}
		}

		final MessageInfo first(RestResult result) {
			// An empty or missing results list gives null, which the rows and the unread check
			// treat as having no message.
			AllMessage all = gson.fromJson(result.getBody(), AllMessage.class);
			if (all == null || all.getResults() == null || all.getResults().size() == 0) {
				return null;
			}
			return all.getResults().get(0);
		}
	}

	/** Row 0 opens the reminders, row 1 the system messages, the others their chat. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps that Common rejects as too quick are ignored, so a double tap opens only one
		// screen.
		if (!Common.getInstance().isNotFastClick()) {
			return;
		}
		Intent intent;
		if (position == 0) {
			intent = new Intent(this, ActivityAlertMsg.class);
		} else if (position == 1) {
			intent = new Intent(this, ActivitySysMsg.class);
		} else {
			intent = new Intent(this, ChatActivity.class);
			// Conversation rows start after the two fixed rows, hence position - 2.
			intent.putExtra("toUser", keys.get(position - 2));
		}
		startActivity(intent);
		overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
	}

	@Override
	public void onBackPressed() {
		finish();
		// Replaces the default exit animation with a slide to the right.
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both registrations made in onCreate are removed here, so events stop reaching a
		// destroyed screen.
		EventBus.getDefault().unregister(this);
		EMChatManager.getInstance().unregisterEventListener(this);
	}
}
