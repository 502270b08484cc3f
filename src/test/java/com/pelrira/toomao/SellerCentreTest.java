/*
 * Checks the seller's centre and the screens it leads to, under Robolectric against the test
 * backend, with the helpers of SellerTestBase for waiting, tapping, typing and following started
 * screens. The centre test walks its entry rows, then switches sessions by rewriting sessionToken
 * in the shared preferences to count shop visitors. Goods picked for a post are caught from the
 * EventBus by a registered PostEditor, and the merchant application reads its SMS code back from
 * TestBackend.
 */
package com.pelrira.toomao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelrira.toomao.chat.ActivityChatList;
import com.pelrira.toomao.classes.ShopBaobei;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.AddDongtaiEvent;
import com.pelrira.toomao.getcash.ApplyGetCashSeller;
import com.pelrira.toomao.order.SellerOrderManagerActivity;
import com.pelrira.toomao.square.ActivityNewShopInfo;
import com.pelrira.toomao.tools.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class SellerCentreTest extends SellerTestBase {

	@Test
	public void centreShowsTheShopAndOpensItsScreens() throws Exception {
		BusinessActivity a = Robolectric.setupActivity(BusinessActivity.class);
		// The fan count is awaited first, since the shop data arrives after the screen starts.
		waitFor(() -> "2".equals(text(a, R.id.fans_count_text)));
		assertEquals("临海山货铺", text(a, R.id.shop_name));
		assertEquals("128", text(a, R.id.ask_count_text));
		// rows and screens are paired by index: tapping rows[i] must start screens[i], so both
		// arrays keep the same length and order.
		int[] rows = { R.id.myshop_layout, R.id.shop_dongtai_layout, R.id.order_manager_layout, R.id.account_manager_layout,
				R.id.apply_active_layout, R.id.sishu_layout, R.id.msg, R.id.shop_title_img, R.id.fans_layout };
		Class<?>[] screens = { MyShop.class, DongTaiActivity.class, SellerOrderManagerActivity.class, ApplyGetCashSeller.class,
				WebViewActivity.class, SiShuActivity.class, ActivityChatList.class, ShopSettingActivity.class,
				GuestAndFansActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(a, rows[i]);
			started(a, screens[i]);
		}

		// a buyer opens the shop twice and the owner once: one more visitor
		SharedPreferencesHelper sp = MyApplication.getApplicationInstance().sp;
		// The seller's token is kept to restore after acting as buyer 1, whose token the store
		// issues directly.
		String seller = sp.getValue("sessionToken");
		sp.putValue("sessionToken", TestBackend.server().store().login("1"));
		openShop();
		openShop();
		sp.putValue("sessionToken", seller);
		openShop();
		// A new centre screen reloads the count: 128 plus the one new buyer.
		BusinessActivity again = Robolectric.setupActivity(BusinessActivity.class);
		waitFor(() -> "129".equals(text(again, R.id.ask_count_text)));
	}

	/** Opens shop 101's page and waits until it has loaded. */
	static void openShop() throws Exception {
		ActivityNewShopInfo shop = Robolectric.buildActivity(ActivityNewShopInfo.class,
				new Intent().putExtra("shopId", "101")).setup().get();
		// Waiting for the shop name makes sure the page has loaded under the current session
		// before the session is switched.
		waitFor(() -> "临海山货铺".equals(text(shop, R.id.id_shopinfo_shopname)));
	}

	@Test
	public void fansListsTheShopsFollowers() throws Exception {
		GuestAndFansActivity a = Robolectric.setupActivity(GuestAndFansActivity.class);
		ListView list = a.findViewById(R.id.account_listview);
		// No footer left means the loading footer is gone and the first page is complete.
		waitFor(() -> list.getAdapter() != null && list.getFooterViewsCount() == 0);
		ListAdapter rows = list.getAdapter();
		assertEquals(2, rows.getCount());
		assertEquals("小满", ((TextView) rows.getView(0, null, list).findViewById(R.id.nick_name)).getText().toString());
		assertEquals("姑苏小陈", ((TextView) rows.getView(1, null, list).findViewById(R.id.nick_name)).getText().toString());
	}

	/** Hears the goods picked for a post, as the post editor does. */
	public static class PostEditor {
		/**
		 * Null until an AddDongtaiEvent arrives; each event replaces the list.
		 */
		ArrayList<ShopBaobei> goods;

		public void onEventMainThread(AddDongtaiEvent event) {
			goods = event.getMsg();
		}
	}

	@Test
	public void ownGoodsPickedForAPostAreHandedToThePostEditor() throws Exception {
		PostEditor post = new PostEditor();
		// Registered before the chooser starts, so the event its submit posts is received.
		EventBus.getDefault().register(post);
		ShopBaobeiActivity a = Robolectric.setupActivity(ShopBaobeiActivity.class);
		// The grid sits inside the pull-to-refresh container: the container's first child holds it
		// as its last child.
		ViewGroup refresh = (ViewGroup) ((ViewGroup) a.findViewById(R.id.id_addgoods_pullmore)).getChildAt(0);
		RecyclerView grid = (RecyclerView) refresh.getChildAt(refresh.getChildCount() - 1);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(3, grid.getAdapter().getItemCount());
		// Positions 0 and 2 of the shop's three goods are tapped, skipping the middle one; each
		// holder is created and bound by hand so its click listener is set for that position.
		for (int position : new int[] { 0, 2 }) {
			RecyclerView.ViewHolder cell = grid.getAdapter().createViewHolder(grid, 0);
			grid.getAdapter().bindViewHolder(cell, position);
			click(cell.itemView);
		}
		click(a, R.id.submit);
		assertEquals(2, post.goods.size());
		// The editor gets the goods in tap order: position 0 is 201 and position 2 is 202.
		assertEquals("201", post.goods.get(0).getId());
		assertEquals("202", post.goods.get(1).getId());
	}

	@Test
	public void aMerchantApplicationIsStoredWithItsSmsCode() throws Exception {
		ZhaoShangActivity a = Robolectric.setupActivity(ZhaoShangActivity.class);
		type(a, R.id.companyName, "台州山海农业");
		type(a, R.id.techanName, "黄岩蜜橘");
		type(a, R.id.techanAddrName, "台州黄岩");
		type(a, R.id.lianxirenName, "李明");
		type(a, R.id.tel_number, "13911112222");
		click(a, R.id.vericode_bt);
		// The code is read back from the backend once the request for that phone has been served.
		waitFor(() -> TestBackend.smsCode("13911112222") != null);
		type(a, R.id.yanzhengma, TestBackend.smsCode("13911112222"));
		click(a, R.id.commit_bt);
		waitForToast("提交成功");
		// After a successful submit the form shows the entered details as text.
		assertEquals("台州山海农业", text(a, R.id.companyName_text));
		// The first record of the merchants table is taken as the stored application.
		JsonObject lead = TestBackend.server().store().table("merchants").values().iterator().next();
		assertEquals("李明", lead.get("contacter").getAsString());
		assertEquals("黄岩蜜橘", lead.get("specialtyName").getAsString());
	}

	@Test
	public void theSchoolOpensItsInfoPages() throws Exception {
		SiShuActivity school = Robolectric.setupActivity(SiShuActivity.class);
		click(school, R.id.success_modle);
		SuccessModleActivity modes = open(school, SuccessModleActivity.class).get();
		// The success-model screen is a pager of two pages, with its image set.
		assertEquals(2, ((ViewPager) modes.findViewById(R.id.pager)).getAdapter().getCount());
		assertNotNull(((ImageView) modes.findViewById(R.id.modle_imagev)).getDrawable());
		click(school, R.id.offline_service);
		started(school, OfflineServiceSupportActivity.class);
	}
}
