/*
 * Robolectric tests of the goods-detail screen (ActivityGoodsInfo) against a test backend. Each
 * test starts a Session, either with no user or with user "1", then opens goods through an Intent
 * and waits until the content view is visible. It then taps controls and checks the shown text,
 * the screen the tap started, toasts, or the records the backend stored. The field a, set by open,
 * is the state every helper shares, so each test must call open before tap or text.
 */
package com.pelrira.toomao.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrira.toomao.LoginActivity;
import com.pelrira.toomao.R;
import com.pelrira.toomao.TestBackend;
import com.pelrira.toomao.chat.ChatActivity;
import com.pelrira.toomao.classes.NewGoodInfo;
import com.pelrira.toomao.order.ConfirmOrder2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GoodsInfoTest {
	@Rule
	public final TestRule settle = TestBackend.settle();

	/**
	 * The screen under test, replaced by each call to open; it stays null until then.
	 */
	private ActivityGoodsInfo a;

	/** Opens the goods as a list row does (goodId, imgUrl) and waits for it to show. */
	private void open(String goodId) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityGoodsInfo.class).putExtra("goodId", goodId)
				.putExtra("imgUrl", TestBackend.server().origin() + "/files/orange.png");
		// setup() takes the activity through create, start and resume, so its views exist before
		// the wait below.
		a = Robolectric.buildActivity(ActivityGoodsInfo.class, i).setup().get();
		// The content view turning visible marks the goods data as loaded; checks made before that
		// would read empty views.
		TestBackend.waitFor(() -> a.id_goodsinfo_svcontent.getVisibility() == View.VISIBLE);
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the view after the double-tap guard's gap and returns the screen it started, if any. */
	private Intent tap(int id) {
		// Moves the main looper clock forward by 1.1 s, just past a one-second gap, so that
		// several taps in one test are not treated as a double tap.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		a.findViewById(id).performClick();
		// Returns null when the click started no activity, and blocksASeriesOutOfStock relies on
		// that.
		return shadowOf(a).getNextStartedActivity();
	}

	private String cart(String seriesId) {
		// Reads user 1's record from the backend rather than from the screen, so it checks what
		// reached the server; it returns the first matching entry's amount as a string, or null if
		// no entry has this seriesId.
		for (com.google.gson.JsonElement e : Session.stored("users", "1").getAsJsonArray("cart")) {
			if (e.getAsJsonObject().get("seriesId").getAsString().equals(seriesId)) {
				return e.getAsJsonObject().get("amount").getAsString();
			}
		}
		return null;
	}

	@Test
	public void showsTheGoods() throws Exception {
		Session.start(null);
		open("201");
		assertEquals("临海涌泉蜜橘", text(R.id.id_goodsinfo_title));
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.poingLayout)).getChildCount()); // a dot per image
		assertEquals("￥39.90", text(R.id.id_goodsinfo_newprice));
		assertEquals("库存100", text(R.id.id_goodsinfo_kucun));
		assertEquals("临海山货铺", text(R.id.id_goodsinfo_shopname));
		assertEquals(View.GONE, a.findViewById(R.id.id_goodsinfo_lvse).getVisibility());
		LinearLayout params = a.findViewById(R.id.id_goodsinfo_additem);
		// Five parameter rows are expected, and the fifth, at index 4, is the feature-introduction
		// row.
		assertEquals(5, params.getChildCount());
		assertEquals("特色介绍", ((TextView) params.getChildAt(4).findViewById(R.id.id_goodsinfo_parakey)).getText().toString());
	}

	@Test
	public void followsAndUnfollows() throws Exception {
		Session.start("1");
		open("201");
		tap(R.id.id_goodsinfo_attll);
		// The label changes only after the follow round trip finishes, so the test polls for it
		// instead of checking right away.
		TestBackend.waitFor(() -> text(R.id.id_goodsinfo_atttv).equals("已关注"));
		assertTrue(Session.stored("users", "1").getAsJsonArray("favProducts").toString().contains("\"201\""));
		Thread.sleep(1000); // the screen takes one follow change a second, by the wall clock
		tap(R.id.id_goodsinfo_attll);
		TestBackend.waitFor(() -> text(R.id.id_goodsinfo_atttv).equals("关注"));
		assertFalse(Session.stored("users", "1").getAsJsonArray("favProducts").toString().contains("\"201\""));
	}

	@Test
	public void addsToTheCart() throws Exception {
		Session.start("1");
		open("203");
		tap(R.id.id_goodsinfo_addtocar);
		// One tap on goods 203 should leave series 2031 in the stored cart with an amount of 1.
		TestBackend.waitFor(() -> "1".equals(cart("2031")));
	}

	@Test
	public void buysNow() throws Exception {
		Session.start("1");
		open("201");
		Intent next = tap(R.id.id_goodsinfo_goumai);
		assertEquals(ConfirmOrder2.class.getName(), next.getComponent().getClassName());
		assertEquals("201", ((NewGoodInfo) next.getSerializableExtra("goodInfo")).getId());
	}

	@Test
	public void sharesTheGoods() throws Exception {
		Session.start(null);
		open("201");
		tap(R.id.id_title_share);
		View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		sheet.findViewById(R.id.share_popup_wechat).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("分享失败,请检查手机是否已安装相关应用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chatsWithTheSeller() throws Exception {
		Session.start("1");
		open("201");
		Intent next = tap(R.id.id_goodsinfo_call);
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("tm_seller2", next.getStringExtra("toUser"));
	}

	@Test
	public void opensTheShop() throws Exception {
		Session.start(null);
		open("201");
		Intent next = tap(R.id.id_good_shoprl);
		assertEquals(ActivityNewShopInfo.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("shopId"));
	}

	@Test
	public void sendsAGuestToLogin() throws Exception {
		Session.start(null);
		open("201");
		// Each of these four controls needs a signed-in user, so with no user every tap must start
		// LoginActivity.
		for (int id : new int[] { R.id.id_goodsinfo_attll, R.id.id_goodsinfo_addtocar, R.id.id_goodsinfo_goumai, R.id.id_goodsinfo_call }) {
			assertEquals(LoginActivity.class.getName(), tap(id).getComponent().getClassName());
		}
		// User 1's stored follows must not contain 201, which shows the follow tap made without a
		// user changed nothing on the server.
		assertFalse(Session.stored("users", "1").getAsJsonArray("favProducts").toString().contains("\"201\""));
	}

	@Test
	public void showsARefusedAddToCart() throws Exception {
		Session.start("1");
		// Lowers the first series' stock to 2 in the backend before opening, so the screen loads
		// that stock; after the refusal, the stored amount for series 2011 is expected to read 2.
		Session.stored("products", "201").getAsJsonArray("series").get(0).getAsJsonObject().addProperty("stock", "2");
		open("201");
		tap(R.id.id_goodsinfo_addtocar);
		TestBackend.waitFor(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", cart("2011"));
	}

	@Test
	public void keepsTheGoodsShownWhenAddingToTheCartCannotReachTheServer() throws Exception {
		Session.start("1");
		open("203");
		// Points the backend at port 1 on localhost so the add-to-cart request cannot connect; the
		// finally block restores the real origin so later steps and tests reach the test server.
		System.setProperty("backend.origin", "http://127.0.0.1:1");
		try {
			tap(R.id.id_goodsinfo_addtocar);
			TestBackend.waitFor(() -> "添加购物车失败!".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("backend.origin", TestBackend.server().origin());
		}
		TestBackend.quiet();
		// The goods must stay on screen after the failed request, not be hidden.
		assertEquals(View.VISIBLE, a.id_goodsinfo_svcontent.getVisibility());
	}

	@Test
	public void blocksASeriesOutOfStock() throws Exception {
		Session.start("1");
		// Sets the first series of goods 203 to zero stock before opening, so the sold-out banner
		// shows from the start.
		Session.stored("products", "203").getAsJsonArray("series").get(0).getAsJsonObject().addProperty("stock", "0");
		open("203");
		assertEquals("该商品已售罄!", text(R.id.id_goodsinfo_limittv));
		assertEquals(View.VISIBLE, a.findViewById(R.id.id_goodsinfo_limitrl).getVisibility());
		// Neither button may start a screen; the buy tap gives the stock toast, and no cart entry
		// for 2031 may appear.
		assertEquals(null, tap(R.id.id_goodsinfo_addtocar));
		assertEquals(null, tap(R.id.id_goodsinfo_goumai));
		assertEquals("库存不够", ShadowToast.getTextOfLatestToast());
		assertEquals(null, cart("2031"));
	}
}
