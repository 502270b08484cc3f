/*
 * Shows a shop's products, taken from the fragment arguments, either as hand-inflated rows in a
 * LinearLayout (SDK above 20) or in a HeightListView backed by AdapterShopInfoGoodsNew. Tapping a
 * product opens ActivityGoodsInfo with its id and image URL through ActivityTransitionLauncher. On
 * the inflated rows, the cart icon runs login, own-shop, stock and network checks, then posts a
 * one-item cart update on a worker thread and reports the result back on the UI thread. The
 * Activity saved in onAttach is the context for all of this. onActivityCreated must find arguments
 * before initView and setClick run.
 */
package com.pelrira.toomao.square;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrira.toomao.LoginActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.adapter.AdapterShopInfoGoodsNew;
import com.pelrira.toomao.classes.Product;
import com.pelrira.toomao.classes.ShopInfo;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.HeightListView;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.ShoppingCarEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.pre_lolipop.ActivityTransitionLauncher;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.LogUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentAllGoods extends Fragment implements OnItemClickListener {

	/**
	 * Source of both the product list and the shop id, read from the "shopInfo" parcelable
	 * argument.
	 */
	ShopInfo shopInfo;
	private AdapterShopInfoGoodsNew adapter;
	private List<Product> infos;
	private HeightListView id_shopinfo_allgoodslv;
	private Product info;
	/**
	 * Pixel height forced onto the background image, read from the "need" argument.
	 */
	private int needHeight;
	private View parentView;
	private ImageView id_allgoods_bgiv;
	private DisplayMetrics displayMetrics;
	private LinearLayout id_shopinfo_addgoods;
	/**
	 * Set in onAttach and returned by getFuckContext(); it is null before the fragment is
	 * attached.
	 */
	private Activity activity;
	String shopId;
	/**
	 * Compared with shopId to stop a user buying from their own shop; a null value never matches.
	 */
	String myShopId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent, so nothing is attached here; the returned view is what the
		// fragment shows.
		parentView = inflater.inflate(R.layout.fragment_shopinfo_goods, null);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle mBundle = this.getArguments();
		// Without arguments nothing is initialised, and no click listener is set.
		if (mBundle != null) {
			shopInfo = mBundle.getParcelable("shopInfo");
			needHeight = mBundle.getInt("need");
			myShopId = mBundle.getString("myShopId");
			// initView must run first, because setClick uses the list view it looks up.
			initView();
			setClick();
		}

	}

	@SuppressLint("NewApi")
	private void initView() {
		infos = shopInfo.getProducts();
		shopId = shopInfo.getId();
		displayMetrics = MyApplication.getApplicationInstance().getDisPlay();
		id_allgoods_bgiv = (ImageView) parentView
				.findViewById(R.id.id_allgoods_bgiv);
		id_shopinfo_allgoodslv = (HeightListView) parentView
				.findViewById(R.id.id_shopinfo_allgoodslv);
		id_shopinfo_addgoods = (LinearLayout) parentView
				.findViewById(R.id.id_shopinfo_addgoods);
		// The argument is used as raw pixels, so a "need" of 600 gives a 600px tall background
		// image.
		id_allgoods_bgiv.getLayoutParams().height = needHeight;
		id_shopinfo_addgoods = (LinearLayout) parentView
				.findViewById(R.id.id_shopinfo_addgoods);
		// Newer systems inflate every product row directly instead of using the list
		if (Build.VERSION.SDK_INT > 20) {
			// Any exception while building rows is caught, so the rows added before it stay and
			// the rest are skipped.
			try {
				id_shopinfo_allgoodslv.setVisibility(View.GONE);
				id_shopinfo_addgoods.setBackgroundColor(Color
						.parseColor("#f4f4f4"));
				addView();
			} catch (Exception e) {
			}

		} else {
			// Older systems hide the row container and show the list, animating its children with
			// zoom_in.
			id_shopinfo_addgoods.setVisibility(View.GONE);
			id_shopinfo_allgoodslv.setVisibility(View.VISIBLE);

			id_shopinfo_allgoodslv = (HeightListView) parentView
					.findViewById(R.id.id_shopinfo_allgoodslv);
			LayoutAnimationController controller = new LayoutAnimationController(
					AnimationUtils.loadAnimation(getFuckContext(),
							R.anim.zoom_in));
			// ORDER_NORMAL animates the children from first to last.
			controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
			id_shopinfo_allgoodslv.setLayoutAnimation(controller);
			id_shopinfo_allgoodslv.startLayoutAnimation();
			adapter = new AdapterShopInfoGoodsNew(getFuckContext(),
					shopInfo.getProducts(), myShopId, shopInfo.getId());
			id_shopinfo_allgoodslv.setFocusable(false);
			id_shopinfo_allgoodslv.setAdapter(adapter);
		}
	}

	/**
	 * Inflates one row per product into id_shopinfo_addgoods. Each row's content view is tagged
	 * with its index for the detail click, and its cart icon is tagged with its Product.
	 */
	private void addView() {
		for (int i = 0; i < shopInfo.getProducts().size(); i++) {
			View convertView = LayoutInflater.from(getFuckContext()).inflate(
					R.layout.lv_shopinfo_allgoods, null);
			id_shopinfo_addgoods.addView(convertView);
			RelativeLayout id_allgoods_content = (RelativeLayout) convertView
					.findViewById(R.id.id_allgoods_content);
			ImageView id_allgoods_topimg = (ImageView) convertView
					.findViewById(R.id.id_allgoods_topimg);
			ImageView id_allgoods_shoppingcar = (ImageView) convertView
					.findViewById(R.id.id_allgoods_shoppingcar);

			TextView id_allgoods_price = (TextView) convertView
					.findViewById(R.id.id_allgoods_price);
			TextView id_allgoods_shopname = (TextView) convertView
					.findViewById(R.id.id_allgoods_shopname);
			TextView id_allgoods_shopdes = (TextView) convertView
					.findViewById(R.id.id_allgoods_shopdes);
			RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The 10dp top margin is converted to pixels for the screen density, giving a gap
			// between rows.
			mParams.setMargins(0, ConvertUtils.dip2px(getFuckContext(), 10f), 0,
					0);
			id_allgoods_content.setLayoutParams(mParams);
			info = infos.get(i);
			// The image is 52% of the screen width; a 1080px wide screen gives (int) 561.6 =
			// 561px.
			id_allgoods_topimg.getLayoutParams().height = (int) (displayMetrics.widthPixels * 0.52f);
			id_allgoods_shopname.setText(info.getName());
			id_allgoods_shopdes.setText(info.getTotalSale() + "人购买");
			id_allgoods_price.setText("￥"
					+ Common.getInstance().parsePrice(info.getPrice()));
			// The loop variable changes each pass and cannot be captured by the listener, so the
			// position travels in the view's tag.
			id_allgoods_content.setTag(i);
			id_allgoods_content.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The detail screen opens only when isNotFastClick() returns true.
					if (Common.getInstance().isNotFastClick()) {
						int num = (Integer) v.getTag();

						Intent intent = new Intent(getFuckContext(),
								ActivityGoodsInfo.class);
						intent.putExtra("goodId", shopInfo.getProducts()
								.get(num).getId());
						intent.putExtra("imgUrl", shopInfo.getProducts()
								.get(num).getImage());
						ActivityTransitionLauncher.with(getFuckContext())
								.from(v).launch(intent);
					}

				}
			});
			// The Product itself is tagged, because the info field is overwritten on every pass
			// and ends up holding the last product.
			id_allgoods_shoppingcar.setTag(info);
			id_allgoods_shoppingcar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Product info = (Product) v.getTag();
					// The checks run in order: login, own shop, stock, network. The first that
					// fails shows a message or the login screen and stops.
					if (!Common.getInstance().isLogin()) {
						Intent intent = new Intent(getFuckContext(),
								LoginActivity.class);
						getFuckContext().startActivity(intent);
						getFuckContext().overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
						return;
					}
					if (myShopId != null && myShopId.equals(shopId)) {
						Toast.makeText(getFuckContext(), "请不要购买自己的商品",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Zero or negative stock shows a toast, and no request is sent.
					if (info.getStock() <= 0) {
						ToastUtils.showToast(getFuckContext(), "库存不够");
					} else {
						if (NetUtils.isHttpConnected(getFuckContext())) {
							// The request runs on a new thread, since AddToCarRunnable makes a
							// blocking HTTP call.
							ThreadUtils.newThread(new AddToCarRunnable(info));
						} else {
							Toast.makeText(getFuckContext(), "请检查网络连接",
									Toast.LENGTH_SHORT).show();
							return;
						}
					}

				}
			});
			// The image URL is requested through resizeUrl at 673 by 374.
			MyApplication.getApplicationInstance().displayImg(
					Common.getInstance().resizeUrl(info.getImage(), 673, 374),
					id_allgoods_topimg);
		}
	}

	private void setClick() {
		// The listener is set on the list in both branches. On SDK above 20 the list is gone, so
		// clicks come from the listeners in addView instead.
		id_shopinfo_allgoodslv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The position indexes shopInfo's products directly, the same list the adapter was built
		// from.
		if (Common.getInstance().isNotFastClick()) {
			Intent intent = new Intent(getFuckContext(),
					ActivityGoodsInfo.class);
			intent.putExtra("goodId", shopInfo.getProducts().get(position)
					.getId());
			intent.putExtra("imgUrl", shopInfo.getProducts().get(position)
					.getImage());
			ActivityTransitionLauncher.with(getFuckContext()).from(view)
					.launch(intent);
		}

	}

	/**
	 * Adds one unit of a product to the cart. It sends the JSON
	 * {"add":[{"seriesId":…,"amount":"1"}]} by POST.
	 */
	class AddToCarRunnable implements Runnable {

		private Product product;

		public AddToCarRunnable(Product product) {
			super();
			this.product = product;
		}

		@Override
		public void run() {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("seriesId", product.getSeriesId());
			map.put("amount", "1");
			items.add(map);
			HashMap<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("add", items);
			Gson gson = new Gson();
			String jsonString = gson.toJson(mMap);
			LogUtils.showLog(jsonString.toString());
			// A blocking POST made with the attached Activity as context, so this must stay off
			// the UI thread.
			RestResult result = HttpDownloader.Instance().httpClientPost(
					"https://api.shop.example/1.1/cart/update", jsonString,
					getFuckContext());

			Message msg = Message.obtain();
			// Only code 200 counts as success; any other code shows the failure toast.
			if (result.getCode() == 200) {
				// Toasts and the event are run on the UI thread, since this runnable executes on a
				// worker thread.
				getFuckContext().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Posts a ShoppingCarEvent on the default bus so its subscribers learn
						// that the cart changed.
						EventBus.getDefault().post(new ShoppingCarEvent("sdf"));
						ToastUtils.showToast(getFuckContext(), "添加购物车成功!");
					}
				});
			} else {
				getFuckContext().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtils.showToast(getFuckContext(), "添加购物车失败!");
					}
				});
			}

		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so the listeners and the worker thread can reach an Activity through
		// getFuckContext().
		this.activity = activity;
	}

	public Activity getFuckContext() {
		return activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name for Umeng page tracking.
		MobclickAgent.onPageStart("FragmentAllGoods");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FragmentAllGoods");
	}
}
