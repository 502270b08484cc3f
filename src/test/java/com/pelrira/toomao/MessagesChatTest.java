/*
 * Drives the chat, message list, system message and reminder screens under Robolectric, against
 * the test backend and the chat manager singleton. setUp reuses PostsFindTest's setup. signIn logs
 * the app user in, then logs in the chat user whose id the login returns, and wipes old
 * conversations. shopAnswers logs the chat in as the shop just long enough to send a message with
 * the attributes the chat screens read, then logs back in as the user, so the message reaches the
 * user's screens through the library's listeners. The chat manager survives between tests, so
 * tearDown empties its listener list.
 */
package com.pelrira.toomao;

import static com.pelrira.toomao.PostsFindTest.items;
import static com.pelrira.toomao.PostsFindTest.login;
import static com.pelrira.toomao.PostsFindTest.row;
import static com.pelrira.toomao.PostsFindTest.rows;
import static com.pelrira.toomao.PostsFindTest.stored;
import static com.pelrira.toomao.PostsFindTest.text;
import static com.pelrira.toomao.PostsFindTest.tick;
import static com.pelrira.toomao.PostsFindTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonObject;
import com.pelrira.toomao.chat.ActivityAlertMsg;
import com.pelrira.toomao.chat.ActivityChatList;
import com.pelrira.toomao.chat.ActivitySysMsg;
import com.pelrira.toomao.chat.ChatActivity;
import com.pelrira.toomao.classes.MessageInfo;
import com.pelrira.toomao.my.ActivityContactUs;
import com.pelrira.toomao.myorder.ActivityOrderInfo;
import com.pelrira.toomao.order.OrderDetailFinishActivity;
import com.pelrira.toomao.order.ReFundDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/** Messages and chat. */
@RunWith(RobolectricTestRunner.class)
public class MessagesChatTest {
	@Rule
	public final TestRule settle = TestBackend.settle();

	static final String SHOP = "tm_seller2";

	@Before
	public void setUp() throws Exception {
		// PostsFindTest's setup prepares the backend and app state for every test here; this class
		// also borrows its helpers.
		new PostsFindTest().setUp();
	}

	/** The chat service outlives the test: the screens of this one stop listening to it. */
	@After
	public void tearDown() throws Exception {
		// The listener list is private, so it is reached by reflection. If it were not cleared,
		// activities created by an earlier test would keep receiving messages and updating their
		// views during later tests.
		Field listeners = EMChatManager.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		((List<?>) listeners.get(EMChatManager.getInstance())).clear();
	}

	/** Signs in as the user of phone, in the app and in the chat, with no chats yet. */
	static String signIn(String phone) throws Exception {
		// The chat login must use the hxid from the app login's answer. Deleting all conversations
		// afterwards means lists and unread marks start from only what the test itself sends.
		String hxid = login(phone).getString("hxid");
		chatLogin(hxid);
		EMChatManager.getInstance().deleteAllConversation();
		return hxid;
	}

	/** A chat call's answer. */
	static class Answer implements EMCallBack {
		/**
		 * Volatile because the chat library reports on its own thread while the test thread polls
		 * this flag in TestBackend.waitFor.
		 */
		volatile boolean done;

		public void onSuccess() {
			done = true;
		}

		/**
		 * Errors are ignored, so a failed call leaves done false and the wait never succeeds on
		 * it.
		 */
		public void onError(int code, String message) {
		}

		public void onProgress(int progress, String status) {
		}
	}

	/** Logs in to the chat as a seeded user (tm_...N has the password hx-000N). */
	static void chatLogin(String hxid) throws Exception {
		// Only the last character of the id goes into the password: tm_seller2 gives hx-0002.
		Answer answer = new Answer();
		EMChatManager.getInstance().login(hxid, "hx-000" + hxid.charAt(hxid.length() - 1), answer);
		TestBackend.waitFor(() -> answer.done);
	}

