package com.pelrira.toomao.square;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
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
public class GoodsInfoTest {
	@Before
	public void setUp() {
		TestBackend.reset();
	}

	@Test
	public void showsGoods() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityGoodsInfo.class).putExtra("goodId", "201");
		final ActivityGoodsInfo a = Robolectric.buildActivity(ActivityGoodsInfo.class, i).setup().get();
		TestBackend.waitFor(() -> a.goodInfo != null);
		assertEquals("临海涌泉蜜橘", ((TextView) a.findViewById(R.id.id_goodsinfo_title)).getText().toString());
	}
}
