/*
 * Second screen of a bank-card binding flow: it shows the user's stored phone number with some
 * digits masked, requests an SMS code, and submits that code together with the card details passed
 * in by the launching intent. Button clicks run the network calls on background threads, which
 * report back by sending what-codes 1 to 4 to the single Handler built in initData. Code 3 starts
 * a one-second Timer whose ticks send code 2 to drive a 60-second resend countdown on the button.
 * Codes 1 and 4 end a bind attempt, either returning to GetCashMethodActivity or showing a failure
 * toast.
 */
package com.pelrira.toomao.getcash;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AddBankcardYanzheng extends SwipeBackActivity {

    ImageView backBt = null;
    EditText codeEditText = null;
    Button getCodeBt = null;
    Button confirmBt = null;
    Handler handler = null;
    Bundle extras = null;
    SharedPreferencesHelper prefs = null;
    Timer timer = null;
    /**
     * Seconds left on the resend countdown; each code-2 tick shows it and then decrements it, and
     * it is set back to 60 when it reaches 0 so the next request starts a full countdown.
     */
    int timerNum = 60;
    TextView phoneSuggestText = null;
    ProgressDialog progressDialog = null;

    /**
     * The literal word "phone" in this template is swapped for the masked number in initData, so
     * the placeholder must stay spelled exactly this way.
     */
    String suggest = "绑定银行卡需要短信验证，手机号：phone" +
            "\n请按提示操作";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bankcard_bangding_yanzheng_activity);
        // initViews must run first, because initData reads prefs and writes phoneSuggestText, and
        // both are only assigned in initViews.
        initViews();
        initData();
    }

    private void initData() {
        String phone = prefs.getValue("userPhoneNumber");
        StringBuffer buf = new StringBuffer();
        buf.append("");
        // mask the 4th to 7th digits of the phone number
        for (int i = 0; i < phone.length(); i++) {
            // For a stored number 13812345678 this gives 138****5678; a number shorter than four
            // characters is copied unchanged.
            if (i == 3 || i == 4 || i == 5 || i == 6) {
                buf.append("*");
            } else {
                buf.append(phone.charAt(i));
            }
        }
        suggest = suggest.replace("phone", buf.toString());
        phoneSuggestText.setText(suggest);
        extras = getIntent().getExtras();
        // The Handler is created on the main thread during onCreate, so handleMessage runs on the
        // UI thread and may touch views; worker threads and the Timer only send it what-codes.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    ToastUtils.showToast(AddBankcardYanzheng.this, "绑定银行卡成功");
                    Intent intent = new Intent(AddBankcardYanzheng.this,
                            GetCashMethodActivity.class);
                    // CLEAR_TOP closes the activities above an existing GetCashMethodActivity in
                    // the task, including this one, instead of stacking a new copy on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    progressDialog.dismiss();
                    startActivity(intent);
                    overridePendingTransition(R.anim.comm_slide_in_from_right,
                            R.anim.comm_scale_out);
                } else if (msg.what == 2) {
                    // The current value is shown before the decrement, so the first tick shows 60
                    // and the 60th shows 1. After that tick timerNum is 0, and the block below at
                    // once replaces the text with the retry label, re-enables the button and stops
                    // the timer.
                    getCodeBt.setText(timerNum-- + "秒");
                    getCodeBt.setTextColor(getResources().getColor(R.color.item_deep_gray));
                    getCodeBt.setEnabled(false);
                    if (timerNum == 0) {
                        getCodeBt.setText("重新获取验证码");
                        getCodeBt.setTextColor(getResources().getColor(R.color.super_diao));
                        getCodeBt.setEnabled(true);
                        timer.cancel();
                        timerNum = 60;
                    }
                } else if (msg.what == 3) {
                    // Cancelling an earlier timer keeps a repeated request from running two
                    // countdowns that would both decrement timerNum.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    // A delay of 0 fires the first tick at once, and each later tick follows 1000
                    // ms after the previous one.
                    timer.schedule(new MyTimerTask(), 0, 1000);
                } else if (msg.what == 4) {
                    ToastUtils.showToast(AddBankcardYanzheng.this, "绑定银行卡失败，请检查网络连接");
                    progressDialog.dismiss();
                }
            }
        };
    }

    private void initViews() {
        backBt = (ImageView) findViewById(R.id.back);
        codeEditText = (EditText) findViewById(R.id.code);
        getCodeBt = (Button) findViewById(R.id.getVerificationCodeBt);
        confirmBt = (Button) findViewById(R.id.registBt);
        phoneSuggestText = (TextView) findViewById(R.id.phone_num_text);
        prefs = MyApplication.getApplicationInstance().sp;
        OnButtonClick listener = new OnButtonClick();
        backBt.setOnClickListener(listener);
        getCodeBt.setOnClickListener(listener);
        confirmBt.setOnClickListener(listener);

        progressDialog = new ProgressDialog(AddBankcardYanzheng.this);
        progressDialog.setMessage("正在绑定中，请稍候...");
    }

    class OnButtonClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == backBt) {
                finish();
                overridePendingTransition(R.anim.comm_scale_in,
                        R.anim.comm_slide_out_to_right);
            } else if (v == getCodeBt) {
                if (!NetUtils.isHttpConnected(AddBankcardYanzheng.this)) {
                    ToastUtils.showToast(AddBankcardYanzheng.this, "请检查网络连接");
                } else {
                    ThreadUtils.newThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Gson gson = new Gson();
                                HashMap hashMap = new HashMap();
                                hashMap.put("mobilePhoneNumber", prefs.getValue("userPhoneNumber"));
                                String paramJson = gson.toJson(hashMap);
                                // The countdown starts before the POST is sent and does not depend
                                // on its response, which this thread does not inspect.
                                handler.sendEmptyMessage(3);
                                HttpDownloader.Instance().httpClientPost("https://api.shop.example/1.1/requestBindBankCard", paramJson, AddBankcardYanzheng.this);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            } else if (v == confirmBt) {
                String code = codeEditText.getText().toString();
                // Blank input is rejected here, before the progress dialog appears, so no bind
                // request goes out without a code.
                if (code == null || code.equals("")) {
                    ToastUtils.showToast(AddBankcardYanzheng.this, "请填写验证码");
                } else {
                    progressDialog.show();
                    ThreadUtils.newThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // bankInfo is the serialized HashMap the launching activity put
                                // into the intent extras; its keys are renamed here to the field
                                // names of the bind request.
                                HashMap bankInfo = (HashMap) extras.getSerializable("bankInfo");
                                Gson gson = new Gson();
                                HashMap hashMap = new HashMap();
                                hashMap.put("bankName", bankInfo.get("bank_card_type"));
                                hashMap.put("ownerName", bankInfo.get("person_name"));
                                hashMap.put("idNumber", bankInfo.get("idcard"));
                                hashMap.put("cardNumber", bankInfo.get("bank_card_number"));
                                hashMap.put("smsCode", codeEditText.getText().toString());
                                hashMap.put("type", bankInfo.get("type"));
                                hashMap.put("branch", bankInfo.get("branch"));
                                String paramJson = gson.toJson(hashMap);
                                RestResult restResult = HttpDownloader.Instance().httpClientPost("https://api.shop.example/1.1/bindBankCard", paramJson, AddBankcardYanzheng.this);
                                // Any code whose decimal text begins with 2, such as 200 or 201,
                                // counts as success. A 400 only closes the dialog and shows no
                                // toast, and every other code shows the failure toast through
                                // what-code 4.
                                if (("" + restResult.getCode()).startsWith("2")) {
                                    handler.sendEmptyMessage(1);
                                } else if (restResult.getCode() == 400) {
                                    handler.post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressDialog.dismiss();
                                                }
                                            }
                                    );
                                } else {
                                    handler.sendEmptyMessage(4);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key finishes with the same animation as the on-screen back button,
        // then still passes the event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.comm_scale_in,
                    R.anim.comm_slide_out_to_right);
        }
        return super.onKeyDown(keyCode, event);
    }

    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // This runs on the Timer's own thread, so it only sends what-code 2 and leaves the
            // button updates to the handler.
            handler.sendEmptyMessage(2);
        }

    }

}
