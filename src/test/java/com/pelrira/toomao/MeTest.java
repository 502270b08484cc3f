/*
 * Tests the Me tab and the screens it opens: profile, addresses, follows, enrolments, coupons,
 * settings, logout and info pages. It reuses AccountTest's helpers for taps, typing, waits and
 * following started screens, and checks results in the backend store and in preferences. Lists are
 * read by laying the ListView out at a fixed size so getChildAt returns row views; list,
 * followPage and shownList do this after waiting for the rows. Most tests sign in through
 * TestBackend.login, and some set Common's where value to put a screen in picking mode.
 */
package com.pelrira.toomao;

import static com.pelrira.toomao.AccountTest.click;
import static com.pelrira.toomao.AccountTest.next;
import static com.pelrira.toomao.AccountTest.sp;
import static com.pelrira.toomao.AccountTest.text;
import static com.pelrira.toomao.AccountTest.type;
import static com.pelrira.toomao.AccountTest.user;
import static com.pelrira.toomao.AccountTest.waitFinishing;
import static com.pelrira.toomao.AccountTest.waitFor;
import static com.pelrira.toomao.AccountTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Json;

import com.google.gson.JsonObject;
import com.pelrira.toomao.classes.RecAddInfo;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.db.DbUtils;
import com.pelrira.toomao.classes.Coupon;
import com.pelrira.toomao.my.AboutActivity;
import com.pelrira.toomao.my.ActivityAboutFirst;
import com.pelrira.toomao.my.ActivityContactUs;
import com.pelrira.toomao.my.ActivityMyAtt;
import com.pelrira.toomao.my.ActivityMyBao;
import com.pelrira.toomao.my.ActivityOpenShop;
import com.pelrira.toomao.my.ActivityTicket;
import com.pelrira.toomao.my.MyFriendActivity;
import com.pelrira.toomao.my.MySettingActivity;
import com.pelrira.toomao.my.ChangeMyActivity;
import com.pelrira.toomao.my.MyAttActiveActivity;
import com.pelrira.toomao.my.EditRecAddActivity;
import com.pelrira.toomao.my.RecAddActivity;
import com.pelrira.toomao.my.MySelfFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The Me tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
	@Rule
	public final TestRule settle = TestBackend.settle();

	@Before
	public void setUp() {
		// Each test begins with TestBackend.reset and then signs in, or not, on its own.
		TestBackend.reset();
	}

	static MainActivity meTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Built without a sign-in, so the tab opens as a guest unless the test called
		// TestBackend.login first.
		click(main, R.id.tab_bt_my);
		return main;
	}

	static View dialogView(int id) {
		// Looks in the most recent dialog only, so call it right after the tap that opened that
		// dialog.
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** The rows the list shows now, laid out as the user sees them. */
	static ListView list(Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		TestBackend.quiet();
		// A ListView creates child views only on layout; 480 by 2000 pixels gives room for the
		// rows, so getChildAt(row) returns them.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list;
	}

	static String rowText(ListView list, int row, int id) {
		// row is a child index among laid-out views, so the list must have been laid out first.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void theMeTabSendsAGuestToLoginAndThenShowsTheUser() throws Exception {
		MainActivity main = meTab();
		// As a guest the header shows the sign-in text and the business row is hidden.
		assertEquals("登录/注册", text(main, R.id.id_my_nickname));
		assertEquals(View.GONE, main.findViewById(R.id.id_my_businessrl).getVisibility());
		click(main, R.id.id_my_myatt);
		// A guest tapping a row is sent to LoginActivity instead of the follows screen.
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.phone, "13800000002");
		type(login, R.id.secret_edt, "123456");
		click(login, R.id.loginBt);
		waitFinishing(login);
		assertEquals("山货老王", text(main, R.id.id_my_nickname));
		// After sign-in with this account the business row shows and the open-shop row hides.
		assertEquals(View.VISIBLE, main.findViewById(R.id.id_my_businessrl).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.id_my_open).getVisibility());
		int[] rows = { R.id.id_my_myatt, R.id.id_my_mybao, R.id.id_my_my, R.id.id_my_setting, R.id.id_my_contactusrl,
				R.id.id_my_unrecll, R.id.id_my_account, R.id.id_my_businessrl };
		String[] screens = { "my.ActivityMyAtt", "my.ActivityMyBao", "my.ChangeMyActivity", "my.MySettingActivity",
				"my.ActivityContactUs", "myorder.ActivityOrderManager", "my.ActivityMyWallet", "BusinessActivity" };
		// Rows and screens are paired by index; getNextStartedActivity pops each start so the next
		// pass checks its own.
		for (int i = 0; i < rows.length; i++) {
			click(main, rows[i]);
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals("com.pelrira.toomao." + screens[i], started.getComponent().getClassName());
		}
	}

	@Test
	public void editTheProfileWithAPortraitFromTheCamera() throws Exception {
		TestBackend.login("13800000001");
		ChangeMyActivity me = Robolectric.buildActivity(ChangeMyActivity.class).setup().get();
		assertEquals("小满", text(me, R.id.id_myinfo_nickname));
		assertEquals("男", text(me, R.id.id_myinfo_sexInfo));
		type(me, R.id.id_myinfo_nickname, "满满");
		click(me, R.id.id_my_changesex);
		// Picking the female option is what saves gender "0", checked below.
		click(dialogView(R.id.id_chsex_female));
		click(me, R.id.id_myinfo_changeiv);
		click(dialogView(R.id.item_popupwindows_camera));
		// The camera step gets a result with no data; the screen then starts a crop request, whose
		// result carries a 30 by 30 bitmap under data.
		Intent camera = shadowOf(me).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(me).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(me).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap picture = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		shadowOf(me).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		// The title bar's share view submits the profile; the test then waits for the screen to
		// finish.
		click(me, R.id.id_title_share);
		waitFinishing(me);
		JsonObject user = user("13800000001");
		assertEquals("满满", Json.str(user, "nickname"));
		assertEquals("0", Json.str(user, "gender"));
		// The uploaded portrait lies under the test server's /files/ path and is mirrored in
		// user_title_pic_url.
		assertTrue(Json.str(user, "head").startsWith(TestBackend.server().origin() + "/files/"));
		assertEquals(Json.str(user, "head"), sp().getValue("user_title_pic_url"));
		assertEquals("满满", sp().getValue("nickname"));
	}

	@Test
	public void editingTheNicknameLeavesAnUnsetSexUnset() throws Exception {
		// Changes the stored user record in place before sign-in, so the screen loads an empty
		// gender.
		user("13800000001").addProperty("gender", "");
		TestBackend.login("13800000001");
		ChangeMyActivity me = Robolectric.buildActivity(ChangeMyActivity.class).setup().get();
		assertEquals("未设置", text(me, R.id.id_myinfo_sexInfo));
		type(me, R.id.id_myinfo_nickname, "满满");
		click(me, R.id.id_title_share);
		waitFinishing(me);
		assertEquals("满满", Json.str(user("13800000001"), "nickname"));
		// Saving only the nickname leaves gender empty in the store and in the sex preference.
		assertEquals("", Json.str(user("13800000001"), "gender"));
		assertEquals("", sp().getValue("sex"));
	}

	@Test
	public void anEmptyNicknameIsRefused() throws Exception {
		TestBackend.login("13800000001");
		ChangeMyActivity me = Robolectric.buildActivity(ChangeMyActivity.class).setup().get();
		// Whitespace alone counts as empty: the toast appears right after the tap and neither
		// store nor preferences change.
		type(me, R.id.id_myinfo_nickname, "  ");
		click(me, R.id.id_title_share);
		assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
		assertEquals("小满", Json.str(user("13800000001"), "nickname"));
		assertEquals("小满", sp().getValue("nickname"));
	}

	static RecAddActivity addresses(String from, String addrId) throws Exception {
		TestBackend.login("13800000001");
		// from and addrId choose the screen's mode: changeMy manages addresses, car_order picks
		// one for an order with addrId marked.
		RecAddActivity list = Robolectric.buildActivity(RecAddActivity.class,
				new Intent().putExtra("from", from).putExtra("addrId", addrId)).setup().get();
		// This user starts with two addresses, ids 51 and 52.
		waitRows(list, 2);
		return list;
	}

	static void waitRows(final Activity a, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) a.findViewById(R.id.id_recadd_lv);
				// Counts adapter items rather than laid-out children, so it works before any
				// layout.
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	static JsonObject address(String name) {
		for (JsonObject a : TestBackend.server().store().table("addresses").values()) {
			// Matches the name field or the id field; returns null when no record matches, as
			// after a delete.
			if (name.equals(Json.str(a, "name")) || name.equals(Json.str(a, "id"))) {
				return a;
			}
		}
		return null;
	}

	@Test
	public void addAnAddressWithTheAreaPicker() throws Exception {
		RecAddActivity list = addresses("changeMy", null);
		assertEquals(2, ((ListView) list.findViewById(R.id.id_recadd_lv)).getCount());
		click(list, R.id.id_recadd_add);
		// Kept as a controller so the return from the area picker can be delivered through
		// newIntent.
		ActivityController<EditRecAddActivity> screen = Robolectric.buildActivity(EditRecAddActivity.class,
				shadowOf(list).getNextStartedActivity()).setup();
		EditRecAddActivity edit = screen.get();
		type(edit, R.id.id_edit_name, "李四");
		type(edit, R.id.id_edit_phone, "13912345678");
		type(edit, R.id.id_edit_detail, "文一路8号");
		click(edit, R.id.id_edit_selarea);
		assertEquals(AddressActivity1Setting.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		// the picker's last step (AreaAdapter3) leaves the place in Common and comes back with CLEAR_TOP
		Common.getInstance().setProvince("浙江省");
		Common.getInstance().setCity("杭州市");
		Common.getInstance().setArea("余杭区");
		Common.getInstance().setAreaId("330110");
		// Delivering a CLEAR_TOP intent to the same screen makes it read the place from Common;
		// the area shows as province, city and district joined.
		screen.newIntent(new Intent(edit, EditRecAddActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		assertEquals("浙江省杭州市余杭区", text(edit, R.id.id_edit_selareatv));
		click(edit, R.id.id_edit_commit);
		waitFinishing(edit);
		waitRows(list, 3);
		// The new address is the third row, index 2, shown as area plus detail.
		assertEquals("浙江省杭州市余杭区文一路8号", rowText(list(list, R.id.id_recadd_lv), 2, R.id.id_recadd_add));
		// The area id set in Common is stored as cityCode, and a new address is not made the
		// default.
		assertEquals("330110", Json.str(address("李四"), "cityCode"));
		assertEquals("0", Json.str(address("李四"), "isActive"));
	}

	static View row(RecAddActivity a, int row, int id) {
		return list(a, R.id.id_recadd_lv).getChildAt(row).findViewById(id);
	}

	@Test
	public void editSetTheDefaultAndDeleteAddresses() throws Exception {
		RecAddActivity list = addresses("changeMy", null);
		// Row 1 is address 52; its edit screen opens with its stored area filled in.
		click(row(list, 1, R.id.id_recadd_bianji));
		EditRecAddActivity edit = next(list, EditRecAddActivity.class);
		assertEquals("江苏省苏州市姑苏区", text(edit, R.id.id_edit_selareatv));
		type(edit, R.id.id_edit_detail, "人民路9号");
		click(edit, R.id.id_edit_commit);
		waitFinishing(edit);
		// Only the detail changed; the province is kept from the stored record.
		assertEquals("人民路9号", Json.str(address("52"), "place"));
		assertEquals("江苏省", Json.str(address("52"), "province"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowText(list(list, R.id.id_recadd_lv), 1, R.id.id_recadd_add).endsWith("人民路9号");
			}
		});
		// Setting row 1 as default flips isActive: 52 becomes 1 and 51 becomes 0.
		click(row(list, 1, R.id.id_recadd_setdefulttv));
		waitToast("修改默认成功");
		assertEquals("1", Json.str(address("52"), "isActive"));
		assertEquals("0", Json.str(address("51"), "isActive"));
		// Deleting row 0 after the confirm leaves one row, and the default kept in the local
		// database is 52.
		click(row(list, 0, R.id.id_recadd_del));
		click(dialogView(R.id.id_call_con));
		waitRows(list, 1);
		assertNull(address("51"));
		assertEquals("52", DbUtils.getDefaultRecvAddr(list).getId());
	}

	@Test
	public void pickAnAddressForAnOrder() throws Exception {
		RecAddActivity list = addresses("car_order", "51");
		// In car_order mode only the row whose id matches addrId shows the selected mark.
		assertEquals(View.VISIBLE, row(list, 0, R.id.id_recadd_sel).getVisibility());
		assertEquals(View.GONE, row(list, 1, R.id.id_recadd_sel).getVisibility());
		ListView rows = list(list, R.id.id_recadd_lv);
		// A row tap finishes the screen with the picked address as the info extra of its result.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertTrue(list.isFinishing());
		RecAddInfo picked = (RecAddInfo) shadowOf(list).getResultIntent().getSerializableExtra("info");
		assertEquals("52", picked.getId());
	}

	@Test
	public void anAddressWithoutItsAreaIsNotSent() throws Exception {
		TestBackend.login("13800000001");
		EditRecAddActivity edit = Robolectric.buildActivity(EditRecAddActivity.class,
				new Intent().putExtra("type", "insert")).setup().get();
		type(edit, R.id.id_edit_name, "李四");
		type(edit, R.id.id_edit_phone, "13912345678");
		type(edit, R.id.id_edit_detail, "文一路8号");
		click(edit, R.id.id_edit_commit);
		// Without an area the commit is refused before any request and no address is created.
		assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
		assertNull(address("李四"));
	}

	@Test
	public void deletingTheDefaultAddressMovesTheDefault() throws Exception {
		RecAddActivity list = addresses("changeMy", null);
		click(row(list, 0, R.id.id_recadd_del));
		click(dialogView(R.id.id_call_con));
		waitRows(list, 1);
		// Deleting default 51 makes 52 the default in the store and in the local database.
		assertEquals("1", Json.str(address("52"), "isActive"));
		assertEquals("52", DbUtils.getDefaultRecvAddr(list).getId());
	}

	/** The list of the follows page, once it shows rows or its empty text. */
	static ListView followPage(final ActivityMyAtt att, final int page) throws Exception {
		final ViewPager pager = (ViewPager) att.findViewById(R.id.viewPager);
		// Selects the page, then waits until its fragment has a view whose list has rows or whose
		// no-data view shows.
		pager.setCurrentItem(page);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View v = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
				return v != null && (((ListView) v.findViewById(R.id.id_diss_lv)).getCount() > 0
						|| v.findViewById(R.id.id_nonet_nonet).getVisibility() == View.VISIBLE);
			}
		});
		View page0 = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
		ListView list = (ListView) page0.findViewById(R.id.id_diss_lv);
		// Laid out as in list() so rows can be read by index.
		TestBackend.quiet();
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list;
	}

	@Test
	public void listTheFollowsAndUnfollowAnEvent() throws Exception {
		TestBackend.login("13800000001");
		ActivityMyAtt att = Robolectric.buildActivity(ActivityMyAtt.class).setup().get();
		ListView goods = followPage(att, 0);
		assertEquals("明前西湖龙井", rowText(goods, 0, R.id.id_infolv_title));
		assertEquals("￥398.00", rowText(goods, 0, R.id.id_infolv_price));
		assertEquals(2, goods.getCount());
		// Page 0 lists goods, page 1 shops, page 2 events.
		assertEquals("临海山货铺", rowText(followPage(att, 1), 0, R.id.id_info_shopname));
		ListView events = followPage(att, 2);
		assertEquals("涌泉蜜橘采摘节", rowText(events, 0, R.id.id_info_moretitle));
		// The opened event shows as collected; tapping the collect view again removes it from the
		// user's favEvents.
		events.performItemClick(events.getChildAt(0), 0, 0);
		final ActiveDetailActivity detail = next(att, ActiveDetailActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已收藏".equals(text(detail, R.id.id_active_collect));
			}
		});
		click(detail, R.id.id_active_collect);
		waitToast("已取消收藏");
		assertEquals(0, user("13800000001").getAsJsonArray("favEvents").size());
		ViewPager pager = (ViewPager) att.findViewById(R.id.viewPager);
		((MyAttActiveActivity) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2)).onRefresh();
		final View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "您没有关注任何活动".equals(((TextView) page.findViewById(R.id.id_nonet_reload)).getText().toString());
			}
		});
	}

	static ListView shownList(final Activity a, final int id, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			// Waits for the adapter count, then lays the list out so rows can be read.
			public Boolean call() {
				return ((ListView) a.findViewById(id)).getCount() == count;
			}
		});
		return list(a, id);
	}

	@Test
	public void listTheEnrolments() throws Exception {
		TestBackend.login("13800000001");
		ActivityMyBao bao = Robolectric.buildActivity(ActivityMyBao.class).setup().get();
		ListView rows = shownList(bao, R.id.id_mybao_lv, 1);
		assertEquals("采摘节门票", rowText(rows, 0, R.id.id_baoitem_toptv));
		assertEquals("参与码TM6010001", rowText(rows, 0, R.id.id_baoitem_canyu));
		assertEquals("地址:临海市涌泉镇", rowText(rows, 0, R.id.id_baoitem_add));
		// The expired mark shows on this enrolment.
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.id_baoitem_guoqi).getVisibility());
	}

	@Test
	public void listAndDeleteCoupons() throws Exception {
		TestBackend.login("13800000001");
		ActivityTicket tickets = Robolectric.buildActivity(ActivityTicket.class).setup().get();
		assertEquals("我的抵用券", text(tickets, R.id.id_searchitem_titlename));
		ListView rows = shownList(tickets, R.id.id_search_lv, 2);
		assertEquals("满50减10", rowText(rows, 0, R.id.id_ticket_title));
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.id_ticket_used).getVisibility());
		// The long-click listener is called directly, which opens the confirm dialog.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		click(dialogView(R.id.id_call_con));
		waitToast("删除成功");
		shownList(tickets, R.id.id_search_lv, 1);
		// Coupon 1201 is gone from the store once the list shows one row.
		assertNull(TestBackend.server().store().get("coupons", "1201"));
	}

	@Test
	public void pickACouponForAnOrder() throws Exception {
		TestBackend.login("13800000001");
		// With where set to confirmOrder and a total of 30.00 the screen becomes a picker: its
		// title changes and it lists one coupon, where the plain list showed two.
		Common.getInstance().setWhere("confirmOrder");
		ActivityTicket tickets = Robolectric.buildActivity(ActivityTicket.class,
				new Intent().putExtra("totalPrice", "30.00")).setup().get();
		assertEquals("选择抵用券", text(tickets, R.id.id_searchitem_titlename));
		ListView rows = shownList(tickets, R.id.id_search_lv, 1);
		// A tap picks coupon 1202 and finishes with it as the info extra.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertTrue(tickets.isFinishing());
		Coupon.ResultsEntity picked = (Coupon.ResultsEntity) shadowOf(tickets).getResultIntent().getSerializableExtra("info");
		assertEquals("1202", picked.getId());
	}

	@Test
	public void deletingACouponWhilePickingReloadsOnlyUsableOnes() throws Exception {
		TestBackend.login("13800000001");
		Common.getInstance().setWhere("confirmOrder");
		final ActivityTicket tickets = Robolectric.buildActivity(ActivityTicket.class,
				new Intent().putExtra("totalPrice", "30.00")).setup().get();
		ListView rows = shownList(tickets, R.id.id_search_lv, 1);
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		click(dialogView(R.id.id_call_con));
		waitToast("删除成功");
		// After a delete in picking mode the reload keeps the same filter: nothing usable remains,
		// so the empty text shows and the list has no rows.
		waitFor(() -> "暂无可用抵用券".equals(text(tickets, R.id.id_nonet_nonettext)));
		assertEquals(0, rows.getCount());
	}

	@Test
	public void settingsRowsAndTheAboutPageCall() throws Exception {
		MySettingActivity setting = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		// Without a sign-in the logout row is hidden and the safety row sends the user to
		// LoginActivity.
		assertEquals(View.GONE, setting.findViewById(R.id.id_setting_loginout).getVisibility());
		click(setting, R.id.id_setting_cache);
		assertEquals("清理完成--!", ShadowToast.getTextOfLatestToast());
		click(setting, R.id.id_setting_sugrl);
		// The feedback row starts a screen with a fixed toUser extra.
		assertEquals("21811", shadowOf(setting).getNextStartedActivity().getStringExtra("toUser"));
		click(setting, R.id.id_setting_safe);
		next(setting, LoginActivity.class);
		click(setting, R.id.id_setting_about);
		ActivityAboutFirst about = next(setting, ActivityAboutFirst.class);
		click(about, R.id.id_aboutfirst_callrl);
		click(dialogView(R.id.id_call_con));
		// The call starts only after the dialog's confirm view is tapped, as an ACTION_CALL intent
		// with a tel: URI.
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400- 000- 0000", call.getDataString());
	}

	@Test
	public void checkForUpdatesAsksTheServer() throws Exception {
		MySettingActivity setting = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		click(setting, R.id.id_setting_update);
		waitToast("当前已是最新版本");
		// Raising the stored app record to versionCode 2 makes the next check report the new
		// version and its download address.
		JsonObject app = TestBackend.server().store().single("app");
		app.addProperty("versionCode", "2");
		app.addProperty("versionName", "1.1");
		app.addProperty("url", "http://m.shop.example/app/1.1.apk");
		click(setting, R.id.id_setting_update);
		waitToast("发现新版本1.1(当前1.0)，下载地址：http://m.shop.example/app/1.1.apk");
	}

	@Test
	public void closeAndReopenTheShop() throws Exception {
		TestBackend.login("13800000005");
		final MySettingActivity setting = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		// For this account's shop 104 each tap toggles the label, with the store's status 4 when
		// closed and 1 when open, and the identify preference following.
		assertEquals("关闭", text(setting, R.id.id_update_opclo));
		click(setting, R.id.id_setting_opclorl);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "打开".equals(text(setting, R.id.id_update_opclo));
			}
		});
		assertEquals("4", Json.str(TestBackend.server().store().get("shops", "104"), "status"));
		assertEquals("identify_close", sp().getValue("identify"));
		click(setting, R.id.id_setting_opclorl);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "关闭".equals(text(setting, R.id.id_update_opclo));
			}
		});
		assertEquals("1", Json.str(TestBackend.server().store().get("shops", "104"), "status"));
		assertEquals("identify_ing", sp().getValue("identify"));
	}

	@Test
	public void logoutClearsTheStoredUser() throws Exception {
		TestBackend.login("13800000001");
		// A pay secret is stored first so the loop below shows logout clears it too.
		sp().putValue("sp_paysecret", "135790");
		MainActivity main = meTab();
		assertEquals("小满", text(main, R.id.id_my_nickname));
		click(main, R.id.id_my_setting);
		MySettingActivity setting = next(main, MySettingActivity.class);
		click(setting, R.id.id_setting_loginout);
		click(dialogView(R.id.id_ok));
		// Every listed key must be gone from preferences after logout.
		for (String key : new String[] { "sessionToken", "userPhoneNumber", "nickname", "user_id", "union_id",
				"shop_id", "identify", "sp_paysecret" }) {
			assertNull(key, sp().getValue(key));
		}
		assertEquals("登录/注册", text(main, R.id.id_my_nickname));
		// Logout ends on the login screen, and the Me tab now treats the user as a guest again.
		next(setting, LoginActivity.class);
		click(main, R.id.id_my_myatt);
		next(main, LoginActivity.class);
	}

	@Test
	public void contactFriendsOpenShopAndAboutPages() throws Exception {
		ActivityContactUs contact = Robolectric.buildActivity(ActivityContactUs.class).setup().get();
		click(contact, R.id.id_contactus_emailrl);
		// The mail intent is the one wrapped in the started intent's EXTRA_INTENT, as a chooser
		// carries it.
		Intent mail = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:contact@shopapp.example", mail.getDataString());
		MyFriendActivity friends = Robolectric.buildActivity(MyFriendActivity.class).setup().get();
		assertEquals("邀请好友", text(friends, R.id.id_title_text));
		click(friends, R.id.id_friend_qq);
		assertEquals("QQ", ShadowToast.getTextOfLatestToast());
		ActivityOpenShop open = Robolectric.buildActivity(ActivityOpenShop.class).setup().get();
		assertEquals("我要开店", text(open, R.id.id_title_text));
		click(open, R.id.id_title_back);
		assertTrue(open.isFinishing());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		click(about, R.id.id_about_perrl);
		// Tapping that row shows its own panel and keeps the shop panel hidden.
		assertEquals(View.VISIBLE, about.findViewById(R.id.id_about_perview).getVisibility());
		assertEquals(View.GONE, about.findViewById(R.id.id_about_shopview).getVisibility());
	}
}
