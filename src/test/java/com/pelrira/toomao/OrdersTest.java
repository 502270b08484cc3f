/*
 * Exercises the buyer's order screens under Robolectric against the in-process test backend,
 * reading and editing its Store directly. setUp resets the backend and logs in. manager(tab) opens
 * the order manager and keeps it in a field that tab() searches for a loaded fragment list.
 * Helpers read orders and refunds as deep copies under the store's lock and change statuses, so
 * each test can stage a state, drive buttons and dialogs, then check both the views and the stored
 * rows. Started screens come from recorded intents through CheckoutTest.next and are built by hand
 * with start.
 */
package com.pelrira.toomao;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pelrira.toomao.chat.ChatActivity;
import com.pelrira.toomao.classes.OrderInfo;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.myorder.ActivityOrderInfo;
import com.pelrira.toomao.myorder.ActivityOrderManager;
import com.pelrira.toomao.myorder.ActivityOrderSearch;
import com.pelrira.toomao.myorder.ActivityRefund;
import com.pelrira.toomao.myorder.ActivityRefundInfo;
import com.pelrira.toomao.myorder.FragmentOrderAll;
import com.pelrira.toomao.myorder.FragmentOrderUnPay;
import com.pelrira.toomao.myorder.FragmentOrderUnRec;
import com.pelrira.toomao.myorder.FragmentOrderUnSend;
import com.pelrira.toomao.order.WuliuActivity;

import backend.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.pelrira.toomao.CartTest.click;
import static com.pelrira.toomao.CartTest.text;
import static com.pelrira.toomao.CheckoutTest.next;
import static org.junit.Assert.assertEquals;

