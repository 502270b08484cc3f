/*
 * Shows one order's details, fetched by the id from the launching intent, and offers the actions
 * that fit the order's status: pay, cancel, confirm receipt, remind the seller, ask for a refund,
 * delete, track shipping, contact the shop. refresh() starts LoadOrderInfoRunnable on a worker
 * thread, and its result comes back through the handler as message 0. initInfo then fills the
 * texts, and chooseVis picks which views and buttons show and starts a MyCount countdown. The
 * other network runnables report back through runOnUiThread or the handler's 999 error path, and
 * after a success most of them post order events and call refresh() again. orderInfo is shared by
 * every action and stays null until the first load succeeds.
 */
package com.pelrira.toomao.myorder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrira.toomao.LoginActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.PayMethodActivity;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.chat.ActivityChatList;
import com.pelrira.toomao.classes.OrderInfo;
import com.pelrira.toomao.classes.OrderItem;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.OrderAllEvent;
import com.pelrira.toomao.eventbus_event.OrderUnPayEvent;
import com.pelrira.toomao.eventbus_event.OrderUnRecEvent;
import com.pelrira.toomao.eventbus_event.OrderUnSendEvent;
import com.pelrira.toomao.eventbus_event.RedPointEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.order.WuliuActivity;
import com.pelrira.toomao.pre_lolipop.ActivityTransitionLauncher;
import com.pelrira.toomao.square.ActivityGoodsInfo;
import com.pelrira.toomao.square.ActivityNewShopInfo;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.pelrira.toomao.waterdrop.CoverManager;
import com.pelrira.toomao.waterdrop.WaterDrop;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityOrderInfo extends SwipeBackActivity implements View.OnClickListener,
		View.OnLongClickListener {

	/**
	 * Scratch state for initInfo's item loop: ord1 holds the item being drawn, ft inflates the
	 * item rows, and params gives every row a top margin of 5 dp.
	 */
	private OrderItem ord1;
	private LayoutInflater ft;
	private RelativeLayout.LayoutParams params;
	
	private WaterDrop id_title_drop;
	private LinearLayout id_orderinfo_additem;
	private TextView id_orderinfo_exppricenum, id_orderinfo_baoyou,
			id_orderinfo_allprice, id_orderinfo_expname,
			id_orderinfo_ordernum, id_orderinfo_wuliunum,
			id_orderinfo_creattime, id_orderinfo_contime,
			id_orderinfo_autotv;
	private View id_orderinfo_miao0, id_orderinfo_miao1,
			id_orderinfo_miao2, id_orderinfo_miao3;
	private TextView id_orderinfo_cancel, id_orderinfo_fukuan,
			id_orderinfo_check, id_orderinfo_con, id_orderinfo_apply,
			id_orderinfo_alert, id_orderinfo_delorder,
			id_orderinfo_checkwuliu, id_orderinfo_canceldel,
			id_orderinfo_contact, id_orderinfo_refundcompdel,
			id_orderinfo_refundcompinfo;

	private LinearLayout id_orderinfo_compelll, id_orderinfo_autoll,
			id_orderinfo_unpayll, id_orderinfo_unsendll,
			id_orderinfo_unrec, id_orderinfo_refundcompll;

	private TextView id_orderinfo_recname, id_orderinfo_recadd,
			id_orderinfo_phone, id_orderinfo_shopname,
			id_title_text, id_orderinfo_vouchers,
			id_orderinfo_voucherstotal;

	private TextView id_orderitem_title, id_orderitem_price,
			id_orderitem_num, id_orderitem_params;

	private View id_orderitem_dotview;
	ImageView id_orderitem_orderimg; 

	private ImageView id_title_back, id_orderinfo_shopheader,
			id_title_msg;

	private RelativeLayout id_orderinfo_gotoshop, id_orderitem_ordercontent,
			 id_orderinfo_voucherstotalrl;
	RelativeLayout id_orderinfo_botrl;
	RelativeLayout id_nonet_nonet;

	private LinearLayout id_orderinfo_connectshop,
			id_orderinfo_talktoshop;

	private ImageView id_orderinfo_kfphone, id_orderinfo_kfchat;

	RelativeLayout id_nonet_loading;

	private TextView id_nonet_nonettext;

	private ImageView id_nonet_iv;

	/**
	 * Timestamps in milliseconds for the remind button's throttle in onClick. Since lastTime
	 * starts at 0, the first tap always passes.
	 */
	private long curTime = 0;
	private long lastTime = 0;

	private String from;
	private SharedPreferencesHelper sp;

	Dialog dialog;

	/**
	 * Chooses which label MyCount.onTick writes. chooseVis sets it just before it starts a timer,
	 * so it is never read while it is null.
	 */
	private TAG tag;

	ScrollView id_orderinfo_sv;

	enum TAG {
		UNPAY, UNREC, REFUND
	}

	/**
	 * The countdown started by chooseVis, if any. onDestroy cancels it so that onTick stops
	 * writing to the views.
	 */
	private MyCount mc;

	private Intent passIntent;

	String orderId;

	private Gson gson;

	/**
	 * Written on the worker thread by LoadOrderInfoRunnable and read on the UI thread by every
	 * click action. A null here means no order has loaded yet, and each guarded action shows a
	 * "fetch again" toast instead.
	 */
	OrderInfo orderInfo;

	/**
	 * Set by refresh() when a load starts. Message 0 compares it with endTime so that the loading
	 * layout stays up for at least 800 ms.
	 */
	long startTime;

	long endTime;

	/**
	 * Created on the UI thread with the no-argument constructor, so it is bound to the main
	 * looper. Worker runnables can send to it and its cases may touch views. It is also passed to
	 * Common.cancelOrder.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message codes: 0 means order loaded, 1 and 2 mean payment result, 100 and 101 start
			// the cancel and delete requests, 888 means an empty parse, and 999 means a server or
			// network failure.
			switch (msg.what) {
			// initInfo runs before the loading layout is hidden, so the content is already filled
			// in when it appears.
			case 0:
				orderInfo = (OrderInfo) msg.obj;
				initInfo(orderInfo);
				endTime = System.currentTimeMillis();
				// Keeps the spinner visible for 800 ms in total. If the load took 300 ms, the swap
				// to content is posted with a 500 ms delay. If it took 1000 ms, the swap happens
				// at once.
				if (endTime - startTime > 800) {
					if (id_nonet_loading.getVisibility() == View.VISIBLE) {
						id_nonet_nonet.setVisibility(View.GONE);
						id_nonet_loading.setVisibility(View.GONE);
						id_orderinfo_sv.setVisibility(View.VISIBLE);
						id_orderinfo_botrl.setVisibility(View.VISIBLE);
					}
				} else {
					// The visibility check is repeated inside the delayed runnable because a 999
					// error can hide the loading layout during the wait.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (id_nonet_loading.getVisibility() == View.VISIBLE) {
								id_nonet_nonet.setVisibility(View.GONE);
								id_nonet_loading.setVisibility(View.GONE);
								id_orderinfo_sv.setVisibility(View.VISIBLE);
								id_orderinfo_botrl.setVisibility(View.VISIBLE);
							}
						}
					}, 800 - (endTime - startTime));
				}

				break;
			// After a successful payment, the three order lists are told to reload through events
			// tagged "frominfo", and this page loads the order again.
			case 1:
				ToastUtils.showToast(ActivityOrderInfo.this, "付款成功!");
				EventBus.getDefault().post(new OrderAllEvent("frominfo"));
				EventBus.getDefault().post(new OrderUnPayEvent("frominfo"));
				EventBus.getDefault().post(new OrderUnSendEvent("frominfo"));
				refresh(ActivityOrderInfo.this);
				break;
			case 2:
				ToastUtils.showToast(ActivityOrderInfo.this, "付款失败!");
				break;
			// Checks the network again before starting the cancel request. CancelOrderRunnable
			// reads orderInfo.getId(), not the orderId field.
			case 100:
				if (NetUtils.isHttpConnected(ActivityOrderInfo.this)) {
					ThreadUtils.newThread(new CancelOrderRunnable());
				} else {
					Toast.makeText(ActivityOrderInfo.this, "请检查网络连接",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Posts an untagged OrderAllEvent before the delete starts. DelOrderRunnable posts
			// another one on success.
			case 101:
				EventBus.getDefault().post(new OrderAllEvent(""));
				ThreadUtils.newThread(new DelOrderRunnable(orderId));
				break;
			// Sent when the response was 200 but Gson produced null. Only the message and icon of
			// the error layout change here; its visibility is left as it is.
			case 888:
				noDataView("很抱歉,请尝试刷新数据", R.drawable.icon_nonet_dingdan);
				id_nonet_nonet.setClickable(true);
				break;
			// Switches from the spinner to the error layout only if the spinner was showing or the
			// error layout was hidden. The toast shows in every case, including failed actions
			// that leave the content in place.
			case 999:
				if (id_nonet_loading.getVisibility() == View.VISIBLE
						|| id_nonet_nonet.getVisibility() == View.GONE) {
					id_nonet_nonet.setVisibility(View.VISIBLE);
					id_nonet_loading.setVisibility(View.GONE);
					id_orderinfo_sv.setVisibility(View.VISIBLE);
					id_orderinfo_botrl.setVisibility(View.VISIBLE);
					noDataView("无法连接服务器", R.drawable.icon_no_net);
					id_nonet_nonet.setClickable(true);
				}
				Toast.makeText(ActivityOrderInfo.this, "无法连接服务器,请稍候尝试重新连接",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * initView must run before setClick because setClick attaches long-click listeners to views
	 * that initView looks up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderunpay_new);
		// Configures the shared CoverManager for this activity before any views are found.
		CoverManager.getInstance().init(this);
		CoverManager.getInstance().setMaxDragDistance(150);
		CoverManager.getInstance().setExplosionTime(150);
		initView();
		setClick();
	}

	private SimpleDateFormat mDateFormat = null;

	/**
	 * Registers with the event bus, reads the intent extras, looks up every view and wires the
	 * fixed click listeners. It ends by calling refresh(), so the first load starts during
	 * onCreate. The status-dependent buttons get their listeners later, in chooseVis.
	 */
	private void initView() {

		// 初始化EventBus
		EventBus.getDefault().register(this);

		// The shared preferences helper from the application. It is read here for the "AllReaded"
		// badge state and in onClick for the user's avatar and nickname.
		sp = MyApplication.getApplicationInstance().sp;

		// The pattern has two spaces between the date and the time. formatDateTime depends on this
		// field, so it may only be called after initView.
		mDateFormat = new SimpleDateFormat("yyyy/MM/dd  HH:mm");

		gson = new Gson();
		passIntent = getIntent();
		orderId = passIntent.getStringExtra("orderId");
		from = passIntent.getStringExtra("from");

		id_orderinfo_gotoshop = (RelativeLayout) findViewById(R.id.id_orderinfo_gotoshop);
		id_orderinfo_gotoshop.setOnClickListener(this);

		id_title_back = (ImageView) findViewById(R.id.id_title_back);
		id_title_back.setOnClickListener(this);

		id_title_text = (TextView) findViewById(R.id.id_title_text);

		id_title_msg = (ImageView) findViewById(R.id.id_title_msg);
		id_title_drop = (WaterDrop) findViewById(R.id.id_title_drop);
		// The message badge starts hidden when the "AllReaded" preference is "true". After that,
		// RedPointEvent toggles it.
		if (sp.getValue("AllReaded").equals("true")) {
			id_title_drop.setVisibility(View.GONE);
		} else {
			id_title_drop.setVisibility(View.VISIBLE);
		}
		id_title_msg.setOnClickListener(this);

		id_orderinfo_recname = (TextView) findViewById(R.id.id_orderinfo_recname);
		id_orderinfo_recadd = (TextView) findViewById(R.id.id_orderinfo_recadd);
		id_orderinfo_phone = (TextView) findViewById(R.id.id_orderinfo_phone);
		id_orderinfo_shopheader = (ImageView) findViewById(R.id.id_orderinfo_shopheader);
		id_orderinfo_shopname = (TextView) findViewById(R.id.id_orderinfo_shopname);

		id_orderinfo_connectshop = (LinearLayout) findViewById(R.id.id_orderinfo_connectshop);
		id_orderinfo_talktoshop = (LinearLayout) findViewById(R.id.id_orderinfo_talktoshop);
		id_orderinfo_connectshop.setOnClickListener(this);
		id_orderinfo_talktoshop.setOnClickListener(this);

		id_orderinfo_additem = (LinearLayout) findViewById(R.id.id_orderinfo_additem);

		id_orderinfo_exppricenum = (TextView) findViewById(R.id.id_orderinfo_exppricenum);
		id_orderinfo_baoyou = (TextView) findViewById(R.id.id_orderinfo_baoyou);
		id_orderinfo_allprice = (TextView) findViewById(R.id.id_orderinfo_allprice);
		id_orderinfo_voucherstotalrl = (RelativeLayout) findViewById(R.id.id_orderinfo_voucherstotalrl);
		id_orderinfo_voucherstotal = (TextView) findViewById(R.id.id_orderinfo_voucherstotal);
		id_orderinfo_vouchers = (TextView) findViewById(R.id.id_orderinfo_vouchers);
		id_orderinfo_expname = (TextView) findViewById(R.id.id_orderinfo_expname);
		id_orderinfo_ordernum = (TextView) findViewById(R.id.id_orderinfo_ordernum);
		id_orderinfo_wuliunum = (TextView) findViewById(R.id.id_orderinfo_wuliunum);
		id_orderinfo_creattime = (TextView) findViewById(R.id.id_orderinfo_creattime);
		id_orderinfo_contime = (TextView) findViewById(R.id.id_orderinfo_contime);

		id_orderinfo_miao0 = findViewById(R.id.id_orderinfo_miao0);
		id_orderinfo_miao1 = findViewById(R.id.id_orderinfo_miao1);
		id_orderinfo_miao2 = findViewById(R.id.id_orderinfo_miao2);
		id_orderinfo_miao3 = findViewById(R.id.id_orderinfo_miao3);

		id_orderinfo_autoll = (LinearLayout) findViewById(R.id.id_orderinfo_autoll);
		id_orderinfo_autotv = (TextView) findViewById(R.id.id_orderinfo_autotv);
		id_orderinfo_unpayll = (LinearLayout) findViewById(R.id.id_orderinfo_unpayll);
		id_orderinfo_cancel = (TextView) findViewById(R.id.id_orderinfo_cancel);
		id_orderinfo_fukuan = (TextView) findViewById(R.id.id_orderinfo_fukuan);

		id_orderinfo_unrec = (LinearLayout) findViewById(R.id.id_orderinfo_unrec);
		id_orderinfo_check = (TextView) findViewById(R.id.id_orderinfo_check);
		id_orderinfo_con = (TextView) findViewById(R.id.id_orderinfo_con);

		id_orderinfo_unsendll = (LinearLayout) findViewById(R.id.id_orderinfo_unsendll);
		id_orderinfo_apply = (TextView) findViewById(R.id.id_orderinfo_apply);
		id_orderinfo_alert = (TextView) findViewById(R.id.id_orderinfo_alert);

		id_orderinfo_compelll = (LinearLayout) findViewById(R.id.id_orderinfo_compelll);
		id_orderinfo_delorder = (TextView) findViewById(R.id.id_orderinfo_delorder);
		id_orderinfo_checkwuliu = (TextView) findViewById(R.id.id_orderinfo_checkwuliu);
		id_orderinfo_canceldel = (TextView) findViewById(R.id.id_orderinfo_canceldel);

		id_orderinfo_contact = (TextView) findViewById(R.id.id_orderinfo_contact);

		id_orderinfo_refundcompll = (LinearLayout) findViewById(R.id.id_orderinfo_refundcompll);
		id_orderinfo_refundcompdel = (TextView) findViewById(R.id.id_orderinfo_refundcompdel);
		id_orderinfo_refundcompinfo = (TextView) findViewById(R.id.id_orderinfo_refundcompinfo);

		id_nonet_nonet = (RelativeLayout) findViewById(R.id.id_nonet_nonet);
		id_nonet_loading = (RelativeLayout) findViewById(R.id.id_nonet_loading);

		id_nonet_nonettext = (TextView) findViewById(R.id.id_nonet_reload);
		id_nonet_iv = (ImageView) findViewById(R.id.id_nonet_iv);

		id_orderinfo_kfphone = (ImageView) findViewById(R.id.id_orderinfo_kfphone);
		id_orderinfo_kfchat = (ImageView) findViewById(R.id.id_orderinfo_kfchat);
		id_orderinfo_kfphone.setOnClickListener(this);
		id_orderinfo_kfchat.setOnClickListener(this);

		id_orderinfo_sv = (ScrollView) findViewById(R.id.id_orderinfo_sv);
		id_orderinfo_botrl = (RelativeLayout) findViewById(R.id.id_orderinfo_botrl);
		// Tapping the error layout retries the load when online. The retry does not set startTime,
		// so message 0 measures its 800 ms from the last refresh() call.
		id_nonet_nonet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (NetUtils.isHttpConnected(ActivityOrderInfo.this)) {
					showLoaddingLayout();
					ThreadUtils.newThread(new LoadOrderInfoRunnable());
				} else {
					ToastUtils.showToast(ActivityOrderInfo.this, "请检查网络连接");
				}
			}
		});
		// Runs last, after every view field it touches has been assigned.
		refresh(this);
	}

	/**
	 * Long-pressing the order number, the tracking number or the carrier name copies that value
	 * (see onLongClick).
	 */
	private void setClick() {
		id_orderinfo_ordernum.setOnLongClickListener(this);
		id_orderinfo_wuliunum.setOnLongClickListener(this);
		id_orderinfo_expname.setOnLongClickListener(this);
	}

	/**
	 * Returns true in every path, so the long press is consumed and no ordinary click follows it.
	 */
	@Override
	public boolean onLongClick(View v) {
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		if (orderInfo == null) {
			Toast.makeText(ActivityOrderInfo.this, "请重新获取数据后操作",
					Toast.LENGTH_SHORT).show();
			return true;
		}
		switch (v.getId()) {
		case R.id.id_orderinfo_ordernum:
			// orderInfo is null until the first load succeeds; nothing is copied before then.
			cmb.setText(orderInfo.getId());
			break;
		case R.id.id_orderinfo_expname:
			cmb.setText(orderInfo.getExpName());
			break;
		case R.id.id_orderinfo_wuliunum:
			cmb.setText(orderInfo.getExpNo());
			break;
		default:
			break;
		}
		Toast.makeText(ActivityOrderInfo.this, "已复制到剪切板", Toast.LENGTH_SHORT)
				.show();
		return true;
	}

	/**
	 * Runs on a worker thread. It assigns orderInfo directly as well as sending it in message 0;
	 * an exception is printed and sent as 999, like a server error.
	 */
	class LoadOrderInfoRunnable implements Runnable {
		@Override
		public void run() {
			try {
				RestResult res = HttpDownloader.Instance().httpGet(
						"https://api.mall.example/1.1/orders/" + orderId);
				Message msg = Message.obtain();
				if (res.getCode() == 200) {
					orderInfo = gson.fromJson(res.getBody(), OrderInfo.class);
					if (orderInfo != null) {
						msg.what = 0;
						msg.obj = orderInfo;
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
	 * Posts the swap through the handler, so the visibility change runs on the main thread
	 * whichever thread calls this.
	 */
	final void showLoaddingLayout() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				id_nonet_nonet.setVisibility(View.GONE);
				id_nonet_loading.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * When online, it records startTime, shows the spinner and starts the load, and message 0 or
	 * 999 later ends the loading state. When offline, it hides the content and bottom bar and
	 * shows the "check network" error layout as clickable, so a tap can retry.
	 */
	final void refresh(Context context) {
		if (NetUtils.isHttpConnected(context)) {
			startTime = System.currentTimeMillis();
			id_nonet_loading.setVisibility(View.VISIBLE);
			ThreadUtils.newThread(new LoadOrderInfoRunnable());
		} else {
			id_orderinfo_sv.setVisibility(View.GONE);
			id_orderinfo_botrl.setVisibility(View.GONE);
			id_nonet_nonet.setVisibility(View.VISIBLE);
			noDataView("请检查网络连接", R.drawable.icon_no_net);
			id_nonet_nonet.setClickable(true);
			Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Most cases either act at once or set in. Any intent left in in is launched at the end,
	 * behind a fast-click check and with a slide-in animation.
	 */
	@Override
	public void onClick(View v) {
		Intent in = null;
		switch (v.getId()) {
		case R.id.id_title_back:
			onBackPressed();
			break;
		case R.id.id_title_msg:
			// The message list needs a login. A logged-out user goes to LoginActivity and returns
			// early, so the shared launch step at the end is skipped.
			if (!Common.getInstance().isNotFastClick()) return;
			if (!Common.getInstance().isLogin())
			{
				startActivity(new Intent(ActivityOrderInfo.this, LoginActivity.class));
				overridePendingTransition(
						R.anim.comm_slide_in_from_right,R.anim.comm_scale_out);
				return;
			} else {
				in = new Intent(ActivityOrderInfo.this,
						ActivityChatList.class);
			}
			break;
		case R.id.id_orderinfo_talktoshop:

			// Starts the chat with the seller's ids and the shop name from the loaded order, plus
			// the user's avatar and nickname from preferences. Exceptions from goChat are printed
			// and dropped.
			if (orderInfo == null) {
				Toast.makeText(ActivityOrderInfo.this, "请重新获取数据后操作",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (Common.getInstance().isNotFastClick()) {
				try {
					Common.getInstance().goChat(ActivityOrderInfo.this,
							orderInfo.getSellerHxid(), orderInfo.getShopLog(),
							orderInfo.getShopId(), sp.getValue("user_title_pic_url"),
							sp.getValue("nickname"),
							orderInfo.getShopName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.id_orderinfo_connectshop:
			if (orderInfo == null) {
				Toast.makeText(ActivityOrderInfo.this, "请重新获取数据后操作",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Common.getInstance().showCall(this, orderInfo.getSellerMobile());
			break;
		case R.id.id_orderinfo_gotoshop:
			if (orderInfo == null) {
				Toast.makeText(ActivityOrderInfo.this, "请重新获取数据后操作",
						Toast.LENGTH_SHORT).show();
				return;
			}
			in = new Intent(ActivityOrderInfo.this, ActivityNewShopInfo.class);
			// Reads orderInfo after the same null check as the other shop actions.
			in.putExtra("shopId", orderInfo.getShopId());
			break;
		case R.id.id_orderinfo_kfphone:
			Common.getInstance().showCall(this, "400- 000- 0000");
			break;
		case R.id.id_orderinfo_kfchat:
			MyApplication.getApplicationInstance().goToFeedbackActivity(
					ActivityOrderInfo.this, "33308");
			break;
		// Delete from the completed, closed and refund-completed layouts, and cancel from the
		// unpaid layout, all go through Common.cancelOrder with this handler and differ only in
		// the prompt text.
		case R.id.id_orderinfo_delorder:
		case R.id.id_orderinfo_canceldel:
		case R.id.id_orderinfo_refundcompdel:
			Common.getInstance().cancelOrder(ActivityOrderInfo.this, handler,
					"确认删除订单么?");

			break;
		case R.id.id_orderinfo_checkwuliu:
		case R.id.id_orderinfo_check:
			// The shipping-tracking screen gets the carrier code from getExpType and the tracking
			// number from getExpNo.
			if (orderInfo != null) {
				in = new Intent(ActivityOrderInfo.this, WuliuActivity.class);
				in.putExtra("CompanyCode", orderInfo.getExpType());
				in.putExtra("expressNo", orderInfo.getExpNo());
			} else {
				ToastUtils.showToast(ActivityOrderInfo.this, "请重新获取数据后操作!");
			}
			break;
		case R.id.id_orderinfo_cancel:
			Common.getInstance().cancelOrder(ActivityOrderInfo.this, handler,
					"确认取消订单么?");
			break;
		case R.id.id_orderinfo_fukuan:
			// Payment is handed to PayMethodActivity as a one-element "orders" list plus the
			// amount to pay. Its result is not read back here.
			if (orderInfo != null) {
				if (NetUtils.isHttpConnected(this)) {
					ArrayList<String> orderList = new ArrayList<String>();
					orderList.add(orderInfo.getId());
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("orders", orderList);
					// The amount to pay is the total fee minus vouchers, worked out exactly in decimal,
					// as a float string; e.g. "100" - "5.5" gives "94.5".
					bundle.putString("totalPrice", ""+new BigDecimal(orderInfo.getTotalFee()).subtract(
							new BigDecimal(orderInfo.getVouchers())).floatValue());
					Intent payIntent = new Intent(this, PayMethodActivity.class);
					payIntent.putExtras(bundle);
					startActivity(payIntent);
				} else {
					ToastUtils.showToast(this, "请检查网络连接");
				}
			} else {
				ToastUtils.showToast(ActivityOrderInfo.this, "请重新获取数据后操作!");
			}
			break;
		case R.id.id_orderinfo_con:
			if (orderInfo != null) {
				showCon("是否确认收货?", orderInfo.getId());
			} else {
				ToastUtils.showToast(ActivityOrderInfo.this, "请重新获取数据后操作!");
			}
			break;
		case R.id.id_orderinfo_apply:
			if (Common.getInstance().isNotFastClick()) {
				if (orderInfo != null) {
					Intent refundIntent = new Intent(ActivityOrderInfo.this,
							ActivityRefund.class);
					refundIntent.putExtra("orderId", orderId);
					// When there is a voucher, the refund amount is total fee minus vouchers,
					// computed in float and turned into a string; for example "80" and "20" give
					// "60.0". With vouchers "0", the raw total fee string such as "80" is passed
					// unchanged.
					if (Float.parseFloat(orderInfo.getVouchers()) != 0) {
						refundIntent.putExtra("refundMoney", ""+(Float.parseFloat(orderInfo.getTotalFee()) -
								Float.parseFloat(orderInfo.getVouchers())));
					} else {
						refundIntent.putExtra("refundMoney", orderInfo.getTotalFee());
					}
					refundIntent.putExtra("from", "orderInfo");
					startActivity(refundIntent);
					overridePendingTransition(
							R.anim.comm_slide_in_from_right,
							R.anim.comm_scale_out);
					// This page closes once the refund screen opens, so returning from it does not
					// land on the old order state.
					finish();
				} else {
					ToastUtils.showToast(ActivityOrderInfo.this, "请重新获取数据后操作!");
				}

			}
			break;
		case R.id.id_orderinfo_alert:
			// Throttles reminders to one per 800 ms. lastTime is updated even when a tap is
			// rejected, so taps at 0, 500 and 1000 ms send only the first: the third is 500 ms
			// after the rejected second.
			curTime = System.currentTimeMillis();
			if (curTime - lastTime > 800) {
				if (NetUtils.isHttpConnected(this)) {
					ThreadUtils.newThread(new RemindRunnable(orderInfo.getId()));
				} else {
					Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				}
			} else {
				ToastUtils.showToast(ActivityOrderInfo.this, "请不要频繁提醒");
			}
			lastTime = curTime;
			break;
		case R.id.id_orderinfo_contact:
		case R.id.id_orderinfo_refundcompinfo:
			in = new Intent(ActivityOrderInfo.this, ActivityRefundInfo.class);
			in.putExtra("orderId", orderId);
			break;
		default:
			break;
		}
		// Launches in only when the fast-click guard allows it. Cases that start activities
		// themselves leave in null.
		if (in != null) {
			if (Common.getInstance().isNotFastClick()) {
				startActivity(in);
				overridePendingTransition(
						R.anim.comm_slide_in_from_right,
						R.anim.comm_scale_out);
			}
		}
	}

	/**
	 * Sends a PUT to the order's cancel endpoint. On 200 it shows a toast, refreshes the all and
	 * unpaid lists and reloads this page. On 400 it does nothing. Any other code shows a failure
	 * toast. Exceptions are printed and do not reach the handler.
	 */
	public class CancelOrderRunnable implements Runnable {

		@Override
		public void run() {
			try {
				RestResult res = HttpDownloader.Instance().httpClientPut(
						"https://api.mall.example/1.1/orders/" + orderInfo.getId() + "/cancel",
						null, ActivityOrderInfo.this);
				Message msg = Message.obtain();
				if (res.getCode() == 200) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ToastUtils.showToast(ActivityOrderInfo.this, "取消成功");
							EventBus.getDefault().post(
									new OrderAllEvent("frominfo"));
							EventBus.getDefault().post(
									new OrderUnPayEvent("frominfo"));
							refresh(ActivityOrderInfo.this);
						}
					});
				} else if (res.getCode() == 400) {

				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ToastUtils.showToast(ActivityOrderInfo.this, "取消失败");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows a 260 by 130 dp confirm dialog for receipt. The button with id id_ok, held in the
	 * variable cancel, dismisses the dialog and starts ConfirRunnable when online. id_cancel only
	 * dismisses it. The dialog is kept in the field dialog so that both listeners can dismiss it.
	 */
	public void showCon(String string, final String orderId) {
		dialog = new Dialog(this, R.style.CustomDialog);
		LayoutInflater factory = LayoutInflater.from(this);
		View v = factory.inflate(R.layout.layout_open_close, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ConvertUtils.dip2px(this, 260), ConvertUtils.dip2px(this, 130));
		dialog.setContentView(v, params);
		dialog.show();
		TextView message = (TextView) v.findViewById(R.id.id_call_num);
		message.setText(string);
		TextView id_cancel = (TextView) v.findViewById(R.id.id_cancel);
		TextView cancel = (TextView) v.findViewById(R.id.id_ok);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View np) {
				dialog.dismiss();
				if (NetUtils.isHttpConnected(ActivityOrderInfo.this)) {
					ThreadUtils
							.newThread(new ConfirRunnable(orderId));
				} else {
					Toast.makeText(ActivityOrderInfo.this, "请检查网络连接",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		id_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View np) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Sends a PUT to the order's confirm endpoint with the id captured when the dialog was built.
	 * On 200 it refreshes the all and awaiting-receipt lists and reloads this page. On 400 it does
	 * nothing. Any other code goes to message 999.
	 */
	class ConfirRunnable implements Runnable {

		private String confId;

		public ConfirRunnable(String orderId) {
			confId = orderId;
		}

		@Override
		public void run() {
			RestResult res = HttpDownloader.Instance().httpClientPut(
					"https://api.mall.example/1.1/orders/" + confId + "/confirm", null,
					ActivityOrderInfo.this);
			if (res.getCode() == 200) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						EventBus.getDefault()
								.post(new OrderAllEvent("frominfo"));
						EventBus.getDefault().post(
								new OrderUnRecEvent("frominfo"));
						refresh(ActivityOrderInfo.this);
					}
				});
			} else if (res.getCode() == 400) {

			} else {
				handler.sendEmptyMessage(999);
			}
		}
	}

	/**
	 * Sends a DELETE to the user-delete endpoint. On 200 it shows a toast, posts OrderAllEvent and
	 * closes the page through onBackPressed. On 400 it does nothing. Any other code goes to
	 * message 999.
	 */
	class DelOrderRunnable implements Runnable {

		private String orderId;

		public DelOrderRunnable(String oId) {
			orderId = oId;
		}

		@Override
		public void run() {
			RestResult res = HttpDownloader.Instance().httpClientDelete(
					"https://api.mall.example/1.1/orders/" + orderId + "/delByUser",
					ActivityOrderInfo.this);
			if (res.getCode() == 200) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtils.showToast(ActivityOrderInfo.this, "删除成功");
						EventBus.getDefault().post(
								new OrderAllEvent("frominfo"));
						onBackPressed();
					}
				});
			} else if (res.getCode() == 400) {

			} else {
				handler.sendEmptyMessage(999);
			}
		}
	}

	/**
	 * Renders a loaded order on the UI thread. chooseVis runs first to set which views show, and
	 * the texts are filled in after it. The switch relies on getStatus() parsing as an integer and
	 * on the date fields parsing as longs.
	 */
	final void initInfo(OrderInfo oi) {

		chooseVis(oi);
		// The voucher row shows only when the voucher total is non-empty and above zero. For
		// example, "0" hides it, and "10" shows "抵用券(10元)" together with the deducted vouchers
		// amount.
		if (Common.getInstance().isEmpty(oi.getVouchersTotal())
				|| Float.parseFloat(oi.getVouchersTotal()) <= 0) {
			id_orderinfo_voucherstotalrl.setVisibility(View.GONE);
		} else {
			id_orderinfo_voucherstotalrl.setVisibility(View.VISIBLE);
			id_orderinfo_voucherstotal.setText("抵用券("
					+ oi.getVouchersTotal() + "元)");
			id_orderinfo_vouchers.setText("-￥" + oi.getVouchers());
		}

		id_orderinfo_exppricenum.setText("￥"
				+ Common.getInstance().parseExpressPrice(
						oi.getExpressPrice()));

		id_orderinfo_recname.setText(oi.getExpReceiver());
		id_orderinfo_phone.setText(oi.getExpContact());
		id_orderinfo_recadd.setText(oi.getExpAddress());
		id_orderinfo_shopname.setText(oi.getShopName());
		// The total shown is total fee minus vouchers in float, formatted by parsePrice. For
		// example, "80" and "20" give "60.0" before formatting.
		id_orderinfo_allprice.setText("￥"
				+ Common.getInstance().parsePrice((Float.parseFloat(oi.getTotalFee()) -
						Float.parseFloat(oi.getVouchers())) + ""));
		// Statuses as this switch and chooseVis treat them: 0 unpaid, 1 awaiting shipment, 2
		// awaiting receipt, 3 and 4 completed, 5 timed-out close, 6 closed, 7 to 9 refund. Status
		// 9 is the only refund status that gets a close time.
		int status = Integer.parseInt(oi.getStatus());
		switch (status) {
		case 0:
		case 1:
			if (status == 0) {
				id_title_text.setText("待付款订单");
			} else {
				id_title_text.setText("待发货订单");
			}
			
			id_orderinfo_ordernum.setText("订单编号: " + oi.getId());
			id_orderinfo_creattime.setText("创建时间: "
					+ formatDateTime(Long.parseLong(oi.getDateCreated())));
			break;
		case 2:
			if (Common.getInstance().isEmpty(oi.getExpName())) {
				id_orderinfo_expname.setVisibility(View.GONE);
			} else {
				id_orderinfo_expname.setText("物流公司: " + oi.getExpName());
			}

			id_orderinfo_autoll.setVisibility(View.VISIBLE);
			id_title_text.setText("待收货订单");
			id_orderinfo_ordernum.setText("订单编号: " + oi.getId());
			if (Common.getInstance().isEmpty(oi.getExpNo().trim())) {
				id_orderinfo_wuliunum.setVisibility(View.GONE);
			} else {
				id_orderinfo_wuliunum.setText("物流编号: " + oi.getExpNo());
			}
			id_orderinfo_creattime.setText("创建时间: "
					+ formatDateTime(Long.parseLong(oi.getDateCreated())));
			break;
		case 3:
		case 4:
			if (Common.getInstance().isEmpty(oi.getExpName())) {
				id_orderinfo_expname.setVisibility(View.GONE);
			} else {
				id_orderinfo_expname.setText("物流公司: " + oi.getExpName());
			}

			id_title_text.setText("已完成订单");
			id_orderinfo_ordernum.setText("订单编号: " + oi.getId());
			if (Common.getInstance().isEmpty(oi.getExpNo())) {
				id_orderinfo_wuliunum.setVisibility(View.GONE);
			} else {
				id_orderinfo_wuliunum.setText("物流编号: " + oi.getExpNo());
			}
			id_orderinfo_creattime.setText("创建时间: "
					+ formatDateTime(Long.parseLong(oi.getDateCreated())));
			id_orderinfo_contime.setText("结束时间: "
					+ formatDateTime(Long.parseLong(oi.getLastUpdated())));
			break;
		case 5:
		case 6:
			if (status == 5) {
				id_title_text.setText("超时关闭订单");
			} else {
				id_title_text.setText("已关闭订单");
			}
			id_orderinfo_ordernum.setText("订单编号: " + oi.getId());
			id_orderinfo_creattime.setText("创建时间: "
					+ formatDateTime(Long.parseLong(oi.getDateCreated())));
			id_orderinfo_contime.setText("关闭时间: "
					+ formatDateTime(Long.parseLong(oi.getLastUpdated())));
			break;
		case 7:
		case 8:
		case 9:
			id_title_text.setText("退款订单");
			id_orderinfo_ordernum.setText("订单编号: " + oi.getId());
			id_orderinfo_creattime.setText("创建时间: "
					+ formatDateTime(Long.parseLong(oi.getDateCreated())));
			if (oi.getStatus().equals("9")) {
				id_orderinfo_contime.setText("关闭时间: "
						+ formatDateTime(Long.parseLong(oi.getLastUpdated())));
			}
			break;

		default:
			break;
		}
		params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, ConvertUtils.dip2px(this, 5),
				0, 0);
		ft = LayoutInflater.from(this);
		// Clears the rows from any earlier render, so a refresh rebuilds the list instead of
		// appending a second copy.
		id_orderinfo_additem.removeAllViews();
		for (int i = 0; i < oi.getItems().size(); i++) {
			ord1 = oi.getItems().get(i);
			// 代码布置Item
			View view = ft.inflate(R.layout.view_orderinfo_orderitem,
					null);
			view.setLayoutParams(params);

			id_orderitem_ordercontent = (RelativeLayout) view.findViewById(R.id.id_orderitem_ordercontent);
			id_orderitem_orderimg = (ImageView) view.findViewById(R.id.id_orderitem_orderimg);
			id_orderitem_title = (TextView) view.findViewById(R.id.id_orderitem_title);
			id_orderitem_price = (TextView) view.findViewById(R.id.id_orderitem_price);
			id_orderitem_num = (TextView) view.findViewById(R.id.id_orderitem_num);
			id_orderitem_dotview = view.findViewById(R.id.id_orderitem_dotview);
			id_orderitem_params = (TextView) view.findViewById(R.id.id_orderitem_params);
			id_orderitem_price.setText("￥"
					+ Common.getInstance().parsePrice(
							ord1.getPrice() + ""));
			id_orderitem_num.setText("x" + ord1.getAmount());
			id_orderitem_title.setText(ord1.getProductName());
			id_orderitem_params.setText(ord1.getDescription());
			MyApplication.getApplicationInstance().displayRoundImg(
					Common.getInstance().resizeUrl(ord1.getProductImage(), 200,
							200), id_orderitem_orderimg);
			// The row's own OrderItem is stored as its tag, and the click handler reads it back.
			// After the loop, the shared ord1 field holds only the last item.
			id_orderitem_ordercontent.setTag(ord1);
			id_orderitem_ordercontent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					OrderItem pi = null;
					pi = (OrderItem) arg0.getTag();

					Intent in = new Intent(ActivityOrderInfo.this,
							ActivityGoodsInfo.class);
					in.putExtra("goodId", pi.getProductId());
					in.putExtra("imgUrl", pi.getProductImage());
					ActivityTransitionLauncher.with(ActivityOrderInfo.this)
							.from(id_orderitem_orderimg).launch(in);
				}
			});

			// Hides the divider under the last row only.
			if (i == oi.getItems().size() - 1) {
				id_orderitem_dotview.setVisibility(View.GONE);
			}
			id_orderinfo_additem.addView(view);
		}
	}

	/**
	 * Sets the visibility of the status layouts, the four miao views and the info lines for each
	 * status, and attaches click listeners only to the buttons that status shows. For statuses 0,
	 * 2 and 7 to 9, it also starts a MyCount when the deadline has not passed; otherwise it leaves
	 * a fixed text in autotv.
	 */
	private void chooseVis(OrderInfo oi) {
		// curtime comes from the order response, so the countdowns measure from that timestamp and
		// not from the device clock. A missing deliver time counts as 0.
		long curtime = oi.getCurrent();
		long delivertime = 0;
		if (!Common.getInstance().isEmpty(oi.getDeliverTime())) {
			delivertime = Long.parseLong(oi.getDeliverTime());
		}
		long lastupdate = Long.parseLong(oi.getLastUpdated());
		switch (Integer.parseInt(oi.getStatus())) {
		case 0:
			id_orderinfo_miao0.setVisibility(View.GONE);
			id_orderinfo_miao1.setVisibility(View.GONE);
			id_orderinfo_miao2.setVisibility(View.VISIBLE);
			id_orderinfo_miao3.setVisibility(View.GONE);

			id_orderinfo_autoll.setVisibility(View.VISIBLE);

			id_orderinfo_ordernum.setVisibility(View.VISIBLE);

			id_orderinfo_refundcompll.setVisibility(View.GONE);

			id_orderinfo_wuliunum.setVisibility(View.GONE);
			id_orderinfo_expname.setVisibility(View.GONE);
			id_orderinfo_creattime.setVisibility(View.VISIBLE);
			id_orderinfo_contime.setVisibility(View.GONE);
			id_orderinfo_contact.setVisibility(View.GONE);

			id_orderinfo_unsendll.setVisibility(View.GONE);
			id_orderinfo_unpayll.setVisibility(View.VISIBLE);
			id_orderinfo_unrec.setVisibility(View.GONE);

			id_orderinfo_compelll.setVisibility(View.GONE);
			id_orderinfo_canceldel.setVisibility(View.GONE);

			id_orderinfo_cancel.setOnClickListener(ActivityOrderInfo.this);
			id_orderinfo_fukuan.setOnClickListener(ActivityOrderInfo.this);
			// For unpaid orders the deliver time is usually 0, so the check reduces to curtime <
			// validTime. For example, with curtime 10,000,000 and validTime 13,600,000, the timer
			// runs 3,600,000 ms, which the first tick shows as 1 hour 0 minutes.
			if (curtime - delivertime > 0 && curtime < oi.getValidTime()) {
				long count = oi.getValidTime() - curtime;
				tag = TAG.UNPAY;
				mc = new MyCount(count, 1000);
				mc.start();
			} else {
				id_orderinfo_autotv.setText("自动关闭订单");
			}
			break;
		case 1:
			id_orderinfo_miao0.setVisibility(View.GONE);
			id_orderinfo_miao1.setVisibility(View.GONE);
			id_orderinfo_miao2.setVisibility(View.VISIBLE);
			id_orderinfo_miao3.setVisibility(View.GONE);

			id_orderinfo_autoll.setVisibility(View.GONE);
			id_orderinfo_ordernum.setVisibility(View.VISIBLE);
			id_orderinfo_refundcompll.setVisibility(View.GONE);

			id_orderinfo_expname.setVisibility(View.GONE);
			id_orderinfo_wuliunum.setVisibility(View.GONE);
			id_orderinfo_creattime.setVisibility(View.VISIBLE);
			id_orderinfo_contime.setVisibility(View.GONE);
			id_orderinfo_contact.setVisibility(View.GONE);

			id_orderinfo_unsendll.setVisibility(View.VISIBLE);
			id_orderinfo_unpayll.setVisibility(View.GONE);
			id_orderinfo_unrec.setVisibility(View.GONE);

			id_orderinfo_compelll.setVisibility(View.GONE);
			id_orderinfo_canceldel.setVisibility(View.GONE);

			id_orderinfo_alert.setOnClickListener(ActivityOrderInfo.this);
			id_orderinfo_apply.setOnClickListener(ActivityOrderInfo.this);
			break;
		case 2:
			id_orderinfo_miao0.setVisibility(View.VISIBLE);
			id_orderinfo_miao1.setVisibility(View.VISIBLE);
			id_orderinfo_miao2.setVisibility(View.VISIBLE);
			id_orderinfo_miao3.setVisibility(View.GONE);

			id_orderinfo_autoll.setVisibility(View.VISIBLE);

			id_orderinfo_ordernum.setVisibility(View.VISIBLE);

			id_orderinfo_expname.setVisibility(View.VISIBLE);
			id_orderinfo_wuliunum.setVisibility(View.VISIBLE);
			id_orderinfo_creattime.setVisibility(View.VISIBLE);
			id_orderinfo_refundcompll.setVisibility(View.GONE);
			id_orderinfo_contime.setVisibility(View.GONE);
			id_orderinfo_contact.setVisibility(View.GONE);

			id_orderinfo_unsendll.setVisibility(View.GONE);
			id_orderinfo_unrec.setVisibility(View.VISIBLE);
			id_orderinfo_unpayll.setVisibility(View.GONE);

			id_orderinfo_compelll.setVisibility(View.GONE);
			id_orderinfo_canceldel.setVisibility(View.GONE);

			id_orderinfo_check.setOnClickListener(ActivityOrderInfo.this);
			id_orderinfo_con.setOnClickListener(ActivityOrderInfo.this);
			// The receipt window is 10 days after delivery: 10*24*3600*1000 = 864,000,000 ms,
			// which still fits in int. If delivery was 2 days before curtime, the timer starts at
			// 8 days.
			if (curtime - delivertime > 0 && (curtime - delivertime) < 10 * 24 * 3600 * 1000) {
				tag = TAG.UNREC;
				mc = new MyCount(delivertime + 10 * 24 * 3600 * 1000
						- curtime, 1000);
				mc.start();
			} else {
				id_orderinfo_autotv.setText("自动确认收货");
			}
			break;
		case 3:
		case 4:
			id_orderinfo_miao0.setVisibility(View.VISIBLE);
			id_orderinfo_miao1.setVisibility(View.VISIBLE);
			id_orderinfo_miao2.setVisibility(View.VISIBLE);
			id_orderinfo_miao3.setVisibility(View.VISIBLE);

			id_orderinfo_autoll.setVisibility(View.GONE);

			id_orderinfo_ordernum.setVisibility(View.VISIBLE);

			id_orderinfo_expname.setVisibility(View.VISIBLE);
			id_orderinfo_wuliunum.setVisibility(View.VISIBLE);
			id_orderinfo_creattime.setVisibility(View.VISIBLE);
			id_orderinfo_contime.setVisibility(View.VISIBLE);
			id_orderinfo_refundcompll.setVisibility(View.GONE);
			id_orderinfo_contact.setVisibility(View.GONE);

			id_orderinfo_unsendll.setVisibility(View.GONE);
			id_orderinfo_compelll.setVisibility(View.VISIBLE);
			id_orderinfo_unrec.setVisibility(View.GONE);
			id_orderinfo_unpayll.setVisibility(View.GONE);
			id_orderinfo_canceldel.setVisibility(View.GONE);

			id_orderinfo_delorder.setOnClickListener(ActivityOrderInfo.this);
			id_orderinfo_checkwuliu.setOnClickListener(ActivityOrderInfo.this);
			break;
		case 5:
		case 6:
			id_orderinfo_miao0.setVisibility(View.VISIBLE);
			id_orderinfo_miao1.setVisibility(View.VISIBLE);
			id_orderinfo_miao2.setVisibility(View.GONE);
			id_orderinfo_miao3.setVisibility(View.VISIBLE);

			id_orderinfo_autoll.setVisibility(View.GONE);
			id_orderinfo_ordernum.setVisibility(View.VISIBLE);

			id_orderinfo_expname.setVisibility(View.GONE);
			id_orderinfo_wuliunum.setVisibility(View.GONE);
			id_orderinfo_creattime.setVisibility(View.VISIBLE);
			id_orderinfo_contime.setVisibility(View.VISIBLE);
			id_orderinfo_refundcompll.setVisibility(View.GONE);
			id_orderinfo_contact.setVisibility(View.GONE);

			id_orderinfo_unsendll.setVisibility(View.GONE);
			id_orderinfo_canceldel.setVisibility(View.VISIBLE);

			id_orderinfo_compelll.setVisibility(View.GONE);
			id_orderinfo_unrec.setVisibility(View.GONE);
			id_orderinfo_unpayll.setVisibility(View.GONE);

			id_orderinfo_canceldel.setOnClickListener(ActivityOrderInfo.this);
			break;
		case 7:
		case 8:
		case 9:
			// Status 9 shows the refund-complete row with its delete and info buttons. Status 8
			// hides the countdown row. Status 7 shows it. The settings after this chain apply to
			// all three.
			if (oi.getStatus().equals("9")) {
				id_orderinfo_autoll.setVisibility(View.GONE);
				id_orderinfo_refundcompll.setVisibility(View.VISIBLE);
				id_orderinfo_refundcompdel
						.setOnClickListener(ActivityOrderInfo.this);
				id_orderinfo_refundcompinfo
						.setOnClickListener(ActivityOrderInfo.this);
				id_orderinfo_contime.setVisibility(View.VISIBLE);
				id_orderinfo_miao0.setVisibility(View.GONE);
				id_orderinfo_miao1.setVisibility(View.GONE);
				id_orderinfo_miao2.setVisibility(View.VISIBLE);
				id_orderinfo_miao3.setVisibility(View.VISIBLE);
			} else if (oi.getStatus().equals("8")) {
				id_orderinfo_autoll.setVisibility(View.GONE);
				id_orderinfo_contact
						.setOnClickListener(ActivityOrderInfo.this);
				id_orderinfo_contime.setVisibility(View.GONE);
				id_orderinfo_refundcompll.setVisibility(View.GONE);
				id_orderinfo_miao0.setVisibility(View.GONE);
				id_orderinfo_miao1.setVisibility(View.GONE);
				id_orderinfo_miao2.setVisibility(View.VISIBLE);
				id_orderinfo_miao3.setVisibility(View.GONE);
			} else if (oi.getStatus().equals("7")) {
				id_orderinfo_contact
						.setOnClickListener(ActivityOrderInfo.this);
				id_orderinfo_contime.setVisibility(View.GONE);
				id_orderinfo_refundcompll.setVisibility(View.GONE);
				id_orderinfo_miao0.setVisibility(View.GONE);
				id_orderinfo_miao1.setVisibility(View.GONE);
				id_orderinfo_miao2.setVisibility(View.VISIBLE);
				id_orderinfo_miao3.setVisibility(View.GONE);
				id_orderinfo_autoll.setVisibility(View.VISIBLE);
			}
			id_orderinfo_expname.setVisibility(View.GONE);
			id_orderinfo_unsendll.setVisibility(View.GONE);
			id_orderinfo_ordernum.setVisibility(View.VISIBLE);
			id_orderinfo_creattime.setVisibility(View.VISIBLE);
			id_orderinfo_wuliunum.setVisibility(View.GONE);
			id_orderinfo_canceldel.setVisibility(View.GONE);
			id_orderinfo_compelll.setVisibility(View.GONE);
			id_orderinfo_unrec.setVisibility(View.GONE);
			id_orderinfo_unpayll.setVisibility(View.GONE);
			id_orderinfo_contact.setVisibility(View.VISIBLE);
			// The refund window is 3 days after the last update, or 259,200,000 ms, and the long
			// literals keep the product in long. One day after the update, the timer starts at 2
			// days.
			if (curtime - lastupdate > 0 && (curtime - lastupdate) < 3 * 86400000l) {
				tag = TAG.REFUND;
				mc = new MyCount(lastupdate + 3 * 86400000l - curtime,
						1000);
				mc.start();
			} else {
				id_orderinfo_autotv.setText("自动确认退款");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Used by the back arrow and after a successful delete. It finishes first and then applies the
	 * slide-out exit animation.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}

	/**
	 * Ticks once a second. On each tick it writes the remaining time into autotv, with the numbers
	 * in red, using the label that tag selects. onFinish does nothing, so the text from the last
	 * tick stays.
	 */
	class MyCount extends CountDownTimer {

		private boolean isFirst = true;

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Above one day it shows days, hours and minutes. For 90,061,000 ms that is 1 day
			// (remainder 3,661,000), 1 hour and 1 minute. Seconds are dropped by the integer
			// division.
			if (millisUntilFinished > oneDay) {
				int day = (int) (millisUntilFinished / oneDay);
				int hour = (int) (millisUntilFinished % oneDay / oneHour);
				int min = (int) (millisUntilFinished % oneHour / oneMin);
				switch (tag) {
				case UNPAY:
					id_orderinfo_autotv
							.setText(Html
									.fromHtml("自动关闭订单时间: 还剩"
											+ "<font color=\"#ff0000\">"
											+ day
											+ "</font>"
											+ "天"
											+ "<font color=\"#ff0000\">"
											+ hour
											+ "</font>"
											+ "小时"
											+ "<font color=\"#ff0000\">"
											+ min
											+ "</font>"
											+ "分"));
					break;
				case UNREC:
					id_orderinfo_autotv
							.setText(Html
									.fromHtml("自动确认收货时间: 还剩"
											+ "<font color=\"#ff0000\">"
											+ day
											+ "</font>"
											+ "天"
											+ "<font color=\"#ff0000\">"
											+ hour
											+ "</font>"
											+ "小时"
											+ "<font color=\"#ff0000\">"
											+ min
											+ "</font>"
											+ "分"));
					break;
				case REFUND:
					id_orderinfo_autotv
							.setText(Html
									.fromHtml("自动确认同意退款时间: 还剩"
											+ "<font color=\"#ff0000\">"
											+ day
											+ "</font>"
											+ "天"
											+ "<font color=\"#ff0000\">"
											+ hour
											+ "</font>"
											+ "小时"
											+ "<font color=\"#ff0000\">"
											+ min
											+ "</font>"
											+ "分"));
					break;

				default:
					break;
				}
			} else {
				// At or below one day it shows hours and minutes only. For 7,260,000 ms that is 2
				// hours and 1 minute.
				int hour = (int) (millisUntilFinished / oneHour);
				int min = (int) (millisUntilFinished % oneHour / oneMin);
				switch (tag) {
				case UNPAY:
					id_orderinfo_autotv
							.setText(Html
									.fromHtml("自动关闭订单时间: 还剩"
											+ "<font color=\"#ff0000\">"
											+ hour
											+ "</font>"
											+ "小时"
											+ "<font color=\"#ff0000\">"
											+ min
											+ "</font>"
											+ "分钟"));
					break;
				case UNREC:
					id_orderinfo_autotv
							.setText(Html
									.fromHtml("自动确认收货时间: 还剩"
											+ "<font color=\"#ff0000\">"
											+ hour
											+ "</font>"
											+ "小时"
											+ "<font color=\"#ff0000\">"
											+ min
											+ "</font>"
											+ "分钟"));
					break;
				case REFUND:
					id_orderinfo_autotv
							.setText(Html
									.fromHtml("自动确认同意退款时间: 还剩"
											+ "<font color=\"#ff0000\">"
											+ hour
											+ "</font>"
											+ "小时"
											+ "<font color=\"#ff0000\">"
											+ min
											+ "</font>"
											+ "分钟"));
					break;

				default:
					break;
				}
			}
		}

		/**
		 * Declared after onTick but set during construction, so they hold their values before the
		 * first tick.
		 */
		private long oneDay = 1000 * 60 * 60 * 24;
		private long oneHour = 1000 * 60 * 60;
		private long oneMin = 1000 * 60;

	}

	/**
	 * Changes only the icon and message of the error layout. Callers decide whether it is visible
	 * or clickable.
	 */
	final void noDataView(String text, int resId) {
		id_nonet_iv.setImageResource(resId);
		id_nonet_nonettext.setText(text);
	}

	/**
	 * Sends a POST with an empty body to the remind endpoint. On 200 it toasts that the seller was
	 * reminded. On 400 it does nothing. Any other code goes to message 999.
	 */
	class RemindRunnable implements Runnable {
		private String orderId;

		public RemindRunnable(String orderId) {
			this.orderId = orderId;
		}

		@Override
		public void run() {
			RestResult res = HttpDownloader.Instance().httpClientPost(
					"https://api.mall.example/1.1/orders/" + orderId + "/remind", "",
					ActivityOrderInfo.this);
			if (res.getCode() == 200) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtils
								.showToast(ActivityOrderInfo.this, "成功提醒商家发货");
					}
				});
			} else if (res.getCode() == 400) {

			} else {
				handler.sendEmptyMessage(999);
			}
		}

	}

	/**
	 * Receives RedPointEvent from the bus registered in initView. "visible" shows the message
	 * badge, and any other message hides it.
	 */
	public void onEventMainThread(RedPointEvent event) {
		if ("visible".equals(event.getMsg())) {
			id_title_drop.setVisibility(View.VISIBLE);
		} else {
			id_title_drop.setVisibility(View.GONE);
		}
	}

	/**
	 * Unregisters from the bus, so no more events reach the destroyed views.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

		// Only the timer held in mc is cancelled.
		if (mc != null) {
			mc.cancel();
		}
	}

	/**
	 * A timestamp of 0 returns an empty string instead of a formatted date.
	 */
	private String formatDateTime(long timeMillis) {
		return (0 == timeMillis) ? "" : mDateFormat.format(new Date(timeMillis));
	}
}
