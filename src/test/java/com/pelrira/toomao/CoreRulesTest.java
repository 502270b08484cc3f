/*
 * Tests of shared app rules outside a full screen flow: HttpDownloader requests to the test
 * backend carry the session token, and refusals are shown as toasts. The tests also cover Common's
 * price formatting, Common's double-tap guard timed on the shadow clock, and a chat login on
 * another device ending the session.
 */
package com.pelrira.toomao;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.constant.Constant;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.RestResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The core rules the jobs rest on: requests, price texts, the double-tap guard, a chat conflict. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
	@Rule
	public final TestRule settle = TestBackend.settle();

	@Before
	public void setUp() {
		TestBackend.reset();
	}

	@Test
	public void requestsGoToTheOriginWithTheSessionAndRefusalsAreShown() throws Exception {
		HttpDownloader http = HttpDownloader.Instance();
		RestResult login = http.httpGet(Constant.loginUrl + "?username=13800000001&password=123456");
		assertEquals(200, login.getCode());
		// The token from the login body is stored under sp_sessionToken, and the next request then
		// returns the signed-in user's data.
		String token = new JSONObject(login.getBody()).getString("sessionToken");
		MyApplication.getApplicationInstance().sp.putValue(Constant.sp_sessionToken, token);
		RestResult info = http.httpGet(Constant.loginInfoUrl);
		assertEquals(200, info.getCode());
		assertTrue(info.getBody().contains("13800000001"));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A wrong old password: the server answers 400 with an error field, and passing an
		// activity lets HttpDownloader show that error.
		RestResult refused = http.httpClientPut(Constant.changeToomaoLoginSecretUrl,
				"{\"oldPassword\":\"000000\",\"newPassword\":\"654321\"}", activity);
		assertEquals(400, refused.getCode());
		assertEquals("原密码错误", new JSONObject(refused.getBody()).getString("error"));
		// Idles the main looper so queued UI work has run before the toast is read.
		ShadowLooper.idleMainLooper();
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void priceTexts() {
		Common common = Common.getInstance();
		// parsePrice pads numbers to two decimals, turns null into 0.00 and returns non-numeric
		// text unchanged; parseExpressPrice trims its input and maps non-numeric text to 0.00.
		assertEquals("12.50", common.parsePrice("12.5"));
		assertEquals("0.00", common.parsePrice(null));
		assertEquals("面议", common.parsePrice("面议"));
		assertEquals("8.00", common.parseExpressPrice(" 8 "));
		assertEquals("0.00", common.parseExpressPrice("包邮"));
	}

	@Test
	public void doubleTapGuard() {
		Common common = Common.getInstance();
		// The guard measures from the last accepted tap: a tap at +500 ms is accepted, one 499 ms
		// later is refused, and the next is accepted at 500 ms, though it comes only 1 ms after
		// the refused call.
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		assertTrue(common.isNotFastClick());
		ShadowSystemClock.advanceBy(Duration.ofMillis(499));
		assertFalse(common.isNotFastClick());
		ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		assertTrue(common.isNotFastClick());
	}

	@Test
	public void aChatLoginElsewhereShowsTheWarningAndEndsTheSession() throws Exception {
		MyApplication app = MyApplication.getApplicationInstance();
		app.sp.putValue(Constant.sp_sessionToken, "token");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Common.getInstance().chatLogin("hx-conflict", "pw", main);
		// Simulates the same chat account logging in on another device; the app then shows a
		// dialog titled through id_fbi_title and clears the stored token.
		EMChatManager.loginOnOtherDevice("hx-conflict", "pw");
		TestBackend.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			TextView title = d == null ? null : (TextView) d.findViewById(R.id.id_fbi_title);
			return title != null && "下线通知".equals(title.getText().toString());
		});
		assertNull(app.sp.getValue(Constant.sp_sessionToken));
	}
}
