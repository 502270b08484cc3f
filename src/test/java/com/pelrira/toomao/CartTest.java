/*
 * Tests the cart on the main screen's tab and on ShoppingCarActivity, signed in as user 1. Rows
 * are found by their shown text: find walks the view tree depth-first for a TextView with equal
 * text, and near climbs from it to the first ancestor holding the wanted id, so a row's check box,
 * plus button or item is reached through its title. Cart lines are read back from the store's
 * users/1 cart array under the store's lock.
 */
package com.pelrira.toomao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelrira.toomao.classes.RecAddInfo;
import com.pelrira.toomao.db.DbUtils;
import com.pelrira.toomao.order.ConfirmOrder;

import backend.Store;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The cart tab: what it lists, selection and total, amounts, delete, check out. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
	@Rule
	public final TestRule settle = TestBackend.settle();

	MainActivity main;
	ListView list;

	@Before
	public void setUp() throws Exception {
		// Every test starts signed in as user 1 without going through any screen.
		TestBackend.reset();
		login();
	}

	/** Signs the seeded buyer in as LoginActivity keeps it (token, default address). */
	static void login() throws Exception {
		MyApplication app = MyApplication.getApplicationInstance();
		Store store = TestBackend.server().store();
		// Working under the store's lock keeps any other code that locks the store out while the
		// token and address 51 are taken.
		synchronized (store) {
			app.sp.putValue("sessionToken", store.login("1"));
			DbUtils.saveReceiveAddr(app, new Gson().fromJson(store.get("addresses", "51"), RecAddInfo.class));
		}
	}

	/** A guarded click, half a second after the last. */
	static void click(View v) {
		// Unlike AccountTest.click this neither checks that a listener ran nor drains the looper;
		// tests that need the result wait for it.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		v.performClick();
	}

	/** The view with the id nearest to the text shown under root. */
	static View near(View root, String text, int id) {
		View v = find(root, text);
		// Climbs to the first ancestor whose subtree holds id; if the text is not shown, find
		// gives null and this throws.
		while (v.findViewById(id) == null) {
			v = (View) v.getParent();
		}
		return v.findViewById(id);
	}

	static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** A finger kept on the view past the long-press time, then lifted. */
	static void hold(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Idling with a duration moves the clock past twice the long-press timeout, so the
		// long-press fires while the finger is still down.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2L, TimeUnit.MILLISECONDS);
		t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		ShadowLooper.idleMainLooper();
	}

	static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The buyer's cart line of the series, or null. */
	static JsonObject line(String seriesId) {
		Store store = TestBackend.server().store();
		synchronized (store) {
			// A series with no line returns null, which is how a deletion is checked.
			for (com.google.gson.JsonElement e : store.get("users", "1").getAsJsonArray("cart")) {
				if (e.getAsJsonObject().get("seriesId").getAsString().equals(seriesId)) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	void openCart() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The cart sits behind the tab_bt_message button; the wait ends once the 5斤装 row is drawn.
		main.findViewById(R.id.tab_bt_message).performClick();
		list = main.findViewById(R.id.goods_list);
		TestBackend.waitFor(() -> find(list, "5斤装") != null);
	}

	@Test
	public void cartTab() throws Exception {
		openCart();
		assertNotNull(find(list, "西湖茶庄"));
		click(near(list, "5斤装", R.id.check_view));
		// Worked total: the selected line at 2 units shows ￥79.80; after one plus it is 3 units
		// and ￥119.70, so 39.90 per unit.
		assertEquals("￥79.80", text(main, R.id.total_price));
		click(near(list, "5斤装", R.id.plus));
		TestBackend.waitFor(() -> "3".equals(line("2011").get("amount").getAsString())
				&& text(main, R.id.total_price).equals("￥119.70"));

		click(main.findViewById(R.id.confirm_bt));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ConfirmOrder.class.getName(), next.getComponent().getClassName());
		// The data extra is a list of maps, one per picked line, carrying seriesId and count as
		// strings.
		HashMap<String, String> picked = ((ArrayList<HashMap<String, String>>) next.getSerializableExtra("data")).get(0);
		assertEquals("2011", picked.get("seriesId"));
		assertEquals("3", picked.get("count"));

		// A long-click on the row item, then the dialog's positive button, removes series 2051
		// from the store and from the list.
		near(list, "特级250g", R.id.goods_item).performLongClick();
		ok();
		TestBackend.waitFor(() -> line("2051") == null && find(list, "特级250g") == null);
	}

	@Test
	public void cartRules() throws Exception {
		Store store = TestBackend.server().store();
		synchronized (store) {
			// Caps the first series of product 205 at a stock of 1 and adds a line for series
			// 2041, which the list then shows as off the shelf.
			store.get("products", "205").getAsJsonArray("series").get(0).getAsJsonObject().addProperty("stock", "1");
			JsonObject offShelf = new JsonObject();
			offShelf.addProperty("seriesId", "2041");
			offShelf.addProperty("amount", "1");
			store.get("users", "1").getAsJsonArray("cart").add(offShelf);
		}
		openCart();
		// goods off the shelf stand apart, with their cause
		assertEquals(View.VISIBLE, near(list, "100g", R.id.invilide_view).getVisibility());
		assertEquals("该商品已下架", text(near(list, "100g", R.id.goods_item), R.id.cause_text));

		click(main.findViewById(R.id.confirm_bt));
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		click(near(list, "特级250g", R.id.plus));
		// The stock check answers right after the tap with no wait, and the stored amount stays 1.
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		assertEquals("1", line("2051").get("amount").getAsString());
	}

	@Test
	public void cartScreen() throws Exception {
		final ShoppingCarActivity car = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
		TestBackend.waitFor(() -> find(car.findViewById(R.id.goods_list), "临海涌泉蜜橘") != null);
		click(car.findViewById(R.id.select_all));
		// select_all picks every line on this screen; checkout then sends two maps.
		assertEquals("￥767.80", text(car, R.id.total_price));
		click(car.findViewById(R.id.confirm_bt));
		Intent next = shadowOf(car).getNextStartedActivity();
		assertEquals(2, ((ArrayList<?>) next.getSerializableExtra("data")).size());
	}

	static ListView cartScreenList(ShoppingCarActivity car) throws Exception {
		ListView list = car.findViewById(R.id.goods_list);
		TestBackend.waitFor(() -> find(list, "临海涌泉蜜橘") != null && find(list, "明前西湖龙井") != null);
		return list;
	}

	@Test
	public void cartScreenQuickTapsOnTwoGoodsEachKeepTheirOwnAmount() throws Exception {
		ShoppingCarActivity car = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
		ListView list = cartScreenList(car);
		click(near(list, "明前西湖龙井", R.id.plus));
		click(near(list, "临海涌泉蜜橘", R.id.plus));
		// Each plus adds one: 2051 goes from 1 to 2 and 2011 from 2 to 3, and each row must show
		// its own count, not the other's.
		TestBackend.waitFor(() -> "2".equals(line("2051").get("amount").getAsString())
				&& "3".equals(line("2011").get("amount").getAsString())
				&& "2".equals(text(near(list, "明前西湖龙井", R.id.goods_item), R.id.count))
				&& "3".equals(text(near(list, "临海涌泉蜜橘", R.id.goods_item), R.id.count)));
	}

	@Test
	public void cartScreenDeletesTwoShopsGoodsBeforeTheListIsRedrawn() throws Exception {
		ShoppingCarActivity car = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
		ListView list = cartScreenList(car);
		// the tea shop is listed first; each row keeps the position it was drawn at
		View first = near(list, "明前西湖龙井", R.id.goods_item);
		View second = near(list, "临海涌泉蜜橘", R.id.goods_item);
		// The first row gets a real touch long-press; lifting the finger must not also start a
		// screen.
		hold(first);
		ok();
		assertNull(shadowOf(car).getNextStartedActivity());
		// Deleted through the view captured before the redraw; both lines must still go and the
		// empty layout show.
		second.performLongClick();
		ok();
		TestBackend.waitFor(() -> line("2051") == null && line("2011") == null
				&& car.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void cartScreenClosedWhileAnAmountIsSentTakesTheAnswerQuietly() throws Exception {
		ActivityController<ShoppingCarActivity> c = Robolectric.buildActivity(ShoppingCarActivity.class).setup();
		ListView list = cartScreenList(c.get());
		click(near(list, "临海涌泉蜜橘", R.id.plus));
		// The screen is destroyed while the plus request may still be out; the store must still
		// reach 3.
		c.pause().stop().destroy();
		TestBackend.waitFor(() -> "3".equals(line("2011").get("amount").getAsString()));
		TestBackend.quiet();
	}
}
