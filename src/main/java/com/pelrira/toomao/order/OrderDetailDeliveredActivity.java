/*
 * Shows one shipped order from the seller's side. onCreate turns whatever the intent carries into
 * one row map, dataMap, with the keys the seller search builds. initData then fills every text and
 * goods row from that map, and the click handlers read the same map for phone numbers, the chat
 * partner and the waybill. Without extras, dataMap stays null, the views keep their layout text
 * and only back works.
 */
package com.pelrira.toomao.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.classes.Express;
import com.pelrira.toomao.classes.ExpressList;
import com.pelrira.toomao.classes.OrderInfo;
import com.pelrira.toomao.classes.OrderItem;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.DashLine;
import com.pelrira.toomao.tools.ClipboardUtils;
import com.pelrira.toomao.tools.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 已发货订单—卖家: a shipped order waiting for the buyer, with its courier and waybill. Takes a
 * serialized OrderInfo under "orderInfo" or a row map under "data" (the seller order lists).
 */
public class OrderDetailDeliveredActivity extends SwipeBackActivity {

	ImageView backBt = null;
	TextView orderNumText = null;
	TextView createTimeText = null;
	TextView deliverTimeText = null;
	TextView buyerNickNameText = null;
	LinearLayout callPhoneLayout = null;
	LinearLayout msgBt = null;
	TextView receiverNameText = null;
	TextView receiverPhoneText = null;
	LinearLayout callReceiverLayout = null;
	TextView receiverAddrText = null;
	LinearLayout goodsLayout = null;
	TextView expPriceText = null;
	View diyongquanLayout = null;
	TextView diyongquanText = null;
	TextView diyongquanMoneyText = null;
	TextView totalPriceText = null;
	TextView totalPrice = null;
	TextView expNameText = null;
	TextView expNumberText = null;
	LinearLayout companyNameLayout = null;
	LinearLayout expNumLayout = null;
	LinearLayout orderNumLayout = null;
	Button checkWuliuBt = null;

