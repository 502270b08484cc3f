/*
 * Drives the shop-post, Find feed, comment and web-page screens under Robolectric against the
 * TestBackend server, and asserts both what the screens show and what the server's store holds
 * afterwards. Most tests first sign in through login, which fetches a login reply with
 * HttpDownloader and copies its fields into SharedPreferencesHelper. They then build activities,
 * tap views and block in TestBackend.waitFor until asynchronous replies reach the views. The
 * static helpers read rows through the list's unwrapped adapter, answer picker screens by
 * delivering CLEAR_TOP intents, and advance the main looper one second so the next guarded tap
 * gets through. Assertions rely on fixed ids and counts in the store, such as activities 901 to
 * 903 and shop 101.
 */
package com.pelrira.toomao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelrira.toomao.classes.ShopBaobei;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.AddDongtaiEvent;
import com.pelrira.toomao.eventbus_event.WebViewEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.share.SharePopupWindow;
import com.pelrira.toomao.square.ActivityCitySel;
import com.pelrira.toomao.tools.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Shop posts, the Find feed, comments and web pages. */
@RunWith(RobolectricTestRunner.class)
public class PostsFindTest {
	@Rule
	public final TestRule settle = TestBackend.settle();

	@Before
	public void setUp() throws Exception {
		// Runs before each test, because the counts asserted below (three activities, five
		// comments) assume every test starts from the same store.
		TestBackend.reset();
	}

	/** Stores the session the way LoginActivity does; returns the login reply. */
	static JSONObject login(String phone) throws Exception {
		// The reply is fetched synchronously with a fixed password, and the phone picks the
		// account; a body that is not JSON, or that lacks a field read below, makes JSONObject
		// throw and fails the test.
		JSONObject o = new JSONObject(HttpDownloader.Instance()
				.httpGet("https://api.shop.example/1.1/login?username=" + phone + "&password=123456").getBody());
		SharedPreferencesHelper sp = MyApplication.getApplicationInstance().sp;
		// Each pair maps a preference key (left) to a reply field (right), e.g. the reply's id
		// goes to user_id and head goes to user_title_pic_url; getString throws if a field is
		// absent.
		for (String[] k : new String[][] { { "sessionToken", "sessionToken" }, { "user_id", "id" }, { "hxid", "hxid" },
				{ "huanxin_password", "hxpwd" }, { "nickname", "nickname" }, { "user_title_pic_url", "head" } }) {
			sp.putValue(k[0], o.getString(k[1]));
		}
		JSONArray shops = o.getJSONArray("shops");
		// Only the first shop counts, and a reply with an empty shops array leaves shop_id and
		// identify untouched.
		if (shops.length() > 0) {
			sp.putValue("shop_id", shops.getJSONObject(0).getString("id"));
			// identify is not copied from the reply but derived from the shop's status string by
			// MyApplication.identifyOf.
			sp.putValue("identify", MyApplication.identifyOf(shops.getJSONObject(0).getString("status")));
		}
		return o;
	}

	static JsonObject stored(String table, String id) {
		return TestBackend.server().store().get(table, id);
	}

	/** The record added last to a table. */
	static JsonObject newest(String table) {
		JsonObject last = null;
		// Walks every value and keeps the last one, so this is the newest record only if the
		// table's map keeps insertion order; an empty table gives null.
		for (JsonObject o : TestBackend.server().store().table(table).values()) {
			last = o;
		}
		return last;
	}

