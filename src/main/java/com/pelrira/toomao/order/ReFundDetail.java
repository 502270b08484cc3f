/*
 * Shows the refund request for one order and lets the seller accept it. onCreate reads orderId
 * from the launching Intent, binds the views, and creates a Handler on the UI thread. It then
 * starts LoadData on a worker thread, which fetches the order's refunds as JSON, stores them in
 * refundList, and posts message 0, or message 1 on failure. The Handler renders the last refund by
 * its status and also handles codes 2, 3 and 4, which report the result of the accept request
 * started from the agree button. refundInfo is only assigned while handling message 0, so the chat
 * and agree buttons depend on a successful load.
 */
package com.pelrira.toomao.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.classes.RefundInfo;
import com.pelrira.toomao.classes.RefundList;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.text.MessageFormat;
import java.util.Calendar;

public class ReFundDetail extends SwipeBackActivity {

	ImageView backBt = null;
	
	
	RelativeLayout noNetLayout = null;
	RelativeLayout loaddingLayout = null;

	
	/**
	 * Stays null when the Intent has no extras, because the lookup below swallows the exception.
	 */
	String orderId = null;

	Handler handler = null;
	Gson gson = null;

    /**
     * Written by LoadData on the worker thread before it sends message 0, then read by the Handler
     * on the UI thread.
     */
    RefundList refundList = null;
    /**
     * Last element of refundList, set while handling message 0; dereferenced by the chat button,
     * the agree button and the message 2 branch.
     */
    RefundInfo refundInfo = null;
    View line1 = null;
    View line2 = null;
    View line3 = null;
    View line4 = null;
    View line5 = null;
    View refundBottomView = null;

    TextView aotuRefundText = null;

    TextView agreeRefundTime = null;
    TextView finishRefundTime = null;
    TextView finishRefundMoney = null;
    TextView agreeRefundMoneyText = null;

    LinearLayout leftTimeLayout = null;
    LinearLayout agreeLayout = null;
    LinearLayout finishLayout = null;



    TextView applyTimeText = null;
    TextView refundMoneyText = null;
    TextView refundDetailText = null;
    TextView agreeRefundText = null;

    Button agreeBt = null;
    Button callBuyerBt = null;


