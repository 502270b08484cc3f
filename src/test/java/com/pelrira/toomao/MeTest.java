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
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Json;

import com.google.gson.JsonObject;
import com.pelrira.toomao.classes.RecAddInfo;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.db.DbUtils;
import com.pelrira.toomao.my.ChangeMyActivity;
import com.pelrira.toomao.my.EditRecAddActivity;
import com.pelrira.toomao.my.RecAddActivity;
import com.pelrira.toomao.my.MySelfFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The Me tab and the screens it opens (issue 14). */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

	@Before
	public void setUp() {
		TestBackend.reset();
	}

	static MainActivity meTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.tab_bt_my);
		return main;
	}

	static View dialogView(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** The rows the list shows now, laid out as the user sees them. */
	static ListView list(Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list;
	}

	static String rowText(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void theMeTabSendsAGuestToLoginAndThenShowsTheUser() throws Exception {
		MainActivity main = meTab();
		assertEquals("登录/注册", text(main, R.id.id_my_nickname));
		assertEquals(View.GONE, main.findViewById(R.id.id_my_businessrl).getVisibility());
		click(main, R.id.id_my_myatt);
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.phone, "13800000002");
		type(login, R.id.secret_edt, "123456");
		click(login, R.id.loginBt);
		waitFinishing(login);
		assertEquals("山货老王", text(main, R.id.id_my_nickname));
		assertEquals(View.VISIBLE, main.findViewById(R.id.id_my_businessrl).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.id_my_open).getVisibility());
		int[] rows = { R.id.id_my_myatt, R.id.id_my_mybao, R.id.id_my_my, R.id.id_my_setting, R.id.id_my_contactusrl,
				R.id.id_my_unrecll, R.id.id_my_businessrl };
		String[] screens = { "my.ActivityMyAtt", "my.ActivityMyBao", "my.ChangeMyActivity", "my.MySettingActivity",
				"my.ActivityContactUs", "myorder.ActivityOrderManager", "BusinessActivity" };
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
		click(dialogView(R.id.id_chsex_female));
		click(me, R.id.id_myinfo_changeiv);
		click(dialogView(R.id.item_popupwindows_camera));
		Intent camera = shadowOf(me).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(me).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(me).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap picture = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		shadowOf(me).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		click(me, R.id.id_title_share);
		waitFinishing(me);
		JsonObject user = user("13800000001");
		assertEquals("满满", Json.str(user, "nickname"));
		assertEquals("0", Json.str(user, "gender"));
		assertTrue(Json.str(user, "head").startsWith(TestBackend.server().origin() + "/files/"));
		assertEquals(Json.str(user, "head"), sp().getValue("user_title_pic_url"));
		assertEquals("满满", sp().getValue("nickname"));
	}

	@Test
	public void anEmptyNicknameIsRefused() throws Exception {
		TestBackend.login("13800000001");
		ChangeMyActivity me = Robolectric.buildActivity(ChangeMyActivity.class).setup().get();
		type(me, R.id.id_myinfo_nickname, "  ");
		click(me, R.id.id_title_share);
		assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
		assertEquals("小满", Json.str(user("13800000001"), "nickname"));
		assertEquals("小满", sp().getValue("nickname"));
	}

	static RecAddActivity addresses(String from, String addrId) throws Exception {
		TestBackend.login("13800000001");
		final RecAddActivity list = Robolectric.buildActivity(RecAddActivity.class,
				new Intent().putExtra("from", from).putExtra("addrId", addrId)).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.findViewById(R.id.id_recadd_lv).getVisibility() == View.VISIBLE;
			}
		});
		return list;
	}

	static void waitRows(final Activity a, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) a.findViewById(R.id.id_recadd_lv);
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	static JsonObject address(String name) {
		for (JsonObject a : TestBackend.server().store().table("addresses").values()) {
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
		screen.newIntent(new Intent(edit, EditRecAddActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		assertEquals("浙江省杭州市余杭区", text(edit, R.id.id_edit_selareatv));
		click(edit, R.id.id_edit_commit);
		waitFinishing(edit);
		waitRows(list, 3);
		assertEquals("浙江省杭州市余杭区文一路8号", rowText(list(list, R.id.id_recadd_lv), 2, R.id.id_recadd_add));
		assertEquals("330110", Json.str(address("李四"), "cityCode"));
		assertEquals("0", Json.str(address("李四"), "isActive"));
	}

	static View row(RecAddActivity a, int row, int id) {
		return list(a, R.id.id_recadd_lv).getChildAt(row).findViewById(id);
	}

	@Test
	public void editSetTheDefaultAndDeleteAddresses() throws Exception {
		RecAddActivity list = addresses("changeMy", null);
		click(row(list, 1, R.id.id_recadd_bianji));
		EditRecAddActivity edit = next(list, EditRecAddActivity.class);
		assertEquals("江苏省苏州市姑苏区", text(edit, R.id.id_edit_selareatv));
		type(edit, R.id.id_edit_detail, "人民路9号");
		click(edit, R.id.id_edit_commit);
		waitFinishing(edit);
		assertEquals("人民路9号", Json.str(address("52"), "place"));
		assertEquals("江苏省", Json.str(address("52"), "province"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowText(list(list, R.id.id_recadd_lv), 1, R.id.id_recadd_add).endsWith("人民路9号");
			}
		});
		click(row(list, 1, R.id.id_recadd_setdefulttv));
		waitToast("修改默认成功");
		assertEquals("1", Json.str(address("52"), "isActive"));
		assertEquals("0", Json.str(address("51"), "isActive"));
		click(row(list, 0, R.id.id_recadd_del));
		click(dialogView(R.id.id_call_con));
		waitRows(list, 1);
		assertNull(address("51"));
		assertEquals("52", DbUtils.getDefaultRecvAddr(list).getId());
	}

	@Test
	public void pickAnAddressForAnOrder() throws Exception {
		RecAddActivity list = addresses("car_order", "51");
		assertEquals(View.VISIBLE, row(list, 0, R.id.id_recadd_sel).getVisibility());
		assertEquals(View.GONE, row(list, 1, R.id.id_recadd_sel).getVisibility());
		ListView rows = list(list, R.id.id_recadd_lv);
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
		assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
		assertNull(address("李四"));
	}

	@Test
	public void deletingTheDefaultAddressMovesTheDefault() throws Exception {
		RecAddActivity list = addresses("changeMy", null);
		click(row(list, 0, R.id.id_recadd_del));
		click(dialogView(R.id.id_call_con));
		waitRows(list, 1);
		assertEquals("1", Json.str(address("52"), "isActive"));
		assertEquals("52", DbUtils.getDefaultRecvAddr(list).getId());
	}
}
