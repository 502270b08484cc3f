/*
 * Runs a confirm-order screen for buying a single product series. On creation it fills in the
 * receiving address from the local database, reads the product from the intent, and starts
 * LoadData on a worker thread. LoadData posts the server's price calculation to the handler, which
 * flattens it into dataMap, listData and invilideGoods and then calls initDatas to draw prices,
 * shipping, coupon and error state. The click handlers, onActivityResult and EventBus events read
 * and change the shared fields (dataMap, buyCount, couponId, resultsEntity, mTotalPrice), and most
 * of them start LoadData again. Confirming creates an order, and the handler's message 2 opens the
 * payment screen.
 */
package com.pelrira.toomao.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.PayMethodActivity;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.classes.CarGoods;
import com.pelrira.toomao.classes.CarItem;
import com.pelrira.toomao.classes.Coupon;
import com.pelrira.toomao.classes.ErrMsg;
import com.pelrira.toomao.classes.NewGoodInfo;
import com.pelrira.toomao.classes.RecAddInfo;
import com.pelrira.toomao.classes.ShopingCar;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.db.DbUtils;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.ConfirmOrderRefresh;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.my.ActivityTicket;
import com.pelrira.toomao.my.RecAddActivity;
import com.pelrira.toomao.myorder.ActivityOrderManager;
import com.pelrira.toomao.tools.LogUtils;
import com.pelrira.toomao.tools.PayUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ConfirmOrder2 extends SwipeBackActivity {
	ImageView backBt = null;
	TextView nameText = null;
	TextView telText = null;
	TextView addrText = null;
	LinearLayout addrLayout = null;
	/**
	 * The address that is displayed, sent as addressId by LoadData and passed to order creation;
	 * it stays null until a default exists or the picker returns one.
	 */
	RecAddInfo addrInfo = null;
	RelativeLayout selectAddrLayout = null;

	ImageView goodsImg = null;
	TextView goodsTitle = null;
	TextView shopName = null;
	ImageView minusBt = null;
	TextView countText = null;
	ImageView plusBt = null;
	ImageView callImgV = null;
	ImageView msgImgV = null;
	TextView priceText = null;
	TextView totalPriceText = null;

	Button confirmBt = null;
	TextView causeText = null;
	NewGoodInfo goodInfo;

	View invilideView = null;
	/**
	 * Flat string view of the last calculation result, keyed by names such as price, stock, count,
	 * cause, errorCode, limit, totalPrice and totalPriceCount; initDatas and the click handlers
	 * read from it.
	 */
	HashMap<String, String> dataMap = null;
	TextView yunfeiText = null;
	TextView getTotalPriceText2 = null;
	Gson gson = null;
	Handler handler = null;
	RelativeLayout loaddingLayout = null;
	RelativeLayout suggestLayout = null;

	/**
	 * A value of 0 means the quantity was never changed, and both LoadData and the handler treat
	 * it as 1.
	 */
	int buyCount = 0;
	ArrayList<HashMap<String, Object>> listData = null;
	ArrayList<HashMap<String, String>> invilideGoods = null;
	String selectAddrId = null;
    TextView descText = null;
    TextView diyongquanText = null;
    TextView diyongquanPriceText = null;
    LinearLayout diyongquanLayout = null;
    /**
     * Id of the chosen coupon, passed to order creation; null means no coupon.
     */
    String couponId= null;
    HashMap<String, String> mMap = null;
    /**
     * Amount handed to the payment screen; when null, message 2 falls back to dataMap's
     * totalPrice.
     */
    String mTotalPrice = null;
    /**
     * The coupon picked in the coupon screen; its value caps the discount subtracted from the
     * total.
     */
    Coupon.ResultsEntity resultsEntity = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.confirm_order2);
		initViews();
		EventBus.getDefault().register(this);
		// May return null, which leaves the address area showing the select-address prompt.
		addrInfo = DbUtils.getDefaultRecvAddr(this);
		// The intent must carry a goodInfo extra, because LoadData reads its first series id.
		goodInfo = (NewGoodInfo) this.getIntent().getExtras().get("goodInfo");
		if (addrInfo != null) {
			selectAddrId = addrInfo.getId();
			selectAddrLayout.setVisibility(View.GONE);
			addrLayout.setVisibility(View.VISIBLE);
			nameText.setText(addrInfo.getName());
			telText.setText(addrInfo.getContact());
			// The address text depends on the province: the first three names use province plus
			// place, the four listed municipalities use province, area and place, and any other
			// province also includes the city.
			if (addrInfo.getProvince().equals("澳门")
					|| addrInfo.getProvince().equals("香港")
					|| addrInfo.getProvince().equals("台湾")) {
				addrText.setText(addrInfo.getProvince() + addrInfo.getPlace());
			} else if (addrInfo.getProvince().equals("北京")
					|| addrInfo.getProvince().equals("上海")
					|| addrInfo.getProvince().equals("天津")
					|| addrInfo.getProvince().equals("重庆")) {
				addrText.setText(addrInfo.getProvince() + addrInfo.getArea()
						+ addrInfo.getPlace());
			} else {
				addrText.setText(addrInfo.getProvince() + addrInfo.getCity()
						+ addrInfo.getArea() + addrInfo.getPlace());
			}
		} else {
			selectAddrLayout.setVisibility(View.VISIBLE);
			addrLayout.setVisibility(View.GONE);
		}

		// Created on the main thread, so messages from LoadData are handled there: 0 carries a
		// successful calculation body, 1 signals a failed request, and 2 carries the list used to
		// open the payment screen.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					String data = (String) msg.obj;
					LogUtils.showLog(data);
					ShopingCar temp = gson.fromJson(data, ShopingCar.class);

					suggestLayout.setVisibility(View.GONE);
					loaddingLayout.setVisibility(View.GONE);
					// Both containers are cleared before rebuilding so that a repeated LoadData
					// does not pile up shops or stale keys such as cause and limit.
					listData.clear();
					dataMap.clear();
					final ArrayList<CarItem> mArr = temp.getResults();
					for (int i = 0; i < mArr.size(); i++) {
						HashMap<String, Object> shopMap = new HashMap<String, Object>();
						shopMap.put("shopId", mArr.get(i).getShopId());
						shopMap.put("shopName", mArr.get(i).getShopName());
						shopMap.put("hxid", mArr.get(i).getHxid());
						shopMap.put("shopLogo", mArr.get(i).getLogo());
						shopMap.put("shopStatus", mArr.get(i).getShopStatus());
						// Only the first contact is kept. An empty contact list stores no phone.
						shopMap.put("shopPhone", mArr.get(i).getContact().isEmpty() ? null
								: mArr.get(i).getContact().get(0));
						shopMap.put("isShopCheck", "no");
						shopMap.put("expressPrice", mArr.get(i).getExpressPrice());
						shopMap.put("totalPrice", mArr.get(i).getTotalFee());
						ArrayList<HashMap<String, String>> arrChild = new ArrayList<HashMap<String, String>>();
						ArrayList<ErrMsg> errors = mArr.get(i).getErrors();
						for (int j = 0; j < mArr.get(i).getItems().size(); j++) {
							HashMap<String, String> map = new HashMap<String, String>();
							CarGoods mGoods = mArr.get(i).getItems().get(j);
							map.put("goodsImg", mGoods.getProductImage());
							map.put("goodsTitle", mGoods.getProductName());
							// This one scientific-notation price string is stored as plain digits
							// in the per-item map; dataMap's price below receives the raw value.
							if (mGoods.getPrice().equals("1.0E+7")) {
								map.put("price", "10000000");
							} else {
								map.put("price", mGoods.getPrice());
							}
							map.put("count", mGoods.getAmount());
							map.put("seriesId", mGoods.getSeriesId());
							map.put("seriesName", mGoods.getSeriesName());
							map.put("isCheck", "no");
							map.put("productId", mGoods.getProductId());
							map.put("leftStock", mGoods.getStock());
							map.put("goodsStatus", mGoods.getItemStatus());
							map.put("description", mGoods.getDescription());
							// These keys are overwritten for each item, so the last item processed
							// decides dataMap's price and stock.
							dataMap.put("price", mGoods.getPrice());
							dataMap.put("stock", mGoods.getStock());
							boolean invilide = false;
							// An item counts as invalid when an error entry has the same series
							// id; only the first matching entry is used, and its message, code and
							// optional limit are copied into dataMap.
							for (int k = 0; k < errors.size(); k++) {
								if (mGoods.getSeriesId().equals(errors.get(k).getSeriesId())) {
									map.put("errMsg", errors.get(k).getErrMsg());
									dataMap.put("cause", errors.get(k).getErrMsg());
									dataMap.put("errorCode", errors.get(k).getErrCode());
									String limit = errors.get(k).getLimit();
									if (limit != null) {
										dataMap.put("limit", limit);
									}
									invilide = true;
									break;
								}
							}
							if (invilide) {
								invilideGoods.add(map);
							} else {
								arrChild.add(map);
							}
						}
						// A shop with no valid items is left out of listData, so listData can be
						// empty when every item had an error.
						if (arrChild.size() > 0) {
							shopMap.put("goodsList", arrChild);
							listData.add(shopMap);
						}

						// Any exception in this block, such as an empty series or image list,
						// abandons the remaining keys silently, but initDatas still runs
						// afterwards.
						try {
							dataMap.put("shopId", goodInfo.getShop().getId());
							dataMap.put("seriesId", goodInfo.getSeries().get(0).getId());
							dataMap.put("seriesName", goodInfo.getSeries().get(0).getName());
							dataMap.put("goodsId", goodInfo.getId());
							dataMap.put("shopName", goodInfo.getShop().getName());
							dataMap.put("goodsImg", goodInfo.getImages().get(0));
							dataMap.put("goodsTitle", goodInfo.getDesc());
							dataMap.put("shop_hxid", goodInfo.getHxid());
							dataMap.put("shop_logo", goodInfo.getShop().getLogo());
							dataMap.put("telphone", goodInfo.getShop().getContact());
							if (temp.getOther() != null) {
								dataMap.put("currDiyongquanId", temp.getOther().getAcitveCoupon());
								dataMap.put("diyongquanCount", temp.getOther().getCouponsCount());
								dataMap.put("lipinka", temp.getOther().getGiftCard());
								dataMap.put("totalPriceCount", temp.getOther().getTotalPriceDiscount());
							}
							mTotalPrice = mArr.get(i).getTotalFee();
							// When the response had no "other" section, "totalPriceCount" is
							// absent and the discount base is taken as 0. The
							// coupon deduction is capped at the coupon value. For example, with a
							// discount base of 30 and a 20-yuan coupon, 20 is subtracted from the
							// shop's total fee.
							double mDouble = dataMap.get("totalPriceCount") != null
									? Double.parseDouble(dataMap.get("totalPriceCount")) : 0;

							if (resultsEntity != null) {
								if (mDouble > resultsEntity.getValue()) {
									mDouble = resultsEntity.getValue();
								}

								// The result is the Double's string form; for example, a total fee
								// of "100" with a deduction of 20 gives "80.0".
								mTotalPrice = "" + (Double.parseDouble(mTotalPrice) - mDouble);
							}

							// The description is taken from the first valid item of the first
							// shop; when listData is empty, the resulting exception is ignored.
							try {
								dataMap.put("description",
										((HashMap<String, String>) ((ArrayList) listData.get(0).get("goodsList"))
												.get(0)).get("description"));
							} catch (Exception e) {
							}

							// Shipping and total come from the first shop, formatted by
							// parseExpressPrice; with no valid shop, only shipping is set, to a
							// zero amount, and totalPrice is left as it was.
							if (listData != null && listData.size() > 0) {
								dataMap.put("yunfei",
										Common.getInstance().parseExpressPrice((String) listData.get(0).get("expressPrice")));
								dataMap.put("totalPrice",
										Common.getInstance().parseExpressPrice((String) listData.get(0).get("totalPrice")));
							} else {
								dataMap.put("yunfei", "￥0.00");
							}
							if (buyCount == 0) {
								dataMap.put("count", "1");
							} else {
								dataMap.put("count", buyCount + "");
							}
						} catch (Exception e) {
						}

						// Runs once for each shop in the response, after that shop's entries are
						// written.
						initDatas();
					} // for 循环
				} else if (msg.what == 1) {
					// A failed request replaces the loading view with the retry layout, and
					// clicking that layout reloads.
					suggestLayout.setVisibility(View.VISIBLE);
					loaddingLayout.setVisibility(View.GONE);
				} else if (msg.what == 2) {
					// Message 2 expects an ArrayList of strings in obj and forwards it under
					// "orders".
					ArrayList<String> orders = (ArrayList<String>) msg.obj;
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("orders", orders);
					// The gift-card balance is forwarded only when it is present and not "0".
					String left_money = dataMap.get("lipinka");
					if (left_money != null && !"0".equals(left_money)) {
						bundle.putString("leftMoney", left_money);
					}

					if (mTotalPrice != null) {
						bundle.putString("totalPrice", mTotalPrice);
					} else {
						bundle.putString("totalPrice", dataMap.get("totalPrice"));
					}

					Intent intent = new Intent(ConfirmOrder2.this, PayMethodActivity.class);
					intent.putExtras(bundle);
					// The reply comes back to onActivityResult with request code 202.
					startActivityForResult(intent, 202);

				}
			}
		};
		// The loading view stays up until the handler receives message 0 or 1.
		loaddingLayout.setVisibility(View.VISIBLE);
		ThreadUtils.newThread(new LoadData());
	}

	/**
	 * Must run before anything else touches the fields, because it creates gson, dataMap, listData
	 * and invilideGoods. A single OnButtonClick instance handles every clickable view.
	 */
	private void initViews() {
		gson = new Gson();
		dataMap = new HashMap<String, String>();
		listData = new ArrayList<HashMap<String, Object>>();
		invilideGoods = new ArrayList<HashMap<String, String>>();
		backBt = (ImageView) findViewById(R.id.back);
		addrLayout = (LinearLayout) findViewById(R.id.addr_layout);
		selectAddrLayout = (RelativeLayout) findViewById(R.id.select_recv_addr_layout);
		nameText = (TextView) findViewById(R.id.name);
		telText = (TextView) findViewById(R.id.tel);
		addrText = (TextView) findViewById(R.id.addr);

		shopName = (TextView) findViewById(R.id.shopName);
		minusBt = (ImageView) findViewById(R.id.minus);
		callImgV = (ImageView) findViewById(R.id.call_customer);
		invilideView = findViewById(R.id.invilide_view);
		msgImgV = (ImageView) findViewById(R.id.msg_customer);
        descText = (TextView) findViewById(R.id.desc_text);
		goodsTitle = (TextView) findViewById(R.id.goods_desc);
		goodsImg = (ImageView) findViewById(R.id.goods_img);
		countText = (TextView) findViewById(R.id.count);
		plusBt = (ImageView) findViewById(R.id.plus);
		priceText = (TextView) findViewById(R.id.price);
		causeText = (TextView) findViewById(R.id.cause_text);
		totalPriceText = (TextView) findViewById(R.id.totle_price_text);
        loaddingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        suggestLayout = (RelativeLayout) findViewById(R.id.no_net_layout);
        confirmBt = (Button) findViewById(R.id.confirm_bt);
        yunfeiText = (TextView) findViewById(R.id.express_price);
        getTotalPriceText2 = (TextView) findViewById(R.id.total_price);
        diyongquanText = (TextView) findViewById(R.id.diyongquan_text);
        diyongquanPriceText = (TextView) findViewById(R.id.diyongquan_price);
        diyongquanLayout = (LinearLayout) findViewById(R.id.diyongquan_layout);
		OnButtonClick click = new OnButtonClick();
		backBt.setOnClickListener(click);
		addrLayout.setOnClickListener(click);
		selectAddrLayout.setOnClickListener(click);
		minusBt.setOnClickListener(click);
		plusBt.setOnClickListener(click);
		confirmBt.setOnClickListener(click);
		msgImgV.setOnClickListener(click);
		callImgV.setOnClickListener(click);
		suggestLayout.setOnClickListener(click);
		diyongquanLayout.setOnClickListener(click);
	}

	/**
	 * Draws dataMap onto the screen and decides whether confirming and changing the quantity are
	 * allowed, based on cause, errorCode, limit and stock.
	 */
	final void initDatas() {
		shopName.setText(dataMap.get("shopName"));
		MyApplication.getApplicationInstance().displayImg(
				Common.getInstance().resizeUrl(dataMap.get("goodsImg"), 500, 500), goodsImg);
		goodsTitle.setText(dataMap.get("seriesName"));
		priceText.setText("￥" + Common.getInstance().parsePrice(dataMap.get("price")));
		countText.setText(dataMap.get("count"));
		String yunfeiStr = dataMap.get("yunfei");
		if (yunfeiStr != null) {
			// The currency sign is added only when the formatted value does not already contain
			// it.
			if (yunfeiStr.contains("￥")) {
				yunfeiText.setText(dataMap.get("yunfei"));
			} else {
				yunfeiText.setText("￥" + dataMap.get("yunfei"));
			}
		} else {
			yunfeiText.setText("￥0.00");
		}
		try {
			// The available-coupon hint is shown only while no coupon is selected, so a chosen
			// coupon's deduction text is not overwritten.
			if (couponId == null) {
				String diyongcount = dataMap.get("diyongquanCount");
				if (diyongcount != null && !"0".equals(diyongcount)) {
					diyongquanPriceText.setText("有" + diyongcount + "张可用抵用券");
				}
			}
			getTotalPriceText2.setText("￥" + Common.getInstance().parseExpressPrice(dataMap.get("totalPrice")));
			// If totalPriceCount is absent, parsing it throws and the catch skips the rest of this
			// block, leaving the total price and coupon line unchanged.
			double mTotalDouble = Double.parseDouble(dataMap.get("totalPrice"));
			double mDouble = Double.parseDouble(dataMap.get("totalPriceCount"));
			// Example: a total of 100, a discount base of 30 and a 20-yuan coupon give a deduction
			// of 20, so "￥80.0" is shown without two-decimal formatting.
			if (resultsEntity != null) {
				if (mDouble > resultsEntity.getValue()) {
					mDouble = resultsEntity.getValue();
				}

				mTotalDouble = mTotalDouble - mDouble;
				totalPriceText.setText("￥" + mTotalDouble);
			} else {
				totalPriceText.setText("￥"
						+ Common.getInstance().parseExpressPrice(dataMap.get("totalPrice")));
			}

			if (resultsEntity != null) {
				diyongquanPriceText.setText("-￥" + mDouble);
			}
		} catch (Exception e) {
		}

		String cause = dataMap.get("cause");
		String errorCode = dataMap.get("errorCode");
		// Any server error disables confirmation first; the branches below can re-enable it.
		if (cause != null) {
			causeText.setText(cause);
			causeText.setVisibility(View.VISIBLE);
            descText.setVisibility(View.GONE);
			confirmBt.setEnabled(false);
			confirmBt.setBackgroundColor(Color.parseColor("#e3beb8"));
			// Only for error codes 4605 and 4608 do the quantity buttons stay usable and the limit
			// or stock get checked; every other code disables both buttons.
			if (!(errorCode.equals("4605") || errorCode.equals("4608"))) {
				plusBt.setEnabled(false);
				minusBt.setEnabled(false);
			} else {
				try {
					String limit = dataMap.get("limit");
					String stock = dataMap.get("stock");
					// Example with limit 5: a buyCount of 5 greys out plus and leaves confirm
					// disabled, while a buyCount of 3 re-enables confirm and swaps the error text
					// for the description. The untouched value 0 counts as below the limit.
					if (limit != null) {
						int int_limit = Integer.parseInt(limit);
						if (buyCount >= int_limit) {
							plusBt.setImageResource(R.drawable.icon_plus_un);
							plusBt.setEnabled(false);
						}
						if (buyCount < int_limit) {
							confirmBt.setEnabled(true);
							confirmBt.setBackgroundResource(R.drawable.jiesuan_bg_selector);
							causeText.setVisibility(View.GONE);
							descText.setVisibility(View.VISIBLE);

						}
					} else if (stock != null) {
						int int_stock = Integer.parseInt(stock);
						if (buyCount >= int_stock) {
							plusBt.setImageResource(R.drawable.icon_plus_un);
							plusBt.setEnabled(false);
						}
						if (buyCount < int_stock) {
							confirmBt.setEnabled(true);
							confirmBt.setBackgroundResource(R.drawable.jiesuan_bg_selector);
							causeText.setVisibility(View.GONE);
							descText.setVisibility(View.VISIBLE);
						}
					} else {
						confirmBt.setEnabled(true);
						confirmBt.setBackgroundResource(R.drawable.jiesuan_bg_selector);
					}
				} catch (Exception e) {
				}

			}

		} else {
			confirmBt.setEnabled(true);
			confirmBt.setBackgroundResource(R.drawable.jiesuan_bg_selector);
			// The description replaces the cause text only when it is non-empty.
			String description = dataMap.get("description");
			if (!(description == null || description.isEmpty())) {
				descText.setText(description);
				descText.setVisibility(View.VISIBLE);
				causeText.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back exits with the same animation as the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			this.overridePendingTransition(R.anim.comm_scale_in,
					R.anim.comm_slide_out_to_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * EventBus delivers this on the main thread. The first element of the event's message must be
	 * a string map whose isDiyongquan value chooses between an expired-coupon dialog and an
	 * invalid-goods dialog.
	 */
	public void onEventMainThread(ConfirmOrderRefresh event) {
		mMap = (HashMap<String, String>) event.getMsg().get(0);
		HashMap<String, String> data = (HashMap<String, String>) event.getMsg().get(0);
		final String isDiyongquan = data.get("isDiyongquan");
		String price = data.get("price");
		final String couponsCount = data.get("couponsCount");
		if ("yes".equals(isDiyongquan)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage(price + "元抵用券已过期");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					diyongquanText.setText("抵用券(0元)");
					if ("0".equals(couponsCount)) {
						diyongquanPriceText.setText("无可用抵用券");
					} else {
						diyongquanPriceText.setText("有" + couponsCount + "张可用抵用券");
					}

                    diyongquanText.setText("抵用券(0元)");

                    if ("0".equals(couponsCount)) {
                        diyongquanPriceText.setText("无可用抵用券");
                    } else {
                        diyongquanPriceText.setText("有" + couponsCount + "张可用抵用券");
                    }

                    // Clearing the coupon below restores the undiscounted totals, and dataMap
                    // keeps the new coupon count so the coupon click check uses it.
                    if (dataMap != null) {
                        dataMap.put("diyongquanCount", couponsCount);
                    }

                    couponId = null;
                    resultsEntity = null;
                    mTotalPrice = dataMap.get("totalPrice");
                    totalPriceText.setText("￥" + dataMap.get("totalPrice"));
                    getTotalPriceText2.setText("￥" + dataMap.get("totalPrice"));
				}
			});
			Dialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("存在失效商品");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The coupon is dropped and the order is recalculated once the user
					// acknowledges the invalid goods.
					couponId = null;
					ThreadUtils.newThread(new LoadData());
				}
			});
			Dialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

	/**
	 * Request 201 returns a picked address, 202 returns from payment, and 203 returns a picked
	 * coupon.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 201) {
			// Exceptions here are swallowed, for example when the picker returns without data.
			try {
				addrInfo = (RecAddInfo) data.getExtras().getSerializable("info");
				if (addrInfo != null) {
					selectAddrId = addrInfo.getId();
					nameText.setText(addrInfo.getName());
					telText.setText(addrInfo.getContact());
					if (addrInfo.getProvince().equals("澳门")
							|| addrInfo.getProvince().equals("香港")
							|| addrInfo.getProvince().equals("台湾")) {
						addrText.setText(addrInfo.getProvince() + addrInfo.getPlace());
					} else if (addrInfo.getProvince().equals("北京")
							|| addrInfo.getProvince().equals("上海")
							|| addrInfo.getProvince().equals("天津")
							|| addrInfo.getProvince().equals("重庆")) {
						addrText.setText(addrInfo.getProvince() + addrInfo.getArea()
								+ addrInfo.getPlace());
					} else {
						addrText.setText(addrInfo.getProvince() + addrInfo.getCity()
								+ addrInfo.getArea() + addrInfo.getPlace());
					}
					selectAddrLayout.setVisibility(View.GONE);
					addrLayout.setVisibility(View.VISIBLE);
					// Recalculates because the request includes the address id.
					ThreadUtils.newThread(new LoadData());
				} else {
					selectAddrLayout.setVisibility(View.VISIBLE);
					addrLayout.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}
		} else if (requestCode == 202) {
			// Result code 202 from payment opens the order manager on tab 1. The screen finishes
			// in every case.
			if (resultCode == 202) {
				Intent intent = new Intent(this, ActivityOrderManager.class);
				intent.putExtra("tabNum", 1);
				startActivity(intent);
			}
			finish();
		} else if (requestCode == 203) {
			if (data != null) {
				resultsEntity = (Coupon.ResultsEntity) data.getExtras().getSerializable("info");
				couponId = resultsEntity.getId();
				diyongquanText.setText("抵用券(" + resultsEntity.getValue() + "元)");
				// Clears the marker that was set before the coupon screen was opened.
				Common.getInstance().setWhere(null);
				double mDouble = Double.parseDouble(dataMap.get("totalPrice"));
				double preferential = Double.parseDouble(dataMap.get("totalPriceCount"));
				// Example: a discount base of 15 with a 20-yuan coupon shows "-￥15.0" and
				// subtracts 15; a base of 30 shows "-￥20.0" and subtracts 20.
				if (preferential < resultsEntity.getValue()) {
					diyongquanPriceText.setText("-￥" + preferential);
				} else {
					diyongquanPriceText.setText("-￥" + resultsEntity.getValue());
				}

				if(preferential > resultsEntity.getValue()){
					preferential = resultsEntity.getValue();
				}
				double totalPrice = mDouble - preferential;
				// A total at or below zero is shown as ￥0.00, and "0" is sent to payment.
				if(totalPrice <= 0){
					totalPriceText.setText("￥0.00");
					mTotalPrice = "0";
				}else{
					totalPriceText.setText("￥"
							+ Common.getInstance().parseExpressPrice(totalPrice + ""));
					mTotalPrice = Common.getInstance().parseExpressPrice(totalPrice +"");
				}
			}

		}
	}

	
	/**
	 * The unregister matches the register in onCreate, and the marker set before opening the
	 * coupon screen is cleared.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		Common.getInstance().setWhere(null);
	}

	/**
	 * One listener for every clickable view, dispatching by view identity.
	 */
	class OnButtonClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == backBt) {
				finish();
				ConfirmOrder2.this.overridePendingTransition(
						R.anim.comm_scale_in,
						R.anim.comm_slide_out_to_right);
			} else if (v == addrLayout || v == selectAddrLayout) {
				Intent intent = new Intent(ConfirmOrder2.this, RecAddActivity.class);
				intent.putExtra("from", "car_order");
				if (selectAddrId != null) {
					intent.putExtra("addrId", selectAddrId);
				}
				startActivityForResult(intent, 201);
				ConfirmOrder2.this.overridePendingTransition(
						R.anim.comm_slide_in_from_right,
						R.anim.comm_scale_out);
			}
			else if(v == diyongquanLayout){
				// The coupon screen opens only when the last calculation reported a non-zero
				// coupon count. The extra passed as totalPrice is the discount base, not the shop
				// total.
				String diyongquanCount = dataMap.get("diyongquanCount");
				if(diyongquanCount == null || "0".equals(diyongquanCount)){
					return;
				}

				Common.getInstance().setWhere("confirmOrder2");
				Intent intent = new Intent(ConfirmOrder2.this,ActivityTicket.class);
				if(dataMap != null && dataMap.get("totalPriceCount") != null)
				intent.putExtra("totalPrice",dataMap.get("totalPriceCount"));
				startActivityForResult(intent,  203);
				ConfirmOrder2.this.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
			}
			else if (v == minusBt) {
				// Both quantity buttons ignore rapid repeat clicks and need a network connection,
				// because each change triggers a recalculation.
				if (!Common.getInstance().isNotFastClick()) {
					return;
				}
				if (!NetUtils.isHttpConnected(ConfirmOrder2.this)) {
					ToastUtils.showToast(ConfirmOrder2.this, "请检查网络连接");
					return;
				}
				// Example: a count of "3" becomes 2 and a price of 12.5 shows ￥25.00 until the
				// server reply redraws it; a count that would drop below 1 is held at 1.
				int count = Integer.parseInt(dataMap.get("count")) - 1;
				if (count <= 1) {
					String limit = dataMap.get("limit");
					String stock = dataMap.get("stock");
					if (limit != null) {
						int int_limit = Integer.parseInt(limit);
						if (buyCount < int_limit) {
							plusBt.setImageResource(R.drawable.icon_plus);
							plusBt.setEnabled(true);
							confirmBt.setEnabled(true);
						}
					} else if (stock != null) {
						int int_stock = Integer.parseInt(stock);
						if (buyCount < int_stock) {
							plusBt.setImageResource(R.drawable.icon_plus);
							plusBt.setEnabled(true);
							confirmBt.setEnabled(true);
						}
					}
					minusBt.setImageResource(R.drawable.icon_sub_un);
				} else {
					minusBt.setImageResource(R.drawable.icon_sub);
					minusBt.setEnabled(true);
				}
				if (count < 1) {
					count = 1;
				}
				plusBt.setImageResource(R.drawable.icon_plus);
				plusBt.setEnabled(true);
				buyCount = count;
				dataMap.put("count", count + "");
				double price = Double.parseDouble(dataMap.get("price")) * count;
				countText.setText(count + "");
				DecimalFormat df = new DecimalFormat("######0.00");
				totalPriceText.setText("￥" + df.format(price));
				ThreadUtils.newThread(new LoadData());
			} else if (v == suggestLayout) {
				if (!NetUtils.isHttpConnected(ConfirmOrder2.this)) {
					ToastUtils.showToast(ConfirmOrder2.this, "请检查网络连接");
					return;
				}
				loaddingLayout.setVisibility(View.VISIBLE);
				suggestLayout.setVisibility(View.GONE);
				ThreadUtils.newThread(new LoadData());
			} else if (v == plusBt) {
				if (Common.getInstance().isNotFastClick()) {
					if (!NetUtils.isHttpConnected(ConfirmOrder2.this)) {
						ToastUtils.showToast(ConfirmOrder2.this, "请检查网络连接");
						return;
					}
					// A stock value that is an empty string is treated as 0 before parsing.
					int count = Integer.parseInt(dataMap.get("count")) + 1;
					buyCount = count;
					String leftStock = dataMap.get("stock");
					if (leftStock.isEmpty()) {
						leftStock = "0";
					}
					int int_stock = Integer.parseInt(leftStock);
					// Example with a stock of 3: moving to 3 greys out plus but accepts the count,
					// while moving to 4 shows the out-of-stock toast and returns before dataMap's
					// count, the count text and the reload are updated.
					if (int_stock <= count) {
						plusBt.setImageResource(R.drawable.icon_plus_un);
						plusBt.setEnabled(false);
					} else {
						plusBt.setImageResource(R.drawable.icon_plus);
						plusBt.setEnabled(true);
					}
					if (int_stock < count) {
						ToastUtils.showToast(ConfirmOrder2.this, "库存不足");
						return;
					} else {
						minusBt.setEnabled(true);
						minusBt.setImageResource(R.drawable.icon_sub);
					}

					dataMap.put("count", count + "");
					double price = (Double.parseDouble(dataMap.get("price")))
							* count;
					countText.setText(count + "");
					DecimalFormat df = new DecimalFormat("######0.00");
					totalPriceText.setText("￥" + df.format(price));
					ThreadUtils.newThread(new LoadData());
				}
			} else if (v == confirmBt) {
				// The visible select-address prompt means no address is set, so an order cannot be
				// created yet.
				if (selectAddrLayout.getVisibility() == View.VISIBLE) {
					ToastUtils.showToast(ConfirmOrder2.this, "请选择收货地址");
					return;
				}
				if (!NetUtils.isHttpConnected(ConfirmOrder2.this)) {
					ToastUtils.showToast(ConfirmOrder2.this, "请检查网络连接");
					return;
				}
				// The handler is passed to PayUtils; the handler's message 2 branch is what opens
				// the payment screen.
				PayUtils pay = new PayUtils(ConfirmOrder2.this);
				pay.createZhifubaoOrder(dataMap.get("seriesId"),
						dataMap.get("count"), addrInfo.getId(), couponId, handler);
			} else if (v == callImgV) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmOrder2.this);
				builder.setTitle("提示");
				builder.setMessage("确定拨打电话？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// ACTION_CALL dials directly and needs the platform's call-phone
						// permission, so a confirmation dialog is shown first.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
								+ dataMap.get("telphone")));
						startActivity(intent);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				Dialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			} else if (v == msgImgV) {
				// Any failure while opening the chat, for example missing shop values, is ignored.
				try {
					Common.getInstance().goChat(
							ConfirmOrder2.this,
							dataMap.get("shop_hxid"),
							dataMap.get("shop_logo"),
							dataMap.get("shopId"),
							MyApplication.getApplicationInstance().sp
									.getValue("user_title_pic_url"),
							MyApplication.getApplicationInstance().sp
									.getValue("username"), dataMap.get("shopName"));
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Runs on a worker thread. It posts a JSON body with an items array holding the first series
	 * id and amount, plus addressId when an address is known, then sends message 0 with the body
	 * for a 2xx code or message 1 otherwise.
	 */
	class LoadData implements Runnable {
		@Override
		public void run() {
			HashMap<String, Object> data = new HashMap<String, Object>();
			ArrayList<HashMap<String, String>> arrlist = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> mMap = new HashMap<String, String>();
			mMap.put("seriesId", goodInfo.getSeries().get(0).getId());
			if (buyCount == 0) {
				mMap.put("amount", "1");
			} else {
				mMap.put("amount", buyCount + "");
			}
			arrlist.add(mMap);
			data.put("items", arrlist);
			if (addrInfo != null) {
				data.put("addressId", addrInfo.getId());
			}
			String obj = gson.toJson(data);
			RestResult ret = HttpDownloader.Instance().httpClientPost(
					"https://api.store.example/1.1/orders/calculate", obj, ConfirmOrder2.this);
			if (("" + ret.getCode()).startsWith("2")) {
				String strResult = ret.getBody();
				Message msg = new Message();
				msg.what = 0;
				msg.obj = strResult;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(1);
			}
		}
	}
}
