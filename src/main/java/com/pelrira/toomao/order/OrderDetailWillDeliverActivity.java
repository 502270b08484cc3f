/*
 * Shows a seller's order that is waiting to be shipped, and lets the seller ship it by picking an
 * express company and typing or scanning a waybill number. Order data comes from the intent, as an
 * OrderInfo object or a ready map, or from a background GET, and in every case ends up in the
 * shared dataMap, which initData renders. Background runnables report back through the handler's
 * message codes or runOnUiThread instead of touching views themselves. The express list is cached
 * in shared preferences by a load started in onCreate and read by the picker, whose chosen index
 * mPosition selects the code sent in the deliver request.
 */
package com.pelrira.toomao.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.CaptureActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.classes.Express;
import com.pelrira.toomao.classes.ExpressList;
import com.pelrira.toomao.classes.OrderInfo;
import com.pelrira.toomao.classes.OrderItem;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.constant.Constant;
import com.pelrira.toomao.custom_widget.DashLine;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.OrderListRefreshEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.LogUtils;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Fields hold the bound views plus the state shared across threads and dialogs: dataMap,
 * expressList, mPosition, the progress and picker dialogs and the handler.
 */
public class OrderDetailWillDeliverActivity extends SwipeBackActivity {

	ImageView backBt = null;
	TextView orderNumText = null;
	TextView createTimeText = null;
	LinearLayout callPhoneLayout = null;
	TextView buyerNickNameText = null;
	TextView totalPrice = null;
	TextView receiverNameText = null;
	TextView receiverPhoneText = null;
	LinearLayout callReceiverLayout = null;
	LinearLayout goodsLayout = null;
	TextView receiverAddrText = null;
	RelativeLayout selectExprTypeLayout = null;
	TextView exprCompanyName = null;
	EditText exprOrderEdit = null;
	ImageView scanBt = null;
	Button sendBt = null;
	HashMap<String, Object> dataMap = null; // order details shown on this screen
	Gson gson = null;
	/**
	 * Filled by showExpressTypeDialog from the cached JSON; UpdateOrderState indexes it with
	 * mPosition, so the picker must have run before a send.
	 */
	ArrayList<Express> expressList = null;
	Dialog expressDialog = null;
	ProgressDialog progressDialog = null;
	Handler handler = null;
	RelativeLayout loaddingLayout = null;
	RelativeLayout suggestLayout = null; // retry layout shown when loading fails
	OrderInfo mOrderInfo = null;
	LinearLayout msgBt = null;
	TextView expPriceText = null;
	TextView diyongquanText = null;
	TextView diyongquanMoneyText = null;

	View line = null;
	View diyongquanLayout = null;

