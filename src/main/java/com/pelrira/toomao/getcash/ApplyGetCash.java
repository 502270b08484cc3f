/*
 * Lets a user withdraw account balance to a bank card. onCreate builds the views and handler,
 * starts a background balance fetch and restores the last chosen card from shared preferences. A
 * card chosen later arrives as an ApplyCashEvent and is saved back under the same preference keys.
 * On confirm, the amount is checked against leftMoney, and GetCashRunnable posts the withdrawal on
 * a worker thread. Both runnables report only through handler message codes, so their results
 * reach the views on the thread that created the handler.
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
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.AccountRefresh;
import com.pelrira.toomao.eventbus_event.ApplyCashEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 申请提现Activity
 */
public class ApplyGetCash extends SwipeBackActivity {
    ImageView backBt = null;
    Button confirmGetCashBt = null;
    TextView currLeftMoney = null;
    LinearLayout getCashMethodLayout = null;
    EditText cashCountEdit = null;
    TextView getCashTextV = null;
    /**
     * Chosen withdrawal card; null blocks confirmation. When restored from preferences it carries
     * only an id.
     */
    BankCard bankCard = null;
    ProgressDialog progressDialog = null;
    Handler handler = null;
    /**
     * Balance text as the server returned it; the balance thread writes it before sending message
     * 4, and the confirm check parses it.
     */
    String leftMoney  = "";
    /**
     * The application-wide preferences helper, assigned in initViews, so it is unusable before
     * initViews runs.
     */
    SharedPreferencesHelper sp = null;
    Button accountManager = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_get_cash_activity);
        // Must run before the lines below: it assigns sp, which they read, and handler, which the
        // balance thread sends to.
        initViews();
        // The balance is requested only when connected; otherwise the label keeps its layout text
        // and leftMoney keeps its initial value.
        if(NetUtils.isHttpConnected(this)){
            ThreadUtils.newThread(new GetLeftCashRunnable());
        }else{
            ToastUtils.showToast(this, "请检查网络连接");
        }
        String bankcardNumber = sp.getValue("bankcardNumber");
        String bankcardName = sp.getValue("bankcardName");
        if(bankcardNumber != null){
            // Shows only the last four digits, e.g. a saved number ending in 5678 is shown as the
            // saved bank name followed by 5678.
            String last4Number = bankcardNumber.substring(bankcardNumber.length() - 4);
            String cashTipInfo = bankcardName + "(尾号" + last4Number + ")";
            getCashTextV.setText(cashTipInfo);
        }
        // Without a saved card bankCard stays null, and confirming asks for a card first.
        String bankcardId = sp.getValue("bankcardId");
        if(bankcardId != null){
            bankCard = new BankCard();
            bankCard.setId(bankcardId);
        }
    }
    
    private void initViews(){
        backBt = (ImageView)findViewById(R.id.back);
        confirmGetCashBt = (Button)findViewById(R.id.confirm_bt);
        currLeftMoney = (TextView)findViewById(R.id.current_left_money);
        getCashMethodLayout = (LinearLayout)findViewById(R.id.apply_method_layout);
        cashCountEdit = (EditText)findViewById(R.id.get_cash_count);
        getCashTextV = (TextView)findViewById(R.id.get_cash_method_text);
        accountManager = (Button)findViewById(R.id.accountManager);
        sp = MyApplication.getApplicationInstance().sp;
        OnButtonClick onButtonClick = new OnButtonClick();
        backBt.setOnClickListener(onButtonClick);
        confirmGetCashBt.setOnClickListener(onButtonClick);
        getCashMethodLayout.setOnClickListener(onButtonClick);
        accountManager.setOnClickListener(onButtonClick);
        
        // Shown only while a withdrawal request is running; handler codes 0 to 2 dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在提现，请稍候...");
        
        // Created on the UI thread with no Looper argument, so handleMessage runs on the UI
        // thread. Codes 0 (success), 1 (failure) and 2 (insufficient balance) come from
        // GetCashRunnable and close the dialog; 3 (balance fetch failed) and 4 (balance loaded)
        // come from GetLeftCashRunnable, which never opens it.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                int what = msg.what;
                if (what == 0) {//提现成功
                    ToastUtils.showToast(ApplyGetCash.this, "提现成功，预计两天内到账");
                    progressDialog.dismiss();
                    // Posted before finishing so that subscribers to AccountRefresh can reload
                    // after a successful withdrawal.
                    EventBus.getDefault().post(new AccountRefresh(""));
                    finish();
                    overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
                }else if(what == 1){
                    ToastUtils.showToast(ApplyGetCash.this, "提现失败");
                    progressDialog.dismiss();
                }else if(what == 2){
                    ToastUtils.showToast(ApplyGetCash.this, "余额不足");
                    progressDialog.dismiss();
                }else if(what == 3){
                    ToastUtils.showToast(ApplyGetCash.this, "获取余额失败");
                }else if(what == 4){
                    currLeftMoney.setText(leftMoney + "元");
                }

            };
        };
        // Paired with the unregister in onDestroy; this registration is what delivers
        // ApplyCashEvent to onEventMainThread.
        EventBus.getDefault().register(this);
    }
    
    /**
     * Runs off the UI thread and GETs the balance. It sends 4 only when the status is 200 and the
     * body is JSON with a non-null, non-empty balance field; a null body, a missing field, a parse
     * exception or any other status sends 3.
     */
    class GetLeftCashRunnable implements Runnable{

        @Override
        public void run() {
            String myWalletUrl = "https://api.shop.example/1.1/my/balance";
            RestResult result = HttpDownloader.Instance().httpGet(myWalletUrl);
            if(result.getCode() == 200){
                String json = result.getBody();
                if(json != null){//解析json,返回json['balance']字段
                    try {
                        JSONObject obj = new JSONObject(json);
                        if(!obj.isNull("balance")){
                            String balance = obj.getString("balance");
                            if(!balance.isEmpty()){
                                // Assigned before message 4 is sent so the handler reads the new
                                // value when it updates the label.
                                leftMoney = balance;
                                handler.sendEmptyMessage(4);//获取余额成功
                            }else{
                                handler.sendEmptyMessage(3);//获取余额失败
                            }
                        }else{
                            handler.sendEmptyMessage(3);//获取余额失败
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(3);//获取余额失败
                    }
                }else{
                    handler.sendEmptyMessage(3);//获取余额失败
                }
                
            }else{
                handler.sendEmptyMessage(3);//获取余额失败
            }
        }
        
    }
    
    
    /**
     * One listener for all four clickable views, dispatching by view identity.
     */
    class OnButtonClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(v == backBt){
                finish();
                overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
            }else if(v == confirmGetCashBt){
                // Checks run in order: card chosen, amount filled, amount positive, amount within
                // balance. The first that fails shows a toast and stops.
                if(bankCard == null){
                    ToastUtils.showToast(ApplyGetCash.this, "请选择提现方式");
                    return;
                }
                if(cashCountEdit.getText().toString().isEmpty()){
                    ToastUtils.showToast(ApplyGetCash.this, "请填写提现金额");
                }else{
                    //提现金额
                    try {
                        double cashCount = Double.parseDouble(cashCountEdit.getText().toString());
                        // Rejects zero and negative amounts, e.g. "0" or "-5".
                        if(cashCount <= 0){
                            ToastUtils.showToast(ApplyGetCash.this, "请输入提现金额");
                            return;
                        }
                    } catch (Exception e) {
                    }
                    //是否可提现
                    try {
                        double cashCount = Double.parseDouble(cashCountEdit.getText().toString());
                        // Compares against the last fetched balance, e.g. balance "80.50" and
                        // amount "100" give 80.5 < 100, so it stops with a toast. If leftMoney
                        // does not parse, the exception is caught and the request goes ahead,
                        // leaving the server to answer.
                        double leftMoneyD = Double.parseDouble(leftMoney);
                        if(leftMoneyD < cashCount){
                            ToastUtils.showToast(ApplyGetCash.this, "余额不足");
                            return;
                        }
                    } catch (Exception e) {
                    }
                    
                    // Shown before the thread starts; the handler dismisses it when the result
                    // arrives.
                    progressDialog.show();
                    ThreadUtils.newThread(new GetCashRunnable());
                }
            }else if(v == getCashMethodLayout){
                // Opens the method chooser only when isNotFastClick returns true.
                if(Common.getInstance().isNotFastClick()){
                    Intent intent = new Intent(ApplyGetCash.this, GetCashMethodActivity.class);
                    // Request code 100. A card choice is applied to this screen in
                    // onEventMainThread.
                    startActivityForResult(intent, 100);
                    overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                }
            }else if(v == accountManager){
                if(Common.getInstance().isNotFastClick()){
                    Intent intent = new Intent(ApplyGetCash.this, AccountDetail.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                }
            }
        }
        
    }
    
    /**
     * Builds a JSON body of four string fields with Gson and POSTs it. Status 200 sends 0. A 400
     * whose body has code "2" sends 2. Any other 400, an unparsable body, or any other status
     * sends 1.
     */
    class GetCashRunnable implements Runnable{

        @Override
        public void run() {
            HashMap<String, String> params = new HashMap<String, String>();
            // Sends the amount as typed, not the parsed double, e.g. "50.0" stays "50.0".
            params.put("amount", cashCountEdit.getText().toString());
            params.put("type", "bank");
            params.put("bankCardId", bankCard.getId());
            // A card restored in onCreate carries only its id, so when getCardNumber returns null
            // the number saved in preferences is sent instead.
            params.put("targetAccount", bankCard.getCardNumber() != null ? bankCard.getCardNumber() : sp.getValue("bankcardNumber"));
            
            String postJson = new Gson().toJson(params);
            
            String getCashUrl = "https://api.shop.example/1.1/my/withdraw";
            RestResult result = HttpDownloader.Instance().httpClientPost(getCashUrl, postJson);
            if(result.getCode() == 200){
                handler.sendEmptyMessage(0);
            }else if(result.getCode() == 400){
                try {
                    String jsonStr = result.getBody();
                    JSONObject obj = new JSONObject(jsonStr);
                    if(!obj.isNull("code")){
                        // org.json's getString also returns numeric values as text, so both
                        // "code":2 and "code":"2" match.
                        if("2".equals(obj.getString("code"))){
                            handler.sendEmptyMessage(2);//余额不足
                        }else{
                            handler.sendEmptyMessage(1);
                        }
                    }else{
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                }
            }else{
                handler.sendEmptyMessage(1);
            }
        }
        
    }

    /**
     * Applies the card from an ApplyCashEvent. It sets bankCard, shows the bank name with the last
     * four digits, then saves number, id and name under the keys onCreate reads. Any exception is
     * caught. Because bankCard is assigned first, it may already be replaced when a later step
     * throws, and then the preferences keep the previous card.
     */
    public void onEventMainThread(ApplyCashEvent event){
    	try {
			bankCard = event.getBankCard();
	        String number = bankCard.getCardNumber();
	        number = number.substring(number.length() - 4);
	        String cashTipInfo = bankCard.getBankName() + "(尾号" + number + ")";
	        getCashTextV.setText(cashTipInfo);
	        sp.putValue("bankcardNumber", bankCard.getCardNumber());
	        sp.putValue("bankcardId", bankCard.getId());
	        sp.putValue("bankcardName", bankCard.getBankName());
		} catch (Exception e) {
		}
        
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no event reaches this finished screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes with the same exit animation as the back button; super still receives the key
        // event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
        }
        return super.onKeyDown(keyCode, event);
    }
}
