/*
 * Covers the wallet and withdrawal screens for the buyer (user 1) and the seller (shop 101)
 * against the seeded server. Each test resets the server and the app singletons, logs in, and
 * walks the screens through the shared static helpers at the bottom. These helpers are reused by
 * other test classes, so their waiting and layout behaviour matters beyond this file. Server
 * effects are checked by reading the server's store directly rather than through the UI.
 */
package com.pelrira.toomao.getcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelrira.toomao.LoginActivity;
import com.pelrira.toomao.R;
import com.pelrira.toomao.TestBackend;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.my.ActivityMyWallet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Wallet, statements, bank cards and withdrawals, for the buyer and the seller. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
	@Rule
	public final TestRule settle = TestBackend.settle();

	@Before
	public void setUp() {
		// Must come before any login, since login uses the seeded users and the app singletons
		// must start fresh.
		TestBackend.reset();
	}

	@Test
	public void walletShowsBalanceAndStatement() throws Exception {
		TestBackend.login("13800000001");
		ActivityMyWallet wallet = Robolectric.setupActivity(ActivityMyWallet.class);
		waitText(wallet, R.id.id_wallet_cardmoney, "￥30.00");
		final AccountManagerActivity manager = Robolectric.setupActivity(AccountManagerActivity.class);
		waitText(manager, R.id.left_money, "120.00元");
		// next clicks the row and builds whatever activity the click started.
		final AccountDetail detail = next(manager, R.id.account_detail_layout);
		TestBackend.waitFor(() -> list(detail, R.id.account_listview).getChildCount() > 0);
		// Only the first row is checked; its type and amount come from the server's seed
		// statement.
		assertEquals("退款", text(list(detail, R.id.account_listview).getChildAt(0), R.id.type_text));
		assertEquals("+20.00", text(list(detail, R.id.account_listview).getChildAt(0), R.id.money_text));
	}

	@Test
	public void buyerWithdrawsToChosenCard() throws Exception {
		TestBackend.login("13800000001");
		final ApplyGetCash apply = Robolectric.setupActivity(ApplyGetCash.class);
		waitText(apply, R.id.current_left_money, "120.00元");
		chooseFirstCard(next(apply, R.id.apply_method_layout));
		assertEquals("中国农业银行(尾号0011)", text(apply, R.id.get_cash_method_text));
		((EditText) apply.findViewById(R.id.get_cash_count)).setText("20");
		click(apply.findViewById(R.id.confirm_bt));
		TestBackend.waitFor(() -> apply.isFinishing());
		assertEquals("提现成功，预计两天内到账", ShadowToast.getTextOfLatestToast());
		// 120.00 less the 20 withdrawn leaves 100.00 in user 1's stored balance.
		assertEquals("100.00", store("users", "1").get("balance").getAsString());
		AccountDetail detail = next(apply, R.id.accountManager);
		// More than one row means the new withdrawal has come in beside the seeded entry.
		TestBackend.waitFor(() -> list(detail, R.id.account_listview).getChildCount() > 1);
		assertEquals("-20.00", text(list(detail, R.id.account_listview).getChildAt(0), R.id.money_text));
	}

	@Test
	public void sellerWithdrawsFromShopBalance() throws Exception {
		TestBackend.login("13800000002");
		final ApplyGetCashSeller apply = Robolectric.setupActivity(ApplyGetCashSeller.class);
		waitText(apply, R.id.current_left_money, "356.00元");
		chooseFirstCard(next(apply, R.id.apply_method_layout));
		((EditText) apply.findViewById(R.id.get_cash_count)).setText("56");
		click(apply.findViewById(R.id.confirm_bt));
		TestBackend.waitFor(() -> apply.isFinishing());
		// 356.00 less 56 leaves 300.00 for shop 101.
		assertEquals("300.00", store("shops", "101").get("balance").getAsString());
		final AccountDetailSeller detail = next(apply, R.id.accountManager);
		TestBackend.waitFor(() -> list(detail, R.id.account_listview).getChildCount() > 1);
		assertEquals("提现到中国工商银行(尾号0022)", text(list(detail, R.id.account_listview).getChildAt(0), R.id.type_text));
	}

	@Test
	public void buyerBindsCardBySmsCodeAndUnbindsIt() throws Exception {
		TestBackend.login("13800000001");
		GetCashMethodActivity methods = Robolectric.setupActivity(GetCashMethodActivity.class);
		// Two rows before binding; row 1 is the one tapped to open the card form.
		TestBackend.waitFor(() -> list(methods, R.id.card_list).getChildCount() == 2);
		// fillCardForm returns the screen its next button starts, here the SMS verification
		// screen.
		AddBankcardYanzheng verify = fillCardForm(next(list(methods, R.id.card_list).getChildAt(1)), "6222600260001072444", "110101199003071233");
		click(verify.findViewById(R.id.getVerificationCodeBt));
		TestBackend.waitFor(() -> TestBackend.smsCode("13800000001") != null);
		((EditText) verify.findViewById(R.id.code)).setText(TestBackend.smsCode("13800000001"));
		click(verify.findViewById(R.id.registBt));
		// peek does not consume the intent, so getNextStartedActivity below still returns it.
		TestBackend.waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
		Intent back = shadowOf(verify).getNextStartedActivity();
		assertEquals(GetCashMethodActivity.class.getName(), back.getComponent().getClassName());
		JsonObject card = card("6222600260001072444");
		assertEquals("中国银行", card.get("bankName").getAsString());
		assertEquals("1", card.get("type").getAsString());

		// Handing back the returned intent as a new intent makes the list reload, now with three
		// rows.
		methods.onNewIntent(back);
		TestBackend.waitFor(() -> list(methods, R.id.card_list).getChildCount() == 3);
		// A long press on the card's row asks for unbinding through an AlertDialog, confirmed with
		// its positive button.
		list(methods, R.id.card_list).getChildAt(1).findViewById(R.id.yinlian_pay_layout).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.waitFor(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, card("6222600260001072444"));
	}

	@Test
	public void sellerBindsEnterpriseCard() throws Exception {
		TestBackend.login("13800000002");
		GetCashMethodSellerActivity methods = Robolectric.setupActivity(GetCashMethodSellerActivity.class);
		TestBackend.waitFor(() -> list(methods, R.id.card_list).getChildCount() == 2);
		AddBankcardManager manager = next(list(methods, R.id.card_list).getChildAt(1));
		View enterprise = null;
		for (android.support.v4.app.Fragment f : manager.getSupportFragmentManager().getFragments()) {
			// Keeps the view of the last AddBankEnterpriseFragment found; if there is none,
			// enterprise stays null and the next line throws.
			enterprise = f instanceof AddBankEnterpriseFragment ? f.getView() : enterprise;
		}
		AddBankcardYanzhengSeller verify = fillCardForm(next(enterprise.findViewById(R.id.nextBt)), "6222600260001072444", "110101199003071233");
		click(verify.findViewById(R.id.getVerificationCodeBt));
		TestBackend.waitFor(() -> TestBackend.smsCode("13800000002") != null);
		((EditText) verify.findViewById(R.id.code)).setText(TestBackend.smsCode("13800000002"));
		click(verify.findViewById(R.id.registBt));
		TestBackend.waitFor(() -> card("6222600260001072444") != null);
		assertEquals("2", card("6222600260001072444").get("type").getAsString());
	}

	@Test
	public void bankPickerOpenedAgainAppliesTheRowOnDisplay() throws Exception {
		TestBackend.login("13800000002");
		AddBankCardSellerActivity form = Robolectric.setupActivity(AddBankCardSellerActivity.class);
		click(form.findViewById(R.id.card_type_layout));
		NumberPicker picker = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.bank_picker);
		// Calls the change listener by hand, which moves the screen's choice to index 2 while the
		// picker's shown value stays at 0.
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertEquals("中国建设银行", ((TextView) form.findViewById(R.id.select_cardtype_name_text)).getText().toString());
		click(form.findViewById(R.id.card_type_layout));
		// Confirming the reopened dialog without a change must take the row the picker shows, not
		// the choice from the first opening.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertEquals("中国银行", ((TextView) form.findViewById(R.id.select_cardtype_name_text)).getText().toString());
	}

	@Test
	public void cardFormRefusesBadCardAndIdNumbers() throws Exception {
		TestBackend.login("13800000001");
		// Each bad number differs from the valid one only in its last digit, so each is refused on
		// that digit alone; no screen starts, so next returns null.
		fillCardForm(Robolectric.setupActivity(AddBankCardActivity.class), "6222600260001072445", "110101199003071233");
		assertEquals("请填写有效的银行卡号", ShadowToast.getTextOfLatestToast());
		fillCardForm(Robolectric.setupActivity(AddBankCardActivity.class), "6222600260001072444", "110101199003071234");
		assertEquals("不是有效的身份证号码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongSmsCodeBindsNoCard() throws Exception {
		TestBackend.login("13800000001");
		AddBankcardYanzheng verify = fillCardForm(Robolectric.setupActivity(AddBankCardActivity.class), "6222600260001072444",
				"110101199003071233");
		click(verify.findViewById(R.id.getVerificationCodeBt));
		TestBackend.waitFor(() -> TestBackend.smsCode("13800000001") != null);
		((EditText) verify.findViewById(R.id.code)).setText("000000".equals(TestBackend.smsCode("13800000001")) ? "111111" : "000000");
		click(verify.findViewById(R.id.registBt));
		TestBackend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, card("6222600260001072444"));
		// A null next intent shows the verification screen stayed put.
		assertEquals(null, shadowOf(verify).getNextStartedActivity());
	}

	@Test
	public void withdrawalOverTheBalanceIsRefused() throws Exception {
		TestBackend.login("13800000001");
		ApplyGetCash apply = Robolectric.setupActivity(ApplyGetCash.class);
		waitText(apply, R.id.current_left_money, "120.00元");
		chooseFirstCard(next(apply, R.id.apply_method_layout));
		EditText amount = (EditText) apply.findViewById(R.id.get_cash_count);
		amount.setText("150");
		click(apply.findViewById(R.id.confirm_bt));
		// Refused on the spot from the balance the screen already loaded, so the toast is there at
		// once without waiting.
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		// the balance went down elsewhere after the screen loaded it: the server refuses
		store("users", "1").addProperty("balance", "10.00");
		amount.setText("50");
		// Clears the earlier toast so the wait below sees only the server's refusal.
		ShadowToast.reset();
		click(apply.findViewById(R.id.confirm_bt));
		TestBackend.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(apply.isFinishing());
		assertEquals("10.00", store("users", "1").get("balance").getAsString());
	}

	/** Fills the bank-card form (the first bank of the picker, a branch, the holder) and presses next. */
	private static <T extends Activity> T fillCardForm(Activity form, String cardNumber, String idNumber) throws Exception {
		// Confirms the picker without moving it, so the first bank is chosen.
		click(form.findViewById(R.id.card_type_layout));
		Dialog picker = ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.confirm).performClick();
		((EditText) form.findViewById(R.id.bank_card_zhihang_edit)).setText("北京分行");
		((EditText) form.findViewById(R.id.bank_card_number_edit)).setText(cardNumber);
		((EditText) form.findViewById(R.id.card_people_name_edit)).setText("张小满");
		((EditText) form.findViewById(R.id.id_card_number_edit)).setText(idNumber);
		return next(form, R.id.nextBt);
	}

	/** Taps the first card of the card list screen, which goes back to the withdrawal screen. */
	private static void chooseFirstCard(final Activity methods) throws Exception {
		// Waits for at least two rows so the list has finished loading before row 0 is tapped.
		TestBackend.waitFor(() -> list(methods, R.id.card_list).getChildCount() > 1);
		list(methods, R.id.card_list).getChildAt(0).findViewById(R.id.yinlian_pay_layout).performClick();
		// The tap finishes the card screen synchronously.
		assertTrue(methods.isFinishing());
	}

	/** Clicks past the double-tap guard (its last tap may come from an earlier test's clock). */
	public static void click(View view) {
		// The guard may hold a last-tap time from an earlier test's clock, so the shadow clock is
		// moved a second at a time until the guard accepts.
		while (!Common.getInstance().isNotFastClick()) {
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		}
		// A further second, so the click handler's own guard check is not made right after the
		// probe above.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		view.performClick();
	}

	/** Clicks the view and opens the screen it starts (null when it starts none). */
	public static <T extends Activity> T next(Activity from, int viewId) throws Exception {
		return next(from.findViewById(viewId));
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(View view) throws Exception {
		click(view);
		// The view's context must be the Activity itself; a wrapped context makes this cast fail.
		Activity from = (Activity) view.getContext();
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The cast to T is unchecked: asking for the wrong screen type throws ClassCastException
		// at the caller's assignment, not here.
		return intent == null ? null : (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	public static void waitText(final Activity activity, final int id, final String text) throws Exception {
		TestBackend.waitFor(() -> text.equals(text(activity, id)));
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	public static ListView list(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		// Waits for background work first so the adapter holds its final data before the rows are
		// built.
		TestBackend.quiet();
		// ListView makes child views only during layout, so the list is measured and laid out at a
		// fixed 1080 by 1920 px. getChildCount then counts only the rows that fit in that height.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list;
	}

	public static JsonObject store(String table, String id) {
		return TestBackend.server().store().get(table, id);
	}

	public static JsonObject card(String number) {
		// Linear scan of the bankcards table; the first card with the number wins, and null means
		// no such card is bound.
		for (JsonObject c : TestBackend.server().store().table("bankcards").values()) {
			if (number.equals(c.get("cardNumber").getAsString())) {
				return c;
			}
		}
		return null;
	}
}