	/** The list's own adapter (without the loading footer the list may be showing). */
	static ListAdapter items(ListView list) {
		ListAdapter a = list.getAdapter();
		// A list with headers or footers wraps its adapter in HeaderViewListAdapter, so unwrapping
		// keeps counts and positions to the data rows alone.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Row i of a list as the adapter draws it. */
	static View row(ListView list, int i) {
		// Passing no convertView makes the adapter build a fresh view from its current data, so
		// the result can differ from what is on screen; taps on it reach whatever listeners
		// getView attached.
		return items(list).getView(i, null, list);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static void waitToast(String text) throws Exception {
		// Matches only the latest toast and needs an exact text match; an older toast with the
		// same text would also satisfy the wait.
		TestBackend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void confirm() {
		// Takes the most recently created AlertDialog, so it must run right after the action that
		// opened the confirmation.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** A second passes: the next guarded tap gets through (Common.isNotFastClick). */
	static void tick() {
		// Moves the main looper's clock forward one second and runs any delayed tasks that fall
		// due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Taps a button of the picker dialog that the grid cell opens. */
	static void pick(GridView grid, int button) {
		// Ticks first so that the grid tap is not rejected as a fast repeat of an earlier tap.
		tick();
		// Taps cell 0; the dialog it opens becomes the latest dialog, and the button with the
		// given id is pressed in that dialog.
		grid.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** A picture file, as the camera or the gallery leave one. */
	static String picture(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// An 8x8 ARGB bitmap compressed as JPEG at quality 90 gives a small but valid image
			// file in the app's cache directory.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getAbsolutePath();
	}

	/** What a picker hands back to its caller: a CLEAR_TOP intent with Bundle "paths". */
	static Intent paths(Class<?> to, String path) {
		// ActivityController.newIntent hands this intent to the open screen's onNewIntent, which
		// is how the tests return a picker's result without running the picker.
		Intent back = new Intent(RuntimeEnvironment.getApplication(), to).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		back.putExtra("paths", new ArrayList<String>(Arrays.asList(path)));
		return back;
	}

	/** The area picker's answer: Common's province, city and area, then CLEAR_TOP back. */
	static void area(ActivityController<?> to, String province, String city, String area) {
		// The chosen area travels through the Common singleton rather than the intent, so all
		// three parts must be set before newIntent reaches the screen.
		Common.getInstance().setProvince(province);
		Common.getInstance().setCity(city);
		Common.getInstance().setArea(area);
		to.newIntent(new Intent(RuntimeEnvironment.getApplication(), to.get().getClass()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	static <T extends Activity> T start(Class<T> screen, String key, String value) {
		// setup() takes the screen through create, start, postCreate, resume and visible, so it is
		// fully shown when returned.
		return Robolectric.buildActivity(screen, new Intent().putExtra(key, value)).setup().get();
	}

	/** The list's rows, once the first page has come. */
	static ListView rows(Activity a, int id, int count) throws Exception {
		ListView list = a.findViewById(id);
		// The wait ends only when the adapter exists and holds exactly count rows.
		TestBackend.waitFor(() -> items(list) != null && items(list).getCount() == count);
		return list;
	}

	/** Types a comment and sends it. */
	static void comment(Activity a, String content) {
		((EditText) a.findViewById(R.id.edit_text)).setText(content);
		// The send button reads the text already in edit_text, so setText must come first.
		a.findViewById(R.id.send).performClick();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The screen a tap opened. */
	static String started(Activity a) {
		// Each call takes the next intent from the shadow's queue, and it throws
		// NullPointerException if nothing was started.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void shopPostsListAndDelete() throws Exception {
		login("13800000002");
		DongTaiActivity a = Robolectric.setupActivity(DongTaiActivity.class);
		// The shop's list holds two posts: post 902 in row 0, and in row 1 a post with two
		// comments.
		ListView list = rows(a, R.id.account_listview, 2);
		assertEquals("晒杨梅干", text(row(list, 0), R.id.title_text));
		assertEquals("评论/2", text(row(list, 1), R.id.liuyan_text));

		// A long press asks for confirmation, and confirming deletes activity 902 on the server
		// and drops its row, which leaves one.
		row(list, 0).findViewById(R.id.my_dongtai_item_layout).performLongClick();
		confirm();
		waitToast("删除成功");
		assertEquals(1, items(list).getCount());
		assertNull(stored("activities", "902"));
	}

	@Test
	public void addPostWithCoverGoodsAndPickedPlace() throws Exception {
		login("13800000002");
		DongTaiActivity list = Robolectric.setupActivity(DongTaiActivity.class);
		list.findViewById(R.id.add_dongtai).performClick();
		// The intent that the add button started is rebuilt through a controller, so later
		// newIntent calls can bring back the pickers' results.
		ActivityController<AddDongtaiActivity> c = Robolectric.buildActivity(AddDongtaiActivity.class,
				shadowOf(list).getNextStartedActivity()).setup();
		AddDongtaiActivity a = c.get();

		// The photo option only starts ChoosePhotosActivity; the picture itself arrives later
		// through paths.
		pick(a.findViewById(R.id.dongtai_imgs_grid), R.id.item_popupwindows_Photo);
		assertEquals(ChoosePhotosActivity.class.getName(), started(a));
		c.newIntent(paths(AddDongtaiActivity.class, picture("cover.jpg")));
		pick(a.findViewById(R.id.add_baobei_imgs_grid), R.id.add_goods_bt);
		assertEquals(ShopBaobeiActivity.class.getName(), started(a));
		// Goods come back as an AddDongtaiEvent on EventBus rather than as an intent, and the
		// image is taken from product 201's first stored image.
		ShopBaobei goods = new ShopBaobei();
		goods.setId("201");
		goods.setImage(stored("products", "201").getAsJsonArray("images").get(0).getAsString());
		EventBus.getDefault().post(new AddDongtaiEvent(new ArrayList<ShopBaobei>(Arrays.asList(goods))));
		((EditText) a.findViewById(R.id.dongtai_edit)).setText("橘子,装箱");
		((EditText) a.findViewById(R.id.dongtai_desc_detail)).setText("今天发货");
		// Lets the address tap pass the click-time check after the grid taps above.
		tick();
		a.findViewById(R.id.address_layout).performClick();
		area(c, "浙江省", "台州市", "临海市");
		// The address text joins province, city and area with no separator.
		assertEquals("浙江省台州市临海市", text(a, R.id.address_text));

		a.findViewById(R.id.submit).performClick();
		waitToast("添加动态成功");
		assertTrue(a.isFinishing());
		JsonObject post = newest("activities");
		assertEquals("橘子,装箱", post.get("title").getAsString());
		assertEquals("101", post.get("shopId").getAsString());
		assertEquals("浙江省台州市临海市", post.get("location").getAsString());
		// The cover was uploaded: the post stores a URL under the server's /files/ path instead of
		// the local file path.
		assertTrue(post.get("image").getAsString().startsWith(TestBackend.server().origin() + "/files/"));
		// The attached goods are stored in items as type and id pairs.
		assertEquals("[{\"type\":\"product\",\"id\":\"201\"}]", post.get("items").toString());
		// the list shows the new post at its top, its title whole
		View top = row(rows(list, R.id.account_listview, 3), 0);
		assertEquals("橘子,装箱", text(top, R.id.title_text));
	}

	@Test
	public void editPost() throws Exception {
		login("13800000002");
		DongTaiActivity list = Robolectric.setupActivity(DongTaiActivity.class);
		ListView rows = rows(list, R.id.account_listview, 2);
		// Row 1 is post 901, and its edit screen loads the post, so the title has to be awaited.
		row(rows, 1).findViewById(R.id.my_dongtai_item_layout).performClick();
		DongtaiEditActivity a = Robolectric.buildActivity(DongtaiEditActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		EditText title = a.findViewById(R.id.dongtai_edit);
		TestBackend.waitFor(() -> "蜜橘开摘啦".equals(title.getText().toString()));
		assertEquals("浙江省台州市临海市", text(a, R.id.address_text));
		tick();
		title.setText("蜜橘第二批");
		a.findViewById(R.id.submit).performClick();
		waitToast("编辑动态成功");
		JsonObject post = stored("activities", "901");
		assertEquals("蜜橘第二批", post.get("title").getAsString());
		// Changing only the title keeps both items already attached to 901.
		assertEquals(2, post.getAsJsonArray("items").size());
		TestBackend.waitFor(() -> "蜜橘第二批".equals(text(row(rows, 1), R.id.title_text)));
	}

	@Test
	public void findFeedListsTheCityLikesAndPicksCity() throws Exception {
		login("13800000001");
		MyApplication.getApplicationInstance().sp.putValue("areaid", "331000");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.tab_bt_active).performClick();
		// Pressing the tab button attaches the Find fragment under the tag tab1, and its view
		// holds the feed.
		View find = main.getSupportFragmentManager().findFragmentByTag("tab1").getView();
		ListView list = find.findViewById(R.id.active_listview);
		TestBackend.waitFor(() -> items(list) != null && items(list).getCount() == 3);
		assertEquals("晒杨梅干", text(row(list, 0), R.id.find_title));
		assertEquals("涌泉蜜橘采摘节", text(row(list, 2), R.id.find_title));

		// User 1's first tap adds "1" to praisedBy and raises the count to 1, and the second tap
		// removes it again, so the like toggles.
		row(list, 0).findViewById(R.id.dianzan_layout).performClick();
		TestBackend.waitFor(() -> "1".equals(text(row(list, 0), R.id.zan_text)));
		assertEquals("[\"1\"]", stored("activities", "902").get("praisedBy").toString());
		row(list, 0).findViewById(R.id.dianzan_layout).performClick();
		TestBackend.waitFor(() -> "0".equals(text(row(list, 0), R.id.zan_text)));
		assertEquals("[]", stored("activities", "902").get("praisedBy").toString());

		// Lets the city tap pass the click-time check after the two like taps.
		tick();
		find.findViewById(R.id.city).performClick();
		Intent city = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityCitySel.class.getName(), city.getComponent().getClassName());
		assertEquals("find", city.getStringExtra("from"));
	}

	@Test
	public void postDetailShowsGoodsCommentsLikesAndShares() throws Exception {
		login("13800000001");
		FindDetailActivity a = Robolectric.buildActivity(FindDetailActivity.class,
				new Intent().putExtra("id", "901")).setup().get();
		ListView list = a.findViewById(R.id.listv);
		TestBackend.waitFor(() -> items(list) != null);
		View top = row(list, 0);
		assertEquals("蜜橘开摘啦", text(top, R.id.title_text));
		assertEquals("临海山货铺", text(top, R.id.shop_name));
		// Reads the second child of img_layout as the goods card, which shows the product's name
		// and its price with the yuan sign and two decimals.
		ViewGroup goods = (ViewGroup) ((ViewGroup) top.findViewById(R.id.img_layout)).getChildAt(1);
		assertEquals("临海涌泉蜜橘", text(goods, R.id.desc));
		assertEquals("￥39.90", text(goods, R.id.money_text));
		assertEquals("什么时候发货？", text(row(list, 1), R.id.comment_content));

		Button zan = a.findViewById(R.id.dianzanBt);
		// Post 901 starts with two likes, one of them by user 1: the tap lowers the count to 1 and
		// leaves only "4" in praisedBy.
		assertEquals("点赞(2)", zan.getText().toString());
		zan.performClick();
		TestBackend.waitFor(() -> "点赞(1)".equals(zan.getText().toString()));
		assertEquals("[\"4\"]", stored("activities", "901").get("praisedBy").toString());

		a.findViewById(R.id.share_bt).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof SharePopupWindow);
		// Lets the comment-button tap pass the click-time check after the share tap.
		tick();
		Button pinglun = a.findViewById(R.id.pinglunBt);
		pinglun.performClick();
		assertEquals("901", shadowOf(a).getNextStartedActivity().getStringExtra("id"));

		// a comment sent on an event's comment screen while the detail stays open moves its count
		assertEquals("评论(2)", pinglun.getText().toString());
		CommentActivity comments = start(CommentActivity.class, "id", "601");
		// Waits for event 601's two comments to load before sending, so the send happens on a
		// loaded screen.
		rows(comments, R.id.listV, 2);
		comment(comments, "带孩子一起去");
		TestBackend.waitFor(() -> "评论(3)".equals(pinglun.getText().toString()));
	}

	@Test
	public void postCommentsAddAndDeleteOwn() throws Exception {
		login("13800000001");
		// Post 903 starts with one comment, and the new comment is inserted at row 0 ahead of it.
		DongtaiCommentActivity a = start(DongtaiCommentActivity.class, "id", "903");
		ListView list = rows(a, R.id.listV, 1);
		comment(a, "明前的吗?");
		waitToast("评论成功");
		assertEquals("明前的吗?", text(row(list, 0), R.id.comment_content));
		// A successful send also clears the input field.
		assertEquals("", text(a, R.id.edit_text));
		JsonObject c = newest("comments");
		assertEquals("903", c.get("targetId").getAsString());

		// User 1 wrote row 0, so a long press offers deletion; afterwards the list is back to one
		// row and the comment is gone from the store.
		row(list, 0).findViewById(R.id.itemLayout).performLongClick();
		confirm();
		waitToast("删除成功");
		assertEquals(1, items(list).getCount());
		assertNull(stored("comments", c.get("id").getAsString()));
	}

	@Test
	public void eventPageFollowsAndComments() throws Exception {
		login("13800000001");
		Intent open = new Intent().putExtra("url", "http://m.shop.example/event/601").putExtra("title", "活动详情")
				.putExtra("eventid", "601");
		ActiveDetailActivity a = Robolectric.buildActivity(ActiveDetailActivity.class, open).setup().get();
		assertEquals("http://m.shop.example/event/601", shadowOf((WebView) a.findViewById(R.id.id_webview)).getLastLoadedUrl());
		assertEquals("活动详情", text(a, R.id.id_title_text));
		TextView follow = a.findViewById(R.id.id_active_collect);
		// Event 601 starts out followed by user 1, so the tap unfollows it and leaves users/1
		// favEvents empty.
		TestBackend.waitFor(() -> "已收藏".equals(follow.getText().toString()));
		follow.performClick();
		TestBackend.waitFor(() -> "收藏".equals(follow.getText().toString()));
		assertEquals("[]", stored("users", "1").get("favEvents").toString());

		tick();
		// The comment button opens CommentActivity for the event, where its two comments become
		// three after the send.
		a.findViewById(R.id.id_active_comment).performClick();
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		ListView list = rows(comments, R.id.listV, 2);
		comment(comments, "带孩子一起去");
		waitToast("评论成功");
		assertEquals(3, items(list).getCount());
		// Comments sent from this screen are stored with targetType event.
		assertEquals("event", newest("comments").get("targetType").getAsString());
	}

	@Test
	public void webPageAsksAGuestToSignInForTheSession() throws Exception {
		String apply = "http://m.shopapp.example/shop/event/apply";
		Intent open = new Intent().putExtra("url", apply).putExtra("title", "活动申请");
		WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
		WebView web = a.findViewById(R.id.id_webview);
		assertEquals(apply, shadowOf(web).getLastLoadedUrl());
		// Robolectric's WebView only records loadUrl, so the page start is reported to the client
		// by hand, and the bridge then answers for that page.
		shadowOf(web).getWebViewClient().onPageStarted(web, apply, null);
		WebViewActivity.PageBridge page = (WebViewActivity.PageBridge) shadowOf(web).getJavascriptInterface("android");
		// A guest gets an empty session, and asking for it sends the guest to LoginActivity.
		assertEquals("", page.getSession());
		assertEquals(LoginActivity.class.getName(), started(a));

		String token = login("13800000001").getString("sessionToken");
		// Once signed in, a session WebViewEvent makes the screen pass the token to the page
		// through onSession.
		EventBus.getDefault().post(new WebViewEvent("session"));
		assertEquals("javascript:onSession('" + token + "')", shadowOf(web).getLastLoadedUrl());
		assertEquals(token, page.getSession());

		// a link to another site: that page gets no token
		String other = "http://m.other.example/";
		web.loadUrl(other);
		// After the page moves to another host the bridge returns empty, and the event loads
		// nothing, so the last loaded URL stays that page's.
		shadowOf(web).getWebViewClient().onPageStarted(web, other, null);
		assertEquals("", page.getSession());
		EventBus.getDefault().post(new WebViewEvent("session"));
		assertEquals(other, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void postWithoutCoverOrTitleIsNotSent() throws Exception {
		login("13800000002");
		// Built without extras; submit checks the cover first and then the title, and shows a
		// toast for whichever is missing.
		ActivityController<AddDongtaiActivity> c = Robolectric.buildActivity(AddDongtaiActivity.class).setup();
		c.get().findViewById(R.id.submit).performClick();
		assertEquals("请添加动态封面图", ShadowToast.getTextOfLatestToast());
		pick(c.get().findViewById(R.id.dongtai_imgs_grid), R.id.item_popupwindows_Photo);
		c.newIntent(paths(AddDongtaiActivity.class, picture("cover.jpg")));
		c.get().findViewById(R.id.submit).performClick();
		assertEquals("请填写动态标题", ShadowToast.getTextOfLatestToast());
		// Neither attempt reached the server, so activities still holds its three records.
		assertEquals(3, TestBackend.server().store().table("activities").size());
	}

	@Test
	public void guestCommentGoesToSignIn() throws Exception {
		// No login here, so the commenter is a guest.
		DongtaiCommentActivity a = start(DongtaiCommentActivity.class, "id", "901");
		rows(a, R.id.listV, 2);
		comment(a, "好吃吗");
		assertEquals(LoginActivity.class.getName(), started(a));
		// The comment count stays at five, so nothing was posted.
		assertEquals(5, TestBackend.server().store().table("comments").size());
	}

	@Test
	public void deletingOthersCommentsIsNotOffered() throws Exception {
		login("13800000001");
		// In event 601's comments, row 0 was written by another user and row 1 by user 1.
		ListView list = rows(start(CommentActivity.class, "id", "601"), R.id.listV, 2);
		assertEquals("欢迎欢迎！", text(row(list, 0), R.id.comment_content));
		// This is the latest dialog before the taps; if the long press on row 0 leaves it the
		// latest, no confirmation was opened.
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		row(list, 0).findViewById(R.id.itemLayout).performLongClick();
		assertSame(loading, ShadowAlertDialog.getLatestAlertDialog());
		row(list, 1).findViewById(R.id.itemLayout).performLongClick();
		// Only the long press on user 1's own comment brings up a dialog that is showing.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
