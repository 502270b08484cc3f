package com.pelrira.toomao;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SellerCentreTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.reset();
		final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.phone)).setText("13800000002");
		((EditText) login.findViewById(R.id.secret_edt)).setText("123456");
		click(login, R.id.loginBt);
		TestBackend.waitFor(() -> login.isFinishing());
	}

	static void click(Activity a, int id) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		a.findViewById(id).performClick();
	}

	@Test
	public void centreShowsTheShopFromTheServer() throws Exception {
		final BusinessActivity a = Robolectric.setupActivity(BusinessActivity.class);
		TestBackend.waitFor(() -> "2".equals(((TextView) a.findViewById(R.id.fans_count_text)).getText().toString()));
		assertEquals("临海山货铺", ((TextView) a.findViewById(R.id.shop_name)).getText().toString());
		assertEquals("128", ((TextView) a.findViewById(R.id.ask_count_text)).getText().toString());
	}
}
