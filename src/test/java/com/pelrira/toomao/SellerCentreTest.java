package com.pelrira.toomao;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrira.toomao.order.SellerOrderManagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SellerCentreTest extends SellerTestBase {

	@Test
	public void centreShowsTheShopAndOpensItsScreens() throws Exception {
		BusinessActivity a = Robolectric.setupActivity(BusinessActivity.class);
		waitFor(() -> "2".equals(text(a, R.id.fans_count_text)));
		assertEquals("临海山货铺", text(a, R.id.shop_name));
		assertEquals("128", text(a, R.id.ask_count_text));
		int[] rows = { R.id.myshop_layout, R.id.shop_dongtai_layout, R.id.order_manager_layout, R.id.sishu_layout,
				R.id.shop_title_img, R.id.fans_layout };
		Class<?>[] screens = { MyShop.class, DongTaiActivity.class, SellerOrderManagerActivity.class, SiShuActivity.class,
				ShopSettingActivity.class, GuestAndFansActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(a, rows[i]);
			started(a, screens[i]);
		}
	}

	@Test
	public void fansListsTheShopsFollowers() throws Exception {
		GuestAndFansActivity a = Robolectric.setupActivity(GuestAndFansActivity.class);
		ListView list = a.findViewById(R.id.account_listview);
		waitFor(() -> list.getAdapter() != null);
		ListAdapter rows = list.getAdapter();
		assertEquals(2, rows.getCount());
		assertEquals("小满", ((TextView) rows.getView(0, null, list).findViewById(R.id.nick_name)).getText().toString());
		assertEquals("姑苏小陈", ((TextView) rows.getView(1, null, list).findViewById(R.id.nick_name)).getText().toString());
	}
}
