/*
 * Shows the wallet screen. On create, if connected, a background thread fetches the gift-card
 * balance and parses it with Gson into the inner GiftCard holder. It then posts the amount,
 * prefixed with a yuan sign, to the balance label on the UI thread. Tapping the voucher row opens
 * ActivityTicket, and the back arrow and back key finish with a slide-out animation.
 */
package com.pelrira.toomao.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

/*
*我的钱包
 */
public class ActivityMyWallet extends SwipeBackActivity implements View.OnClickListener {
    private Gson gson;
    /**
     * Written by the worker thread before it posts the UI Runnable that reads it.
     */
    GiftCard giftCard;
    TextView id_wallet_cardmoney;
    private ImageView id_title_back;
    private RelativeLayout id_wallet_cardrl;
    private RelativeLayout id_wallet_voucherrl;

    /**
     * Gson fills the private giftCard field from the matching JSON key; the value is shown as text
     * without parsing.
     */
    class GiftCard {
        public void setGiftCard(String giftCard) {
            this.giftCard = giftCard;
        }

        public String getGiftCard() {
            return giftCard;
        }

        private String giftCard;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        initView();
        setClick();
    }

    private void initView() {
        id_title_back = (ImageView) findViewById(R.id.id_title_back);
        id_wallet_cardmoney = (TextView) findViewById(R.id.id_wallet_cardmoney);
        id_wallet_cardrl = (RelativeLayout) findViewById(R.id.id_wallet_cardrl);
        id_wallet_voucherrl = (RelativeLayout) findViewById(R.id.id_wallet_voucherrl);
        // Offline, only a toast appears and the balance label keeps its layout text.
        if (NetUtils.isHttpConnected(this)) {
            ThreadUtils.newThread(new GetGiftCard());
        } else {
            ToastUtils.showToast(this, "请检查网络连接");
        }
    }

    private void setClick() {
        id_title_back.setOnClickListener(this);
        id_wallet_cardrl.setOnClickListener(this);
        id_wallet_voucherrl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // intent stays null for the back arrow and for the card row, which has no case, so only
        // the voucher row starts an activity.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.id_title_back:
                onBackPressed();
                break;
            case R.id.id_wallet_voucherrl:
                intent = new Intent(ActivityMyWallet.this, ActivityTicket.class);
                break;
        }

        if (intent != null) {
            // The launch happens only when Common's isNotFastClick check passes; otherwise the tap
            // does nothing.
            if (Common.getInstance().isNotFastClick()) {
                this.startActivity(intent);
                overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
            }

        }
    }

    @Override
    public void onBackPressed() {
        ActivityMyWallet.this.finish();
        overridePendingTransition(0, R.anim.comm_slide_out_to_right);
    }

    class GetGiftCard implements Runnable {
        @Override
        public void run() {
            RestResult restResult = HttpDownloader.Instance().httpGet("https://api.mall.example/1.1/my/giftCard");
            // Status 200 updates the label, 400 ends silently, and any other status shows the
            // server error toast on the UI thread.
            if (restResult.getCode() == 200) {
                gson = new Gson();
                giftCard = gson.fromJson(restResult.getBody(), GiftCard.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        id_wallet_cardmoney.setText("￥" + giftCard.getGiftCard());
                    }
                });

            }else if(restResult.getCode()!=400){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(ActivityMyWallet.this, "无法连接服务器,请稍候尝试重新连接");
                    }
                });


            }
        }
    }


}
