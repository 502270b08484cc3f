/*
 * Shows the refund history of one order, whose id comes from the launching intent, and lets the
 * buyer re-apply, cancel the refund or chat with the other party. LoadRefundRunnable fetches the
 * refund list on a worker thread and reports back through the handler, which stores the list in
 * infos and fills the screen through initData. Every later action reads infos, and most of them
 * use its last entry as the current refund. The no-network panel doubles as a retry button. A
 * CountDownTimer shows the time left until the shop is assumed to agree, and it is cancelled in
 * onDestroy.
 */
package com.pelrira.toomao.myorder;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.chat.ChatActivity;
import com.pelrira.toomao.classes.AllRefundInfo;
import com.pelrira.toomao.classes.RefundInfo;
import com.pelrira.toomao.classes.RefundInfo.OtherChatEntity;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.OrderAllEvent;
import com.pelrira.toomao.eventbus_event.OrderUnSendEvent;
import com.pelrira.toomao.eventbus_event.SearchAllEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class ActivityRefundInfo extends SwipeBackActivity implements OnClickListener {
	/**
	 * resultCode that onActivityResult treats as a signal to reload the refund list.
	 */
	private static final int CHANGE_APPLY = 100;
	private TextView id_refundinfo_sqtime,id_refundinfo_sqmoney,id_refundinfo_sqexplain,id_refundinfo_agreetime,
					id_refundinfo_agreemoney,id_refundinfo_agreedes,id_refundinfo_comptime,id_refundinfo_compmoney,
					id_refundinfo_compdes,id_refundinfo_countdown,id_refundinfo_changesq,
					id_refundinfo_contact,id_refundinfo_outrefund,id_refundinfo_comshop,id_nonet_reload;
	private ImageView id_title_back,id_nonet_iv;
	private LinearLayout id_refundinfo_bottabll,id_refundinfo_agreell,id_refundinfo_compll;
	LinearLayout id_refundinfo_content;
	RelativeLayout id_nonet_nonet,id_nonet_loading;
	// 退款倒计时
	private MyCount mc;
	private Intent passIntent;
	String orderId;
	private SharedPreferencesHelper sp;
	/**
	 * Filled on the main thread by handler case 0 and null until the first load succeeds, which is
	 * why every click branch checks it before use.
	 */
	List<RefundInfo> infos;
	/**
	 * Written on the worker thread by LoadRefundRunnable and read by handler case 888 to decide
	 * whether to show the empty-data panel.
	 */
	AllRefundInfo allRefundInfo;
	private Gson gson;
	private SimpleDateFormat mDateFormat;
	/**
	 * Bound the wait between the request start and the reply, so the loading layout can be kept up
	 * for at least 800 ms.
	 */
	long startTime,endTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_allinfo);
		initView();
		setClick();
	}
	private void initView() {
		sp = MyApplication.getApplicationInstance().sp;
		gson = new Gson();
		passIntent = getIntent();
		mDateFormat = new SimpleDateFormat("yyyy/MM/dd  HH:mm");
		orderId = passIntent.getStringExtra("orderId");
		id_title_back = (ImageView) findViewById(R.id.id_title_back);
		id_refundinfo_sqtime = (TextView) findViewById(R.id.id_refundinfo_sqtime);
		id_refundinfo_sqmoney = (TextView) findViewById(R.id.id_refundinfo_sqmoney);
		id_refundinfo_sqexplain = (TextView) findViewById(R.id.id_refundinfo_sqexplain);
		id_refundinfo_agreetime = (TextView) findViewById(R.id.id_refundinfo_agreetime);
		id_refundinfo_agreemoney = (TextView) findViewById(R.id.id_refundinfo_agreemoney);
		id_refundinfo_agreedes = (TextView) findViewById(R.id.id_refundinfo_agreedes);
		id_refundinfo_comptime = (TextView) findViewById(R.id.id_refundinfo_comptime);
		id_refundinfo_compmoney = (TextView) findViewById(R.id.id_refundinfo_compmoney);
		id_refundinfo_compdes = (TextView) findViewById(R.id.id_refundinfo_compdes);
		id_refundinfo_countdown = (TextView) findViewById(R.id.id_refundinfo_countdown);
		id_refundinfo_bottabll = (LinearLayout) findViewById(R.id.id_refundinfo_bottabll);
		id_refundinfo_changesq = (TextView) findViewById(R.id.id_refundinfo_changesq);
		id_refundinfo_outrefund = (TextView) findViewById(R.id.id_refundinfo_outrefund);
		id_refundinfo_contact = (TextView) findViewById(R.id.id_refundinfo_contact);
		id_refundinfo_comshop = (TextView) findViewById(R.id.id_refundinfo_comshop);
		id_refundinfo_agreell = (LinearLayout) findViewById(R.id.id_refundinfo_agreell);
		id_refundinfo_compll   = (LinearLayout) findViewById(R.id.id_refundinfo_compll);
		id_nonet_nonet = (RelativeLayout) findViewById(R.id.id_nonet_nonet);
		id_nonet_loading = (RelativeLayout) findViewById(R.id.id_nonet_loading);
		id_nonet_reload = (TextView) findViewById(R.id.id_nonet_reload);
		id_nonet_iv = (ImageView) findViewById(R.id.id_nonet_iv);
		id_refundinfo_content = (LinearLayout) findViewById(R.id.id_refundinfo_content);
		
		// With a connection, the loading layout stays up until the handler gets a reply; without
		// one, the no-network panel is made clickable so that a tap starts a reload.
		if(NetUtils.isHttpConnected(this)){
			startTime = System.currentTimeMillis();
			id_nonet_loading.setVisibility(View.VISIBLE);
			ThreadUtils.newThread(new LoadRefundRunnable());
		} else {
			noDataView("请检查网络连接", R.drawable.icon_no_net);
			id_nonet_nonet.setClickable(true);
			id_nonet_nonet.setVisibility(View.VISIBLE);
			ToastUtils.showToast(this, "请检查网络连接");
		}
	}
	private void setClick() {
		id_nonet_nonet.setOnClickListener(this);
		id_title_back.setOnClickListener(this);
		id_refundinfo_changesq.setOnClickListener(this);
		id_refundinfo_outrefund.setOnClickListener(this);
		id_refundinfo_contact.setOnClickListener(this);
		id_refundinfo_comshop.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// This local shadows the field of the same name; only the two chat branches set it, and
		// the launch step at the end of the method uses it.
		Intent passIntent = null;
		switch (v.getId()) {
		case R.id.id_title_back:
			onBackPressed();
			break;
		case R.id.id_nonet_nonet:
			if(NetUtils.isHttpConnected(this)){
				showLoaddingLayout();
				ThreadUtils.newThread(new LoadRefundRunnable());
			} else {
				ToastUtils.showToast(this, "请检查网络连接");
			}
			break;
		case R.id.id_refundinfo_changesq://重新申请退款
			if(Common.getInstance().isNotFastClick()){
				// Re-applying passes the amount of the first list entry, while the other actions
				// use the last entry.
				if(infos != null && infos.size() > 0){
					Intent passIntent1 = new Intent(ActivityRefundInfo.this, ActivityRefund.class);
					passIntent1.putExtra("orderId", orderId);
					passIntent1.putExtra("refundMoney", infos.get(0).getAmount());
					passIntent1.putExtra("from", "refundInfo");
					startActivity(passIntent1);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
					// Finishes this screen so the refund form replaces it rather than stacking
					// over it.
					ActivityRefundInfo.this.finish();
				} else {
					ToastUtils.showToast(this, "请先获取退款详情");
				}
			}
			break;
		case R.id.id_refundinfo_outrefund:
			if(infos!=null && infos.size() > 0){
				// The refund id passed here is only shown to cancelOrder; CancelRefund itself
				// reads the id again from the last entry of infos.
				cancelOrder(this, "确定撤销退款?", infos.get(infos.size()-1).getId());
			} else {
				ToastUtils.showToast(this, "请先获取退款详情");
			}
			break;
		case R.id.id_refundinfo_contact:
			if(infos!=null && infos.size() > 0){
				passIntent = new Intent(ActivityRefundInfo.this, ChatActivity.class);
				OtherChatEntity other = infos.get(infos.size()-1).getOtherChat();
				passIntent.putExtra("toUser", other.getId());// 对方
				passIntent.putExtra("toImg", other.getHeadimage());
				passIntent.putExtra("toName", other.getNickname());
				passIntent.putExtra("fromImg", sp.getValue("user_title_pic_url"));
				passIntent.putExtra("fromName", sp.getValue("nickname"));
				passIntent.putExtra("shopId", infos.get(infos.size()-1).getShopId());
			} else {
				ToastUtils.showToast(this, "请先获取退款详情");
			}
			break;
		case R.id.id_refundinfo_comshop:
			if(infos!=null && infos.size() > 0){
				passIntent = new Intent(ActivityRefundInfo.this, ChatActivity.class);
				OtherChatEntity other = infos.get(infos.size()-1).getOtherChat();
				passIntent.putExtra("toUser", other.getId());// 对方
				passIntent.putExtra("toImg", other.getHeadimage());
				passIntent.putExtra("toName", other.getNickname());
				passIntent.putExtra("fromImg", sp.getValue("user_title_pic_url"));
				passIntent.putExtra("fromName", sp.getValue("nickname"));
				passIntent.putExtra("shopId", infos.get(infos.size()-1).getShopId());
			} else {
				ToastUtils.showToast(this, "请先获取退款详情");
			}
			break;
		default:
			break;
		}
		// The fast-click guard sits here rather than in the chat branches, so a rapid second tap
		// builds the intent but does not start a second chat screen.
		if(passIntent != null && Common.getInstance().isNotFastClick()){
			startActivity(passIntent);
			overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
		}
	}
	private void showLoaddingLayout() {
		// Posted through the handler so the visibility change runs on the main thread in order
		// with the handler's own messages.
		handler.post(new Runnable() {
			@Override
			public void run() {
				id_nonet_nonet.setVisibility(View.GONE);
				id_nonet_loading.setVisibility(View.VISIBLE);
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消计数器
		if (mc != null) {
			mc.cancel();
		}
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 888 means the server answered with an empty result; the failure panel is made
			// non-clickable, since a retry would return the same empty data.
			case 888:
				if(allRefundInfo == null || allRefundInfo.getResults().size() <= 0){
					// Acts only while loading is showing or the panel is hidden, so a panel that
					// is already visible is not reset.
					if (id_nonet_loading.getVisibility() == View.VISIBLE || id_nonet_nonet.getVisibility() == View.GONE) {
						id_refundinfo_content.setVisibility(View.GONE);
						id_nonet_nonet.setVisibility(View.VISIBLE);
						id_nonet_loading.setVisibility(View.GONE);
						noDataView("退款详情获取失败", R.drawable.icon_nonet_dingdan);
						id_nonet_nonet.setClickable(false);
					}
				}
				break;
			// Code 0 carries the refund list in msg.obj. The content is revealed only after at
			// least 800 ms of loading. For example, if the reply comes 300 ms after startTime, the
			// reveal is posted with a delay of 800 - 300 = 500 ms.
			case 0:
				infos = (List<RefundInfo>) msg.obj;
				initData(infos);
				endTime = System.currentTimeMillis();
				if((endTime-startTime) > 800){
					if (id_nonet_loading.getVisibility() == View.VISIBLE) {
						id_refundinfo_content.setVisibility(View.VISIBLE);
						id_nonet_loading.setVisibility(View.GONE);
						id_nonet_nonet.setVisibility(View.GONE);
					}
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Checked again when the delayed task runs, because a later message
							// may already have replaced the loading layout.
							if (id_nonet_loading.getVisibility() == View.VISIBLE) {
								id_refundinfo_content.setVisibility(View.VISIBLE);
								id_nonet_loading.setVisibility(View.GONE);
								id_nonet_nonet.setVisibility(View.GONE);
							}
						}
					}, 800-(endTime-startTime));
				}
				break;
			// Code 999 is a non-200 reply or an exception; unlike 888, the panel stays clickable
			// so the user can retry.
			case 999:
				if (id_nonet_loading.getVisibility() == View.VISIBLE || id_nonet_nonet.getVisibility() == View.GONE) {
					id_refundinfo_content.setVisibility(View.GONE);
					id_nonet_nonet.setVisibility(View.VISIBLE);
					id_nonet_loading.setVisibility(View.GONE);
					noDataView("无法连接服务器", R.drawable.icon_no_net);
					id_nonet_nonet.setClickable(true);
				}
				Toast.makeText(ActivityRefundInfo.this,
						"无法连接服务器,请稍候尝试重新连接", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == CHANGE_APPLY){
			ThreadUtils.newThread(new LoadRefundRunnable());
		}
	}
	class LoadRefundRunnable implements Runnable {
		@Override
		public void run() {
			try {
				String url = "https://api.shop.example/1.1/orders/"+orderId+"/refunds";
				final RestResult result = HttpDownloader.Instance().httpGet(url);
				Message msg = Message.obtain();
				// Only a 200 reply with at least one result sends code 0. An empty or null parse
				// sends 888, and any other status sends 999.
				if (result.getCode() == 200) {
					allRefundInfo = gson.fromJson(result.getBody(), AllRefundInfo.class);
					if(allRefundInfo != null && allRefundInfo.getResults().size() > 0){
						msg.obj = allRefundInfo.getResults();
						msg.what = 0;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(888);
					}
				} else {
					handler.sendEmptyMessage(999);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(999);
			}
		}
	}
	/**
	 * The last list entry is taken as the current refund, and its status picks how many sections
	 * are filled: 0 fills the top section and starts the countdown, 2, 3 and 7 add the agreement
	 * section, 5 adds the completion section, and any other status leaves the layout as it is.
	 */
	final void initData(List<RefundInfo> infos){
		if(infos.size() > 0){
			switch (infos.get(infos.size()-1).getStatus()) {
			case 0:
				initTopData(infos);
				long curTime = infos.get(infos.size()-1).getCurrent();
				long applyTime = infos.get(infos.size()-1).getApplyDate();
				// 申请后3天
				mc = new MyCount(applyTime+86400000*3-curTime, 1000);
				mc.start();
				break;
			case 2:
			case 3:
			case 7:
				initTopData(infos);
				initMidData(infos);
				break;
			case 5:
				initTopData(infos);
				initMidData(infos);
				initBotData(infos);
				break;
			default:
				break;
			}
		}
	}
	private void initTopData(List<RefundInfo> infos){
		id_refundinfo_countdown.setVisibility(View.VISIBLE);
		// Sets the countdown visible for every status that reaches here; initMidData overwrites
		// its text with a fixed message, and initBotData hides it again.
		id_refundinfo_sqtime.setText("申请时间: "+formatDateTime(infos.get(infos.size()-1).getApplyDate())); 
		id_refundinfo_sqmoney.setText("￥" +infos.get(infos.size()-1).getAmount()); 
		id_refundinfo_sqexplain.setText(infos.get(infos.size()-1).getReason());
		id_refundinfo_bottabll.setVisibility(View.VISIBLE);
	}
	private void initMidData(List<RefundInfo> infos){
		id_refundinfo_countdown.setText(Html.fromHtml("<font color=\"#ff0000\">*</font>正在<font color=\"#ff0000\">退款中,</font>预计<font color=\"#ff0000\">2~3</font>日内退回您的付款账户"));
		id_refundinfo_agreell.setVisibility(View.VISIBLE);
		id_refundinfo_agreetime.setText("同意申请时间: "+formatDateTime(infos.get(infos.size()-1).getDealDate())); 
		id_refundinfo_agreemoney.setText("￥" +infos.get(infos.size()-1).getAmount());
		// Once the shop has agreed, the bottom action bar is hidden and only the contact-shop
		// button stays.
		id_refundinfo_bottabll.setVisibility(View.GONE);
		id_refundinfo_comshop.setVisibility(View.VISIBLE);
	}
	private void initBotData(List<RefundInfo> infos){
		id_refundinfo_countdown.setVisibility(View.GONE);
		id_refundinfo_compll.setVisibility(View.VISIBLE);
		id_refundinfo_comptime.setText("结束时间: "+formatDateTime(infos.get(infos.size()-1).getLastUpdated())); 
		id_refundinfo_compmoney.setText("￥" +infos.get(infos.size()-1).getAmount());
	}

	/**
	 * A zero timestamp is shown as an empty string rather than as the 1970 epoch date.
	 */
	private String formatDateTime(long time) {
		return (0L == time) ? "" : mDateFormat.format(new Date(time));
	}
	
	
	/**
	 * Ticks once a second. The text shows days and hours while more than one day is left, and
	 * hours and minutes after that. onFinish leaves the last text as it is.
	 */
	class MyCount extends CountDownTimer {
		private long oneDay = 86400000;
		private long oneHour = 3600000;
		private long oneMin = 60000;
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		public void onFinish() {
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// For example, 100000000 ms gives 1 day and 13600000 / 3600000 = 3 hours. Exactly one
			// day falls to the else branch and shows 24 hours and 0 minutes.
			if (millisUntilFinished > oneDay) {
				int day = (int) (millisUntilFinished / oneDay);
				int hour = (int) ((millisUntilFinished % oneDay)/ oneHour);
				id_refundinfo_countdown.setText(Html.fromHtml("<font color=\"#ff0000\">*"+day+"</font>天<font color=\"#ff0000\">"+hour+"</font>时后默认商家同意退款申请,金额返回买家账户"));
			} else {
				int hour = (int) (millisUntilFinished / oneHour);
				int min = (int) ((millisUntilFinished % oneHour) / oneMin);
					id_refundinfo_countdown.setText(Html.fromHtml("<font color=\"#ff0000\">*"+hour+"</font>时<font color=\"#ff0000\">"+min+"</font>分后默认商家同意退款申请,金额返回买家账户"));
			}
		}
	}
	@Override
	public void onBackPressed() {
		finish();
		// Pairs finish with a slide-out animation so that the back button and the title back icon
		// close the screen the same way.
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}
	/**
	 * 撤销退款
	 */
	public void cancelOrder(final Context context, String str,final String refundId) {
		// The dialog's content is sized in dp, 260 by 110, converted to pixels. Both buttons
		// dismiss it first, and confirm starts the cancel request only when a connection is
		// present.
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		final View v = inflater.inflate(R.layout.layout_call, null);
		dialog.setContentView(v, new LayoutParams(ConvertUtils.dip2px(context, 260), ConvertUtils.dip2px(context, 110)));
		dialog.show();
		
		TextView tv = (TextView) v.findViewById(R.id.id_call_num);
		tv.setText(str);
		TextView id_call_cancel = (TextView) v.findViewById(R.id.id_call_cancel);
		TextView id_call_con = (TextView) v.findViewById(R.id.id_call_con);
		id_call_con.setText("确认");
		id_call_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		id_call_con.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if(NetUtils.isHttpConnected(context)){
					ThreadUtils.newThread(new CancelRefund());	
				} else {
					Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * On a 200 reply, posts refresh events for the order list screens on the main thread, then
	 * opens the order detail screen and closes this one. A 400 reply or an exception produces no
	 * message at all, and any other status shows a server error toast.
	 */
	class CancelRefund implements Runnable {
		@Override
		public void run() {
			try {
				String url;
				url = "https://api.shop.example/1.1/refunds/"+infos.get(infos.size()-1).getId()+"/cancel";
				// Runs on a worker thread, so every UI change after this call goes through
				// runOnUiThread.
				final RestResult result = HttpDownloader.Instance().httpClientPut(url, null, ActivityRefundInfo.this);
				if (result.getCode() == 200){//撤销退款成功
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							EventBus.getDefault().post(new OrderAllEvent(""));//全部
							EventBus.getDefault().post(new OrderUnSendEvent(""));//待发货
							EventBus.getDefault().post(new SearchAllEvent(""));
							ToastUtils.showToast(ActivityRefundInfo.this, "撤销退款成功!");
							Intent passIntent = new Intent(ActivityRefundInfo.this, ActivityOrderInfo.class);
							passIntent.putExtra("orderId", orderId);
							ActivityRefundInfo.this.startActivity(passIntent);
							overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
							ActivityRefundInfo.this.finish();
						}
					});
				} else if(result.getCode() != 400){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showToast(ActivityRefundInfo.this, "无法连接服务器");	
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Swaps the icon and message of the shared empty or no-network panel. Callers set its
	 * visibility and clickability themselves.
	 */
	final void noDataView(String str,int id) {
		id_nonet_iv.setImageResource(id);
		id_nonet_reload.setText(str);
	}
	
}
