/*
 * Lets a seller withdraw the shop's balance to a bank card, using shop-scoped endpoints. onCreate
 * reads the shop record from the local database to build the withdraw URL, then builds the views
 * and handler, starts the balance fetch and restores the saved card from shared preferences. An
 * ApplyCashEvent sets or clears the chosen card and updates those preferences. Confirming checks
 * the amount against leftMoney and runs GetCashRunnable on a worker thread. Like the balance
 * fetch, it reaches the views only through handler message codes.
 */
package com.pelrira.toomao.getcash;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.classes.BankCard;
import com.pelrira.toomao.classes.MyShopInfo;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.db.DbUtils;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.AccountRefresh;
import com.pelrira.toomao.eventbus_event.ApplyCashEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.text.MessageFormat;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 申请提现Activity
 *
 */
public class ApplyGetCashSeller extends SwipeBackActivity {
    ImageView backBt = null;
    Button confirmGetCashBt = null;
    TextView currLeftMoney = null;
    LinearLayout getCashMethodLayout = null;
    EditText cashCountEdit = null;
    TextView getCashTextV = null;
    /**
     * Chosen withdrawal card; null blocks confirmation. A card rebuilt from preferences has only
     * its id set.
     */
    BankCard bankCard = null;
    ProgressDialog progressDialog = null;
    Handler handler = null;
    /**
     * Set once in onCreate with the shop id, before any click can start GetCashRunnable, which
     * posts to it.
     */
    String getCashUrl = null;
    /**
     * Until the balance loads, the confirm check compares against 0, so any positive amount, e.g.
     * 10, gets the insufficient-balance toast.
     */
    String leftMoney = "0";
    SharedPreferencesHelper sp = null;
    Button accountManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_get_cash_seller_activity);
        // The shop record from the local database. Its id fills the withdraw URL, while the
        // balance URL takes the id from the "shop_id" preference.
        MyShopInfo shopAllInfo = DbUtils.getShopAllInfo(this);

        getCashUrl = "https://api.shop.example/1.1/shops/{0}/withdraw";

        // MessageFormat replaces {0} with the id, e.g. id 42 gives .../shops/42/withdraw.
        getCashUrl = MessageFormat.format(getCashUrl, shopAllInfo.getId());

        // Must come before the preference reads below, because it assigns sp and handler.
        initViews();
        // The balance is fetched only when connected; otherwise the label keeps its layout text
        // and leftMoney stays "0".
        if (NetUtils.isHttpConnected(this)) {
            ThreadUtils.newThread(new GetLeftCashRunnable());
        } else {
            ToastUtils.showToast(this, "请检查网络连接");
        }
        String bankcardNumber = sp.getValue("bankcardNumber");
        String bankcardName = sp.getValue("bankcardName");
        if (bankcardNumber != null) {
            // Keeps only the last four digits, e.g. a number ending in 5678 shows the bank name
            // followed by 5678.
            String last4Number = bankcardNumber.substring(bankcardNumber.length() - 4);
            String cashTipInfo = bankcardName + "(尾号" + last4Number + ")";
            getCashTextV.setText(cashTipInfo);
        }
        // Without a saved card bankCard stays null, and confirming asks for a card first.
        String bankcardId = sp.getValue("bankcardId");
        if (bankcardId != null) {
            bankCard = new BankCard();
            bankCard.setId(bankcardId);
        }
    }

    private void initViews() {
        backBt = (ImageView) findViewById(R.id.back);
        confirmGetCashBt = (Button) findViewById(R.id.confirm_bt);
        currLeftMoney = (TextView) findViewById(R.id.current_left_money);
        getCashMethodLayout = (LinearLayout) findViewById(R.id.apply_method_layout);
        cashCountEdit = (EditText) findViewById(R.id.get_cash_count);
        accountManager = (Button) findViewById(R.id.accountManager);
        getCashTextV = (TextView) findViewById(R.id.get_cash_method_text);
        sp = MyApplication.getApplicationInstance().sp;
        OnButtonClick onButtonClick = new OnButtonClick();
        backBt.setOnClickListener(onButtonClick);
        confirmGetCashBt.setOnClickListener(onButtonClick);
        getCashMethodLayout.setOnClickListener(onButtonClick);
        accountManager.setOnClickListener(onButtonClick);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在提现，请稍候...");

        // Built on the UI thread with no Looper argument, so messages from worker threads are
        // handled on the UI thread. Codes 0 to 2 end a withdrawal and dismiss the dialog. Code 3
        // reports a failed balance fetch. Code 4 shows leftMoney.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                int what = msg.what;
                if (what == 0) {// 提现成功
                    ToastUtils.showToast(ApplyGetCashSeller.this, "提现成功，预计两天内到账");
                    progressDialog.dismiss();
                    // Sent before finishing so that AccountRefresh subscribers can reload the
                    // balance.
                    EventBus.getDefault().post(new AccountRefresh(""));
                    finish();
                    overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
                } else if (what == 1) {
                    ToastUtils.showToast(ApplyGetCashSeller.this, "提现失败");
                    progressDialog.dismiss();
                } else if (what == 2) {
                    ToastUtils.showToast(ApplyGetCashSeller.this, "余额不足");
                    progressDialog.dismiss();
                } else if (what == 3) {
                    ToastUtils.showToast(ApplyGetCashSeller.this, "获取余额失败");
                } else if (what == 4) {
                    currLeftMoney.setText(leftMoney + "元");
                }

            }

            ;
        };
        // Lets onEventMainThread receive ApplyCashEvent; undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * GETs the shop balance off the UI thread. Message 4 is sent only for status 200 with a JSON
     * body holding a non-null, non-empty balance; every other outcome, including exceptions, sends
     * 3.
     */
    class GetLeftCashRunnable implements Runnable {

        @Override
        public void run() {

            // This local variable shadows the field but reads the same application instance.
            SharedPreferencesHelper sp = MyApplication.getApplicationInstance().sp;
            String shopId = sp.getValue("shop_id");
            String myWalletUrl = "https://api.shop.example/1.1/shops/{0}/balance";
            myWalletUrl = MessageFormat.format(myWalletUrl, shopId);
            RestResult result = HttpDownloader.Instance().httpGet(myWalletUrl);
            if (result.getCode() == 200) {
                String json = result.getBody();
                if (json != null) {// 解析json,返回json['balance']字段
                    try {
                        JSONObject obj = new JSONObject(json);
                        if (!obj.isNull("balance")) {
                            String balance = obj.getString("balance");
                            if (!balance.isEmpty()) {
                                // Written before message 4 so the handler shows the fresh value.
                                leftMoney = balance;
                                handler.sendEmptyMessage(4);// 获取余额成功
                            } else {
                                handler.sendEmptyMessage(3);// 获取余额失败
                            }
                        } else {
                            handler.sendEmptyMessage(3);// 获取余额失败
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(3);// 获取余额失败
                    }
                } else {
                    handler.sendEmptyMessage(3);// 获取余额失败
                }

            } else {
                handler.sendEmptyMessage(3);// 获取余额失败
            }
        }

    }

    /**
     * Single listener shared by the back, confirm, method and account views, dispatched by view
     * identity.
     */
    class OnButtonClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == backBt) {
                finish();
                overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
            } else if (v == confirmGetCashBt) {
                // Checks run in order: card chosen, amount filled, amount positive, amount not
                // above balance. The first failure shows a toast and returns.
                if (bankCard == null) {
                    ToastUtils.showToast(ApplyGetCashSeller.this, "请选择提现方式");
                    return;
                }
                if (cashCountEdit.getText().toString().isEmpty()) {
                    ToastUtils.showToast(ApplyGetCashSeller.this, "请填写提现金额");
                } else {
                    // 提现金额
                    try {
                        double cashCount = Double.parseDouble(cashCountEdit.getText().toString());
                        // Stops on zero or negative input, e.g. "-3".
                        if (cashCount <= 0) {
                            ToastUtils.showToast(ApplyGetCashSeller.this, "请输入提现金额");
                            return;
                        }
                    } catch (Exception e) {
                    }
                    // 是否可提现
                    try {
                        double cashCount = Double.parseDouble(cashCountEdit.getText().toString());
                        // Compares against the fetched balance, e.g. "120" against "100" gives 100
                        // < 120 and stops. If parsing throws, the exception is caught and the
                        // request proceeds.
                        double leftMoneyD = Double.parseDouble(leftMoney);
                        if (leftMoneyD < cashCount) {
                            ToastUtils.showToast(ApplyGetCashSeller.this, "余额不足");
                            return;
                        }
                    } catch (Exception e) {
                    }

                    // The dialog opens here and is closed by the handler when the result arrives.
                    progressDialog.show();
                    ThreadUtils.newThread(new GetCashRunnable());
                }
            } else if (v == getCashMethodLayout) {
                // The chooser opens only when isNotFastClick allows it. The chosen card is applied
                // through onEventMainThread.
                if (Common.getInstance().isNotFastClick()) {
                    Intent intent = new Intent(ApplyGetCashSeller.this, GetCashMethodSellerActivity.class);
                    startActivityForResult(intent, 100);
                    overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_slide_out_to_right);
                }
            } else if (v == accountManager) {
                if (Common.getInstance().isNotFastClick()) {
                    Intent intent = new Intent(ApplyGetCashSeller.this, AccountDetailSeller.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                }
            }
        }

    }

    /**
     * POSTs a Gson-built JSON body to getCashUrl. Status 200 sends 0; a 400 with body code "2"
     * sends 2; all other results and exceptions send 1.
     */
    class GetCashRunnable implements Runnable {

        @Override
        public void run() {

            HashMap<String, String> params = new HashMap<String, String>();
            // The amount goes out as the raw edit text, not the parsed value.
            params.put("amount", cashCountEdit.getText().toString());
            params.put("type", "bank");
            params.put("bankCardId", bankCard.getId());
            // When the card was rebuilt from preferences with only its id, getCardNumber may
            // return null, and the saved number is sent in its place.
            params.put("targetAccount", bankCard.getCardNumber() != null ? bankCard.getCardNumber() : sp.getValue("bankcardNumber"));

            String postJson = new Gson().toJson(params);

            RestResult result = HttpDownloader.Instance().httpClientPost(getCashUrl, postJson);
            if (result.getCode() == 200) {
                handler.sendEmptyMessage(0);
            } else if (result.getCode() == 400) {
                try {
                    String jsonStr = result.getBody();
                    JSONObject obj = new JSONObject(jsonStr);
                    if (!obj.isNull("code")) {
                        // getString returns numeric values as text too, so a numeric 2 or the
                        // string "2" both select message 2.
                        if ("2".equals(obj.getString("code"))) {
                            handler.sendEmptyMessage(2);// 余额不足
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                }
            } else {
                handler.sendEmptyMessage(1);
            }
        }

    }

    /**
     * A null event means the card was cleared: the label resets, the saved card keys are deleted
     * and no card is chosen any more.
     */
    public void onEventMainThread(ApplyCashEvent event) {
        try {
            if (event != null) {

                // bankCard is replaced before the label and preferences are updated. If a later
                // step throws, the catch below leaves the preferences holding the previous card.
                bankCard = event.getBankCard();
                String number = bankCard.getCardNumber();
                number = number.substring(number.length() - 4);
                String cashTipInfo = bankCard.getBankName() + "(尾号" + number + ")";
                getCashTextV.setText(cashTipInfo);
                sp.putValue("bankcardNumber", bankCard.getCardNumber());
                sp.putValue("bankcardId", bankCard.getId());
                sp.putValue("bankcardName", bankCard.getBankName());
            } else {
                bankCard = null;
                getCashTextV.setText("请选择银行卡");
                // Removes all three keys that onCreate reads, so the next launch starts with no
                // card.
                sp.deleteValue(this, "bankcardNumber");
                sp.deleteValue(this, "bankcardId");
                sp.deleteValue(this, "bankcardName");
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown so no event reaches the finished screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes with the same exit animation as the back button; the event is
        // still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
        }
        return super.onKeyDown(keyCode, event);
    }
}