	/**
	 * Created once in initViews and reused for every accept attempt; shown before the PUT request
	 * and dismissed by messages 2, 3 and 4.
	 */
	ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_detail);

		// getExtras() can return null, and the resulting exception is ignored, so the screen still
		// loads with a null orderId.
		try {
			this.orderId = this.getIntent().getExtras().getString("orderId");
		} catch (Exception e) {

		}

		// Views must be bound before the Handler is created, because its branches use these fields
		// directly.
		initViews();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					loaddingLayout.setVisibility(View.GONE);
					// An empty result list reuses the no-network layout as a tap-to-retry screen.
					if (refundList.getResults().size() == 0) {
						// 显示无网络
						showSuggestLayout();
					} else {
						noNetLayout.setVisibility(View.GONE);
                        int size = refundList.getResults().size();
                        // The last entry is the one shown; with 3 results this is index 2.
                        refundInfo = refundList.getResults().get(size-1);
                        int status = refundInfo.getStatus();
                        long time = refundInfo.getApplyDate();
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(time);
                    	int year = cal.get(Calendar.YEAR);
                    	int month=cal.get(Calendar.MONTH) + 1;
                    	int day = cal.get(Calendar.DAY_OF_MONTH);
                        int  hour = cal.get(Calendar.HOUR_OF_DAY);
                        int minute = cal.get(Calendar.MINUTE);

                        // Day, hour and minute are padded by dealTime but the month is not, so
                        // month 3, day 5, 9:07 gives "year/3/05    09:07".
                        String strDate = year +"/"+ month+ "/" + dealTime(day + "")+"    " +dealTime(hour + "")  + ":" + dealTime(minute + "");
                        applyTimeText.setText(strDate);
                        refundMoneyText.setText("￥"+refundInfo.getAmount());
                        refundDetailText.setText(refundInfo.getReason());

                        // Status 0 means the refund is pending. Divider lines and the in-progress
                        // notice are hidden, and a countdown is shown instead.
                        if(status ==0){//申请 退款
                            line1.setVisibility(View.GONE);
                            line2.setVisibility(View.GONE);
                            line3.setVisibility(View.GONE);
                            agreeRefundText.setVisibility(View.GONE);
                            refundBottomView.setVisibility(View.GONE);
                            aotuRefundText.setVisibility(View.VISIBLE);
                            try {
                                String time2 = refundInfo.getApplyDate() + "";
                                long current = refundInfo.getCurrent();
                                // 259200000 ms is 72 hours. "current" comes from the refund
                                // record, not the device clock. Applied 10 hours earlier gives
                                // leftTime = 62 h, so leftDay = 2 and hour2 = 14.
                                long leftTime = 259200000L - (current - Long.parseLong(time2)); // 72小时自动退款 -（当前时间 -申请时间）
                                long leftDay = leftTime / 1000 / 60 / 60 / 24;// 剩余多少天
                                long hour2 = (leftTime - (leftDay * 24 * 60 * 60 * 1000)) / 1000 / 60 / 60;// 剩余多少小时
                                String tv;
                                // When under a day remains, the day part is dropped and only hours
                                // are shown.
                                if (leftDay != 0) {
                                    tv = "<html><body><font color=\"#b41800\">*" + leftDay + "</font>天<font color=\"#b41800\">" + hour2 + "</font>小时后默认商家同意退款申请，金额返回买家账户</body></html>";
                                } else {
                                    tv = "<html><body><font color=\"#b41800\">*" + hour2 + "</font>小时后默认商家同意退款申请，金额返回买家账户</body></html>";
                                }
                                aotuRefundText.setText(Html.fromHtml(tv));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else if(status ==3 || status == 2){//同意退款
                            leftTimeLayout.setVisibility(View.GONE);
                            agreeBt.setVisibility(View.GONE);
                            refundBottomView.setVisibility(View.VISIBLE);
                            finishLayout.setVisibility(View.GONE);
                            line2.setVisibility(View.GONE);
                            line4.setVisibility(View.GONE);
                            line5.setVisibility(View.GONE);
                            agreeRefundText.setVisibility(View.VISIBLE);
                            cal.setTimeInMillis(refundInfo.getDealDate());
                            int year2 = cal.get(Calendar.YEAR);
                            int month2=cal.get(Calendar.MONTH) + 1;
                            int day2 = cal.get(Calendar.DAY_OF_MONTH);
                            int  hour2 = cal.get(Calendar.HOUR_OF_DAY);
                            int minute2 = cal.get(Calendar.MINUTE);

                            String strDate2 = year2 +"/"+ month2+ "/" + dealTime(day2 + "")+"    " +dealTime(hour2 + "")  + ":" + dealTime(minute2 + "");
                            agreeRefundTime.setText("同意申请时间："+strDate2);
                            agreeRefundMoneyText.setText("￥"+refundInfo.getAmount());

                        }
                        else if(status ==5){//完成 退款
                            leftTimeLayout.setVisibility(View.GONE);
                            agreeBt.setVisibility(View.GONE);
                            agreeRefundText.setVisibility(View.GONE);
                            cal.setTimeInMillis(refundInfo.getLastUpdated());
                            int year1 = cal.get(Calendar.YEAR);
                            int month1=cal.get(Calendar.MONTH) + 1;
                            int day1 = cal.get(Calendar.DAY_OF_MONTH);
                            int  hour1 = cal.get(Calendar.HOUR_OF_DAY);
                            int minute1 = cal.get(Calendar.MINUTE);

                            String strDate1 = year1 +"/"+ month1+ "/" + dealTime(day1 + "")+"    " +dealTime(hour1 + "")  + ":" + dealTime(minute1 + "");
                            finishRefundTime.setText("结束时间："+strDate1);
                            finishRefundMoney.setText("￥"+refundInfo.getAmount());

                        }

					}
				} else if (msg.what == 1) { // 请求失败
					// A load failure shows the retry layout plus a toast.
					loaddingLayout.setVisibility(View.GONE);
					showSuggestLayout();
					ToastUtils.showToast(ReFundDetail.this, "加载退款数据失败");
				} else if(msg.what ==2){
                    // Accept succeeded. This mirrors the status 2/3 view, but uses the device's
                    // current time as the accept time because the data is not reloaded. It also
                    // shows agreeLayout and line4/line5, which the status 2/3 branch leaves
                    // hidden.
                    ToastUtils.showToast(ReFundDetail.this, "您已同意退款");
                    progressDialog.dismiss();
                    leftTimeLayout.setVisibility(View.GONE);
                    agreeBt.setVisibility(View.GONE);
                    refundBottomView.setVisibility(View.VISIBLE);
                    agreeRefundText.setVisibility(View.VISIBLE);
                    agreeLayout.setVisibility(View.VISIBLE);
                    finishLayout.setVisibility(View.GONE);
                    line2.setVisibility(View.GONE);
                    line4.setVisibility(View.VISIBLE);
                    line5.setVisibility(View.VISIBLE);
                    long time = System.currentTimeMillis();
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(time);
                    int year = cal.get(Calendar.YEAR);
                    int month=cal.get(Calendar.MONTH) + 1;
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    int  hour = cal.get(Calendar.HOUR_OF_DAY);
                    int minute = cal.get(Calendar.MINUTE);

                    String strDate2 = year +"/"+ month+ "/" + dealTime(day + "")+"    " +dealTime(hour + "")  + ":" + dealTime(minute + "");
                    agreeRefundTime.setText("同意申请时间："+strDate2);
                    agreeRefundMoneyText.setText("￥"+refundInfo.getAmount());

                } else if (msg.what == 3) {
					// Sent for non-2xx codes other than 400 and for exceptions thrown by the PUT.
					ToastUtils.showToast(ReFundDetail.this, "退款失败");
					progressDialog.dismiss();
				}else if (msg.what ==4) {
                    // HTTP 400 only closes the progress dialog, with no toast and no view change.
                    progressDialog.dismiss();
                }
			}
		};

		// The Handler is assigned before LoadData starts, since the worker thread posts to it.
		loaddingLayout.setVisibility(View.VISIBLE);
		ThreadUtils.newThread(new LoadData());

	}

    /**
     * Left-pads a one-character number to two characters: "7" becomes "07", "12" is returned
     * unchanged, and "" becomes "0".
     */
    final String dealTime(String time){
        return time.length() < 2 ? "0" + time : time;
    }

	/**
	 * 初始化界面
	 */
	private void initViews() {
		// Must run after setContentView, since every lookup searches the inflated layout.
		backBt = (ImageView) findViewById(R.id.back);

		noNetLayout = (RelativeLayout) findViewById(R.id.no_net_layout);
		loaddingLayout = (RelativeLayout) findViewById(R.id.loading_layout);


        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);
        // line5 is bound to refund_bottom_line11 and line4 to refund_bottom_line.
        line5 = findViewById(R.id.refund_bottom_line11);
        line4 = findViewById(R.id.refund_bottom_line);

        agreeBt = (Button) findViewById(R.id.agree_bt);
        agreeLayout = (LinearLayout) findViewById(R.id.agree_layout);

        callBuyerBt = (Button) findViewById(R.id.call_buyer);

        leftTimeLayout = (LinearLayout) findViewById(R.id.left_time_layout);

        refundBottomView = findViewById(R.id.refund_bottom_view);

        finishRefundTime = (TextView) findViewById(R.id.finish_refund_time);
        finishRefundMoney = (TextView) findViewById(R.id.finish_refund_money);
        aotuRefundText = (TextView) findViewById(R.id.left_time_text);

        agreeRefundTime = (TextView) findViewById(R.id.agree_refund_time);
        agreeRefundMoneyText = (TextView) findViewById(R.id.agree_refund_money);

        finishLayout = (LinearLayout) findViewById(R.id.finish_layout);

        applyTimeText = (TextView) findViewById(R.id.replyTime);
        refundMoneyText = (TextView) findViewById(R.id.refund_money);
        refundDetailText = (TextView) findViewById(R.id.refund_detail);
        agreeRefundText = (TextView) findViewById(R.id.agree_refund_text);
		gson = new Gson();


		// One listener serves every button and dispatches by comparing the clicked view with the
		// fields.
		OnButtonClick click = new OnButtonClick();
		backBt.setOnClickListener(click);
		noNetLayout.setOnClickListener(click);


        callBuyerBt.setOnClickListener(click);
        agreeBt.setOnClickListener(click);

		progressDialog = new ProgressDialog(this);

        // This in-progress notice is set once here; the Handler only toggles its visibility per
        // status.
        String tv = "<html><body><font color=\"#b41800\">*</font>正在<font color=\"#b41800\">退款中</font>，预计<font color=\"#b41800\">2-" +
                " 3</font>天内退回买家账户</body></html>";

        agreeRefundText.setText(Html.fromHtml(tv));
	}

	/**
	 * 显示没网建议的界面
	 */
	final void showSuggestLayout() {
		// Replaces the listener set in initViews. The new one shows loading but leaves this layout
		// visible until a load with results hides it at the noNetLayout.setVisibility(View.GONE)
		// call in the message 0 branch.
		noNetLayout.setVisibility(View.VISIBLE);


		noNetLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loaddingLayout.setVisibility(View.VISIBLE);
				ThreadUtils.newThread(new LoadData());
			}
		});
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the custom exit animation, and the event is still passed to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ReFundDetail.this.overridePendingTransition(R.anim.comm_scale_in,
					R.anim.comm_slide_out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	class OnButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == backBt) {
				finish();
				ReFundDetail.this.overridePendingTransition(
						R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			} else if (v == noNetLayout) {
				loaddingLayout.setVisibility(View.VISIBLE);
				noNetLayout.setVisibility(View.GONE);

				ThreadUtils.newThread(new LoadData());


            } else if (v == callBuyerBt){
                SharedPreferencesHelper sp = MyApplication.getApplicationInstance().sp;
                // Opens a chat between the seller, identified by the shop_id, user_title_pic_url
                // and username preferences, and the buyer described by refundInfo's
                // getOtherChat().
                Common.getInstance().goChat(ReFundDetail.this, refundInfo.getOtherChat().getId(), refundInfo.getOtherChat().getHeadimage(), sp.getValue("shop_id"), sp.getValue("user_title_pic_url"), sp.getValue("username"), refundInfo.getOtherChat().getNickname());
            }
            else if (v == agreeBt){
                // Asks for confirmation and shows the amount before any request is sent.
                AlertDialog.Builder builder =new AlertDialog.Builder(ReFundDetail.this);
                String info ="￥"+refundInfo.getAmount();
                builder.setMessage("同意退款后，"+info+"将退回买家账号");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        progressDialog.setMessage("正在同意退款，请稍候...");
                        progressDialog.show();
                        // The PUT runs on a worker thread. Its outcome returns to the UI thread
                        // only as Handler messages 2, 3 or 4.
                        ThreadUtils.newThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String url = MessageFormat.format("https://api.shop.example/1.1/refunds/{0}/accept", refundInfo.getId());
                                    RestResult restResult = HttpDownloader.Instance().httpClientPut(url, null, ReFundDetail.this);
                                    // Any code whose text starts with "2" counts as success, so
                                    // 200 and 204 both send message 2.
                                    if (("" + restResult.getCode()).startsWith("2")) {
                                        handler.sendEmptyMessage(2);
                                    } else if (restResult.getCode() == 400) {
                                        handler.sendEmptyMessage(4);
                                    } else {
                                        handler.sendEmptyMessage(3);
                                    }

                                } catch (Exception e) {
                                    handler.sendEmptyMessage(3);

                                }
                            }
                        });
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                Dialog dialog = builder.create();
                // Tapping outside dismisses the dialog, the same as choosing cancel.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
		}
	}


	//加载退款数据
	class LoadData implements Runnable {
		@Override
		public void run() {
			try {
				// orderId is inserted into the request path.
				String url = MessageFormat.format("https://api.shop.example/1.1/orders/{0}/refunds",
						orderId);
				RestResult restResult = HttpDownloader.Instance().httpGet(url);
				// Only 200 counts as success here, whereas the accept request accepts any 2xx.
				if (restResult.getCode() == 200) {
					String json = restResult.getBody();
					// A null or empty body is treated as a failure, not as an empty refund list.
					if (null == json || "".equals(json)) { // 失败，
						handler.sendEmptyMessage(1);
					} else {// 加载数据
						// refundList is assigned before the message is sent, so the Handler sees
						// the parsed list when it runs.
						refundList = gson.fromJson(
								json, RefundList.class);
						handler.sendEmptyMessage(0);
					}
				} else {// 失败，界面打个叉叉
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {// 失败，界面打个叉叉
				handler.sendEmptyMessage(1);
			}
		}
	}
}
