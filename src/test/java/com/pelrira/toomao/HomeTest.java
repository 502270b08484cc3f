/*
 * Robolectric tests of the browsing screens: home feed, categories, regional halls, city picker,
 * topic pages, and offline or failing loads. Screens are started through TestBackend.start and
 * polled with TestBackend.settle until the text they should show is on screen. shown finds visible
 * text, tapRow clicks the list row showing it, and started checks which screen a click opened.
 * Some tests first edit the backend store, for example to add pages of goods or remove every hall,
 * and then read what the screens make of it.
 */
package com.pelrira.toomao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelrira.toomao.constant.Constant;
import com.pelrira.toomao.square.ActivityCitySel;
import com.pelrira.toomao.square.ActivityGoodsInfo;
import com.pelrira.toomao.square.ActivityGoodsType;
import com.pelrira.toomao.square.ActivityLocal;
import com.pelrira.toomao.square.ActivityThemeVp;
import com.pelrira.toomao.square.FragmentLocal;
import com.pelrira.toomao.square.FragmentMerge;
import com.pelrira.toomao.square.SelectSortActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Rule
	public final TestRule settle = TestBackend.settle();

	@Before
	public void setUp() {
		TestBackend.reset();
	}

	/** The main screen with the home feed loaded. */
	static Activity home() throws Exception {
		Activity main = TestBackend.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		ListView list = (ListView) main.findViewById(R.id.id_square_allView);
		// The feed counts as loaded once its list is shown with more than two rows.
		TestBackend.settle(() -> list.isShown() && list.getChildCount() > 2);
		return main;
	}

	/** The shown view that displays text (a TextView, or the view holding it). */
	static TextView shown(View root, String text) {
		// An invisible view hides its whole subtree, so text in hidden branches is never matched.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = shown(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static void await(Activity a, String text) throws Exception {
		TestBackend.settle(() -> shown(a.getWindow().getDecorView(), text) != null);
	}

	/** Taps the list or grid row that shows text. */
	static void tapRow(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shown(list.getChildAt(i), text) != null) {
				// Child index i counts from the first visible row, so the adapter position is
				// getFirstVisiblePosition() + i; if no row shows the text, the method throws
				// AssertionError.
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, i);
				return;
			}
		}
		throw new AssertionError(text + " not shown");
	}

	static Intent started(Activity a, Class<?> screen) {
		// Pops the next started intent; if nothing was started it is null, and reading its
		// component throws NullPointerException.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void homeFeedShowsBannersCategoriesAndSectionsAndOpensGoods() throws Exception {
		Activity main = home();
		ViewPager banner = (ViewPager) main.findViewById(R.id.id_square_vp);
		TestBackend.settle(() -> banner.getAdapter() != null);
		View list = main.findViewById(R.id.id_square_allView);
		for (String text : new String[] { "生鲜", "粮油", "全部分类", "本周推荐" }) {
			assertNotNull(text, shown(list, text));
		}
		// the splash ad is kept for the next start
		assertEquals(TestBackend.server().origin() + "/files/blue-wide.png",
				MyApplication.getApplicationInstance().sp.getValue("spalsh_img"));
		// The theme banner opens product 205.
		main.findViewById(R.id.id_square_theme).performClick();
		assertEquals("205", started(main, ActivityGoodsInfo.class).getStringExtra("goodId"));
	}

	@Test
	public void categoryOfTheHomeListsItsGoods() throws Exception {
		Activity main = home();
		((View) shown(main.findViewById(R.id.id_square_assort), "茶叶").getParent()).performClick();
		Activity goods = TestBackend.start(started(main, ActivityGoodsType.class));
		await(goods, "羊岩勾青");
		assertNotNull(shown(goods.getWindow().getDecorView(), "￥128.00"));
		// The 茶叶 category lists 4 goods; the next test narrows it to the 绿茶 sub-category, which
		// lists 3.
		assertEquals(4, ((ListView) goods.findViewById(R.id.id_search_lv)).getAdapter().getCount());
	}

	@Test
	public void allCategoriesPickerOpensTheGoodsOfASubCategory() throws Exception {
		Activity main = home();
		((View) shown(main.findViewById(R.id.id_square_assort), "全部分类").getParent()).performClick();
		Activity picker = TestBackend.start(started(main, SelectSortActivity.class));
		await(picker, "海产");
		// Tapping 茶叶 fills the grid with its sub-categories, 红茶 among them.
		tapRow((ListView) picker.findViewById(R.id.id_selsort_lv), "茶叶");
		await(picker, "红茶");
		tapRow((AdapterView<?>) picker.findViewById(R.id.id_sub_pullgrid), "绿茶");
		Activity goods = TestBackend.start(started(picker, ActivityGoodsType.class));
		await(goods, "羊岩勾青");
		assertEquals(3, ((ListView) goods.findViewById(R.id.id_search_lv)).getAdapter().getCount());
	}

	@Test
	public void regionTabListsHallsAndAHallOpensItsGoods() throws Exception {
		Activity main = home();
		main.findViewById(R.id.tab_bt_region).performClick();
		TestBackend.settle(() -> main.findViewById(R.id.id_local_itemrl) != null);
		// the switch shows the halls as a gallery with a counter
		main.findViewById(R.id.id_local_change).performClick();
		// With two halls the counter reads 1/2; gallery item 1 is the second hall, code 330100.
		await(main, "1/2");
		AdapterView<?> gallery = (AdapterView<?>) main.findViewById(R.id.id_local_gallery);
		gallery.performItemClick(gallery.getChildAt(1), 1, 1);
		assertEquals("330100", started(main, ActivityLocal.class).getStringExtra("code"));
		// Switching back restores the list, where the first view with id_local_itemrl is the hall
		// with code 331000.
		main.findViewById(R.id.id_local_change).performClick();
		main.findViewById(R.id.id_local_itemrl).performClick();
		Intent hallIntent = started(main, ActivityLocal.class);
		assertEquals("331000", hallIntent.getStringExtra("code"));
		Activity hall = TestBackend.start(hallIntent);
		await(hall, "台州馆");
		assertNotNull(shown(hall.getWindow().getDecorView(), "山海台州的鲜货。"));
		ListView goods = (ListView) hall.findViewById(R.id.id_local_lv);
		// The hall lists 2 goods, and row 1 opens product 203.
		assertEquals(2, goods.getAdapter().getCount());
		goods.performItemClick(goods.getChildAt(1), 1, 1);
		assertEquals("203", started(hall, ActivityGoodsInfo.class).getStringExtra("goodId"));
	}

	@Test
	public void cityPickerChangesTheCity() throws Exception {
		// as the Find tab's city button opens it
		ActivityController<ActivityCitySel> c = Robolectric.buildActivity(ActivityCitySel.class,
				new Intent().putExtra("from", "find")).setup();
		Activity picker = c.get();
		// the hot cities come first in the server's list; the city list is grouped by letter
		await(picker, "苏州市");
		assertEquals("杭州市", ((TextView) picker.findViewById(R.id.id_citysel_hotcity1)).getText().toString());
		assertEquals(4, ((ListView) picker.findViewById(R.id.id_citysel_lv)).getAdapter().getCount());
		// Picking the third hot city saves its code 320500 under areaid and finishes the picker.
		picker.findViewById(R.id.id_citysel_hotcity3).performClick();
		assertEquals("320500", MyApplication.getApplicationInstance().sp.getValue("areaid"));
		assertEquals(true, picker.isFinishing());
		// the location lookup that the picker started fails after it has closed: the pick stays
		c.pause().stop().destroy();
		// Running 16 s of main-looper time lets the pending location lookup run out; it records
		// the failure flag but does not overwrite areaid.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals("true", MyApplication.getApplicationInstance().sp.getValue(Constant.sp_locationFailed));
		assertEquals("320500", MyApplication.getApplicationInstance().sp.getValue("areaid"));
	}

	@Test
	public void topicPagesShowCoverBodyAndShopAndOpenTheProduct() throws Exception {
		Activity topic = TestBackend.start(new Intent(RuntimeEnvironment.getApplication(), ActivityThemeVp.class)
				.putExtra("themeId", "801"));
		ViewPager pages = (ViewPager) topic.findViewById(R.id.id_theme_vp);
		TestBackend.settle(() -> pages.getAdapter() != null);
		// The topic has 4 pages; the last one, index 3, shows the shop and price and opens product
		// 205.
		assertEquals(4, pages.getAdapter().getCount());
		await(topic, "一杯龙井");
		pages.setCurrentItem(3);
		await(topic, "西湖茶庄");
		assertNotNull(shown(topic.getWindow().getDecorView(), "￥398.00"));
		topic.findViewById(R.id.id_themevpitem_content).performClick();
		assertEquals("205", started(topic, ActivityGoodsInfo.class).getStringExtra("goodId"));
	}

	@Test
	public void homeWithoutNetworkOrServerShowsTheErrorATapRetriesAndAPullReloads() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the home shows its error view and a toast at once.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity main = TestBackend.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		View error = main.findViewById(R.id.id_nonet_nonet);
		assertTrue(error.isShown());
		assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		// Points the client at an origin it cannot reach, so the retry fails with the server
		// message; the finally block restores the test server's origin for the rest of this test
		// and for later tests.
		System.setProperty("backend.origin", "http://127.0.0.1:1");
		try {
			error.performClick();
			await(main, "无法连接服务器");
		} finally {
			System.setProperty("backend.origin", TestBackend.server().origin());
		}
		// With the network and the server both back, a tap on the error view loads the feed and
		// hides the error.
		error.performClick();
		await(main, "本周推荐");
		assertFalse(error.isShown());
		// a pull on the loaded feed loads it again
		TestBackend.server().store().single("home").getAsJsonArray("views").get(0).getAsJsonObject()
				.addProperty("title", "今日推荐");
		((FragmentMerge) StartTest.shownTab(main, FragmentMerge.class)).onRefresh();
		await(main, "今日推荐");
	}

	@Test
	public void emptyCategoriesShowTheirNoticeAndASellerDoesNotSeeHisOwnGoods() throws Exception {
		// 海产 holds only goods taken off the shelf
		Activity seafood = TestBackend.start(new Intent(RuntimeEnvironment.getApplication(), ActivityGoodsType.class)
				.putExtra("code", "102").putExtra("from", "102").putExtra("titleName", "海产"));
		await(seafood, "暂时没有该类别下的宝贝");
		// Signs in as user 2; under that login 生鲜 shows the empty notice as well.
		MyApplication.getApplicationInstance().sp.putValue("sessionToken", TestBackend.server().store().login("2"));
		Activity fresh = TestBackend.start(new Intent(RuntimeEnvironment.getApplication(), ActivityGoodsType.class)
				.putExtra("code", "1").putExtra("titleName", "生鲜"));
		await(fresh, "暂时没有该类别下的宝贝");
	}

	@Test
	public void categoryGoodsAndRegionalHallsComeInPagesOfFifteen() throws Exception {
		Store store = TestBackend.server().store();
		// Adds 15 copies of product 203 (ids "300" to "3014") and 15 copies of hall 330100 (codes
		// "90" to "914").
		for (int i = 0; i < 15; i++) {
			JsonObject p = store.get("products", "203").deepCopy();
			p.addProperty("id", "30" + i);
			store.table("products").put("30" + i, p);
			JsonObject g = store.get("regionals", "330100").deepCopy();
			g.addProperty("code", "9" + i);
			store.table("regionals").put("9" + i, g);
		}
		ActivityGoodsType snacks = (ActivityGoodsType) TestBackend.start(new Intent(RuntimeEnvironment.getApplication(),
				ActivityGoodsType.class).putExtra("code", "3").putExtra("titleName", "零食"));
		ListView list = (ListView) snacks.findViewById(R.id.id_search_lv);
		TestBackend.settle(() -> list.getAdapter() != null);
		// Category 3 now holds 17 goods: the first page shows 15, onLoad fetches the other 2, and
		// a further onLoad finds none and shows a toast.
		assertEquals(15, list.getAdapter().getCount());
		snacks.onLoad();
		TestBackend.settle(() -> list.getAdapter().getCount() == 17);
		snacks.onLoad();
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

		Activity main = home();
		main.findViewById(R.id.tab_bt_region).performClick();
		FragmentLocal halls = (FragmentLocal) StartTest.shownTab(main, FragmentLocal.class);
		// The hall grid is found by position inside id_local_pullmore, as child 1 of its first
		// child.
		RecyclerView grid = (RecyclerView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.id_local_pullmore))
				.getChildAt(0)).getChildAt(1);
		TestBackend.settle(() -> grid.getAdapter() != null);
		assertEquals(15, grid.getAdapter().getItemCount());
		// Halls page the same way: 15, then 17.
		halls.onLoadMore();
		TestBackend.settle(() -> grid.getAdapter().getItemCount() == 17);
	}

	@Test
	public void regionTabWithoutHallsSaysSo() throws Exception {
		// Empties the regionals table before the home loads, so the region tab has no halls.
		TestBackend.server().store().table("regionals").clear();
		Activity main = home();
		main.findViewById(R.id.tab_bt_region).performClick();
		await(main, "未添加区域馆");
	}
}
