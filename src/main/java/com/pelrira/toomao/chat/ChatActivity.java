/*
 * Runs a text chat screen with the user whose chat id arrives in the "toUser" extra, backed by the
 * Easemob conversation for that id. onCreate calls initView, which reads intent extras and fills
 * any missing avatar, name or shop id from attributes on the conversation's last message. It then
 * wires listeners, binds a ChatAdapter to the conversation and registers for SDK events until
 * onDestroy unregisters. Each sent message carries both users' avatars and names plus the shop id
 * as attributes keyed by user id, and that is where initView reads them back. Incoming messages
 * from the current partner are added to the conversation, and a handler message refreshes the
 * list.
 */
package com.pelrira.toomao.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.adapter.ChatAdapter;
import com.pelrira.toomao.db.DbUtils;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.ChatListEvent;
import com.pelrira.toomao.square.ActivityNewShopInfo;
import com.pelrira.toomao.tools.SharedPreferencesHelper;

/**
 * 聊天界面
 * */
public class ChatActivity extends SwipeBackActivity implements TextWatcher,
		View.OnClickListener, EMEventListener {

	private TextView id_title_text;
	private Button id_title_back, id_title_share;
	private Intent passIntent;
	/**
	 * Shared by the adapter, the send path and onEvent: a message added here shows once the
	 * adapter is rebound or notified.
	 */
	private EMConversation conversation;
	ListView chat_lv;
	ChatAdapter adapter;
	/**
	 * Partner chat id from the intent; when it is null, onEvent treats every incoming message as
	 * belonging to another chat.
	 */
	String toUser;
	private EditText id_chat_et;
	private Button id_chat_send, id_chat_clear, id_chat_more;
	/**
	 * Reassigned by onEvent for each incoming message before it is posted to the handler.
	 */
	private Message msg;
	private LinearLayout id_chatmore_ll;
	private LinearLayout id_chatmore_pic;
	private LinearLayout id_chatmore_act;
	private LinearLayout id_chatmore_shop;
	private LinearLayout id_chatmore_goods;
	/**
	 * App-wide preferences; the "hxid" value is the logged-in user's chat id and prefixes that
	 * user's attribute keys.
	 */
	private SharedPreferencesHelper sp;
	/**
	 * These, with shopId and toName, come from intent extras or last-message attributes and can
	 * stay null when neither source has them.
	 */
	private String toImg;
	private String fromImg;
	private String fromName;

	/**
	 * The activity is constructed on the main thread, so this no-argument Handler delivers to the
	 * main looper and handleMessage can touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				chat_lv.setAdapter(adapter);
				// Rebinding and then selecting the last row scrolls the list to the newest
				// message.
				chat_lv.setSelection(chat_lv.getCount() - 1);
				notifier.reset();
				break;
			default:
				break;
			}
		}
	};
	private String shopId;
	private String fromUser;
	private String toName;

	// 1 为单聊, 2 为群聊 ,3 为聊天室
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	public static final int CHATTYPE_CHATROOM = 3;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		// 只要显示本页面，就保持键盘组件的隐藏状态
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// initView must run first: setClick needs the views it finds, and the adapter needs
		// conversation and toUser.
		initView();
		setClick();

		adapter = new ChatAdapter(conversation, this, toUser);
		chat_lv.setAdapter(adapter);
		chat_lv.setSelection(adapter.getCount() - 1);

		// 获取此会话的所有消息
		conversation.getAllMessages();

		// Paired with unregisterEventListener in onDestroy.
		EMChatManager.getInstance().registerEventListener(this);

	}

	/**
	 * Every click goes to onClick, which switches on the view id; the text watcher drives
	 * onTextChanged.
	 */
	private void setClick() {
		id_title_share.setOnClickListener(this);
		id_chat_et.addTextChangedListener(this);
		id_chat_et.setOnClickListener(this);
		id_chat_send.setOnClickListener(this);
		id_chat_clear.setOnClickListener(this);
		id_title_back.setOnClickListener(this);
		id_chat_more.setOnClickListener(this);
		id_chatmore_pic.setOnClickListener(this);
		id_chatmore_act.setOnClickListener(this);
		id_chatmore_shop.setOnClickListener(this);
		id_chatmore_goods.setOnClickListener(this);
	}

	private void initView() {

		sp = MyApplication.getApplicationInstance().sp;
		passIntent = getIntent();
		toUser = passIntent.getStringExtra("toUser");
		conversation = EMChatManager.getInstance().getConversation(toUser);

		fromUser = sp.getValue("hxid");
		// 传入进来的聊天对象头像
		toImg = passIntent.getStringExtra("toImg");
		shopId = passIntent.getStringExtra("shopId");
		// 当前登录对象的头像
		fromImg = passIntent.getStringExtra("fromImg");
		// 当前登录对象的昵称
		fromName = passIntent.getStringExtra("fromName");
		// 聊天对象的昵称
		toName = passIntent.getStringExtra("toName");

		// 如果从别的地方跳过来传值,没有这些参数
		// A conversation without messages yet (a first chat, customer service) has nothing to
		// recover them from.
		if (conversation.getLastMessage() != null) try {
			// getLastMessage() is called once per missing value.
			if (toImg == null) {
				// For example, with toUser "u2" the key is "u2img", the same key onClick writes
				// when sending, so an earlier sent message supplies it.
				toImg = conversation.getLastMessage().getStringAttribute(
						toUser + "img");
			}
			if (shopId == null) {
				shopId = conversation.getLastMessage().getStringAttribute(
						"shopId");
			}

			// Keys for the logged-in user use its hxid, e.g. hxid "u1" gives "u1img" and "u1name".
			if (fromImg == null) {
				fromImg = conversation.getLastMessage().getStringAttribute(
						sp.getValue("hxid") + "img");
			}
			
			if (fromName == null) {
				fromName = conversation.getLastMessage().getStringAttribute(
						sp.getValue("hxid") + "name");
			}
			if (toName == null) {
				toName = conversation.getLastMessage().getStringAttribute(
						toUser + "name");
			}
		} catch (EaseMobException e) {
			e.printStackTrace();
		}

		id_title_text = (TextView) findViewById(R.id.id_title_text);
		id_title_back = (Button) findViewById(R.id.id_title_back);
		id_title_share = (Button) findViewById(R.id.id_title_share);
		// The title is a fixed label; toName is not shown here.
		id_title_text.setText("聊天对象");
		chat_lv = (ListView) findViewById(R.id.chat_lv);
		id_chat_et = (EditText) findViewById(R.id.id_chat_et);
		id_chat_send = (Button) findViewById(R.id.id_chat_send);
		id_chat_clear = (Button) findViewById(R.id.id_chat_clear);
		id_chat_more = (Button) findViewById(R.id.id_chat_more);
		// Send starts hidden; onTextChanged shows it only while the input has text, so a message
		// is never built from empty input.
		id_chat_send.setVisibility(View.GONE);
		id_chatmore_ll = (LinearLayout) findViewById(R.id.id_chatmore_ll);
		id_chatmore_pic = (LinearLayout) findViewById(R.id.id_chatmore_pic);
		id_chatmore_act = (LinearLayout) findViewById(R.id.id_chatmore_act);
		id_chatmore_shop = (LinearLayout) findViewById(R.id.id_chatmore_shop);
		id_chatmore_goods = (LinearLayout) findViewById(R.id.id_chatmore_goods);
		id_chat_et.setFocusable(true);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// Event data is cast straight to EMMessage.
		EMMessage message = (EMMessage) event.getData();
		// Messages from anyone else are not added here; only the ChatListEvent goes out, so other
		// screens can react.
		if (toUser == null || !toUser.equals(message.getFrom())) {
			EventBus.getDefault().post(new ChatListEvent("noti"));
			return;
		}
		// A message shown on this open screen is marked read.
		message.setUnread(false);
		EventBus.getDefault().post(new ChatListEvent("noti"));
		message.getFrom();
		conversation.addMessage(message);
		// A fresh Message each time, since a Message given to sendMessage belongs to the queue
		// until it is handled.
		msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Stops the SDK from delivering events to a finished activity.
		EMChatManager.getInstance().unregisterEventListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_back:
			finishIt();
			break;
		case R.id.id_chat_et:
			// Tapping the input fades out the more panel if open and scrolls to the newest
			// message.
			if (id_chatmore_ll.getVisibility() == v.VISIBLE) {
				setAnimation(id_chatmore_ll, 1, 0, 500, true);
				id_chatmore_ll.setVisibility(View.GONE);
			}
			chat_lv.setSelection(adapter.getCount() - 1);
			break;
		case R.id.id_chat_more:
			Toast.makeText(this, "这里要弹出选择的界面", Toast.LENGTH_SHORT).show();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Toggles the more panel, fading from 1 to 0 when hiding and 0 to 1 when showing.
			if (id_chatmore_ll.getVisibility() == v.VISIBLE) {
				setAnimation(id_chatmore_ll, 1, 0, 500, true);
				id_chatmore_ll.setVisibility(View.GONE);
				
			} else {
				setAnimation(id_chatmore_ll, 0, 1, 500, true);
				id_chatmore_ll.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.id_chat_send:
			final EMMessage message = EMMessage
					.createSendMessage(EMMessage.Type.TXT);
			message.addBody(new TextMessageBody(id_chat_et.getText().toString()));
			message.setReceipt(toUser);
			// With hxid "u1" and toUser "u2" the keys are "shopId", "u1img", "u2img", "u1name" and
			// "u2name", which lets initView on either side recover them.
			message.setAttribute("shopId", shopId);
			message.setAttribute(sp.getValue("hxid") + "img", fromImg);
			message.setAttribute(toUser+ "img", toImg);
			message.setAttribute(sp.getValue("hxid") + "name", fromName);
			message.setAttribute(toUser + "name", toName);
			// Added locally before sending so the message appears at once, whatever the send
			// result.
			conversation.addMessage(message);
			chat_lv.setAdapter(adapter);
			chat_lv.setSelection(chat_lv.getCount() - 1);
			// Clearing the text fires onTextChanged, which swaps the send button back to the more
			// button.
			id_chat_et.setText("");
			EMChatManager.getInstance().sendMessage(message, new EMCallBack() {//发送消息
				@Override
				public void onSuccess() {
					// The SDK callbacks reach views, the adapter and Toast only through
					// runOnUiThread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The message goes to the local database only after the SDK reports
							// success.
							DbUtils.saveMsg(ChatActivity.this, message, toUser);
							adapter.notifyDataSetChanged();
							Toast.makeText(ChatActivity.this, "发送成功",
									Toast.LENGTH_SHORT).show();

						}
					});
				}

				@Override
				public void onProgress(int arg0, String arg1) {
				}

				@Override
				public void onError(int arg0, String arg1) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ChatActivity.this, "发送失败",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
			break;
		case R.id.id_chat_clear:
			// Empties the conversation and notifies the adapter.
			conversation.clear();
			adapter.notifyDataSetChanged();
			break;
		case R.id.id_title_share:
			// Opens the shop info screen for this chat's shopId.
			Intent intent = new Intent(ChatActivity.this,
					ActivityNewShopInfo.class);
			intent.putExtra("shopId", shopId);
			startActivity(intent);

			break;
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	// TODO 在这方法里面添加3个按钮的动画,即最多的时候动画是4个,或者用移速动画,和键盘一样,慢慢浮上来
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the field's current length rather than count, so deleting down to zero shows the
		// more button again.
		if (id_chat_et.getText().length() > 0) {
			setAnimation(id_chat_more, 1, 0, 500, false);
			id_chat_more.setVisibility(View.GONE);
			setAnimation(id_chat_send, 0, 1, 500, false);
			id_chat_send.setVisibility(View.VISIBLE);
		} else {
			setAnimation(id_chat_send, 1, 0, 500, false);
			id_chat_send.setVisibility(View.GONE);
			setAnimation(id_chat_more, 0, 1, 500, false);
			id_chat_more.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 
	 * @param v
	 *            动画将要执行的view
	 * @param from 动画开始时的透明度 0:表示全透明 1:表示全不透明
	 * @param to 动画结束后的透明度,参数范围同上
	 * @param duration 动画持续时间
	 * @param fills 是否要保持最终效果
	 */
	public void setAnimation(View v, int from, int to, int duration,
			boolean fills) {
		// From and to are ints, so only fully transparent (0) or fully opaque (1) ends are
		// possible; fills is false in onTextChanged, so the view snaps back once the fade ends.
		AlphaAnimation anim = new AlphaAnimation(from, to);// 渐变透明度动画效果
		anim.setDuration(duration);// 动画持续时间
		anim.setFillAfter(fills);// 保持最终状态
		v.setAnimation(anim);// 给组件播放动画效果
		anim.startNow(); // 启动动画效果
	}

	@Override
	public void onBackPressed() {
		finishIt();
	}

	/**
	 * Shared by the title back button and the system back key, so both return the same result and
	 * exit animation.
	 */
	private void finishIt() {
		Intent i = new Intent();
		// Result code 99 with an empty Intent goes back to the caller.
		setResult(99, i);
		finish();
		// Called after finish: no enter animation, and the screen slides out to the right.
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}

}
