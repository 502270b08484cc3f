/*
 * Robolectric tests of checkout and payment against the test backend's store. ConfirmOrder is
 * opened with the same data extra the cart sends, and ConfirmOrder2 with a goodInfo built from a
 * product. Submitting either screen must start PayMethodActivity with the new order ids and a
 * totalPrice string. The payment tests create an unpaid order over HTTP, open PayMethodActivity
 * for it, and check order status, gift-card balance and stock in the store. payScreen stores the
 * order id in the id field, so it must run before a test reads id.
 */
package com.pelrira.toomao;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelrira.toomao.classes.NewGoodInfo;
import com.pelrira.toomao.db.DbUtils;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.myorder.ActivityOrderManager;
import com.pelrira.toomao.my.ActivityTicket;
import com.pelrira.toomao.order.ConfirmOrder;
import com.pelrira.toomao.order.ConfirmOrder2;
import com.pelrira.toomao.wxapi.WXPayEntryActivity;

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
import java.util.Arrays;
import java.util.HashMap;

import static com.pelrira.toomao.CartTest.click;
import static com.pelrira.toomao.CartTest.near;
import static com.pelrira.toomao.CartTest.ok;
import static com.pelrira.toomao.CartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Confirming a cart order or a buy-now, and paying it. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
	@Rule
	public final TestRule settle = TestBackend.settle();

	/**
	 * The store the server uses; every direct access below synchronizes on it.
	 */
	final Store store = TestBackend.server().store();

	@Before
	public void setUp() throws Exception {
		TestBackend.reset();
		CartTest.login();
	}

	/** ConfirmOrder as the cart opens it, priced. */
	ConfirmOrder confirm(String... seriesAndCount) throws Exception {
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		// Arguments come as seriesId, count pairs; an odd number of them throws
		// ArrayIndexOutOfBoundsException at the last pair.
		for (int i = 0; i < seriesAndCount.length; i += 2) {
			HashMap<String, String> line = new HashMap<String, String>();
			line.put("seriesId", seriesAndCount[i]);
			line.put("count", seriesAndCount[i + 1]);
			data.add(line);
		}
		Bundle extras = new Bundle();
		extras.putSerializable("data", data);
		final ConfirmOrder c = Robolectric.buildActivity(ConfirmOrder.class,
				new Intent().putExtras(extras)).setup().get();
		// Waits until the goods list has an adapter; the tests read the total label right after
		// this.
		TestBackend.waitFor(() -> ((ListView) c.findViewById(R.id.goods_list)).getAdapter() != null);
		return c;
	}

	/** Waits for the next screen the activity starts and checks which it is. */
	static Intent next(final Activity a, Class<?> screen) throws Exception {
		// A one-slot array lets the lambda set the intent; getNextStartedActivity pops the intent
		// it returns, so each call consumes one started screen.
		final Intent[] next = new Intent[1];
		TestBackend.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	JsonObject order(String id) {
		synchronized (store) {
			// Returns a deep copy read under the lock, so later store changes don't alter the
			// returned order.
			return store.get("orders", id).deepCopy();
		}
	}

	@Test
	public void confirmCartOrder() throws Exception {
		ConfirmOrder c = confirm("2011", "2", "2051", "1");
		// 775.80 covers 2011 ×2, 2051 ×1 and express, including the 8.00 express of 临海山货铺 checked
		// next.
		assertEquals("￥775.80", text(c, R.id.total_price));
		assertEquals("￥8.00", ((TextView) near(c.findViewById(R.id.goods_list), "临海山货铺", R.id.express_price)).getText().toString());
		click(c.findViewById(R.id.confirm_bt));
		Intent pay = next(c, PayMethodActivity.class);
		ArrayList<String> ids = pay.getStringArrayListExtra("orders");
		// One order per shop, two here.
		assertEquals(2, ids.size());
		// Here the totalPrice extra drops trailing zeros ("775.8"), while buyNow's keeps them
		// ("118.00").
		assertEquals("775.8", pay.getStringExtra("totalPrice"));
		// 87.80 equals 2 × 39.90 (the 2011 line's unit price seen in CartTest) plus the 8.00
		// express.
		assertEquals("87.80", order(ids.get(0)).get("totalFee").getAsString());
		// Status 0 means unpaid; payFromGiftCard shows it turning to 1 once the order is paid.
		assertEquals("0", order(ids.get(1)).get("status").getAsString());
		// Lines that were ordered leave the cart.
		assertNull(CartTest.line("2011"));
	}

	@Test
	public void shopWithoutContactStillListsItsGoods() throws Exception {
		synchronized (store) {
			// An empty contacts array on shop 101 must not drop that shop's goods from the list or
			// from the total.
			store.get("shops", "101").add("contacts", new JsonArray());
		}
		ConfirmOrder c = confirm("2011", "2", "2051", "1");
		assertEquals("￥775.80", text(c, R.id.total_price));
	}

	@Test
	public void expiredCoupon() throws Exception {
		ConfirmOrder c = confirm("2011", "2", "2051", "1");
		ListView list = c.findViewById(R.id.goods_list);
		// The coupon row is the list's last item; getView with a null convertView builds a fresh
		// row that can be read and clicked.
		View coupon = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("有2张可用抵用券", text(coupon, R.id.diyongquan_price));
		click(coupon);
		Intent pick = next(c, ActivityTicket.class);
		final ActivityTicket ticket = Robolectric.buildActivity(ActivityTicket.class, pick).setup().get();
		final ListView coupons = ticket.findViewById(R.id.id_search_lv);
		TestBackend.waitFor(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 2);
		// Picks the second coupon; handing the picker's result back to ConfirmOrder lowers 775.80
		// by 5.00 to 770.80.
		coupons.performItemClick(null, 1, 1);
		shadowOf(c).receiveResult(pick, 0, shadowOf(ticket).getResultIntent());
		assertEquals("￥770.80", text(c, R.id.total_price));

		synchronized (store) {
			// Expires the picked coupon after it was chosen, so only the submit finds it out of
			// date.
			store.get("coupons", "1202").addProperty("endTime", store.now() - 1);
		}
		click(c.findViewById(R.id.confirm_bt));
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("5.0元抵用券已过期", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// Accepting the notice removes the coupon, and the total returns to 775.80.
		ok();
		assertEquals("￥775.80", text(c, R.id.total_price));
		click(c.findViewById(R.id.confirm_bt));
		Intent pay = next(c, PayMethodActivity.class);
		assertEquals("775.8", pay.getStringExtra("totalPrice"));
		// The second order carries no voucher after the retry.
		assertEquals("0.00", order(pay.getStringArrayListExtra("orders").get(1)).get("vouchers").getAsString());
	}

	@Test
	public void checkoutRules() throws Exception {
		// Without the saved address the order can be priced but not submitted.
		DbUtils.deleteRecvAddr(MyApplication.getApplicationInstance(), "51");
		ConfirmOrder c = confirm("2011", "1", "2041", "1");
		ListView list = c.findViewById(R.id.goods_list);
		// The off-shelf 2041 line is listed at adapter position 2 with its cause, and the total
		// shown with it in the list is 51.90.
		assertEquals("该商品已下架", text(list.getAdapter().getView(2, null, list), R.id.cause_text));
		assertEquals("￥51.90", text(c, R.id.total_price));
		click(c.findViewById(R.id.confirm_bt));
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(c).getNextStartedActivity());

		// Signing in again saves address 51 for the second half of the test.
		CartTest.login();
		c = confirm("2011", "1", "2071", "1");
		synchronized (store) {
			// Product 201 changes status after the screen has been priced, so the failure shows
			// only at submit.
			store.get("products", "201").addProperty("status", "1");
		}
		click(c.findViewById(R.id.confirm_bt));
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("存在失效商品", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// Accepting the notice reprices without the invalid line: 36.00 is the 2071 order alone,
		// as in payScreen, and submitting creates one order.
		ok();
		final ConfirmOrder priced = c;
		TestBackend.waitFor(() -> text(priced, R.id.total_price).equals("￥36.00"));
		click(c.findViewById(R.id.confirm_bt));
		assertEquals(1, next(c, PayMethodActivity.class).getStringArrayListExtra("orders").size());
	}

	@Test
	public void buyNow() throws Exception {
		JsonObject goods;
		synchronized (store) {
			// Stock 2 on product 209's first series caps the amount at 2.
			store.get("products", "209").getAsJsonArray("series").get(0).getAsJsonObject().addProperty("stock", "2");
			goods = store.get("products", "209").deepCopy();
			JsonObject shop = store.get("shops", "103").deepCopy();
			// ConfirmOrder2 receives the product with its shop embedded, and that shop copy is
			// given a contact number.
			shop.addProperty("contact", "13800000004");
			goods.add("shop", shop);
		}
		Bundle extras = new Bundle();
		extras.putSerializable("goodInfo", new Gson().fromJson(goods, NewGoodInfo.class));
		final ConfirmOrder2 c = Robolectric.buildActivity(ConfirmOrder2.class, new Intent().putExtras(extras)).setup().get();
		// At one unit, 71.00 is 59.00 plus 12.00 express; two units with 0.00 express give 118.00
		// = 2 × 59.00.
		TestBackend.waitFor(() -> text(c, R.id.totle_price_text).equals("￥71.00"));
		click(c.findViewById(R.id.plus));
		TestBackend.waitFor(() -> text(c, R.id.express_price).equals("￥0.00") && text(c, R.id.totle_price_text).equals("￥118.00"));
		// A third unit would exceed stock 2, so it is refused with a toast.
		click(c.findViewById(R.id.plus));
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());

		click(c.findViewById(R.id.confirm_bt));
		Intent pay = next(c, PayMethodActivity.class);
		assertEquals("118.00", pay.getStringExtra("totalPrice"));
		// The created order holds the two units.
		assertEquals("2", order(pay.getStringArrayListExtra("orders").get(0)).getAsJsonArray("items")
				.get(0).getAsJsonObject().get("amount").getAsString());
	}

	/** An unpaid order of 36.00 (2071 and express) and the payment screen as ConfirmOrder opens it for it. */
	PayMethodActivity payScreen(String giftCard) throws Exception {
		synchronized (store) {
			// The gift-card balance chooses the payment path: 100.00 or 36.00 covers the 36.00
			// order, while 30.00 falls short.
			store.get("users", "1").addProperty("giftCard", giftCard);
		}
		// Creates the unpaid order over HTTP as the signed-in buyer (2071 ×1, address 51) rather
		// than through ConfirmOrder.
		String body = HttpDownloader.Instance().httpClientPost("https://api.shop.example/1.1/orders",
				"{\"items\":[{\"seriesId\":\"2071\",\"amount\":1}],\"addressId\":\"51\"}").getBody();
		id = new JSONObject(body).getJSONArray("results").getJSONObject(0).getString("id");
		Bundle extras = new Bundle();
		extras.putStringArrayList("orders", new ArrayList<String>(Arrays.asList(id)));
		extras.putString("totalPrice", "36.00");
		final PayMethodActivity pay = Robolectric.buildActivity(PayMethodActivity.class, new Intent().putExtras(extras)).setup().get();
		// Waits until the balance label is filled before pressing pay.
		TestBackend.waitFor(() -> text(pay, R.id.toomaoLeftMoney).length() > 0);
		click(pay.findViewById(R.id.pay_bt));
		return pay;
	}

	/**
	 * Set by payScreen and read afterwards by the calling test.
	 */
	String id;

	@Test
	public void payFromGiftCard() throws Exception {
		PayMethodActivity pay = payScreen("100.00");
		// On success the app opens its order manager on tab 2; the failed payment in
		// alipayAnswersUnpaid opens tab 1.
		assertEquals(2, next(pay, ActivityOrderManager.class).getIntExtra("tabNum", 0));
		assertEquals("1", order(id).get("status").getAsString());
		synchronized (store) {
			// 100.00 − 36.00 leaves 64.00.
			assertEquals("64.00", store.get("users", "1").get("giftCard").getAsString());
			assertEquals("119", store.get("products", "207").getAsJsonArray("series").get(0).getAsJsonObject().get("stock").getAsString());
		}
	}

	@Test
	public void giftCardThatCoversTheTotalExactlyPaysAlone() throws Exception {
		PayMethodActivity pay = payScreen("36.00");
		assertEquals(2, next(pay, ActivityOrderManager.class).getIntExtra("tabNum", 0));
		assertEquals("1", order(id).get("status").getAsString());
		synchronized (store) {
			// 36.00 − 36.00 leaves exactly 0.00, and the next screen is the order manager rather
			// than WXPayEntryActivity.
			assertEquals("0.00", store.get("users", "1").get("giftCard").getAsString());
		}
	}

	@Test
	public void alipayAnswersUnpaid() throws Exception {
		PayMethodActivity pay = payScreen("30.00");
		// 30.00 can't cover 36.00, so the pay button starts WXPayEntryActivity with a charge
		// extra.
		Intent sdk = next(pay, WXPayEntryActivity.class);
		assertNotNull(sdk.getStringExtra(WXPayEntryActivity.EXTRA_CHARGE));
		Activity answer = Robolectric.buildActivity(WXPayEntryActivity.class, sdk).setup().get();
		// The result code and intent of the WXPayEntryActivity screen are fed back to
		// PayMethodActivity as its answer.
		shadowOf(pay).receiveResult(sdk, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(1, next(pay, ActivityOrderManager.class).getIntExtra("tabNum", 0));
		// A failed payment leaves the order unpaid and the gift card untouched at 30.00.
		assertEquals("0", order(id).get("status").getAsString());
		synchronized (store) {
			assertEquals("30.00", store.get("users", "1").get("giftCard").getAsString());
		}
	}
}