	/** The shop answers the user (hxid) the way its own chat screen sends, and the user is back. */
	static void shopAnswers(String hxid, String text) throws Exception {
		// Logging in as the shop makes the message come from the shop's id. The attributes copy
		// the ones the chat screen puts on outgoing messages, keyed by each party's id plus name
		// or img, with shop id 101. Logging back in as hxid afterwards lets the user's screens
		// receive the message.
		chatLogin(SHOP);
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody(text));
		m.setReceipt(hxid);
		m.setAttribute("shopId", "101");
		m.setAttribute(SHOP + "name", "临海山货铺");
		m.setAttribute(hxid + "name", "小满");
		m.setAttribute(SHOP + "img", "");
		m.setAttribute(hxid + "img", "");
		EMChatManager.getInstance().sendMessage(m, new Answer());
		chatLogin(hxid);
	}

	/** The chat with the shop as the goods page opens it (Common.goChat). */
	static ActivityController<ChatActivity> chatWithShop() {
		// The extras name both parties, with SHOP as toUser, shop id 101 and empty images,
		// matching what the goods page passes.
		Intent open = new Intent().putExtra("toUser", SHOP).putExtra("toImg", "").putExtra("shopId", "101")
				.putExtra("fromImg", "").putExtra("fromName", "小满").putExtra("toName", "临海山货铺");
		return Robolectric.buildActivity(ChatActivity.class, open).setup();
	}

	/**
	 * Types the text, clicks send and waits for the success toast, so callers only read the list
	 * once the message was accepted.
	 */
	static void send(Activity chat, String text) throws Exception {
		((EditText) chat.findViewById(R.id.id_chat_et)).setText(text);
		chat.findViewById(R.id.id_chat_send).performClick();
		waitToast("发送成功");
	}

	@Test
	public void chatWithAShopSendsSeesTheAnswerAndClears() throws Exception {
		String me = signIn("13800000001");
		ChatActivity chat = chatWithShop().get();
		ListView list = chat.findViewById(R.id.chat_lv);
		send(chat, "橘子还有吗");
		// The user's own message shows on the right side of row 0, while the shop's reply below is
		// on the left.
		assertEquals("橘子还有吗", text(row(list, 0), R.id.id_chatmsg_righttext));

		shopAnswers(me, "有的, 今天发货");
		// The reply is delivered asynchronously through the chat listener, so the test waits until
		// the adapter holds two items.
		TestBackend.waitFor(() -> items(list).getCount() == 2);
		assertEquals("有的, 今天发货", text(row(list, 1), R.id.id_chatmsg_lefttext));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.id_chatmsg_left).getVisibility());

		TestBackend.quiet();
		// Clearing empties the list at once, since the count is checked right after the click
		// without waiting.
		chat.findViewById(R.id.id_chat_clear).performClick();
		assertEquals(0, items(list).getCount());
	}

	@Test
	public void messageListShowsReminderSystemAndChatsWithRedDots() throws Exception {
		String me = signIn("13800000001");
		MyApplication.getApplicationInstance().sp.putValue("areaid", "331000");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.tab_bt_active).performClick();
		View find = main.getSupportFragmentManager().findFragmentByTag("tab1").getView();
		shopAnswers(me, "新橘子到了");
		// The red dot on the tab1 fragment's message entry appears only after the shop's message
		// arrives, so the test waits on its visibility.
		TestBackend.waitFor(() -> find.findViewById(R.id.water_drop).getVisibility() == View.VISIBLE);

		tick();
		find.findViewById(R.id.msg).performClick();
		// Under Robolectric the tap only records the intent; the test takes it from the shadow and
		// builds the activity by hand.
		ActivityChatList messages = Robolectric.buildActivity(ActivityChatList.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		ListView list = messages.findViewById(R.id.id_chatlist_lv);
		// Rows come in a fixed order: the order reminder, the system message, then the chat with
		// the shop. The reminder and the chat are unread and show a dot; the system message does
		// not.
		TestBackend.waitFor(() -> "您的订单1102已发货。".equals(text(row(list, 0), R.id.id_chatitem_des)));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.drop).getVisibility());
		assertEquals("涌泉蜜橘采摘节报名开始了。", text(row(list, 1), R.id.id_chatitem_des));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.drop).getVisibility());
		assertEquals("临海山货铺", text(row(list, 2), R.id.id_chatitem_title));
		assertEquals("新橘子到了", text(row(list, 2), R.id.id_chatitem_des));
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.drop).getVisibility());

		tick();
		// Clicking the chat row starts ChatActivity addressed to the shop.
		list.performItemClick(row(list, 2), 2, 2);
		assertEquals(SHOP, shadowOf(messages).getNextStartedActivity().getStringExtra("toUser"));
	}

	@Test
	public void systemMessagesReadAndDelete() throws Exception {
		login("13800000001");
		ActivitySysMsg a = Robolectric.setupActivity(ActivitySysMsg.class);
		// rows waits for two messages. Row 1 is stored message 1001 and row 0 is 1002, as the read
		// and delete checks show.
		ListView list = rows(a, R.id.id_message_lv, 2);
		assertEquals("欢迎注册，新人券已放入钱包。", text(row(list, 1), R.id.id_msg_des));
		// Tapping shows the text in a dialog and marks the message read, both in the adapter item
		// and in the backend store.
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals("欢迎注册，新人券已放入钱包。", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.id_call_num));
		TestBackend.waitFor(() -> ((MessageInfo) items(list).getItem(1)).getReaded());
		assertEquals(true, stored("messages", "1001").get("readed").getAsBoolean());

		// A long press asks for confirmation; confirming with id_call_con removes message 1002
		// from the store and from the list.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.id_call_con).performClick();
		TestBackend.waitFor(() -> items(list).getCount() == 1);
		assertNull(stored("messages", "1002"));
	}

	/** Taps reminder i and its button; returns the screen it opens. */
	static Intent openReminder(ActivityAlertMsg a, ListView list, int i) {
		// The tap opens a dialog, and clicking its id_cancel view is what starts the target
		// screen; that screen's intent is read from the activity's shadow.
		list.performItemClick(row(list, i), i, i);
		ShadowDialog.getLatestDialog().findViewById(R.id.id_cancel).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void reminderIsReadAndOpensItsOrder() throws Exception {
		login("13800000001");
		ActivityAlertMsg a = Robolectric.setupActivity(ActivityAlertMsg.class);
		ListView list = rows(a, R.id.id_message_lv, 1);
		Intent order = openReminder(a, list, 0);
		// The reminder for order 1102 opens ActivityOrderInfo with that orderId, and reminder 1003
		// is then marked read in the store.
		assertEquals("已发货提醒", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.id_fbi_title));
		assertEquals(ActivityOrderInfo.class.getName(), order.getComponent().getClassName());
		assertEquals("1102", order.getStringExtra("orderId"));
		TestBackend.waitFor(() -> stored("messages", "1003").get("readed").getAsBoolean());
	}

	@Test
	public void customerServiceIsAChat() throws Exception {
		signIn("13800000001");
		ActivityContactUs contact = Robolectric.setupActivity(ActivityContactUs.class);
		contact.findViewById(R.id.id_contactus_feedbackrl).performClick();
		// The contact screen's feedback entry opens a chat whose toName is the customer service
		// name.
		Intent open = shadowOf(contact).getNextStartedActivity();
		assertEquals("客服", open.getStringExtra("toName"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		send(chat, "怎么退款");
		// Exactly one message is expected because signIn deleted all earlier conversations.
		assertEquals(1, EMChatManager.getInstance().getConversation(open.getStringExtra("toUser")).getAllMessages().size());
	}

	@Test
	public void anEmptyMessageIsNotSent() throws Exception {
		signIn("13800000001");
		ChatActivity chat = chatWithShop().get();
		EditText input = chat.findViewById(R.id.id_chat_et);
		// The send button stays hidden while the input is empty and shows as soon as there is
		// text, so an empty message cannot be sent; the more button takes its place.
		assertEquals(View.GONE, chat.findViewById(R.id.id_chat_send).getVisibility());
		input.setText("在");
		assertEquals(View.VISIBLE, chat.findViewById(R.id.id_chat_send).getVisibility());
		input.setText("");
		assertEquals(View.GONE, chat.findViewById(R.id.id_chat_send).getVisibility());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.id_chat_more).getVisibility());
	}

	@Test
	public void readingTheChatClearsTheUnreadMark() throws Exception {
		// A different seeded user is used here. After the shop's reply, the list shows three rows
		// and the AllReaded preference reads false.
		String me = signIn("13800000004");
		shopAnswers(me, "您好");
		ActivityController<ActivityChatList> c = Robolectric.buildActivity(ActivityChatList.class).setup();
		ListView list = c.get().findViewById(R.id.id_chatlist_lv);
		TestBackend.waitFor(() -> items(list).getCount() == 3 && "false".equals(sp("AllReaded")));
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.drop).getVisibility());

		// The list screen is paused and stopped so that restart and resume run again once the chat
		// closes.
		c.pause().stop();
		ActivityController<ChatActivity> chat = chatWithShop();
		// Reading row 0 waits for the chat screen to show the shop's message before that screen is
		// torn down.
		row((ListView) chat.get().findViewById(R.id.chat_lv), 0);
		chat.pause().stop().destroy();
		c.restart().resume();
		// Once the list is back in the foreground, the preference turns true and the shop row
		// loses its dot.
		TestBackend.waitFor(() -> "true".equals(sp("AllReaded")));
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.drop).getVisibility());
	}

	/**
	 * Reads a value from the application's preference wrapper; the tests use it for the AllReaded
	 * flag.
	 */
	static String sp(String key) {
		return MyApplication.getApplicationInstance().sp.getValue(key);
	}

	@Test
	public void aReminderTypeChoosesItsOrderScreen() throws Exception {
		login("13800000001");
		// Each copy of reminder 1003 gets one of these types and points at order 1101.
		String[] types = { "202", "204", "206" };
		for (int i = 0; i < types.length; i++) {
			JsonObject m = stored("messages", "1003").deepCopy();
			// The id is removed so the store assigns each copy a new one.
			m.remove("id");
			m.addProperty("type", types[i]);
			m.addProperty("jumpId", "1101");
			// dateCreated rises by one per copy, so the copies keep a fixed order among
			// themselves.
			m.addProperty("dateCreated", 1748563200000L + i);
			TestBackend.server().store().insert("messages", m);
		}
		ActivityAlertMsg a = Robolectric.setupActivity(ActivityAlertMsg.class);
		// Four rows means the original reminder plus three copies. Row 2 opens ReFundDetail with
		// orderId in its extras, row 1 opens ActivityOrderInfo and row 0 opens
		// OrderDetailFinishActivity.
		ListView list = rows(a, R.id.id_message_lv, 4);
		Intent refund = openReminder(a, list, 2);
		assertEquals(ReFundDetail.class.getName(), refund.getComponent().getClassName());
		assertEquals("1101", refund.getExtras().getString("orderId"));
		assertEquals(ActivityOrderInfo.class.getName(), openReminder(a, list, 1).getComponent().getClassName());
		assertEquals(OrderDetailFinishActivity.class.getName(), openReminder(a, list, 0).getComponent().getClassName());
	}
}