/** The buyer's orders: the tabs, the row actions, the detail, logistics, refunds and search. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	@Rule
	public final TestRule settle = TestBackend.settle();

	/**
	 * This is the store the backend serves from. Every access here holds its lock, because the
	 * backend answers the app's requests while the test thread runs.
	 */
	final Store store = TestBackend.server().store();
	/**
	 * Set by manager(tab) and read by tab() and the tests, so manager must be called before tab.
	 */
	ActivityOrderManager manager;

	@Before
	public void setUp() throws Exception {
		TestBackend.reset();
		CartTest.login();
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	ActivityOrderManager manager(int tab) {
		return manager = start(ActivityOrderManager.class, new Intent().putExtra("tabNum", tab));
	}

	/** The list of the manager's tab, once loaded. */
	ListView tab(Class<?> fragment) throws Exception {
		// A one-element array lets the lambda hand the found list back out.
		final ListView[] list = new ListView[1];
		TestBackend.waitFor(() -> {
			for (android.support.v4.app.Fragment f : manager.getSupportFragmentManager().getFragments()) {
				if (fragment.isInstance(f) && f.getView() != null) {
					list[0] = f.getView().findViewById(R.id.id_diss_lv);
					// A fragment counts as loaded once its list has an adapter or its no-network
					// view is shown. In the second case the returned list's adapter can still be
					// null.
					return list[0].getAdapter() != null || f.getView().findViewById(R.id.id_nonet_nonet).isShown();
				}
			}
			return false;
		});
		return list[0];
	}

	static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		// A list with no adapter yields no ids, so a tab that did not load reads as [].
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			ids.add(((OrderInfo) list.getAdapter().getItem(i)).getId());
		}
		return ids;
	}

	JsonObject order(String id) {
		synchronized (store) {
			// A deep copy, so later backend changes do not alter the value a test holds.
			return store.get("orders", id).deepCopy();
		}
	}

	void setStatus(String id, String status) {
		synchronized (store) {
			store.get("orders", id).addProperty("status", status);
			// Each status change also sets validTime to one hour (3600000 ms) after the store's
			// clock.
			store.get("orders", id).addProperty("validTime", store.now() + 3600000);
		}
	}

	/** Confirms the app's own small dialog (layout_call / layout_open_close). */
	static void confirmDialog(int okId) {
		// Clicks the given view of the most recent dialog; the caller passes the confirm id of
		// whichever layout is showing.
		ShadowDialog.getLatestDialog().findViewById(okId).performClick();
	}

	static String unpaidOrder() throws Exception {
		// Creates a fresh order through the app's HTTP client, for one unit of series 2071 to
		// address 51, and returns the id of the first result. orderListActions then finds this
		// order in the unpaid tab.
		String body = HttpDownloader.Instance().httpClientPost("https://api.shop.example/1.1/orders",
				"{\"items\":[{\"seriesId\":\"2071\",\"amount\":1}],\"addressId\":\"51\"}").getBody();
		return new JSONObject(body).getJSONArray("results").getJSONObject(0).getString("id");
	}

	@Test
	public void tabsListTheirStatuses() throws Exception {
		// With order 1103 at status 7, the check below expects it in the unsent tab next to 1101.
		setStatus("1103", "7");
		manager(2);
		// The tabNum extra selects the pager page.
		assertEquals(2, ((ViewPager) manager.findViewById(R.id.id_orderman_vp)).getCurrentItem());
		assertEquals("[1101, 1102, 1103]", ids(tab(FragmentOrderAll.class)).toString());
		assertEquals("[]", ids(tab(FragmentOrderUnPay.class)).toString());
		assertEquals("[1101, 1103]", ids(tab(FragmentOrderUnSend.class)).toString());
		assertEquals("[1102]", ids(tab(FragmentOrderUnRec.class)).toString());
	}

	@Test
	public void payingFromTheAllTabSendsTheTotalLessVouchersExactly() throws Exception {
		String id = unpaidOrder();
		synchronized (store) {
			// In double arithmetic 3.3 - 1.1 gives 2.1999999999999997, so getting exactly "2.2"
			// requires the paying code to avoid that rounding.
			store.get("orders", id).addProperty("totalFee", "3.30");
			store.get("orders", id).addProperty("vouchers", "1.10");
		}
		manager(0);
		ListView all = tab(FragmentOrderAll.class);
		// The new order's row is rendered from the adapter by its index, since the list itself is
		// not laid out.
		View row = all.getAdapter().getView(ids(all).indexOf(id), null, all);
		click(row.findViewById(R.id.id_orderall_fukuan));
		assertEquals("2.2", next(manager, PayMethodActivity.class).getStringExtra("totalPrice"));
	}

	@Test
	public void orderListActions() throws Exception {
		final String id = unpaidOrder();
		manager(1);
		ListView unpaid = tab(FragmentOrderUnPay.class);
		View row = unpaid.getAdapter().getView(0, null, unpaid);
		click(row.findViewById(R.id.id_orderunpay_fukuan));
		Intent pay = next(manager, PayMethodActivity.class);
		assertEquals("[" + id + "]", pay.getStringArrayListExtra("orders").toString());
		// The single unpaid order goes to payment as a one-element list with a total of 36.0.
		assertEquals("36.0", pay.getStringExtra("totalPrice"));
		click(row.findViewById(R.id.id_orderunpay_cancel));
		confirmDialog(R.id.id_call_con);
		// Cancelling sets the new order to status 6 and shows a toast; both are awaited because
		// the request is asynchronous.
		TestBackend.waitFor(() -> order(id).get("status").getAsString().equals("6") && "取消成功".equals(ShadowToast.getTextOfLatestToast()));

		ListView all = tab(FragmentOrderAll.class);
		// The all tab then holds four orders: the three seeded ones plus the cancelled one.
		TestBackend.waitFor(() -> ids(all).size() == 4);
		// Rows are used by position: row 1 sends a shipping reminder, row 2 confirms receipt of
		// 1102 (status 3 in both the store and the adapter item), and row 3 deletes 1103.
		click(all.getAdapter().getView(1, null, all).findViewById(R.id.id_orderall_alert));
		TestBackend.waitFor(() -> "成功提醒商家发货".equals(ShadowToast.getTextOfLatestToast()));
		click(all.getAdapter().getView(2, null, all).findViewById(R.id.id_orderall_con));
		confirmDialog(R.id.id_ok);
		TestBackend.waitFor(() -> order("1102").get("status").getAsString().equals("3") && "3".equals(((OrderInfo) all.getAdapter().getItem(2)).getStatus()));
		click(all.getAdapter().getView(3, null, all).findViewById(R.id.id_orderall_delorder));
		confirmDialog(R.id.id_call_con);
		TestBackend.waitFor(() -> ids(all).size() == 3 && !ids(all).contains("1103"));
		synchronized (store) {
			// The last checks, made under the lock, expect shop 102's balance to be 1308.50 and
			// exactly two messages to user 2 whose content mentions order 1101.
			assertEquals("1308.50", store.get("shops", "102").get("balance").getAsString());
			int notes = 0;
			for (JsonObject m : store.table("messages").values()) {
				notes += "2".equals(m.get("userId").getAsString()) && m.get("content").getAsString().contains("1101") ? 1 : 0;
			}
			assertEquals(2, notes);
		}
	}

	ActivityOrderInfo detail(String id, final String title) throws Exception {
		// from=orderall matches opening from the all tab. The title is awaited because it only
		// changes once the order has loaded.
		final ActivityOrderInfo d = start(ActivityOrderInfo.class, new Intent().putExtra("orderId", id).putExtra("from", "orderall"));
		TestBackend.waitFor(() -> text(d, R.id.id_title_text).equals(title));
		return d;
	}

	@Test
	public void orderDetail() throws Exception {
		ActivityOrderInfo d = detail("1102", "待收货订单");
		assertEquals("￥28.00", text(d, R.id.id_orderinfo_allprice));
		click(d.findViewById(R.id.id_orderinfo_check));
		Intent track = next(d, WuliuActivity.class);
		// The logistics button opens WuliuActivity with the express number; built from that
		// intent, the screen loads a tracking list of two entries.
		assertEquals("SF1000000001", track.getStringExtra("expressNo"));
		final WuliuActivity w = start(WuliuActivity.class, track);
		TestBackend.waitFor(() -> ((ListView) w.findViewById(R.id.id_wuliu_lv)).getAdapter() != null);
		assertEquals("承运公司：顺丰速运", text(w, R.id.id_wuliu_company));
		assertEquals(2, ((ListView) w.findViewById(R.id.id_wuliu_lv)).getAdapter().getCount());

		click(d.findViewById(R.id.id_orderinfo_connectshop));
		// Contacting the shop shows its phone in a dialog, and talking to it opens a chat with
		// tm_seller3.
		assertEquals("13800000003", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.id_call_num));
		click(d.findViewById(R.id.id_orderinfo_talktoshop));
		assertEquals("tm_seller3", next(d, ChatActivity.class).getStringExtra("toUser"));

		// Confirming receipt changes the title to the completed one and the stored status to 3.
		click(d.findViewById(R.id.id_orderinfo_con));
		confirmDialog(R.id.id_ok);
		TestBackend.waitFor(() -> text(d, R.id.id_title_text).equals("已完成订单"));
		assertEquals("3", order("1102").get("status").getAsString());
	}

	@Test
	public void detailButtonsByStatus() throws Exception {
		// For statuses 0 to 9, bars[status] is the one action bar expected to be visible and
		// titles[status] the expected title. Status 9 also shows the contact bar, which the check
		// below allows for.
		int[] bars = { R.id.id_orderinfo_unpayll, R.id.id_orderinfo_unsendll, R.id.id_orderinfo_unrec,
				R.id.id_orderinfo_compelll, R.id.id_orderinfo_compelll, R.id.id_orderinfo_canceldel, R.id.id_orderinfo_canceldel,
				R.id.id_orderinfo_contact, R.id.id_orderinfo_contact, R.id.id_orderinfo_refundcompll };
		String[] titles = { "待付款订单", "待发货订单", "待收货订单", "已完成订单", "已完成订单", "超时关闭订单", "已关闭订单",
				"退款订单", "退款订单", "退款订单" };
		ActivityOrderInfo d = null;
		// Each pass sets order 1103's status and opens a new detail screen. d keeps the last one,
		// at status 9, for the delete below.
		for (int status = 0; status < 10; status++) {
			setStatus("1103", "" + status);
			d = detail("1103", titles[status]);
			for (int bar : new int[] { R.id.id_orderinfo_unpayll, R.id.id_orderinfo_unsendll, R.id.id_orderinfo_unrec,
					R.id.id_orderinfo_compelll, R.id.id_orderinfo_canceldel, R.id.id_orderinfo_contact, R.id.id_orderinfo_refundcompll }) {
				boolean shown = bar == bars[status] || status == 9 && bar == R.id.id_orderinfo_contact;
				assertEquals("status " + status, shown, d.findViewById(bar).getVisibility() == View.VISIBLE);
			}
		}
		// At status 9 the refund-complete bar is visible; confirming its delete sets deletedByUser
		// on the stored order.
		click(d.findViewById(R.id.id_orderinfo_refundcompdel));
		confirmDialog(R.id.id_call_con);
		TestBackend.waitFor(() -> order("1103").get("deletedByUser").getAsBoolean());
	}

	JsonObject refund() {
		synchronized (store) {
			// Returns a copy of the only refund, or null when the table holds none or more than
			// one.
			return store.table("refunds").size() == 1 ? store.table("refunds").values().iterator().next().deepCopy() : null;
		}
	}

	/** Types the reason and sends the refund screen. */
	static void send(ActivityRefund r, String reason) {
		((EditText) r.findViewById(R.id.id_refund_instructionet)).setText(reason);
		// Only fills in the reason and submits; callers wait for or read the result themselves.
		click(r.findViewById(R.id.id_refund_commit));
	}

	@Test
	public void applyForRefund() throws Exception {
		ActivityOrderInfo d = detail("1101", "待发货订单");
		click(d.findViewById(R.id.id_orderinfo_apply));
		Intent apply = next(d, ActivityRefund.class);
		// The apply intent carries the order's 89.70 as the refund money.
		assertEquals("89.70", apply.getStringExtra("refundMoney"));
		ActivityRefund r = start(ActivityRefund.class, apply);
		assertEquals("￥89.70", text(r, R.id.id_refund_refundmoney));
		send(r, "不想要了");
		final ActivityRefundInfo info = start(ActivityRefundInfo.class, next(r, ActivityRefundInfo.class));
		TestBackend.waitFor(() -> text(info, R.id.id_refundinfo_sqexplain).equals("不想要了"));
		assertEquals("￥89.70", text(info, R.id.id_refundinfo_sqmoney));
		// After sending, order 1101 has status 7 and the new refund has status 0.
		assertEquals("7", order("1101").get("status").getAsString());
		assertEquals(0, refund().get("status").getAsInt());
	}

	@Test
	public void followRefund() throws Exception {
		// The 50 refund is created straight through the HTTP client, so the info screen has a
		// refund to follow.
		HttpDownloader.Instance().httpClientPost("https://api.shop.example/1.1/orders/1101/refund", "{\"amount\":50,\"reason\":\"少了一袋\"}");
		final ActivityRefundInfo info = start(ActivityRefundInfo.class, new Intent().putExtra("orderId", "1101"));
		TestBackend.waitFor(() -> text(info, R.id.id_refundinfo_sqmoney).equals("￥50.00"));
		click(info.findViewById(R.id.id_refundinfo_contact));
		assertEquals("tm_seller2", next(info, ChatActivity.class).getStringExtra("toUser"));

		click(info.findViewById(R.id.id_refundinfo_changesq));
		ActivityRefund edit = start(ActivityRefund.class, next(info, ActivityRefund.class));
		assertEquals("修改退款申请", text(edit, R.id.id_title_title));
		// Editing changes only the reason; the stored amount stays 50.00.
		send(edit, "少了两袋");
		final ActivityRefundInfo again = start(ActivityRefundInfo.class, next(edit, ActivityRefundInfo.class));
		TestBackend.waitFor(() -> text(again, R.id.id_refundinfo_sqexplain).equals("少了两袋"));
		assertEquals("50.00", refund().get("amount").getAsString());

		// Withdrawing the refund returns to the order detail, puts the order back to status 1 and
		// sets the refund to status 1.
		click(again.findViewById(R.id.id_refundinfo_outrefund));
		confirmDialog(R.id.id_call_con);
		assertEquals("1101", next(again, ActivityOrderInfo.class).getStringExtra("orderId"));
		assertEquals("1", order("1101").get("status").getAsString());
		assertEquals(1, refund().get("status").getAsInt());
	}

	@Test
	public void refundLargerThanOrderRefused() throws Exception {
		// 89.71 is one cent more than order 1101's 89.70, so the refusal is shown as a toast, no
		// refund is stored and the status stays 1.
		ActivityRefund r = start(ActivityRefund.class, new Intent().putExtra("orderId", "1101")
				.putExtra("refundMoney", "89.71").putExtra("from", "orderMan"));
		send(r, "多退一分");
		TestBackend.waitFor(() -> "退款金额不能超过订单金额".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, refund());
		assertEquals("1", order("1101").get("status").getAsString());
	}

	@Test
	public void searchMyOrders() throws Exception {
		manager(0);
		click(manager.findViewById(R.id.id_orderman_search));
		final ActivityOrderSearch s = start(ActivityOrderSearch.class, next(manager, ActivityOrderSearch.class));
		((EditText) s.findViewById(R.id.id_ordersearch_et)).setText("桂花");
		s.findViewById(R.id.id_ordersearch_bt).performClick();
		final View list = s.findViewById(R.id.id_ordersearch_list);
		// The search for this word matches order 1102 and not 1101.
		TestBackend.waitFor(() -> CartTest.find(list, "订单编号: 1102") != null);
		assertEquals(null, CartTest.find(list, "订单编号: 1101"));
	}
}
