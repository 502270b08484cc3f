package com.pelrira.toomao.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrira.toomao.R;
import com.pelrira.toomao.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShopInfoTest {
	@Before
	public void setUp() {
		TestBackend.reset();
	}

	@Test
	public void showsShop() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityNewShopInfo.class).putExtra("shopId", "102");
		final ActivityNewShopInfo a = Robolectric.buildActivity(ActivityNewShopInfo.class, i).setup().get();
		TestBackend.waitFor(() -> a.shopInfo != null);
		assertEquals("西湖茶庄", ((TextView) a.findViewById(R.id.id_shopinfo_shopname)).getText().toString());
		a.findViewById(R.id.id_shopinfo_allgoodsrl).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		LinearLayout goods = a.findViewById(R.id.id_shopinfo_addgoods);
		assertEquals(3, goods.getChildCount());
		a.findViewById(R.id.id_shopinfo_activerl).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertNotNull(a.findViewById(R.id.id_active_lv));
	}
}
