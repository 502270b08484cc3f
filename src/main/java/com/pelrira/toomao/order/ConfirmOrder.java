/*
 * Runs a checkout screen for goods picked in the cart. It takes the chosen lines from the intent
 * extra "data" and posts them, with the delivery address, to the order-calculate endpoint on a
 * worker thread (LoadData). The handler turns the reply into one row per shop plus a list of
 * rejected goods, and shows them through a MergeAdapter between the address header and the coupon
 * row. Address picks (request 201) and coupon picks (203) come back in onActivityResult.
 * Confirming starts PayRunnable, which submits the order and opens the payment screen (202).
 * Worker threads reach the views only through handler messages 1 to 5 or handler.post.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.pelrira.toomao.classes.CouponsInfo;
import com.pelrira.toomao.classes.ErrMsg;
import com.pelrira.toomao.classes.RecAddInfo;
import com.pelrira.toomao.classes.ShopingCar;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.DashLine;
import com.pelrira.toomao.db.DbUtils;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.mergeadapter.MergeAdapter;
import com.pelrira.toomao.my.ActivityTicket;
import com.pelrira.toomao.my.RecAddActivity;
import com.pelrira.toomao.myorder.ActivityOrderManager;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfirmOrder extends SwipeBackActivity {
	View topView = null;
	ListView listV = null;
	MergeAdapter mergeAdapter = null;
	LayoutInflater inflater = null;
	ImageView backBt = null;
	TextView nameText = null, telText = null, addrText = null;// 收货人信息
	LinearLayout addrLayout = null;
	/**
	 * tmplistData is the working copy of the original selection that LoadData sends, and rejected
	 * series are removed from it. listData first holds the passed-in selection, then is cleared
	 * and refilled with one map per shop after each load.
	 */
	ArrayList<HashMap<String, Object>> tmplistData = null, listData = null;

	/**
	 * Goods maps the server rejected, each carrying an "errMsg"; shown by InvilideGoodsAdapter
	 * below the valid shops.
	 */
	ArrayList<HashMap<String, String>> invilideGoods = null;
	RecAddInfo addrInfo = null;
	RelativeLayout selectAddrLayout = null;

	Button confirmBt = null;
	Gson gson = null;
	Handler handler = null;
	TextView totalPriceText = null;
	/**
	 * Payload of the last handler message; null for messages sent with sendEmptyMessage.
	 */
	String whatObj = null;
	RelativeLayout loaddingLayout = null, suggestLayout = null;// loaddingLayout初始显示，suggestLayout失败显示
	InvilideGoodsAdapter invilideGoodsAdapter = null;
	GoodsAdapter adapter = null;
	/**
	 * Id of the address now shown, passed to RecAddActivity so it can open on that address.
	 */
	String selectAddrId = null;

	View diyongquanView = null;
	TextView diyongquanText = null, diyongquanPriceText = null;
	/**
	 * Replaced from car.getOther() after each successful load and set to null when the server
	 * reports invalid goods (code 4600).
	 */
	CouponsInfo couponsInfo = null;// 配送中返回的抵用券信息
	/**
	 * Coupon id sent with the order; taken from the server's active coupon unless the user picked
	 * one in ActivityTicket.
	 */
	String couponId = null;
	/**
	 * Price and remaining count of an expired coupon, read from a 4612 reply and used by that
	 * reply's dialog.
	 */
	String mPrice = "", mCoupousCount = "";
	/**
	 * Payable total handed to the payment screen; null until the first load or coupon pick sets
	 * it.
	 */
	String mTotalPrice=null;
	/**
	 * Sum of the fees of the shops that still have valid goods, rebuilt on every load.
	 */
	double mTotalPriceDouble=0;
	/**
	 * Coupon the user picked; null means none picked, and the server's active coupon id is then
	 * used.
	 */
	Coupon.ResultsEntity resultsEntity = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_order1);
		// The extra must be a list of maps whose "seriesId" and "count" values are Strings,
		// because LoadData casts them.
		listData = (ArrayList<HashMap<String, Object>>) getIntent().getExtras().getSerializable("data");
		tmplistData = new ArrayList<HashMap<String, Object>>();
		// A separate list, so removing rejected series from it leaves listData alone while the
		// handler clears and refills listData.
		tmplistData.addAll(listData);
		invilideGoods = new ArrayList<HashMap<String, String>>();
		// initViews creates the handler, so it must run before the worker thread below can post to
		// it.
		initViews();
		loaddingLayout.setVisibility(View.VISIBLE);
		// The loading overlay stays until the handler receives message 1 or 2.
		ThreadUtils.newThread(new LoadData());
	}

	private void initViews() {
		inflater = LayoutInflater.from(this);
		gson = new Gson();
		// The header and the coupon row are inflated once and added again to every new
		// MergeAdapter.
		topView = inflater.inflate(R.layout.order_confirm_top_view, null);
		diyongquanView = inflater.inflate(R.layout.diyongquan, null);

		listV = (ListView) findViewById(R.id.goods_list);
		backBt = (ImageView) findViewById(R.id.back);
		confirmBt = (Button) findViewById(R.id.confirm_bt);
		totalPriceText = (TextView) findViewById(R.id.total_price);
		loaddingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		suggestLayout = (RelativeLayout) findViewById(R.id.no_net_layout);

		addrLayout = (LinearLayout) topView.findViewById(R.id.addr_layout);
		selectAddrLayout = (RelativeLayout) topView.findViewById(R.id.select_recv_addr_layout);
		nameText = (TextView) topView.findViewById(R.id.name);
		telText = (TextView) topView.findViewById(R.id.tel);
		addrText = (TextView) topView.findViewById(R.id.addr);

		diyongquanText = (TextView) diyongquanView.findViewById(R.id.diyongquan_text);
		diyongquanPriceText = (TextView) diyongquanView.findViewById(R.id.diyongquan_price);

		OnButtonClick click = new OnButtonClick();
		backBt.setOnClickListener(click);
		addrLayout.setOnClickListener(click);
		selectAddrLayout.setOnClickListener(click);
		confirmBt.setOnClickListener(click);
		suggestLayout.setOnClickListener(click);
		diyongquanView.setOnClickListener(click);

		// Default address from the local database; when present, the first LoadData sends its id
		// through addrInfo.
		addrInfo = DbUtils.getDefaultRecvAddr(this);
		if (addrInfo != null) {
			selectAddrId = addrInfo.getId();
			selectAddrLayout.setVisibility(View.GONE);
			addrLayout.setVisibility(View.VISIBLE);
			nameText.setText(addrInfo.getName());
			telText.setText(addrInfo.getContact());
			// Macau, Hong Kong and Taiwan show province and place only; Beijing, Shanghai, Tianjin
			// and Chongqing leave out the city; every other province shows province, city, area
			// and place in that order.
			if (addrInfo.getProvince().equals("澳门") || addrInfo.getProvince().equals("香港") || addrInfo.getProvince().equals("台湾")) {
				addrText.setText(addrInfo.getProvince() + addrInfo.getPlace());
			} else if (addrInfo.getProvince().equals("北京") || addrInfo.getProvince().equals("上海") || addrInfo.getProvince().equals("天津") || addrInfo.getProvince().equals("重庆")) {
				addrText.setText(addrInfo.getProvince() + addrInfo.getArea() + addrInfo.getPlace());
			} else {
				addrText.setText(addrInfo.getProvince() + addrInfo.getCity() + addrInfo.getArea() + addrInfo.getPlace());
			}
		} else {
			selectAddrLayout.setVisibility(View.VISIBLE);
			addrLayout.setVisibility(View.GONE);
		}

		// A Handler built with no Looper binds to the creating thread, here the main thread, so
		// handleMessage may touch views. Codes: 1 load failed, 2 load reply, 3 no address, 4
		// submit failed, 5 submit answered with HTTP 400.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				whatObj = (String) msg.obj;
				// A failed load shows the retry layout; tapping it runs LoadData again.
				if (what == 1) {
					suggestLayout.setVisibility(View.VISIBLE);
					loaddingLayout.setVisibility(View.GONE);
				} else if (what == 2) {// 请求成功
					// Parses the calculate reply into shops, each with its goods, its errors and
					// its fees.
					ShopingCar car = gson.fromJson(whatObj, ShopingCar.class);
					suggestLayout.setVisibility(View.GONE);
					loaddingLayout.setVisibility(View.GONE);
					// Cleared in place, because the GoodsAdapter from an earlier load still holds
					// this same list.
					listData.clear();
					mTotalPriceDouble = 0;
					ArrayList<CarItem> items = car.getResults();
					for (int i = 0; i < items.size(); i++) {
						HashMap<String, Object> shopMap = new HashMap<String, Object>();
						shopMap.put("shopId", items.get(i).getShopId());
						shopMap.put("shopName", items.get(i).getShopName());
						shopMap.put("hxid", items.get(i).getHxid());
						shopMap.put("shopLogo", items.get(i).getLogo());
						shopMap.put("shopStatus", items.get(i).getShopStatus());
						// This takes the first contact entry. An empty contact list stores no phone.
						shopMap.put("shopPhone", items.get(i).getContact().isEmpty() ? ""
								: items.get(i).getContact().get(0));
						shopMap.put("isShopCheck", "no");
						shopMap.put("expressPrice",items.get(i).getExpressPrice());
						shopMap.put("totalPrice",items.get(i).getTotalFee());
						
						ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
						ArrayList<ErrMsg> errors = items.get(i).getErrors();
						for (int h = 0; h < items.get(i).getItems().size(); h++) {
							CarGoods carGoods = items.get(i).getItems().get(h);
							HashMap<String, String> goodsMap = new HashMap<String, String>();
							goodsMap.put("goodsImg", carGoods.getProductImage());
							goodsMap.put("goodsTitle", carGoods.getProductName());
							// Turns the exponent form "1.0E+7" (ten million) into plain digits;
							// every other price is stored as sent.
							if(carGoods.getPrice().equals("1.0E+7")){
								goodsMap.put("price", "10000000");
							}else{
								goodsMap.put("price", carGoods.getPrice());
							}
							goodsMap.put("count", carGoods.getAmount());
							goodsMap.put("seriesId", carGoods.getSeriesId());
							goodsMap.put("seriesName", carGoods.getSeriesName());
							goodsMap.put("isCheck", "no");
							goodsMap.put("productId", carGoods.getProductId());
							goodsMap.put("leftStock", carGoods.getStock());
							goodsMap.put("goodsStatus", carGoods.getItemStatus());
							goodsMap.put("description", carGoods.getDescription());
							// A goods line is rejected when its seriesId equals an error's
							// seriesId; the first matching error supplies the message.
							boolean flag = false;
							for (int s = 0; s < errors.size(); s++) {
								if (carGoods.getSeriesId().equals(errors.get(s).getSeriesId())) {
									flag = true;
									goodsMap.put("errMsg", errors.get(s).getErrMsg());
									break;
								}
							}
							// Rejected goods are listed separately and dropped from tmplistData,
							// so the next LoadData no longer sends them.
							if (flag) {
								invilideGoods.add(goodsMap);
								deleteInvilideGoods(goodsMap.get("seriesId"));
							} else {
								list.add(goodsMap);
							}
						}
						// A shop whose goods were all rejected is neither listed nor counted in
						// the total.
						if (list.size() > 0) {
							shopMap.put("goodsList", list);
							listData.add(shopMap);
							// Only the fees of listed shops are added up.
							mTotalPriceDouble+=Double.parseDouble(items.get(i).getTotalFee());
						}
					}
					
					// For example, shops with fees "30.5" and "12" give "42.5".
					mTotalPrice=""+mTotalPriceDouble;
					// couponsInfo here still comes from the previous load because it is reassigned
					// further down, so on the first load this block is skipped. The discount is
					// capped at the coupon value: a discount of 20 with a 15 coupon subtracts 15.
					if (couponsInfo != null) {
						// 计算价格
						double jian = Double.parseDouble(couponsInfo.getTotalPriceDiscount());
						if(resultsEntity!=null){
							if(jian>resultsEntity.getValue()){
								jian=resultsEntity.getValue();
							}
							//计算价格
							mTotalPrice=""+(mTotalPriceDouble-jian);
						}
					}
					
					// With no shop left, the confirm button is disabled and greyed out.
					if (listData.size() <= 0) {
						confirmBt.setEnabled(false);
						confirmBt.setBackgroundColor(Color.parseColor("#e3beb8"));
					}
					
					suggestLayout.setVisibility(View.GONE);
					loaddingLayout.setVisibility(View.GONE);
					// Writes the undiscounted sum into totalPriceText; the coupon branch below
					// overwrites it when a coupon is picked.
					calculatePrice();
					// A fresh adapter on every load, in this order: address header, shops,
					// rejected goods, coupon row.
					mergeAdapter = new MergeAdapter();
					adapter = new GoodsAdapter(listData);
					mergeAdapter.addView(topView);
					mergeAdapter.addAdapter(adapter);
					invilideGoodsAdapter = new InvilideGoodsAdapter(invilideGoods);
					mergeAdapter.addAdapter(invilideGoodsAdapter);
					mergeAdapter.addView(diyongquanView);
					
					// car.getOther() must be non-null, since getCouponsCount is called on it next.
					couponsInfo = car.getOther();
					// A coupon the user picked survives reloads; otherwise the server's active
					// coupon is adopted.
					if (resultsEntity == null)
						couponId = couponsInfo.getAcitveCoupon(); // 优惠券的ID
					String couponCount = car.getOther().getCouponsCount(); // 返回的抵用券的个数
					mCoupousCount = couponCount;// 获取到的抵用券 剩余多少张
					
					// Three states: coupons available but none picked, a coupon picked, or none
					// available.
					if (resultsEntity == null && couponCount != null && !"0".equals(couponCount)) {// 有可用抵用券但尚未选择
						diyongquanText.setText("抵用券(0)元");// diyongquanText
						diyongquanPriceText.setText("有" + couponCount + "张可用抵用券");// diyongquanprice
					} else if (resultsEntity != null) { // 已选择抵用券，总价减去抵用金额
						// Example: shop sum 100, discount 20, coupon value 15 gives 85. With sum
						// 100, discount 120 and coupon 150, 100 minus 120 is below zero, so the
						// total shows ￥0.0 and mTotalPrice becomes "0".
						double jian = Double.parseDouble(couponsInfo.getTotalPriceDiscount());
						if(jian>resultsEntity.getValue()){
							jian=resultsEntity.getValue();
						}
						double price=calculatePrice() - jian;
						if (price <= 0) {
							totalPriceText.setText("￥0.0");
							mTotalPrice="0";
						} else {
							totalPriceText.setText("￥" + Common.getInstance().parseExpressPrice(""+price));
							mTotalPrice=Common.getInstance().parseExpressPrice(""+price);
						}
					} else {
						diyongquanText.setText("抵用券(0)元");// diyongquanText
						diyongquanPriceText.setText("无可用抵用券");// diyongquanprice
					}
					
					
					diyongquanView.setOnClickListener(click);
					listV.setAdapter(mergeAdapter);
				} else if (what == 3) {
					ToastUtils.showToast(ConfirmOrder.this, "请选择地址");
				} else if (what == 4) {
					ToastUtils.showToast(ConfirmOrder.this, "提交订单失败");
				}
				else if(what==5){
					// The payload is the body of a 400 submit reply, read as JSON with a "code"
					// field.
					try {
						String dataString2 = whatObj;
						JSONObject jsonObject2 = new JSONObject(dataString2);
						if (!jsonObject2.isNull("code")) {
							String code = jsonObject2.getString("code");
							// Invalid goods: confirming the dialog clears every coupon state and
							// reloads, so the server flags the goods and recalculates.
							if ("4600".equals(code)) { // 当code=4600商品有失效时
														// 走这个逻辑重新调取接口
								AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmOrder.this);
								builder.setTitle("提示");
								builder.setMessage("存在失效商品");
								builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// 该商品不存在的话则 注销手动添加的 手动选择的优惠券和 抵用券
										couponsInfo = null;
										couponId = null;
										resultsEntity = null;
										// 重新加载一遍数据.
										ThreadUtils.newThread(new LoadData());
									}
								});
								Dialog aDialog = builder.create();
								aDialog.setCanceledOnTouchOutside(true);
								aDialog.show();
							}

							// 优惠券已经过期的时候走的逻辑，
							else if ("4612".equals(code)) {
								// 当优惠券过期的时候 展示 过期的优惠券的 和 个数 价格。
								try{
									// Expired coupon: reads the "extra" array, and the last
									// element's "price" and "couponsCount" win. A parse failure
									// keeps the earlier values.
									String dataString = whatObj;
									JSONObject jsonObject = new JSONObject(dataString);
									JSONArray jsonArray = jsonObject.getJSONArray("extra");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject movieDetailObject = jsonArray.getJSONObject(i);
										mPrice = movieDetailObject.getString("price"); 
										mCoupousCount = movieDetailObject.getString("couponsCount");
									}
								}catch(Exception e){}
								
								AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmOrder.this);
								builder.setTitle("提示");
								builder.setMessage(mPrice + "元抵用券已过期");
								builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Resets the coupon row and the pick, and recomputes the
										// total without a discount. couponsInfo must be non-null
										// here.
										dialog.dismiss();
										
										
										
										diyongquanText.setText("抵用券(0元)");
										if ("0".equals(mCoupousCount)) {
											diyongquanPriceText.setText("无可用抵用券");
										} else {
											diyongquanPriceText.setText("有" + mCoupousCount + "张可用抵用券");
										}
										couponsInfo.setCouponsCount(mCoupousCount);
										couponId = null;
										resultsEntity = null;
										mTotalPrice = "" + calculatePrice();
									}
								});
								Dialog aDialog = builder.create();
								aDialog.setCanceledOnTouchOutside(true);
								aDialog.show();

							}
							
							else {
								// Any other code shows the "error" text. If that field is missing,
								// getString throws and the catch below only logs it.
								String error = jsonObject2.getString("error");
								ToastUtils.showToast(ConfirmOrder.this, error);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}
	/**
	 * Adds up each shop's "totalPrice" string and shows the sum, e.g. "30.5" and "12" show ￥42.5.
	 * On a parse error the text becomes ￥0.00, yet the partial sum reached before the bad row is
	 * still returned.
	 */
	final double calculatePrice() {
		double price = 0;
		try {
			for (int i = 0; i < listData.size(); i++) {
				price = price+Double.parseDouble((String) listData.get(i).get("totalPrice"));
			}

			totalPriceText.setText("￥" + Common.getInstance().parseExpressPrice("" + price));
		} catch (Exception e) {
			totalPriceText.setText("￥0.00");
		}
		return price;
	}
	
	
	/**
	 * 删除已经无效的商品的列表
	 * @param seriesId
	 */
	final void deleteInvilideGoods(String seriesId) {
		// Removes only the first entry whose seriesId matches. Exceptions, such as an entry with
		// no seriesId, are swallowed.
		try {
			for (int i = 0; i < tmplistData.size(); i++) {
				if (((String) tmplistData.get(i).get("seriesId")).equals(seriesId)) {
					tmplistData.remove(i);
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same exit animation as the back button and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One row per shop. datas is the same list object as listData, so rows follow its refills once
	 * the adapter is rebuilt.
	 */
	class GoodsAdapter extends BaseAdapter {
		ArrayList<HashMap<String, Object>> datas = null;

		public GoodsAdapter(ArrayList<HashMap<String, Object>> dataList) {
			datas = dataList;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (v == null) {
				viewHolder = new ViewHolder();
				v = inflater.inflate(R.layout.car_confirm_order_item, null);
				viewHolder.shopName = (TextView) v.findViewById(R.id.shopName);
				viewHolder.goodsLayout = (LinearLayout) v.findViewById(R.id.goodsLayout);
				viewHolder.callImgV = (ImageView) v.findViewById(R.id.call_customer);
				viewHolder.msgImgV = (ImageView) v.findViewById(R.id.msg_customer);
				viewHolder.shopImgV = (ImageView) v.findViewById(R.id.car_shop_img);
				viewHolder.expAndPressLayout = (LinearLayout) v.findViewById(R.id.express_layout);
				viewHolder.expPressText = (TextView) v.findViewById(R.id.express_price);
				viewHolder.totalPriceText=(TextView) v.findViewById(R.id.total_price);
				
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}

			viewHolder.shopName.setText((String) datas.get(position).get("shopName")); // 名称
			ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) datas.get(position).get("goodsList");
			// 每个店铺的商品列表
			viewHolder.goodsLayout.removeAllViews();
			for (int i = 0; i < goodsList.size(); i++) { // 加入店铺列表中的数据
				HashMap<String, String> item = goodsList.get(i);
				View itemView = inflater.inflate(R.layout.order_confirm_goods_item, null);
				viewHolder.goodsLayout.addView(itemView);
				// Tags each child with its index in the shop's goods list, as a String.
				itemView.setTag(i + "");
				ImageView goodsImg = (ImageView) itemView.findViewById(R.id.goods_img);
				TextView goodsDesc = (TextView) itemView.findViewById(R.id.goods_desc);
				TextView priceText = (TextView) itemView.findViewById(R.id.price);
				TextView countText = (TextView) itemView.findViewById(R.id.count);
				DashLine dashLine = (DashLine) itemView.findViewById(R.id.dash_line);
				TextView descText=(TextView) itemView.findViewById(R.id.desc_text);
				
				MyApplication.getApplicationInstance().displayImg(Common.getInstance().resizeUrl(item.get("goodsImg"), 400, 400), goodsImg);
				goodsDesc.setText(item.get("seriesName"));
				String descContent=item.get("description");
				// The description line is shown only when the text is non-empty.
				if(descContent!=null&&!descContent.isEmpty()){
					descText.setText(descContent);
					descText.setVisibility(View.VISIBLE);
				}
				priceText.setText("￥" + Common.getInstance().parseExpressPrice(item.get("price")));
				countText.setText("X" + item.get("count"));
				
				// Only the last goods line of the last shop hides its dashed separator.
				if (position == (datas.size() - 1) && i == (goodsList.size() - 1)) {
					dashLine.setVisibility(View.GONE);
				} else {
					dashLine.setVisibility(View.VISIBLE);
				}
			} // 加入店铺列表数据结束
			viewHolder.expPressText.setText("￥" + Common.getInstance().parseExpressPrice((String) datas.get(position).get("expressPrice")));
			viewHolder.totalPriceText.setText("￥" + Common.getInstance().parseExpressPrice((String) datas.get(position).get("totalPrice")));
			viewHolder.expAndPressLayout.setVisibility(View.VISIBLE);
			// Listeners are re-created on each bind, so a recycled row always acts on its current
			// shop.
			viewHolder.msgImgV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					try {
						// Opens a chat with the shop, passing the user's picture and name from app
						// preferences; any exception is swallowed.
						Common.getInstance().goChat(ConfirmOrder.this, (String) datas.get(position).get("hxid"), (String) datas.get(position).get("shopLogo"), (String) datas.get(position).get("shopId"),
								MyApplication.getApplicationInstance().sp.getValue("user_title_pic_url"), MyApplication.getApplicationInstance().sp.getValue("username"),
								(String) datas.get(position).get("shopName"));
					} catch (Exception e) {
					}
				}
			});
			viewHolder.callImgV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The phone may be "" when the shop sent no contacts, giving a bare "tel:"
					// URI.
					final String shopPhone = (String) datas.get(position).get("shopPhone");
					AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmOrder.this);
					builder.setTitle("提示");
					builder.setMessage("确定拨打电话？");
					builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// isNotFastClick filters repeated taps; if it returns false, the
							// dialog stays open. ACTION_CALL needs the CALL_PHONE permission.
							if (Common.getInstance().isNotFastClick()) {
								dialog.dismiss();
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shopPhone));
								startActivity(intent);
							}
						}
					});
					builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					Dialog aDialog = builder.create();
					aDialog.setCanceledOnTouchOutside(true);
					aDialog.show();
				}
			});
			return v;
		}

		class ViewHolder {
			TextView shopName = null;
			LinearLayout goodsLayout = null;
			ImageView callImgV = null, msgImgV = null, shopImgV = null;
			LinearLayout expAndPressLayout = null;
			TextView expPressText = null,
			totalPriceText=null;
		}
	}

	/**
	 * One row per rejected goods line; the section header shows only on the first row.
	 */
	class InvilideGoodsAdapter extends BaseAdapter {
		ArrayList<HashMap<String, String>> datas = null;

		public InvilideGoodsAdapter(ArrayList<HashMap<String, String>> dataList) {
			datas = dataList;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (v == null) {
				viewHolder = new ViewHolder();
				v = inflater.inflate(R.layout.order_confirm_goods_item, null);
				viewHolder.goodsImg = (ImageView) v.findViewById(R.id.goods_img);
				viewHolder.goodsTitle = (TextView) v.findViewById(R.id.goods_desc);
				viewHolder.priceText = (TextView) v.findViewById(R.id.price);
				viewHolder.countV = (TextView) v.findViewById(R.id.count);
				viewHolder.dashLine = (DashLine) v.findViewById(R.id.dash_line);
				viewHolder.invilideView = v.findViewById(R.id.invilide_view); // 图片上盖着的视图
				viewHolder.causeText = (TextView) v.findViewById(R.id.cause_text);
				viewHolder.itemLayout = (LinearLayout) v.findViewById(R.id.item_layout);
				viewHolder.invilideLayout = (LinearLayout) v.findViewById(R.id.invilide_layout);
				viewHolder.invilideLine = v.findViewById(R.id.invilide_line);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}

			MyApplication.getApplicationInstance().displayImg(Common.getInstance().resizeUrl(datas.get(position).get("goodsImg"), 400, 400), viewHolder.goodsImg);
			viewHolder.goodsTitle.setText((String) datas.get(position).get("goodsTitle"));
			viewHolder.priceText.setText("￥" + Common.getInstance().parseExpressPrice((String) datas.get(position).get("price")));
			viewHolder.countV.setText("X" + (String) datas.get(position).get("count"));
			// The separator above this section is hidden when no valid shop is listed.
			if (listData.size() <= 0) {
				viewHolder.invilideLine.setVisibility(View.GONE);
			}
			
			viewHolder.causeText.setVisibility(View.VISIBLE);
			String causeString=null;
			// The reason shown is chosen in order: a non-empty stock value, then a non-empty
			// purchase limit, otherwise the server's errMsg.
			String left=(String) datas.get(position).get("stock");
			String limit=(String) datas.get(position).get("limit");
			if(left!=null&&!left.isEmpty()){
				causeString="该商品库存仅为"+left+"件";
			}else if(limit!=null&&!limit.isEmpty()){
				causeString="该商品限购"+limit+"件";
			}else{
				causeString=(String) datas.get(position).get("errMsg");
			}
			viewHolder.causeText.setText(causeString);

			// The last rejected row hides its dashed separator.
			if (position == (datas.size() - 1)) {
				viewHolder.dashLine.setVisibility(View.GONE);
			} else {
				viewHolder.dashLine.setVisibility(View.VISIBLE);
			}
			if (position == 0) {
				viewHolder.invilideLayout.setVisibility(View.VISIBLE);
			} else {
				viewHolder.invilideLayout.setVisibility(View.GONE);
			}
			viewHolder.invilideView.setVisibility(View.VISIBLE);
			return v;
		}

		class ViewHolder {
			ImageView goodsImg = null;
			TextView goodsTitle = null, priceText = null, countV = null;
			DashLine dashLine = null;
			TextView causeText = null;
			LinearLayout itemLayout = null, invilideLayout = null;
			View invilideView = null, invilideLine = null;
		}
	}

	/**
	 * A single listener shared by all buttons, which tells them apart by view identity.
	 */
	class OnButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == backBt) {
				finish();
				overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			} else if (v == addrLayout || v == selectAddrLayout) {
				if (Common.getInstance().isNotFastClick()) {
					Intent intent = new Intent(ConfirmOrder.this, RecAddActivity.class);
					// "from" tells RecAddActivity it was opened by this screen; the result returns
					// under request 201.
					intent.putExtra("from", "car_order");
					if (selectAddrId != null) {
						intent.putExtra("addrId", selectAddrId);
					}
					startActivityForResult(intent, 201);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);

				}
			} else if (v == confirmBt) {
				// Whether an address is chosen is read from which layout is visible, not from
				// addrInfo.
				if (selectAddrLayout.getVisibility() == View.VISIBLE) {
					ToastUtils.showToast(ConfirmOrder.this, "请选择收货地址");
				} else {
					// 提交订单
					if (!NetUtils.isHttpConnected(ConfirmOrder.this)) {
						ToastUtils.showToast(ConfirmOrder.this, "请检查网络连接");
					} else {
						// Submits on a worker thread; the reply comes back through handler
						// messages 3, 4, 5 or handler.post.
						ThreadUtils.newThread(new PayRunnable());
					}
				}
			} else if (v == suggestLayout) {
				if (!NetUtils.isHttpConnected(ConfirmOrder.this)) {
					ToastUtils.showToast(ConfirmOrder.this, "请检查网络连接");
				} else {
					loaddingLayout.setVisibility(View.VISIBLE);
					suggestLayout.setVisibility(View.GONE);
					ThreadUtils.newThread(new LoadData());
				}
			} else if (v == diyongquanView) {
				//这里走抵用券的点击事件，如果该商户下有相应的抵用券
				if(couponsInfo!=null){
					// Opens the coupon list only when couponsInfo is set and reports a count other
					// than null or "0".
					if(couponsInfo.getCouponsCount()!=null&&!"0".equals(couponsInfo.getCouponsCount())){
						//有抵用券的时候进入到 ActivityTicket
						Common.getInstance().setWhere("confirmOrder");
						Intent intent = new Intent(ConfirmOrder.this, ActivityTicket.class);
						if (couponsInfo != null && couponsInfo.getTotalPriceDiscount() != null) {
							// Passes the amount that coupons may reduce, so the coupon list can
							// judge it.
							intent.putExtra("totalPrice", couponsInfo.getTotalPriceDiscount());
						}
						startActivityForResult(intent, 203);
						overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
					}
				}
			}

		}
	}
	
	/**
	 * 点击直接转回来的时候注销掉。
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the marker set before opening ActivityTicket, so it does not outlive this screen.
		Common.getInstance().setWhere(null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Address result: a null intent throws inside the try and is ignored, leaving the screen
		// as it was.
		if (requestCode == 201) {
			try {
				addrInfo = (RecAddInfo) data.getExtras().getSerializable("info");
				if (addrInfo != null) {
					selectAddrId = addrInfo.getId();
					nameText.setText(addrInfo.getName());
					telText.setText(addrInfo.getContact());
					if (addrInfo.getProvince().equals("澳门") || addrInfo.getProvince().equals("香港") || addrInfo.getProvince().equals("台湾")) {
						addrText.setText(addrInfo.getProvince() + addrInfo.getPlace());
					} else if (addrInfo.getProvince().equals("北京") || addrInfo.getProvince().equals("上海") || addrInfo.getProvince().equals("天津") || addrInfo.getProvince().equals("重庆")) {
						addrText.setText(addrInfo.getProvince() + addrInfo.getArea() + addrInfo.getPlace());
					} else {
						addrText.setText(addrInfo.getProvince() + addrInfo.getCity() + addrInfo.getArea() + addrInfo.getPlace());
					}
					selectAddrLayout.setVisibility(View.GONE);
					addrLayout.setVisibility(View.VISIBLE);
					
					// Reloads with the new address id, since the fees and coupons come from the
					// server and may change with the address.
					ThreadUtils.newThread(new LoadData(addrInfo.getId()));
				} else {
					// No address returned: goes back to the "select address" prompt, which blocks
					// confirming.
					selectAddrLayout.setVisibility(View.VISIBLE);
					addrLayout.setVisibility(View.GONE);
				}
			} catch (Exception e) {}
		} else if (requestCode == 202) {
			// Result code 202 from the payment screen opens the order list on tab 1; on any result
			// this screen then finishes.
			if (resultCode == 202) {
				Intent intent = new Intent(this, ActivityOrderManager.class);
				intent.putExtra("tabNum", 1);
				startActivity(intent);
			}
			finish();
		
		}  else if (requestCode == 203) { // id == 203 代表是选择抵用券
			// 传回来的 参数的对象
			if (data != null) {
				// Needs an "info" extra and a couponsInfo from an earlier load.
				resultsEntity = (Coupon.ResultsEntity) data.getExtras().getSerializable("info");
				couponId = resultsEntity.getId();
				diyongquanText.setText("抵用券(" + resultsEntity.getValue() + "元)");
				//点击之后初始化成null 
				Common.getInstance().setWhere(null);
				double price = calculatePrice();
				double jian = Double.parseDouble(couponsInfo.getTotalPriceDiscount());
				// Shows the smaller of discount and coupon value, e.g. discount 20 with coupon 15
				// shows 15.
				if (jian < resultsEntity.getValue()) {
					diyongquanPriceText.setText("-￥" + jian);
				} else {
					diyongquanPriceText.setText("-￥" + resultsEntity.getValue());
				}

				if(jian>resultsEntity.getValue()){
					jian=resultsEntity.getValue();
				}
				// The total never shows below zero; ￥0.0 and "0" are used instead.
				price=price-jian;
				if (price <= 0) {
					totalPriceText.setText("￥0.0");
					mTotalPrice="0";
				} else {
					totalPriceText.setText("￥" + Common.getInstance().parseExpressPrice(""+price));
					mTotalPrice=Common.getInstance().parseExpressPrice(""+price);
				}

			}

		}
	}

	/**
	 * Builds the submit body from the listed goods only, so rejected goods are never sent.
	 */
	class PayRunnable implements Runnable {
		@Override
		public void run() {
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (addrInfo == null) {
				// Without an address, message 3 shows a prompt instead of a request.
				handler.sendEmptyMessage(3);
			} else {
				map.put("addressId", addrInfo.getId());
				ArrayList<HashMap<String, Object>> goodsList = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < listData.size(); i++) {
					ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) listData.get(i).get("goodsList");
					if (list == null) {
						continue;
					}
					for (int j = 0; j < list.size(); j++) {
						HashMap<String, String> tmpMap = list.get(j);
						HashMap<String, Object> itemMap = new HashMap<String, Object>();
						itemMap.put("seriesId", tmpMap.get("seriesId"));
						// Counts are stored as Strings and sent as ints under "amount".
						int count = Integer.parseInt(tmpMap.get("count"));
						itemMap.put("amount", count);
						goodsList.add(itemMap);
					}
				}
				map.put("items", goodsList);

				// 抵用券的id 当优惠券选择的是优惠券的时候放入进去
				if (couponId != null && !"".equals(couponId)) { 
					map.put("couponId", couponId);  
				}
				String requestBody = gson.toJson(map);
				RestResult result = HttpDownloader.Instance().httpClientPut("https://api.shop.example/1.1/cart/submit", requestBody);
				RestResult result2=result;
				// Any status starting with "2" counts as success; the order ids come from
				// "results".
				if (("" + result.getCode()).startsWith("2")) {
					try {
						ArrayList<String> orderIds = new ArrayList<String>();
						String dataString = result.getBody();
						JSONObject jsonObject = new JSONObject(dataString);
						if (!jsonObject.isNull("results")) {
							JSONArray jsonArray = jsonObject.getJSONArray("results");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject movieDetailObject = jsonArray.getJSONObject(i);
								if (!movieDetailObject.isNull("id")) {
									orderIds.add(movieDetailObject.getString("id"));
								}
							}
						}
						
						// 跳转到支付页面
						handler.post(new Runnable() {

							@Override
							public void run() {
								Bundle bundle = new Bundle();
								bundle.putStringArrayList("orders", orderIds);
								// The gift-card balance is passed as "leftMoney" when couponsInfo
								// exists.
								bundle.putString("leftMoney", couponsInfo != null ? couponsInfo.getGiftCard() : null);
								// Uses the discounted total set by the last load or coupon pick;
								// otherwise falls back to the plain shop sum.
								if(mTotalPrice!=null){
									bundle.putString("totalPrice",mTotalPrice);
								}else{
									bundle.putString("totalPrice", calculatePrice() + "");
								}
								Intent intent = new Intent(ConfirmOrder.this, PayMethodActivity.class);
								intent.putExtras(bundle);
								startActivityForResult(intent, 202);
								overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
							}
						});
					} catch (Exception e) {
						handler.sendEmptyMessage(4);
					}
				}else if(result2.getCode()==400){ // 当走的是这个请求的时候这里是商品有失效的时候
					Message message = new Message();
					message.what = 5;
					message.obj = result2.getBody();
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(4);
				}
			}
		}
	}

	/**
	 * Loads fees and coupons; an explicit address id overrides addrInfo, and with neither no
	 * address is sent.
	 */
	class LoadData implements Runnable {
		String addrId = null;

		public LoadData() {
		}

		public LoadData(String addrId) {
			this.addrId = addrId;
		}

		@Override
		public void run() {
			try {
				HashMap<String, Object> map = new HashMap<String, Object>();
				ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
				// Sends every series still in tmplistData, with its count parsed to an int.
				for (int i = 0; i < tmplistData.size(); i++) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("seriesId", (String) tmplistData.get(i).get("seriesId"));
					item.put("amount", Integer.parseInt((String) tmplistData.get(i).get("count")));
					items.add(item);
				}
				map.put("items", items);
				if (addrId != null) {
					map.put("addressId", addrId);
				} else {
					if (addrInfo != null) {
						map.put("addressId", addrInfo.getId());
					}
				}
				String body = gson.toJson(map);
				RestResult result = HttpDownloader.Instance().httpClientPost("https://api.shop.example/1.1/orders/calculate", body, ConfirmOrder.this);
				// A 2xx body goes to message 2; any other status, or an exception while building
				// or sending, goes to message 1.
				if (("" + result.getCode()).startsWith("2")) {
					String dataString = result.getBody();
					Message msg = new Message();
					msg.what = 2;
					msg.obj = dataString;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(1);
				}

			} catch (Exception e) {
				handler.sendEmptyMessage(1);
			}
		}
	}
}
