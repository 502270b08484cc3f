/*
 * Verifies a bank-card binding by SMS: it shows the phone number from preferences with some digits
 * masked, requests a code, and posts the entered code with the card fields passed in the intent
 * extras. Background threads and a one-second Timer reach the main thread only through the Handler
 * built in initData, using what-codes 1 to 4. Code 3 restarts the resend countdown and code 2 is
 * one countdown tick. Code 1 returns to GetCashMethodSellerActivity after a successful bind, and
 * code 4 reports a failed one.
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

public class AddBankcardYanzhengSeller extends SwipeBackActivity {

    ImageView backBt = null;
    EditText codeEditText = null;
    Button getCodeBt = null;
    Button confirmBt = null;
    Handler handler = null;
    Bundle extras = null;
    SharedPreferencesHelper prefs = null;
    Timer timer = null;
    /**
     * Counts down from 60 once per tick. At 0 the handler restores the resend button and sets it
     * back to 60.
     */
    int timerNum = 60;
    TextView phoneSuggestText = null;
    ProgressDialog progressDialog = null;

    /**
     * initData replaces the word "phone" here with the masked number before showing the text.
     */
    String suggest = "绑定银行卡需要短信验证，手机号：phone" +
            "\n请按提示操作";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bankcard_bangding_yanzheng_seller_activity);
        // The order matters: initData uses prefs and phoneSuggestText, which initViews assigns.
        initViews();
        initData();
    }

    private void initData() {
        String phone = prefs.getValue("userPhoneNumber");
        StringBuffer buf = new StringBuffer();
        buf.append("");
        // mask the 4th to 7th digits of the phone number
        for (int i = 0; i < phone.length(); i++) {
            // A stored number such as 13912345678 becomes 139****5678; numbers of three characters
            // or fewer pass through unmasked.
            if (i == 3 || i == 4 || i == 5 || i == 6) {
                buf.append("*");
            } else {
                buf.append(phone.charAt(i));
            }
        }
        suggest = suggest.replace("phone", buf.toString());
        phoneSuggestText.setText(suggest);
        extras = getIntent().getExtras();
        // Built on the main thread, so its messages are handled where view updates are allowed;
        // all other threads talk to the screen through it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    ToastUtils.showToast(AddBankcardYanzhengSeller.this, "绑定银行卡成功");
                    Intent intent = new Intent(AddBankcardYanzhengSeller.this,
                            GetCashMethodSellerActivity.class);
                    // With CLEAR_TOP, an existing GetCashMethodSellerActivity in the task is
                    // brought forward and this screen and any others above it are closed.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    progressDialog.dismiss();
                    // No overridePendingTransition follows this start, so the system's default
                    // transition is used.
                    startActivity(intent);
                } else if (msg.what == 2) {
                    // Post-decrement shows 60 on the first tick and 1 on the sixtieth. When
                    // timerNum then hits 0, the block below shows the retry label, re-enables the
                    // button and cancels the timer.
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
                    // Stopping any running timer first means a second tap restarts the countdown
                    // instead of adding a second decrementing timer.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    // The first tick runs immediately, then one tick per second.
                    timer.schedule(new MyTimerTask(), 0, 1000);
                } else if (msg.what == 4) {
                    ToastUtils.showToast(AddBankcardYanzhengSeller.this, "绑定银行卡失败，请检查网络连接");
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
        progressDialog = new ProgressDialog(AddBankcardYanzhengSeller.this);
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
                if (!NetUtils.isHttpConnected(AddBankcardYanzhengSeller.this)) {
                    ToastUtils.showToast(AddBankcardYanzhengSeller.this, "请检查网络连接");
                } else {
                    ThreadUtils.newThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Gson gson = new Gson();
                                HashMap hashMap = new HashMap();
                                hashMap.put("mobilePhoneNumber", prefs.getValue("userPhoneNumber"));
                                String paramJson = gson.toJson(hashMap);
                                // The countdown is triggered before the request is sent, and the
                                // POST result is not examined.
                                handler.sendEmptyMessage(3);
                                HttpDownloader.Instance().httpClientPost("https://api.shop.example/1.1/requestBindBankCard", paramJson, AddBankcardYanzhengSeller.this);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            } else if (v == confirmBt) {
                String code = codeEditText.getText().toString();
                // An empty code stops here with a toast, so the progress dialog only opens when a
                // request will be sent.
                if (code == null || code.equals("")) {
                    ToastUtils.showToast(AddBankcardYanzhengSeller.this, "请填写验证码");
                } else {
                    progressDialog.show();
                    ThreadUtils.newThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // The card details arrive as a serialized HashMap under "bankInfo"
                                // in the intent extras and are copied into the request under new
                                // field names.
                                HashMap bankInfo = (HashMap) extras.getSerializable("bankInfo");
                                Gson gson = new Gson();
                                HashMap hashMap = new HashMap();
                                hashMap.put("bankName", bankInfo.get("bank_card_type"));
                                hashMap.put("ownerName", bankInfo.get("person_name"));
                                hashMap.put("idNumber", bankInfo.get("idcard"));
                                hashMap.put("cardNumber", bankInfo.get("bank_card_number"));
                                hashMap.put("branch", bankInfo.get("branch"));
                                hashMap.put("type", bankInfo.get("type"));
                                hashMap.put("smsCode", codeEditText.getText().toString());
                                String paramJson = gson.toJson(hashMap);
                                RestResult restResult = HttpDownloader.Instance().httpClientPost("https://api.shop.example/1.1/bindBankCard", paramJson, AddBankcardYanzhengSeller.this);
                                // Codes whose text starts with 2, such as 200, count as success;
                                // 400 just closes the dialog without a message, and any other code
                                // leads to what-code 4 and its failure toast.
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
        // The back key finishes with the same exit animation as the back button and still hands
        // the event to the superclass.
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
            // Called on the Timer thread; it only sends what-code 2, so the button itself changes
            // on the main thread.
            handler.sendEmptyMessage(2);
        }

    }

}
