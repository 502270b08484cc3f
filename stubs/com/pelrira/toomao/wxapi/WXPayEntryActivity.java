package com.pelrira.toomao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the payment SDK's entry screen (Ping++, reached through the app's
 * wxapi.WXPayEntryActivity): started for a result with the charge in the extra
 * "com.pingplusplus.android.PaymentActivity.CHARGE", it answers RESULT_OK with "pay_result" and
 * "error_msg" the way the SDK does. No payment can be made here, so it answers "fail" and the
 * order stays unpaid; only a test's own call to setAnswer gives another answer.
 */
public class WXPayEntryActivity extends Activity {
	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	private static volatile String answer = "fail";

	/** For tests: the pay_result to answer ("success", "fail", "cancel"); null answers "fail". */
	public static void setAnswer(String payResult) {
		answer = payResult == null ? "fail" : payResult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The charge extra is never read, so every start gets the same answer, unlike Ping++,
		// which pays the charge it is given.
		Intent data = new Intent();
		data.putExtra("pay_result", answer);
		data.putExtra("error_msg", "success".equals(answer) ? "" : "payment unavailable");
		setResult(RESULT_OK, data);
		finish();
	}
}