	/**
	 * Null until onCreate finds an order in the extras; every click except back checks it.
	 */
	HashMap<String, Object> dataMap = null;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_delivered_seller);
		initView();
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return;
		}
		// An OrderInfo under "orderInfo" takes precedence; "data" is read only when it is absent.
		OrderInfo orderInfo = (OrderInfo) bundle.getSerializable("orderInfo");
		if (orderInfo != null) {
			dataMap = toMap(orderInfo);
		} else {
			dataMap = (HashMap<String, Object>) bundle.getSerializable("data");
		}
		if (dataMap != null) {
			initData();
		}
	}

	/** The order in the row-map form the seller order lists pass. */
	private HashMap<String, Object> toMap(OrderInfo orderInfo) {
		// Uses the same keys as the seller search's row map, minus orderState and orderEndTime;
		// orderId and orderNum both hold the order id.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderInfo.getId());
		map.put("orderNum", orderInfo.getId());
		map.put("buyerMobile", orderInfo.getBuyerMobile());
		map.put("expContact", orderInfo.getExpContact());
		map.put("createTime", orderInfo.getDateCreated());
		map.put("deliverTime", orderInfo.getDeliverTime());
		map.put("userNickName", orderInfo.getBuyerNickname());
		map.put("totalFee", orderInfo.getTotalFee());
		map.put("expReceiver", orderInfo.getExpReceiver());
		map.put("expAddress", orderInfo.getExpAddress());
		map.put("expNo", orderInfo.getExpNo());
		map.put("expType", orderInfo.getExpType());
		map.put("hxid_user", orderInfo.getUserHxid());
		map.put("user_header_img", orderInfo.getHeadimage());
		map.put("expressPrice", orderInfo.getExpressPrice());
		map.put("vouch", orderInfo.getVouchers());
		map.put("vouchTotal", orderInfo.getVouchersTotal());
		ArrayList<HashMap<String, String>> goodsList = new ArrayList<HashMap<String, String>>();
		// getItems must not be null. Each item becomes a string map, with its price turned into
		// text by concatenation and its title taken from the series name.
		for (int i = 0; i < orderInfo.getItems().size(); i++) {
			OrderItem item = orderInfo.getItems().get(i);
			HashMap<String, String> goods = new HashMap<String, String>();
			goods.put("goodsImg", item.getProductImage());
			goods.put("goodsTitle", item.getSeriesName());
			goods.put("goodsPrice", item.getPrice() + "");
			goods.put("goodsCount", item.getAmount());
			goods.put("description", item.getDescription());
			goodsList.add(goods);
		}
		map.put("goodsList", goodsList);
		return map;
	}

	/**
	 * Must run before initData, which writes into these views.
	 */
	private void initView() {
		backBt = (ImageView) findViewById(R.id.back);
		orderNumText = (TextView) findViewById(R.id.order_num);
		createTimeText = (TextView) findViewById(R.id.create_time);
		deliverTimeText = (TextView) findViewById(R.id.deliver_time);
		buyerNickNameText = (TextView) findViewById(R.id.name);
		callPhoneLayout = (LinearLayout) findViewById(R.id.call_customer);
		msgBt = (LinearLayout) findViewById(R.id.go_msg_bt);
		receiverNameText = (TextView) findViewById(R.id.receiver_name);
		receiverPhoneText = (TextView) findViewById(R.id.tel_num);
		callReceiverLayout = (LinearLayout) findViewById(R.id.call_receiver);
		receiverAddrText = (TextView) findViewById(R.id.receiver_addr);
		goodsLayout = (LinearLayout) findViewById(R.id.goods_layout);
		expPriceText = (TextView) findViewById(R.id.express_price);
		diyongquanLayout = findViewById(R.id.diyongquan_layout);
		diyongquanText = (TextView) findViewById(R.id.diyongquan_text);
		diyongquanMoneyText = (TextView) findViewById(R.id.diyongquan_price);
		totalPriceText = (TextView) findViewById(R.id.price_text);
		totalPrice = (TextView) findViewById(R.id.price);
		expNameText = (TextView) findViewById(R.id.exp_name);
		expNumberText = (TextView) findViewById(R.id.yundan_order_number);
		companyNameLayout = (LinearLayout) findViewById(R.id.company_name_layout);
		expNumLayout = (LinearLayout) findViewById(R.id.exp_name_layout);
		orderNumLayout = (LinearLayout) findViewById(R.id.order_num_layout);
		checkWuliuBt = (Button) findViewById(R.id.check_wuliu);

		OnButtonClick click = new OnButtonClick();
		backBt.setOnClickListener(click);
		callPhoneLayout.setOnClickListener(click);
		callReceiverLayout.setOnClickListener(click);
		msgBt.setOnClickListener(click);
		checkWuliuBt.setOnClickListener(click);

		// Long-pressing the courier, waybill or order-number row copies the shown text.
		companyNameLayout.setOnLongClickListener(new CopyListener(expNameText));
		expNumLayout.setOnLongClickListener(new CopyListener(expNumberText));
		// The order-number view holds the 订单编号： prefix set in initData, so that prefix is copied
		// as well.
		orderNumLayout.setOnLongClickListener(new CopyListener(orderNumText));
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		// Because string concatenation is used, a missing key prints as the text null.
		orderNumText.setText("订单编号：" + dataMap.get("orderNum"));
		String createTime = (String) dataMap.get("createTime");
		// Without a time, the layout's own text stays.
		if (createTime != null) {
			createTimeText.setText("创建时间：" + formatTime(createTime));
		}
		String deliverTime = (String) dataMap.get("deliverTime");
		if (deliverTime != null) {
			deliverTimeText.setText("发货时间：" + formatTime(deliverTime));
		}
		buyerNickNameText.setText((String) dataMap.get("userNickName"));
		receiverNameText.setText((String) dataMap.get("expReceiver"));
		receiverPhoneText.setText((String) dataMap.get("expContact"));
		receiverAddrText.setText((String) dataMap.get("expAddress"));

		String expType = (String) dataMap.get("expType");
		// The courier code is looked up in the cached list; with no list or no match, the raw code
		// is shown instead.
		String expName = expType == null ? null : getExprName(expType);
		expNameText.setText(expName != null ? expName : expType);
		expNumberText.setText((String) dataMap.get("expNo"));

		String expressPrice = (String) dataMap.get("expressPrice");
		expPriceText.setText("￥" + expressPrice);
		// Only the exact texts 0, 0.0 and 0.00 count as free shipping; any other text, such as
		// 5.00, is shown as postage included in the total.
		if ("0".equals(expressPrice) || "0.0".equals(expressPrice) || "0.00".equals(expressPrice)) {
			totalPriceText.setText("总价(包邮)");
		} else {
			totalPriceText.setText("总价(含邮费" + expressPrice + "元)");
		}
		totalPrice.setText("￥" + dataMap.get("totalFee"));

		// For the voucher row, null counts as zero and hides the row. A value such as 5 shows the
		// row, with vouchTotal in the label and vouch as the deducted amount. Text that is not a
		// number makes parseDouble throw.
		String vouchTotal = (String) dataMap.get("vouchTotal");
		double vouchTotalDouble = 0;
		if (vouchTotal != null) {
			vouchTotalDouble = Double.parseDouble(vouchTotal);
		}
		if (vouchTotalDouble == 0) {
			diyongquanLayout.setVisibility(View.GONE);
		} else {
			diyongquanText.setText("抵用券(" + vouchTotal + "元)");
			diyongquanMoneyText.setText("-￥" + dataMap.get("vouch"));
		}

		ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) dataMap.get("goodsList");
		// Cleared first so that filling again never doubles the goods rows.
		goodsLayout.removeAllViews();
		for (int i = 0; i < goodsList.size(); i++) {
			HashMap<String, String> goods = goodsList.get(i);
			View view = LayoutInflater.from(this).inflate(R.layout.order_confirm_goods_item, null);
			goodsLayout.addView(view);
			ImageView goodsImg = (ImageView) view.findViewById(R.id.goods_img);
			TextView goodsDesc = (TextView) view.findViewById(R.id.goods_desc);
			TextView price = (TextView) view.findViewById(R.id.price);
			TextView count = (TextView) view.findViewById(R.id.count);
			DashLine dashLine = (DashLine) view.findViewById(R.id.dash_line);
			TextView descText = (TextView) view.findViewById(R.id.desc_text);
			MyApplication.getApplicationInstance().displayImg(Common.getInstance().resizeUrl(goods.get("goodsImg"), 400, 400), goodsImg);
			goodsDesc.setText(goods.get("goodsTitle"));
			String des = goods.get("description");
			// Each goods row is a fresh inflation, so its description keeps the layout's
			// visibility unless the text is non-empty.
			if (des != null && !des.isEmpty()) {
				descText.setText(des);
				descText.setVisibility(View.VISIBLE);
			}
			price.setText("￥" + goods.get("goodsPrice"));
			count.setText("x" + goods.get("goodsCount"));
			// The dash line separates goods rows: with three goods, the first two show it and the
			// last hides it.
			dashLine.setVisibility(i == goodsList.size() - 1 ? View.GONE : View.VISIBLE);
		}
	}

	/** Epoch milliseconds as "2017/7/14    10:40", the form of the other order screens. */
	private String formatTime(String millis) {
		Calendar c = Calendar.getInstance();
		// Expects epoch milliseconds as decimal digits; other text throws NumberFormatException.
		// The calendar uses the device's default time zone. Months count from 0, hence the +1, and
		// the month is not padded while day, hour and minute are: day 5 at 9:03 ends in "/05
		// 09:03".
		c.setTimeInMillis(Long.parseLong(millis));
		StringBuffer sb = new StringBuffer();
		sb.append(c.get(Calendar.YEAR)).append("/").append(c.get(Calendar.MONTH) + 1).append("/")
				.append(twoDigits(c.get(Calendar.DAY_OF_MONTH))).append("    ")
				.append(twoDigits(c.get(Calendar.HOUR_OF_DAY))).append(":").append(twoDigits(c.get(Calendar.MINUTE)));
		return sb.toString();
	}

	private String twoDigits(int value) {
		// Pads 0 to 9 with one zero, so 7 becomes 07; 10 and above are unchanged.
		return value < 10 ? "0" + value : "" + value;
	}

	/** The courier's name for its code, from the list cached under "all_exp_list". */
	private String getExprName(String expType) {
		// The whole cached JSON is parsed again on every call; a missing entry means no name.
		String all = MyApplication.getApplicationInstance().sp.getValue("all_exp_list");
		if (all == null) {
			return null;
		}
		ExpressList lists = new Gson().fromJson(all, ExpressList.class);
		ArrayList<Express> results = lists.getResults();
		for (int i = 0; i < results.size(); i++) {
			// Codes compare exactly, case included, and the first match wins.
			if (expType.equals(results.get(i).getCode())) {
				return results.get(i).getName();
			}
		}
		return null;
	}

	private void dial(String number) {
		if (number != null) {
			// ACTION_DIAL only opens the dialer with the number filled in, so no call is placed
			// and no call permission is needed; a null number does nothing.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + number));
			startActivity(intent);
		}
	}

	class CopyListener implements View.OnLongClickListener {
		TextView source;

		CopyListener(TextView source) {
			this.source = source;
		}

		@Override
		public boolean onLongClick(View v) {
			ClipboardUtils.SaveToClipboard(source.getText().toString(), OrderDetailDeliveredActivity.this);
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	}

	class OnButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// One listener serves all buttons and tells them apart by view identity. Back is
			// handled before the dataMap check, so it works even when the screen received no
			// order.
			if (view == backBt) {
				finish();
				overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			} else if (dataMap == null) {
				return;
			} else if (view == callPhoneLayout) {
				// The two call buttons and the logistics button act only when isNotFastClick
				// returns true; the chat button has no such check.
				if (Common.getInstance().isNotFastClick()) {
					dial((String) dataMap.get("buyerMobile"));
				}
			} else if (view == callReceiverLayout) {
				if (Common.getInstance().isNotFastClick()) {
					dial((String) dataMap.get("expContact"));
				}
			} else if (view == msgBt) {
				SharedPreferencesHelper sp = MyApplication.getApplicationInstance().sp;
				// The arguments are the buyer's chat id and avatar, then this shop's id, own
				// avatar and user name from preferences, then the buyer's nickname.
				Common.getInstance().goChat(OrderDetailDeliveredActivity.this, (String) dataMap.get("hxid_user"),
						(String) dataMap.get("user_header_img"), sp.getValue("shop_id"), sp.getValue("user_title_pic_url"),
						sp.getValue("username"), (String) dataMap.get("userNickName"));
			} else if (view == checkWuliuBt) {
				if (Common.getInstance().isNotFastClick()) {
					Intent intent = new Intent(OrderDetailDeliveredActivity.this, WuliuActivity.class);
					// WuliuActivity receives the courier code, not the courier name, together with
					// the waybill number.
					intent.putExtra("CompanyCode", (String) dataMap.get("expType"));
					intent.putExtra("expressNo", (String) dataMap.get("expNo"));
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			// Consuming the back key replaces the default finish with the same exit animation as
			// the back button.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
