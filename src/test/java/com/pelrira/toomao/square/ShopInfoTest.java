/*
 * Robolectric tests of the shop screen against the seeded backend. open waits for the loading
 * panel to go away. tap idles past the double-tap gap, clicks, and idles again, so that work
 * posted by the click has run before the screen is read. The tests cover the header, the story
 * page, the goods and activity sections, following, sharing, chat and the message icon.
 */
package com.pelrira.toomao.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrira.toomao.MainActivity;
import com.pelrira.toomao.R;
import com.pelrira.toomao.TestBackend;
import com.pelrira.toomao.chat.ChatActivity;
import com.pelrira.toomao.common.Common;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShopInfoTest {
	@Rule
	public final TestRule settle = TestBackend.settle();

	private ActivityNewShopInfo a;

	/** Opens the shop as its callers do (shopId) and waits for it to show. */
	private void open(String shopId) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityNewShopInfo.class).putExtra("shopId", shopId);
		a = Robolectric.buildActivity(ActivityNewShopInfo.class, i).setup().get();
		// The loading panel turning GONE is taken as the sign that the shop data is shown.
		TestBackend.waitFor(() -> a.id_nonet_loading.getVisibility() == View.GONE);
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the view after the double-tap guard's gap and returns the screen it started, if any. */
	private Intent tap(View v) {
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		v.performClick();
		// Unlike the tap in GoodsInfoTest, this idles after the click too, so section rows built
		// by posted work exist when tap returns.
		ShadowLooper.idleMainLooper();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void showsStoryGoodsAndPosts() throws Exception {
		Session.start("1");
		open("102");
		assertEquals("西湖茶庄", text(R.id.id_shopinfo_shopname));
		assertEquals("2", text(R.id.id_shopinfo_fansnum));
		WebView story = a.findViewById(R.id.id_webview);
		// ShadowWebView records the last URL the web view was asked to load; here it is the story
		// page of shop 102.
		assertEquals("http://m.toomao.com/shop/102/story", shadowOf(story).getLastLoadedUrl());

		// Tapping the all-goods section fills id_shopinfo_addgoods with one row per goods, 3 rows
		// for shop 102.
		tap(a.findViewById(R.id.id_shopinfo_allgoodsrl));
		LinearLayout goods = a.findViewById(R.id.id_shopinfo_addgoods);
		assertEquals(3, goods.getChildCount());
		assertEquals("明前西湖龙井", ((TextView) goods.getChildAt(0).findViewById(R.id.id_allgoods_shopname)).getText().toString());
		// The content area of the row opens the goods detail; its cart button, tapped next, writes
		// to the backend instead.
		Intent detail = tap(goods.getChildAt(0).findViewById(R.id.id_allgoods_content));
		assertEquals("205", detail.getStringExtra("goodId"));
		tap(goods.getChildAt(0).findViewById(R.id.id_allgoods_shoppingcar));
		// The match is on serialized JSON text, so it depends on seriesId coming before amount and
		// on the amount being a string.
		TestBackend.waitFor(() -> Session.stored("users", "1").getAsJsonArray("cart").toString().contains("{\"seriesId\":\"2051\",\"amount\":\"2\"}"));

		tap(a.findViewById(R.id.id_shopinfo_activerl));
		assertEquals("龙井新茶品鉴会", text(R.id.id_shopinfo_acttitle));
		ListView posts = a.findViewById(R.id.id_active_lv);
		assertEquals(1, posts.getAdapter().getCount());
		assertEquals("新茶到店", ((com.pelrira.toomao.classes.ShopInfoActive) posts.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void followsAndUnfollows() throws Exception {
		Session.start("1");
		open("103");
		tap(a.findViewById(R.id.id_shopinfo_test));
		TestBackend.waitFor(() -> text(R.id.id_shopinfo_guanzhu).equals("已关注"));
		// The fan count follows each change: 1 after following, and back to 0 after unfollowing.
		assertEquals("1", text(R.id.id_shopinfo_fansnum));
		assertTrue(Session.stored("users", "1").getAsJsonArray("favShops").toString().contains("\"103\""));
		Thread.sleep(1000); // the screen takes one follow change a second, by the wall clock
		tap(a.findViewById(R.id.id_shopinfo_test));
		TestBackend.waitFor(() -> text(R.id.id_shopinfo_guanzhu).equals("关注店铺"));
		assertEquals("0", text(R.id.id_shopinfo_fansnum));
	}

	@Test
	public void sharesTheShop() throws Exception {
		Session.start(null);
		open("101");
		tap(a.findViewById(R.id.id_title_share));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void chatsWithTheShop() throws Exception {
		Session.start("1");
		open("102");
		Intent next = tap(a.findViewById(R.id.id_good_call));
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("tm_seller3", next.getStringExtra("toUser"));
	}

	@Test
	public void messageIconGoesBackToTheMainScreen() throws Exception {
		Session.start("1");
		open("101");
		// The message icon starts MainActivity, sets the where value of Common to "shopInfo", and
		// finishes this screen.
		Intent next = tap(a.findViewById(R.id.id_title_msg));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("shopInfo", Common.getInstance().getWhere());
		assertTrue(a.isFinishing());
	}
}
