/*
 * Drives the account screens under Robolectric and checks each outcome in two places: the backend
 * store (users, sessions, SMS codes) and the app's shared preferences. A test builds a screen,
 * types into it, taps through click, and follows each screen the app starts with next. Every wait
 * goes through waitFor, which moves the shadow clock and drains the main looper on each poll, so
 * posted steps, countdowns and server replies reach the views. MeTest imports these static
 * helpers, so changing them changes both suites.
 */
package com.pelrira.toomao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import backend.AccountApi;
import backend.Json;

import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.JsonObject;
import com.pelrira.toomao.my.AccountSafeActivity;
import com.pelrira.toomao.my.MySettingActivity;
import com.pelrira.toomao.tools.MD5;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.user.ChangePaySecretActivity;
import com.pelrira.toomao.user.ChangePhoneNumberActivity;
import com.pelrira.toomao.user.ConfirmBangdingActivity;
import com.pelrira.toomao.user.SetToomaoSecretActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

/** Login, registration, password reset, WeChat sign-in and binding, account safety. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Rule
	public final TestRule settle = TestBackend.settle();

	@Before
	public void setUp() {
		// Runs before any activity is built; the assertions rely on the seeded accounts, such as
		// user id 2 with shop 101, as the store holds them after this call.
		TestBackend.reset();
	}

	// ---- helpers shared with MeTest ----

	static SharedPreferencesHelper sp() {
		// The same helper instance the screens read and write, so a value a screen stores is
		// visible here at once.
		return MyApplication.getApplicationInstance().sp;
	}

	static JsonObject user(String phone) {
		// Reads the store's record for that phone; null when no user has it, which
		// aWrongSmsCodeRegistersNobody relies on.
		return AccountApi.byPhone(TestBackend.server().store(), phone);
	}

	/** A tap, a second after the last one (the app drops taps within 500 ms). */
	static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	static void click(View v) {
		// Advancing first puts every two taps made through this helper at least 1000 ms apart,
		// past the 500 ms window; performClick returns false when no listener ran, so the assert
		// catches a wrong id.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		assertTrue(v.performClick());
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Sets the text in one step with no key events; text watchers still fire, and
	 * setThePayPassword moves on with no tap after typing.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the activity to start a screen and starts it, as Android would. */
	static <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Peeks rather than pops while polling, so the intent stays queued until the class
				// check below.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		// Popping it here means a later next on the same activity sees the following start, not
		// this one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** TestBackend.waitFor with time going by, so that the screens' delayed steps come due. */
	static void waitFor(final Callable<Boolean> condition) throws Exception {
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Each poll moves time 50 ms, so a countdown or delayed post comes due after
				// enough polls although no real time passes.
				ShadowSystemClock.advanceBy(Duration.ofMillis(50));
				ShadowLooper.idleMainLooper();
				return condition.call();
			}
		});
		// One more second runs whatever came due just after the condition held, before the test
		// reads or taps again.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		ShadowLooper.idleMainLooper();
	}

	static void waitFinishing(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast counts: if another toast replaces the awaited one between
				// polls, this wait does not see it.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Taps the button and types the SMS code the server then sends to phone. */
	static void smsCode(Activity a, final String phone) throws Exception {
		click(a, R.id.getVerificationCodeBt);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The code is read back from the backend, so the test types exactly what was
				// issued for this phone.
				return TestBackend.smsCode(phone) != null;
			}
		});
		type(a, R.id.code, TestBackend.smsCode(phone));
	}

	/** WeChat is installed and signed in with this unionid. */
	static void wechat(String unionid) {
		PackageInfo app = new PackageInfo();
		app.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
		HashMap<String, Object> account = new HashMap<String, Object>();
		account.put("unionid", unionid);
		account.put("nickname", "微信用户");
		account.put("sex", "1");
		account.put("headimgurl", "http://wx.example/head.png");
		// The profile handed to Wechat.setAccount; the unionid set here is what the tests later
		// find in the store's unionid and in the union_id preference.
		Wechat.setAccount(account);
	}

	static AccountSafeActivity accountSafe(String phone) throws Exception {
		// Signs in through TestBackend instead of the login screen, then reaches account safety
		// the way a user does, through the settings row.
		TestBackend.login(phone);
		MySettingActivity setting = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		click(setting, R.id.id_setting_safe);
		return next(setting, AccountSafeActivity.class);
	}

	static LoginActivity login(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.phone, phone);
		type(login, R.id.secret_edt, password);
		// Returns right after the tap without waiting; callers wait for the screen to finish or
		// for a toast.
		click(login, R.id.loginBt);
		return login;
	}

	// ---- jobs ----

	@Test
	public void loginStoresTheSessionProfileAndShop() throws Exception {
		LoginActivity login = login("13800000002", "123456");
		waitFinishing(login);
		assertEquals("2", TestBackend.server().store().sessions.get(sp().getValue("sessionToken")));
		assertEquals("山货老王", sp().getValue("nickname"));
		assertEquals("101", sp().getValue("shop_id"));
		assertEquals("identify_ed", sp().getValue("identify"));
		// Locally the password is kept only as its MD5 digest, while the store keeps it as typed,
		// as registerWithAnSmsCode also shows.
		assertEquals(MD5.getMd5("123456"), sp().getValue("userSecret"));
		assertNull(sp().getValue("union_id"));
		// Login also copies the user's addresses into the local database; one is expected for this
		// account.
		assertEquals(1, com.pelrira.toomao.db.DbUtils.getAllRecvAddrs(login).size());
		// Checked last and with a wait, since this flag may be written after the screen has
		// finished.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "false".equals(sp().getValue("UnGetMsg")); // logged in to the chat too
			}
		});
	}

	@Test
	public void registerWithAnSmsCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.regist_account);
		RegistActivity regist = next(login, RegistActivity.class);
		type(regist, R.id.phone, "13900000009");
		smsCode(regist, "13900000009");
		type(regist, R.id.secret_edt, "abc123");
		click(regist, R.id.registBt);
		waitFinishing(regist);
		JsonObject user = user("13900000009");
		assertEquals("abc123", Json.str(user, "password"));
		assertEquals(MD5.getMd5("abc123"), sp().getValue("userSecret"));
		// The new session must belong to the newly created user id, not a seeded one.
		assertEquals(Json.str(user, "id"), TestBackend.server().store().sessions.get(sp().getValue("sessionToken")));
		assertTrue(login.isFinishing());
	}

	@Test
	public void aRegisteredNumberGetsItsNoticeAndTheCodeButtonBack() throws Exception {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(regist, R.id.phone, "13800000001");
		final Button code = regist.findViewById(R.id.getVerificationCodeBt);
		// While this thread holds the store's monitor, any code locking the same store waits, so
		// the button is seen disabled before the reply comes; leaving the block lets the reply
		// through.
		synchronized (TestBackend.server().store()) { // the server answers once the countdown runs
			click(code);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !code.isEnabled();
				}
			});
		}
		waitToast("该手机已经被注册过了");
		// After the refusal the countdown is dropped: the button is enabled again with its first
		// label.
		assertTrue(code.isEnabled());
		assertEquals("获取验证码", code.getText().toString());
	}

	@Test
	public void resetThePasswordBySms() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.forget_secret);
		ForgetSecretActivity forget = next(login, ForgetSecretActivity.class);
		type(forget, R.id.phone, "13800000001");
		smsCode(forget, "13800000001");
		type(forget, R.id.secret_edt, "654321");
		click(forget, R.id.registBt);
		waitFinishing(forget);
		// Pops the start queued as the screen finished: the user is returned to the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(forget).getNextStartedActivity().getComponent().getClassName());
		assertEquals("654321", Json.str(user("13800000001"), "password"));
	}

	@Test
	public void wechatLoginOfABoundAccount() throws Exception {
		wechat("wx-union-0001");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.weixin_login);
		waitFinishing(login);
		assertEquals("1", sp().getValue("user_id"));
		assertEquals("wx-union-0001", sp().getValue("union_id"));
	}

	@Test
	public void unboundWechatBindsToAnExistingAccount() throws Exception {
		wechat("wx-new");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.weixin_login);
		waitFinishing(login);
		// For an unknown unionid the login screen finishes and starts the binding screen instead
		// of signing in.
		BindUserAccountActivity bind = next(login, BindUserAccountActivity.class);
		click(bind, R.id.bindAccountBt);
		LoginActivity bindLogin = next(bind, LoginActivity.class);
		assertEquals(View.VISIBLE, bindLogin.findViewById(R.id.suggest_layout_view).getVisibility());
		type(bindLogin, R.id.phone, "13800000002");
		type(bindLogin, R.id.secret_edt, "123456");
		click(bindLogin, R.id.loginBt);
		waitFinishing(bindLogin);
		assertEquals("wx-new", Json.str(user("13800000002"), "unionid"));
		assertEquals("2", sp().getValue("user_id"));
		assertTrue(bind.isFinishing());
	}

	@Test
	public void unboundWechatRegistersANewAccount() throws Exception {
		wechat("wx-new");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.weixin_login);
		waitFinishing(login);
		BindUserAccountActivity bind = next(login, BindUserAccountActivity.class);
		click(bind, R.id.registBt);
		RegistActivity regist = next(bind, RegistActivity.class);
		type(regist, R.id.phone, "13900000009");
		smsCode(regist, "13900000009");
		type(regist, R.id.secret_edt, "abc123");
		click(regist, R.id.registBt);
		waitFinishing(regist);
		JsonObject user = user("13900000009");
		assertEquals("wx-new", Json.str(user, "unionid"));
		assertEquals("微信用户", Json.str(user, "nickname"));
		assertEquals("微信用户", sp().getValue("nickname"));
		assertTrue(bind.isFinishing());
	}

	@Test
	public void changeTheLoginPassword() throws Exception {
		AccountSafeActivity safe = accountSafe("13800000001");
		String oldToken = sp().getValue("sessionToken");
		click(safe, R.id.id_safe_changepass);
		SetToomaoSecretActivity change = next(safe, SetToomaoSecretActivity.class);
		assertEquals("13800000001", text(change, R.id.account));
		type(change, R.id.oldPassword, "123456");
		type(change, R.id.newPassword, "abcdef");
		type(change, R.id.confirmPasswd, "abcdef");
		click(change, R.id.finishBt);
		waitFinishing(change);
		assertEquals("abcdef", Json.str(user("13800000001"), "password"));
		assertEquals(MD5.getMd5("abcdef"), sp().getValue("userSecret"));
		// The change retires the old token and issues a new one for the same user id.
		assertFalse(TestBackend.server().store().sessions.containsKey(oldToken));
		assertEquals("1", TestBackend.server().store().sessions.get(sp().getValue("sessionToken")));
	}

	@Test
	public void changeTheBoundPhone() throws Exception {
		AccountSafeActivity safe = accountSafe("13800000001");
		// Two steps: an SMS code to the current phone unlocks the change, then a code to the new
		// phone binds it.
		click(safe, R.id.id_safe_changephone);
		ChangePhoneNumberActivity unbind = next(safe, ChangePhoneNumberActivity.class);
		smsCode(unbind, "13800000001");
		click(unbind, R.id.registBt);
		waitFinishing(unbind);
		ConfirmBangdingActivity bind = next(unbind, ConfirmBangdingActivity.class);
		type(bind, R.id.phone, "13900000008");
		smsCode(bind, "13900000008");
		click(bind, R.id.registBt);
		waitFinishing(bind);
		assertEquals("1", Json.str(user("13900000008"), "id"));
		assertEquals("13900000008", sp().getValue("userPhoneNumber"));
		assertEquals("13900000008", text(safe, R.id.id_safe_phone));
	}

	@Test
	public void setThePayPassword() throws Exception {
		AccountSafeActivity safe = accountSafe("13800000002");
		// This account starts with no pay password, so the status row shows its unset text.
		assertEquals("未设置", text(safe, R.id.id_safe_zfpasssetting));
		click(safe, R.id.id_safe_changezfpass);
		ChangePaySecretActivity verify = next(safe, ChangePaySecretActivity.class);
		smsCode(verify, "13800000002");
		click(verify, R.id.registBt);
		SetPaySecret first = next(verify, SetPaySecret.class);
		type(first, R.id.secret_edit, "135790");
		// No tap follows the typing: entering the code alone makes the first screen start the
		// confirm screen.
		SetPaySecretConfirm confirm = next(first, SetPaySecretConfirm.class);
		type(confirm, R.id.secret_edit, "135790");
		waitFinishing(confirm);
		assertEquals("135790", Json.str(user("13800000002"), "payCode"));
		assertEquals(MD5.getMd5("135790"), sp().getValue("sp_paysecret"));
		assertEquals(AccountSafeActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
		assertEquals("已设置", text(safe, R.id.id_safe_zfpasssetting));
	}

	@Test
	public void bindAndUnbindWechatInAccountSafety() throws Exception {
		wechat("wx-new");
		final AccountSafeActivity safe = accountSafe("13800000002");
		assertEquals("未绑定", text(safe, R.id.id_safe_wxstatus));
		// The first tap binds with the WeChat profile; the status row changes only after the
		// server answers, hence the wait.
		click(safe, R.id.id_safe_wechatrl);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已绑定".equals(text(safe, R.id.id_safe_wxstatus));
			}
		});
		assertEquals("wx-new", Json.str(user("13800000002"), "unionid"));
		click(safe, R.id.id_safe_wechatrl);
		// The dialog's positive button is pressed directly, so no time advances before this tap.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("解绑成功");
		assertEquals("未绑定", text(safe, R.id.id_safe_wxstatus));
		// Unbinding leaves an empty unionid in the store but removes union_id from preferences.
		assertEquals("", Json.str(user("13800000002"), "unionid"));
		assertNull(sp().getValue("union_id"));
	}

	// ---- rules ----

	@Test
	public void aShortPhoneNumberIsNotSent() throws Exception {
		// Ten digits: both screens refuse it before any request, so the toasts are read right
		// after the taps with no wait.
		LoginActivity login = login("1380000000", "123456");
		assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
		click(login, R.id.regist_account);
		RegistActivity regist = next(login, RegistActivity.class);
		type(regist, R.id.phone, "1390000000");
		click(regist, R.id.getVerificationCodeBt);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		assertNull(TestBackend.smsCode("1390000000"));
		assertNull(sp().getValue("sessionToken"));
	}

	@Test
	public void theServerRefusesAWrongPassword() throws Exception {
		LoginActivity login = login("13800000001", "111111");
		waitToast("手机号或密码错误");
		assertFalse(login.isFinishing());
		assertNull(sp().getValue("sessionToken"));
	}

	@Test
	public void aWrongSmsCodeRegistersNobody() throws Exception {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(regist, R.id.phone, "13900000009");
		smsCode(regist, "13900000009");
		// Types a code sure to differ from the issued one: 111111 if the server sent 000000,
		// otherwise 000000.
		type(regist, R.id.code, "000000".equals(TestBackend.smsCode("13900000009")) ? "111111" : "000000");
		type(regist, R.id.secret_edt, "abc123");
		click(regist, R.id.registBt);
		waitToast("验证码错误");
		assertNull(user("13900000009"));
		assertFalse(regist.isFinishing());
	}

	@Test
	public void mismatchedPayPasswordsAreNotSet() throws Exception {
		TestBackend.login("13800000002");
		// Built directly with the first entry as the secret extra, so only the confirm step runs.
		SetPaySecretConfirm confirm = Robolectric.buildActivity(SetPaySecretConfirm.class,
				new Intent().putExtra("secret", "111111")).setup().get();
		type(confirm, R.id.secret_edit, "222222");
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		// After the mismatch the field is cleared and the first dot hidden, ready for another try.
		assertEquals("", text(confirm, R.id.secret_edit));
		assertEquals(View.GONE, confirm.findViewById(R.id.dian1).getVisibility());
		assertFalse(confirm.isFinishing());
		assertEquals("", Json.str(user("13800000002"), "payCode"));
	}
}