	int mPosition = 0; // index of the selected express company

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.order_detail_will_send_seller);

		initView();
		// Refreshes the cached express list in the background on every open, whichever way the
		// order data arrives.
		ThreadUtils.newThread(new LoadExpressListRunnable());

		try {
			Intent intent = getIntent();
			// With only an orderId extra the order is loaded from the server.
			if (intent.getStringExtra("orderId") != null) {
				loaddingLayout.setVisibility(View.VISIBLE);
				suggestLayout.setVisibility(View.GONE);
				ThreadUtils.newThread(new LoadDataRunnable());
			} else {
				Bundle extras = getIntent().getExtras();
				// Otherwise the extras must hold either a serialized OrderInfo or a ready map
				// under "data"; with no extras bundle at all this throws and the outer catch
				// leaves the screen unfilled.
				OrderInfo orderInfo = (OrderInfo) extras
						.getSerializable("orderInfo");
				if (orderInfo != null) {
					// Copies OrderInfo into the same string keys LoadDataRunnable uses, so
					// initData and the click handlers read one shape of data whatever the source.
					dataMap = new HashMap<String, Object>();
					dataMap.put("orderId", orderInfo.getId());
					dataMap.put("buyerMobile", orderInfo.getBuyerMobile());
					dataMap.put("expContact", orderInfo.getExpContact());
					dataMap.put("createTime", orderInfo.getDateCreated());
					dataMap.put("orderEndTime", orderInfo.getLastUpdated());
					dataMap.put("userNickName", orderInfo.getBuyerNickname());
					// orderNum and orderId both hold the order id; orderId builds the deliver URL
					// while orderNum is only displayed.
					dataMap.put("orderNum", orderInfo.getId());
					dataMap.put("orderState", orderInfo.getStatus());
					dataMap.put("totalFee", orderInfo.getTotalFee());
					dataMap.put("expReceiver", orderInfo.getExpReceiver());
					dataMap.put("expAddress", orderInfo.getExpAddress());
					dataMap.put("expNo", orderInfo.getExpNo());
					dataMap.put("expType", orderInfo.getExpType());
					dataMap.put("hxid_user", orderInfo.getUserHxid());
					dataMap.put("userNickName", orderInfo.getBuyerNickname());
					dataMap.put("user_header_img", orderInfo.getHeadimage());
					dataMap.put("expressPrice", orderInfo.getExpressPrice());

					// vouchTotal is left out when null; initData then cannot parse it and hides
					// the voucher row.
					dataMap.put("vouch", orderInfo.getVouchers());
					if (orderInfo.getVouchersTotal() != null) {
						dataMap.put("vouchTotal", orderInfo.getVouchersTotal());
					}

					ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();

					// Each OrderItem becomes one goods map; goodsPrice is turned into a string
					// here because initData casts it to String.
					for (int i = 0; i < orderInfo.getItems().size(); i++) {
						OrderItem orderItem = ((OrderItem) orderInfo.getItems()
								.get(i));
						HashMap<String, Object> goodsMap = new HashMap<String, Object>();
						goodsMap.put("goodsImg", orderItem.getProductImage());
						goodsMap.put("goodsTitle", orderItem.getSeriesName());
						goodsMap.put("goodsPrice", orderItem.getPrice() + "");
						goodsMap.put("goodsCount", orderItem.getAmount());
						goodsMap.put("description", orderItem.getDescription());
						dataList.add(goodsMap);
					}
					dataMap.put("goodsList", dataList);
				} else {
					// A caller may pass the map directly; if there is no map either, nothing is
					// rendered.
					dataMap = (HashMap<String, Object>) extras
							.getSerializable("data");
					if (dataMap == null) {
						return;
					}
				}
				// Only the local paths render here; the server path renders later, when the
				// handler receives code 2.
				initData();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Binds the views and their listeners.
	 */
	private void initView() {
		backBt = (ImageView) this.findViewById(R.id.back);
		orderNumText = (TextView) this.findViewById(R.id.order_num);
		createTimeText = (TextView) this.findViewById(R.id.create_time);
		callPhoneLayout = (LinearLayout) this.findViewById(R.id.call_customer);
		buyerNickNameText = (TextView) this.findViewById(R.id.name);
		totalPrice = (TextView) this.findViewById(R.id.price);
		receiverNameText = (TextView) this.findViewById(R.id.receiver_name);
		receiverPhoneText = (TextView) this.findViewById(R.id.tel_num);
		callReceiverLayout = (LinearLayout) this.findViewById(R.id.call_receiver);
		msgBt = (LinearLayout) this.findViewById(R.id.go_msg_bt);
		receiverAddrText = (TextView) this.findViewById(R.id.receiver_addr);
		expPriceText = (TextView) this.findViewById(R.id.express_price);
		selectExprTypeLayout = (RelativeLayout) this.findViewById(R.id.select_express_layout);
		exprCompanyName = (TextView) this.findViewById(R.id.express_name);
		exprOrderEdit = (EditText) this.findViewById(R.id.express_number_edit);
		goodsLayout = (LinearLayout) this.findViewById(R.id.goods_layout);
		scanBt = (ImageView) findViewById(R.id.scan_bt);
		sendBt = (Button) findViewById(R.id.confirm);
		loaddingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		// Hidden by default; onCreate shows it only on the server-load path.
		loaddingLayout.setVisibility(View.GONE);
		diyongquanText = (TextView) this.findViewById(R.id.diyongquan_text);
		diyongquanMoneyText = (TextView) this
				.findViewById(R.id.diyongquan_price);
		suggestLayout = (RelativeLayout) this.findViewById(R.id.no_net_layout);

		line = this.findViewById(R.id.line);
		diyongquanLayout = this.findViewById(R.id.diyongquan_layout);

		gson = new Gson();

		// Created on the thread running onCreate, so handleMessage runs on the UI thread; codes
		// are 0 shipped, 1 shipping failed, 2 order loaded, 3 load failed, 4 show the text in
		// msg.obj.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				int what = msg.what;
				// Delivery succeeded: close the progress dialog, show a toast, notify order lists
				// and close this screen.
				if (what == 0) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					ToastUtils.showToast(OrderDetailWillDeliverActivity.this,
							"\u53d1\u8d27\u6210\u529f");
					// let the order list reload
					EventBus.getDefault().post(new OrderListRefreshEvent(""));

					finish();
					overridePendingTransition(R.anim.comm_scale_in,
							R.anim.comm_slide_out_to_right);

				} else if (what == 1) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					ToastUtils.showToast(OrderDetailWillDeliverActivity.this,
							"\u53d1\u8d27\u5931\u8d25");
				} else if (what == 2) {
					initData();

					suggestLayout.setVisibility(View.GONE);
					loaddingLayout.setVisibility(View.GONE);
				} else if (what == 3) {
					suggestLayout.setVisibility(View.VISIBLE);
					loaddingLayout.setVisibility(View.GONE);
				} else if (what == 4) {
					String info = (String) msg.obj;
					if (info != null) {
						ToastUtils.showToast(
								OrderDetailWillDeliverActivity.this, info);
					}
					progressDialog.dismiss();
				}
			};
		};

		// One shared listener dispatches by comparing the clicked view with each field.
		OnButtonClick onButtonClick = new OnButtonClick();
		backBt.setOnClickListener(onButtonClick);
		callPhoneLayout.setOnClickListener(onButtonClick);
		callReceiverLayout.setOnClickListener(onButtonClick);
		selectExprTypeLayout.setOnClickListener(onButtonClick);
		sendBt.setOnClickListener(onButtonClick);
		scanBt.setOnClickListener(onButtonClick);
		suggestLayout.setOnClickListener(onButtonClick);
		msgBt.setOnClickListener(onButtonClick);
	}

	/**
	 * Fills the views from dataMap.
	 */
	final void initData() {
		try {
			String orderNum = (String) dataMap.get("orderNum");
			if (orderNum != null) {
				orderNumText.setText("\u8ba2\u5355\u7f16\u53f7\uff1a" + orderNum);
			}

			// Formatting of expressPrice is left to Common.parseExpressPrice; the currency sign is
			// prefixed either way.
			expPriceText.setText("\uffe5"
					+ Common.getInstance().parseExpressPrice(
							(String) dataMap.get("expressPrice")));

			// createTime holds epoch milliseconds as a string; a local time of month 3, day 5,
			// 9:07 renders as year/3/05    09:07, since only day, hour and minute are zero-padded.
			String strCreateTime = (String) dataMap.get("createTime");
			if (strCreateTime != null) {
				Calendar ca = Calendar.getInstance();
				// A non-numeric value throws NumberFormatException, which the outer catch
				// swallows, so every field after this point stays unfilled.
				ca.setTimeInMillis(Long.parseLong(strCreateTime));
				int year = ca.get(Calendar.YEAR);
				int month = ca.get(Calendar.MONTH) + 1;
				int day = ca.get(Calendar.DAY_OF_MONTH);
				int hour = ca.get(Calendar.HOUR_OF_DAY);
				int minute = ca.get(Calendar.MINUTE);
				String time = year + "/" + month + "/" + dealTime(day + "")
						+ "    " + dealTime(hour + "") + ":"
						+ dealTime(minute + "");
				createTimeText.setText(time);
			}
			String userNickName = (String) dataMap.get("userNickName");
			if (userNickName != null) {
				buyerNickNameText.setText(userNickName);
			}
			String totalFee = (String) dataMap.get("totalFee");
			if (totalFee != null) {
				totalPrice.setText("\uffe5" + totalFee);
			}
			String receiverName = (String) dataMap.get("expReceiver");
			if (receiverName != null) {
				receiverNameText.setText(receiverName);
			}

			String expContact = (String) dataMap.get("expContact");
			if (expContact != null) {
				receiverPhoneText.setText(expContact);
			}

			String expAddress = (String) dataMap.get("expAddress");
			if (expAddress != null) {
				receiverAddrText.setText(expAddress);
			}

			// vouchers
			String vouch = (String) dataMap.get("vouch");
			String vouchTotal = (String) dataMap.get("vouchTotal");

			// vouchT stays 0 when vouchTotal is null or not numeric, because parseDouble throws
			// and the inner catch ignores it.
			double vouchT = 0;

			try {
				vouchT = Double.parseDouble(vouchTotal);
			} catch (Exception e) {
			}

			if (vouchT == 0) {
				// no voucher used: hide the voucher row
				diyongquanLayout.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			} else {
				// For example, a vouchTotal of "5" parses to 5.0, so this branch shows it in the
				// label and shows vouch as the deducted amount.
				if (vouchTotal != null) {
					diyongquanText.setText("\u62b5\u7528\u5238(" + vouchTotal
							+ "\u5143)");
				} else {
					diyongquanText.setText("\u62b5\u7528\u5238(0\u5143)");
				}

				diyongquanMoneyText.setText("-\uffe5" + vouch);
			}

			ArrayList<HashMap<String, Object>> goodsList = (ArrayList<HashMap<String, Object>>) dataMap
					.get("goodsList");

			// Cleared first so that a second initData call, such as after a retried load, does not
			// duplicate the item rows.
			goodsLayout.removeAllViews();

			// A missing goodsList throws NullPointerException here, which the catch below absorbs;
			// an empty list renders no rows.
			for (int i = 0; i < goodsList.size(); i++) {
				HashMap<String, Object> goodsMap = goodsList.get(i);
				LayoutInflater infalter = LayoutInflater.from(this);
				View temp = infalter.inflate(
						R.layout.order_confirm_goods_item, null);
				goodsLayout.addView(temp);
				temp.setTag(i + "");

				ImageView goodsImgImageView = (ImageView) temp
						.findViewById(R.id.goods_img);
				TextView goodsTextView = (TextView) temp
						.findViewById(R.id.goods_desc);
				TextView goodsPriceTextView = (TextView) temp
						.findViewById(R.id.price);
				TextView goodsCountTextView = (TextView) temp
						.findViewById(R.id.count);
				DashLine dashLine = (DashLine) temp.findViewById(R.id.dash_line);
				TextView descText = (TextView) temp.findViewById(R.id.desc_text);

				// The image URL is passed through Common.resizeUrl with 400x400 before display.
				MyApplication.getApplicationInstance().displayImg(
						Common.getInstance().resizeUrl(
								(String) goodsMap.get("goodsImg"), 400, 400),
						goodsImgImageView);
				goodsTextView.setText((CharSequence) goodsMap.get("goodsTitle"));

				// The description row is made visible only for a non-empty string; otherwise it
				// keeps its layout default.
				Object object = goodsMap.get("description");
				if (object != null) {
					String info = (String) object;
					if (!info.isEmpty()) {
						descText.setText(info);
						descText.setVisibility(View.VISIBLE);
					}
				}

				goodsPriceTextView.setText("\uffe5"
						+ (String) goodsMap.get("goodsPrice"));
				goodsCountTextView
						.setText("x" + (String) goodsMap.get("goodsCount"));

				// no separator after the last item
				if (i == goodsList.size() - 1) {
					dashLine.setVisibility(View.GONE);
				} else {
					dashLine.setVisibility(View.VISIBLE);
				}
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Shows a picker with the express companies.
	 */
	private void showExpressTypeDialog() {
		try {
			// Reads the cached JSON on each open, so a refresh from LoadExpressListRunnable is
			// picked up the next time; a missing or malformed value throws and is only logged, and
			// no dialog appears.
			String expressListString = MyApplication.getApplicationInstance().sp
					.getValue("all_exp_list");
			expressList = gson.fromJson(expressListString, ExpressList.class)
					.getResults();
			String[] displayNames = new String[expressList.size()];
			for (int i = 0; i < expressList.size(); i++) {
				displayNames[i] = expressList.get(i).getName();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			View view = LayoutInflater.from(this).inflate(
					R.layout.bank_picker_dialog, null);
			NumberPicker numberPicker = (NumberPicker) view
					.findViewById(R.id.bank_picker);
			Button confirmBtn = (Button) view.findViewById(R.id.confirm);
			Button cancelBtn = (Button) view.findViewById(R.id.cancel);
			confirmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The label shows the company at mPosition, the index last reported by the
					// picker's change listener.
					expressDialog.dismiss();
					exprCompanyName
							.setText(expressList.get(mPosition).getName());
				}
			});
			cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					expressDialog.dismiss();
				}
			});
			numberPicker.setDisplayedValues(displayNames);
			numberPicker.setMinValue(0);
			// Picker values are indexes 0..n-1 into expressList, displayed with the company names.
			numberPicker.setMaxValue(displayNames.length - 1);
			numberPicker.setValue(0);
			numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					mPosition = newVal;
				}
			});

			// setContentView comes after show() because the dialog installs its own content when
			// it is first shown, which would replace a view set earlier.
			expressDialog = builder.create();
			expressDialog.setCanceledOnTouchOutside(true);
			expressDialog.show();
			expressDialog.setContentView(view);
		} catch (Exception e) {
			LogUtils.showLog(e.toString());
		}
	}

	/**
	 * Receives the scanned waybill number.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 matches the CaptureActivity launch; the scanned text is placed in the
		// waybill field, where the seller can still edit it.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			String resultStr = data.getStringExtra("RESULT");

			exprOrderEdit.setText(resultStr);
		}
	}

	/**
	 * Pads a single-digit value with a leading zero.
	 */
	private String dealTime(String time) {
		// For example "7" becomes "07", while "12" is returned unchanged.
		if (time.length() <= 1) {
			time = "0" + time;
		}
		return time;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same transition as the back button, and the key is still
		// passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.comm_scale_in,
					R.anim.comm_slide_out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Marks the order as delivered with the chosen express company and waybill number.
	 */
	class UpdateOrderState implements Runnable {

		@Override
		public void run() {
			// Runs on a worker thread started by the send button, only after the label and waybill
			// checks have passed.
			try {
				String path = MessageFormat
						.format("https://api.shop.example/1.1/orders/{0}/deliver",
								(String) dataMap.get("orderId"));

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("expNo", exprOrderEdit.getText().toString());
				// The code comes from the company at mPosition; the label check only passes once a
				// company was confirmed in the picker, which is also where expressList is filled.
				map.put("expType",
						expressList.get(mPosition).getCode());

				String json = gson.toJson(map);

				// A PUT with a JSON body holding expNo and expType; HttpDownloader also receives
				// this activity as an argument.
				RestResult result = HttpDownloader.Instance().httpClientPut(
						path, json, OrderDetailWillDeliverActivity.this);

				// Any 2xx counts as success: code 201 becomes "201", which starts with "2", so
				// message 0 is sent.
				if (("" + result.getCode()).startsWith("2")) {
					handler.sendEmptyMessage(0);
				} else if (result.getCode() == 400) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressDialog.dismiss();
						}
					});
				} else {
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				// Network or parsing failures are reported the same way as a failed status.
				handler.sendEmptyMessage(1);
			}
		}
	}

	class OnButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == backBt) {
				finish();
				overridePendingTransition(R.anim.comm_scale_in,
						R.anim.comm_slide_out_to_right);
			} else if (v == callPhoneLayout) { // dial the buyer
				// isNotFastClick drops rapid repeat taps so the dialer is not opened twice.
				if (Common.getInstance().isNotFastClick()) {
					String buyerMobile = (String) dataMap.get("buyerMobile");

					if (buyerMobile != null) {
						// ACTION_DIAL only opens the dialer with the number filled in; the user
						// still places the call.
						Intent intent = new Intent(Intent.ACTION_DIAL);
						Uri data = Uri.parse("tel:" + buyerMobile);
						intent.setData(data);
						startActivity(intent);
					}
				}
			} else if (v == callReceiverLayout) { // dial the receiver
				if (Common.getInstance().isNotFastClick()) {
					String expContact = (String) dataMap.get("expContact");

					if (expContact != null) {
						Intent intent = new Intent(Intent.ACTION_DIAL);
						Uri data = Uri.parse("tel:" + expContact);
						intent.setData(data);
						startActivity(intent);
					}
				}
			} else if (v == selectExprTypeLayout) {
				showExpressTypeDialog();
			} else if (v == scanBt) { // scan the waybill number
				if (Common.getInstance().isNotFastClick()) {
					Intent intent = new Intent(
							OrderDetailWillDeliverActivity.this,
							CaptureActivity.class);
					startActivityForResult(intent, 100);
				}
			} else if (v == sendBt) {
				// Sending is refused while the company label equals this literal, then while the
				// waybill field is empty; the request starts only after both checks pass.
				if (exprCompanyName.getText().toString()
						.equals("\u8bf7\u9009\u62e9\u5feb\u9012\u516c\u53f8")) {
					ToastUtils.showToast(OrderDetailWillDeliverActivity.this,
							"\u8bf7\u9009\u62e9\u5feb\u9012\u516c\u53f8");
				} else if (exprOrderEdit.getText().toString().isEmpty()) {
					ToastUtils.showToast(OrderDetailWillDeliverActivity.this,
							"\u8bf7\u586b\u5199\u8fd0\u5355\u7f16\u53f7");
				} else {
					// A new progress dialog is created for each send; handler codes 0 and 1 and
					// the 400 path close it.
					progressDialog = new ProgressDialog(
							OrderDetailWillDeliverActivity.this);
					progressDialog.setMessage("\u53d1\u8d27\u4e2d\uff0c\u8bf7\u7a0d\u5019...");
					progressDialog.show();
					ThreadUtils.newThread(new UpdateOrderState());
				}
			} else if (v == suggestLayout) {
				// Retry mirrors the orderId path in onCreate: show loading, hide retry, fetch
				// again.
				loaddingLayout.setVisibility(View.VISIBLE);
				suggestLayout.setVisibility(View.GONE);
				ThreadUtils.newThread(new LoadDataRunnable());
			} else if (v == msgBt) {
				// open a chat with the buyer
				SharedPreferencesHelper sp = MyApplication
						.getApplicationInstance().sp;
				// Chat takes the buyer's id, avatar and nickname from dataMap and this seller's
				// shop id, avatar and name from shared preferences.
				Common.getInstance().goChat(
						OrderDetailWillDeliverActivity.this,
						(String) dataMap.get("hxid_user"),
						(String) dataMap.get("user_header_img"),
						sp.getValue("shop_id"),
						sp.getValue("user_title_pic_url"),
						sp.getValue("username"),
						(String) dataMap.get("userNickName"));
			}
		}
	}

	/**
	 * Keeps the server's courier list under "all_exp_list", where the courier picker and the
	 * order screens read it.
	 */
	class LoadExpressListRunnable implements Runnable {

		@Override
		public void run() {
			// Fetched on a worker thread; only a 200 response overwrites the cache, so a failed
			// fetch keeps the previous list.
			RestResult result = HttpDownloader.Instance().httpGet(Constant.expListUrl);
			if (result.getCode() == 200) {
				MyApplication.getApplicationInstance().sp.putValue(Constant.sp_expList, result.getBody());
			}
		}
	}

	/**
	 * Loads the order from the server and fills dataMap.
	 */
	class LoadDataRunnable implements Runnable {

		@Override
		public void run() {
			// The orderId extra is appended to the path as given.
			String url = "https://api.shop.example/1.1/orders/"
					+ getIntent().getStringExtra("orderId");

			try {
			RestResult result = HttpDownloader.Instance().httpGet(url);
			// A code other than 200, an empty body and any exception all lead to message 3 and the
			// retry layout.
			if (result.getCode() == 200) {
				String json = result.getBody();
				if (json != null && !"".equals(json)) {
					// mOrderInfo is kept as a field; the map built from it replaces dataMap whole,
					// and only once it is complete.
					mOrderInfo = gson.fromJson(
							json, OrderInfo.class);

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("orderId", mOrderInfo.getId());
					map.put("buyerMobile", mOrderInfo.getBuyerMobile());
					map.put("expContact", mOrderInfo.getExpContact());
					map.put("createTime", mOrderInfo.getDateCreated());
					map.put("userNickName", mOrderInfo.getBuyerNickname());
					map.put("orderNum", mOrderInfo.getId());
					map.put("orderState", mOrderInfo.getStatus());
					map.put("expType", mOrderInfo.getExpType());
					map.put("totalFee", mOrderInfo.getTotalFee());
					map.put("expReceiver", mOrderInfo.getExpReceiver());
					map.put("expAddress", mOrderInfo.getExpAddress());
					map.put("expNo", mOrderInfo.getExpNo());
					map.put("expType", mOrderInfo.getExpType());
					map.put("expressPrice", mOrderInfo.getExpressPrice());
					map.put("vouch", mOrderInfo.getVouchers());
					if (mOrderInfo.getVouchersTotal() != null) {
						map.put("vouchTotal", mOrderInfo.getVouchersTotal());
					}

					ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();

					// Unlike the OrderInfo extra path, item descriptions are not copied here, so
					// description rows stay hidden.
					for (int i = 0; i < mOrderInfo.getItems().size(); i++) {
						OrderItem orderItem = ((OrderItem) mOrderInfo
								.getItems().get(i));
						HashMap<String, Object> goodsMap = new HashMap<String, Object>();
						goodsMap.put("goodsImg", orderItem.getProductImage());
						goodsMap.put("goodsTitle", orderItem.getSeriesName());
						goodsMap.put("goodsPrice", orderItem.getPrice() + "");
						goodsMap.put("goodsCount", orderItem.getAmount());
						dataList.add(goodsMap);
					}
					map.put("goodsList", dataList);

					// dataMap is assigned before message 2 so that initData on the UI thread sees
					// the new map.
					dataMap = map;

					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(3);
				}
			} else {
				handler.sendEmptyMessage(3);
			}
			} catch (Exception e) {
				handler.sendEmptyMessage(3);
			}
		}
	}
}
