/*
 * Shows the seller's shop dashboard: header images, shop name, visitor and fan counts, a red-dot
 * badge, and entries to the seller's other screens. onCreate binds the views and fills them from
 * the shop record stored in the local database. It then starts a background request for the
 * current shop. On HTTP 200 the result is written back to the database, and initData runs again on
 * the UI thread to refresh the header. RedPointEvent posts on the event bus show or hide the
 * badge; the subscription is made in findviews and dropped in onDestroy.
 */
package com.pelrira.toomao;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.chat.ActivityChatList;
import com.pelrira.toomao.classes.MyShopInfo;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.db.DbUtils;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.RedPointEvent;
import com.pelrira.toomao.getcash.ApplyGetCashSeller;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.order.SellerOrderManagerActivity;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.pelrira.toomao.waterdrop.CoverManager;
import com.pelrira.toomao.waterdrop.WaterDrop;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class BusinessActivity extends SwipeBackActivity {

	ImageView btBack = null;
	LinearLayout myShopLayout = null;
	LinearLayout applyActiveLayout = null;
	LinearLayout accountManagerLayout = null;
	LinearLayout shopDongtaiLayout = null;
	LinearLayout orderManagerLayout = null;
	LinearLayout toomaoSishuLayout = null;

	ImageView titleBgImgV = null;
	ImageView shopTitleImgV = null;
	TextView shopNameTextV = null;
	TextView askCountTextV = null;
	TextView fansCountTextV = null;
	WaterDrop waterDrop = null;
	ImageView msgV = null;
	/**
	 * Shop record last read from the database by initData; null before that or when nothing is
	 * stored, in which case the album tap does nothing.
	 */
	MyShopInfo shopInfo = null;
	LinearLayout fansLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_activity);
		// findviews must run before initData, because initData writes into the views it looks up;
		// it also registers this activity on the event bus.
		findviews();
		initData();
		// 实时加载数据
		ThreadUtils.newThread(new LoadShopRealDataRunnable());
	}

	@Override
	protected void onDestroy() {
		// Drops the bus subscription made in findviews so RedPointEvent posts stop reaching this
		// activity once it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void findviews() {
		btBack = (ImageView) findViewById(R.id.back);
		titleBgImgV = (ImageView) findViewById(R.id.shop_img);
		shopTitleImgV = (ImageView) findViewById(R.id.shop_title_img);
		shopNameTextV = (TextView) findViewById(R.id.shop_name);
		askCountTextV = (TextView) findViewById(R.id.ask_count_text);
		fansCountTextV = (TextView) findViewById(R.id.fans_count_text);
		fansLayout = (LinearLayout) findViewById(R.id.fans_layout);

		myShopLayout = (LinearLayout) findViewById(R.id.myshop_layout);
		applyActiveLayout = (LinearLayout) findViewById(R.id.apply_active_layout);
		accountManagerLayout = (LinearLayout) findViewById(R.id.account_manager_layout);
		shopDongtaiLayout = (LinearLayout) findViewById(R.id.shop_dongtai_layout);
		orderManagerLayout = (LinearLayout) findViewById(R.id.order_manager_layout);
		toomaoSishuLayout = (LinearLayout) findViewById(R.id.sishu_layout);
		waterDrop = (WaterDrop) findViewById(R.id.water_drop);
		msgV = (ImageView) findViewById(R.id.msg);

		// Registration lets onEventMainThread receive RedPointEvent posts; it is paired with the
		// unregister in onDestroy.
		EventBus.getDefault().register(this);

		// The CoverManager singleton is bound to this activity, then given a max drag distance and
		// an explosion time of 500 each.
		CoverManager.getInstance().init(this);
		CoverManager.getInstance().setMaxDragDistance(500);
		CoverManager.getInstance().setExplosionTime(500);
		OnButtonClick click = new OnButtonClick();

		btBack.setOnClickListener(click);
		myShopLayout.setOnClickListener(click);
		applyActiveLayout.setOnClickListener(click);
		accountManagerLayout.setOnClickListener(click);
		shopDongtaiLayout.setOnClickListener(click);
		orderManagerLayout.setOnClickListener(click);
		toomaoSishuLayout.setOnClickListener(click);
		shopTitleImgV.setOnClickListener(click);
		msgV.setOnClickListener(click);
		titleBgImgV.setOnClickListener(click);
		fansLayout.setOnClickListener(click);
	}

	/**
	 * One listener serves every clickable view and picks the branch by comparing the clicked
	 * view's identity with the fields. A view not in the chain is ignored.
	 */
	class OnButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == btBack) {
				finish();
				overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			} else if (v == myShopLayout) {
				MobclickAgent.onEvent(BusinessActivity.this, "center_my_shop");
				Intent intent = new Intent(BusinessActivity.this, MyShop.class);
				startActivity(intent);
				overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
			} else if (v == applyActiveLayout) {
				MobclickAgent.onEvent(BusinessActivity.this, "center_apply_active");
				// Stores "apply_event" in the shared Common state before the web page opens.
				Common.getInstance().setWhere("apply_event");
				Intent intent = new Intent(BusinessActivity.this, WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://m.shopapp.example/shop/event/apply");
				bundle.putString("title", "活动申请");

				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
			} else if (v == accountManagerLayout) {
				MobclickAgent.onEvent(BusinessActivity.this, "center_account_manager");
				Intent intent = new Intent(BusinessActivity.this, ApplyGetCashSeller.class);
				startActivity(intent);
				overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
			} else if (v == shopDongtaiLayout) {
				MobclickAgent.onEvent(BusinessActivity.this, "center_dongtai");
				Intent intent = new Intent(BusinessActivity.this, DongTaiActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
			} else if (v == orderManagerLayout) {
				MobclickAgent.onEvent(BusinessActivity.this, "center_order_manager");
				Intent intent = new Intent(BusinessActivity.this, SellerOrderManagerActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
			} else if (v == toomaoSishuLayout) {
				MobclickAgent.onEvent(BusinessActivity.this, "center_sishu");
				Intent intent = new Intent(BusinessActivity.this, SiShuActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
			} else if (v == msgV) {
				// Only the last four entries (messages, shop setting, album, fans) are gated by
				// isNotFastClick.
				if (Common.getInstance().isNotFastClick()) {
					MobclickAgent.onEvent(BusinessActivity.this, "business_message");
					Intent intent = new Intent(BusinessActivity.this, ActivityChatList.class);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				}
			} else if (v == shopTitleImgV) {
				if (Common.getInstance().isNotFastClick()) {
					MobclickAgent.onEvent(BusinessActivity.this, "center_shop_setting");
					Intent intent = new Intent(BusinessActivity.this, ShopSettingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("isCreate", false);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				}
			} else if (v == titleBgImgV) {
				// The photo viewer opens only when shopInfo is loaded and its album has at least
				// one image; otherwise the tap does nothing.
				if (Common.getInstance().isNotFastClick() && shopInfo != null && shopInfo.getAlbum() != null
						&& shopInfo.getAlbum().size() > 0) {

					Intent intent = new Intent(BusinessActivity.this, PhotoActivity.class);
					intent.putStringArrayListExtra("imgList", shopInfo.getAlbum());
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				}
			} else if (v == fansLayout) {
				if (Common.getInstance().isNotFastClick()) {
					// The fan count is a string, and null, empty or "0" shows a toast and stops.
					// If shopInfo or its statistic is null, the exception is swallowed and the
					// fans screen opens anyway.
					try {
						String fans = shopInfo.getStatistic().getFans();
						if (fans == null || fans.isEmpty() || fans.equals("0")) {
							ToastUtils.showToast(BusinessActivity.this, "当前没有粉丝哦");
							return;
						}
					} catch (Exception e) {
					}
					Intent intent = new Intent(BusinessActivity.this, GuestAndFansActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				}
			}
		}

	}

	/**
	 * Fills the header from the stored shop; it runs from onCreate and again after each successful
	 * network refresh. The first album image is requested at screen width by 215 dp converted to
	 * pixels, and the logo at 200 by 200. An exception ends the filling silently. For example, a
	 * null statistic leaves the name set but both counts unchanged.
	 */
	final void initData() {
		shopInfo = DbUtils.getShopAllInfo(this);
		try {
			if (shopInfo != null) {
				if (shopInfo.getAlbum() != null && shopInfo.getAlbum().size() > 0) {
					MyApplication.getApplicationInstance().displayImg(
							Common.getInstance().resizeUrl(shopInfo.getAlbum().get(0),
									MyApplication.getApplicationInstance().getDisPlay().widthPixels,
									ConvertUtils.dip2px(BusinessActivity.this, 215)), titleBgImgV);
				}
				if (shopInfo.getLogo() != null) {
					MyApplication.getApplicationInstance().displayImg(
							Common.getInstance().resizeUrl(shopInfo.getLogo(), 200, 200), shopTitleImgV);
				}
				shopNameTextV.setText(shopInfo.getName());
				askCountTextV.setText(shopInfo.getStatistic().getVisitors());
				fansCountTextV.setText(shopInfo.getStatistic().getFans());
			}

		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key acts like the back button, and returning true keeps the default back
		// handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The event bus calls this on the main thread for each RedPointEvent. Only the exact message
	 * "visible" shows the badge; any other value, including null, hides it.
	 */
	public void onEventMainThread(RedPointEvent msg) {
		if ("visible".equals(msg.getMsg())) {
			waterDrop.setVisibility(View.VISIBLE);
		} else {
			waterDrop.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on a worker thread started in onCreate. It fetches the shop whose id is in preferences
	 * under "shop_id" and acts only on code 200. Any other code, and any exception (network,
	 * parsing, a null address), is dropped silently, so the header keeps the database values.
	 */
	class LoadShopRealDataRunnable implements Runnable {

		@Override
		public void run() {
			try {
				RestResult result = HttpDownloader.Instance().httpGet(
						"https://api.shopapp.example/1.1/shops/"
								+ MyApplication.getApplicationInstance().sp.getValue("shop_id") + "?max=0");
				if (result.getCode() == 200) {
					Gson gson = new Gson();
					MyShopInfo shopInfo = gson.fromJson(result.getBody(), MyShopInfo.class);
					// The parsed shop is written twice: first as a map through saveShopInfo, which
					// resets the counters, then through updateShopInfo, which writes them; initData
					// later reads the row back.
					HashMap<String, Object> map = new HashMap<String, Object>();
					// The shop id comes from preferences, not from the response body.
					map.put("shopId", MyApplication.getApplicationInstance().sp.getValue("shop_id"));
					// The logo is stored under the key "images".
					map.put("images", shopInfo.getLogo());

					map.put("album", shopInfo.getAlbum());
					map.put("category", shopInfo.getCategory());
					map.put("categoryName", shopInfo.getCategoryName());
					map.put("name", shopInfo.getName());
					map.put("contacts", shopInfo.getContacts());
					map.put("cityCode", shopInfo.getCityCode());

					HashMap<String, Object> addressMap = new HashMap<String, Object>();
					addressMap.put("province", shopInfo.getAddress().getProvince());
					addressMap.put("city", shopInfo.getAddress().getCity());
					addressMap.put("area", shopInfo.getAddress().getArea());
					addressMap.put("place", shopInfo.getAddress().getPlace());

					map.put("address", addressMap);

					HashMap<String, Object> locationMap = new HashMap<String, Object>();
					// Coordinates come from the stored longitude and latitude preferences, not
					// from the server response.
					locationMap.put("longitude", MyApplication.getApplicationInstance().sp.getValue("longitude"));
					locationMap.put("latitude", MyApplication.getApplicationInstance().sp.getValue("latitude"));
					map.put("location", locationMap);

					map.put("shopUrl", shopInfo.getShopUrl());
					map.put("description", shopInfo.getDesc());

					DbUtils.saveShopInfo(BusinessActivity.this, map);
					DbUtils.updateShopInfo(shopInfo, BusinessActivity.this);
					// Views may only be touched on the UI thread, so the refresh is posted there
					// after both database writes.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							initData();
						}

					});
				}
			} catch (Exception e) {

			}
		}

	}
}
