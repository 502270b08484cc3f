/*
 * Shows the shop's orders that were requested with status=2 and labels each one 等待买家收货, fetched in
 * pages of 20 on background threads. onCreateView runs initViews, which sets up the Gson,
 * preferences, handler and listeners, and then starts LoadData. Worker threads turn each OrderInfo
 * into a HashMap row and post the result back, so listData and offset are changed on the UI thread
 * and then the handler refreshes SendedAdapter. A pull-up gesture runs LoadMoreData, which appends
 * the next page from the current offset. The scroll listeners record the visible window so that
 * images of off-screen rows can be evicted from memory.
 */
package com.pelrira.toomao.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.google.gson.Gson;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.OrderInfo;
import com.pelrira.toomao.classes.OrderItem;
import com.pelrira.toomao.classes.OrderList;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.DashLine;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.order.OrderDetailDeliveredActivity;
import com.pelrira.toomao.order.WuliuActivity;
import com.pelrira.toomao.pull_refresh.RefreshSwipyLayout;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class SendedOrderFragment extends Fragment {
	/**
	 * Set in onAttach, which runs before onCreateView, so initViews can use it as the context for
	 * the inflater, preferences, toasts and intents.
	 */
	Activity activity = null;
	// 本fragment的视图
	View rootView = null;
	// 列表信息
	ListView pullRefreshListV = null;
	// 刷新组件
	RefreshSwipyLayout refreshSwipyLayout = null;
	// 没有网络时提示布局
	RelativeLayout noNetLayout = null;
	// 数据源
	ArrayList<HashMap<String, Object>> listData = null;
	// 载入布局
	LayoutInflater inflater = null;
	// 载入中布局
	RelativeLayout loaddingLayout = null;
	// json操作
	Gson gson = null;
	// 用于处理ui更新
	Handler handler = null;
	// 存储组件
	SharedPreferencesHelper sp = null;
	// 记录偏移量
	int offset = 0;
	// 数据适配器
	SendedAdapter adapter = null;
	// 没有数据时的布局
	RelativeLayout noDataLayout = null;
	// 无数据图标
	ImageView noDataIcon = null;
	// 无数据文字
	TextView noDataText = null;
	// 滚动条当前第一个可见项
	int firstItem = 0;
	// 滚动条可见项
	int visiCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.order_will_send_fragment,
				container, false);
		// The list exists before the first LoadData thread starts filling it.
		listData = new ArrayList<HashMap<String, Object>>();
		// Must run before LoadData starts, because the thread uses sp, gson and handler, which are
		// assigned in initViews.
		initViews();
		ThreadUtils.newThread(new LoadData());
		return rootView;
	}

	private void initViews() {
		pullRefreshListV = (ListView) rootView
				.findViewById(R.id.order_listview);
		noNetLayout = (RelativeLayout) rootView
				.findViewById(R.id.no_net_layout);
		loaddingLayout = (RelativeLayout) rootView
				.findViewById(R.id.loading_layout);
		noDataLayout = (RelativeLayout) rootView
				.findViewById(R.id.no_data_layout);
		noDataIcon = (ImageView) rootView.findViewById(R.id.no_data_icon);
		noDataText = (TextView) rootView.findViewById(R.id.no_data_text);
		refreshSwipyLayout = (RefreshSwipyLayout) rootView
				.findViewById(R.id.swipe_container);
		gson = new Gson();
		// This field shadows the onCreateView parameter and is the one SendedAdapter inflates rows
		// with.
		inflater = LayoutInflater.from(activity);
		sp = new SharedPreferencesHelper(activity);
		// With both flags true, the image loader pauses while the list is scrolled or flung, which
		// keeps scrolling smooth.
		pullRefreshListV.setOnScrollListener(new PauseOnScrollListener(MyApplication
				.getApplicationInstance().imageLoader, true, true));
		pullRefreshListV.setCacheColorHint(0);
		// List dividers are removed because each row draws its own top line and dashed separators
		// between goods.
		pullRefreshListV.setDivider(null);
		pullRefreshListV.setDividerHeight(0);
		// Pull-down refresh only ends the spinner and fetches nothing; loadData() is what reloads
		// the first page.
		refreshSwipyLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshSwipyLayout.onRefreshComplete();
			}
		});
		refreshSwipyLayout.setOnLoadListener(new RefreshSwipyLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				// Connectivity is checked before a thread is started, and the spinner is stopped
				// so it does not keep turning when offline.
				if (!NetUtils.isHttpConnected(activity)) {
					ToastUtils.showToast(activity, "请检查网络连接");
					refreshSwipyLayout.onRefreshComplete();
					return;
				} else {
					ThreadUtils.newThread(new LoadMoreData());
				}
			}
		});
		noDataIcon.setImageResource(R.drawable.order_no_icon);
		noDataText.setText("您还没有订单");
		// The handler is built on the thread that runs onCreateView, so worker threads can safely
		// request UI changes through it. Codes: 0 first page shown, 1 empty result, 2 load failed,
		// 3 no further page, 4 page appended, 5 load-more failed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:// 下拉刷新
					// The adapter is created the first time data arrives; later first-page loads
					// only notify it.
					if (adapter == null) {
						adapter = new SendedAdapter();
						pullRefreshListV.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					loaddingLayout.setVisibility(View.GONE);
					noNetLayout.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.GONE);
					break;
				case 1:// 加载无数据
					// An existing adapter is refreshed before the no-data view is shown.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					showSuggestView(false);
					break;
				case 2:// 加载失败
					showSuggestView(true);
					break;
				// Sent when a further page comes back empty; offset stays the same and only the
				// spinner stops.
				case 3:
					refreshSwipyLayout.onRefreshComplete();
					break;
				case 4:
					// Sent from the append runnable after the new rows have been added.
					adapter.notifyDataSetChanged();
					refreshSwipyLayout.onRefreshComplete();
					break;
				case 5:
					ToastUtils.showToast(activity, "数据加载失败");
					refreshSwipyLayout.onRefreshComplete();
					break;
				}
			}
		};
		refreshSwipyLayout
				.setOnScrollStateChangeListener(new RefreshSwipyLayout.OnScrollStateChangeListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// When scrolling stops, goods images are evicted for rows above the first
						// visible row and from firstItem+visiCount+1 onward. E.g. firstItem 10 and
						// visiCount 5 clear rows 0–9 and 16 onward, keeping rows 10–15. An
						// exception stops only the loop it occurs in.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							synchronized (this) {
								try {
									for (int i = 0; i < firstItem; i++) {
										ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) listData
												.get(i).get("goodsList");
										for (int j = 0; j < goodsList.size(); j++) {
											String imgUrl = goodsList.get(j)
													.get("goodsImg");
											MyApplication
													.getApplicationInstance()
													.clearMomeryCache(imgUrl);
										}
									}
								} catch (Exception e) {
								}
								try {
									for (int i = firstItem + visiCount + 1; i < listData
											.size(); i++) {
										ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) listData
												.get(i).get("goodsList");
										for (int j = 0; j < goodsList.size(); j++) {
											String imgUrl = goodsList.get(j)
													.get("goodsImg");
											MyApplication
													.getApplicationInstance()
													.clearMomeryCache(imgUrl);
										}
									}
								} catch (Exception e) {
								}
							}
						}
					}
				});
		refreshSwipyLayout.setOnScrollListener(new RefreshSwipyLayout.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Records the visible window for the idle-state cache trimming above.
				firstItem = firstVisibleItem;
				visiCount = visibleItemCount;
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Reloads the first page on a new thread; on success the current rows are replaced rather than
	 * extended.
	 */
	public void loadData() {
		ThreadUtils.newThread(new LoadData());
	}

	/**
	 * 加载提示布局
	 * 
	 * @param nonet
	 *            true：显示无网络连接界面 false：加载成功无数据界面
	 */
	final void showSuggestView(boolean nonet) {
		if (nonet) {
			noNetLayout.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
		} else {
			noNetLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		}
		// Both branches hide the loading view, so only the chosen hint stays on screen.
		loaddingLayout.setVisibility(View.GONE);
		// Tapping the no-network view checks connectivity again, shows the loading view and reruns
		// LoadData. The listener is reattached on each call.
		noNetLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!NetUtils.isHttpConnected(activity)) {
					ToastUtils.showToast(activity, "请检查网络连接");
					return;
				} else {
					loaddingLayout.setVisibility(View.VISIBLE);
					noNetLayout.setVisibility(View.GONE);
					ThreadUtils.newThread(new LoadData());
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page statistics are paired: the same page name starts in onResume and ends in onPause.
		MobclickAgent.onPageStart("SendedOrderFragment"); // 统计页面
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SendedOrderFragment");
	}

	/**
	 * Evicts the memory-cached goods image of every row; any exception silently ends the loop.
	 */
	public void clearCache() {
		try {
			for (int i = 0; i < listData.size(); i++) {
				ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) listData
						.get(i).get("goodsList");
				for (int j = 0; j < goodsList.size(); j++) {
					String imgUrl = goodsList.get(j).get("goodsImg");
					MyApplication.getApplicationInstance().clearMomeryCache(
							imgUrl);
				}
			}
		} catch (Exception e) {
		}
	}

	// 适配器
	class SendedAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The adapter reads listData directly, so every change to it has to be followed by
			// notifyDataSetChanged on the UI thread.
			return listData.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position rather than the row map; getView reads listData itself.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder = null;
			// Holder pattern: a row is inflated and tagged with its holder once, then recycled
			// views reuse the cached child views.
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.will_send_item, null);

				holder.userNickName = (TextView) view
						.findViewById(R.id.nick_name);
				holder.orderNum = (TextView) view.findViewById(R.id.order_num);
				holder.stateText = (TextView) view
						.findViewById(R.id.order_state);
				holder.goodsLayout = (LinearLayout) view
						.findViewById(R.id.goodsLayout);
				holder.totalPriceText = (TextView) view
						.findViewById(R.id.total_price_text);
				holder.totalPrice = (TextView) view
						.findViewById(R.id.total_price);
				holder.sendBt = (TextView) view.findViewById(R.id.send_bt);
				holder.itemLayout = (LinearLayout) view
						.findViewById(R.id.item_layout);
				holder.topLine = view.findViewById(R.id.line);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Only the first row shows the top line.
			if (position == 0) {
				holder.topLine.setVisibility(View.VISIBLE);
			} else {
				holder.topLine.setVisibility(View.GONE);
			}

			final HashMap<String, Object> map = listData.get(position);

			holder.userNickName.setText((String) map.get("userNickName"));
			holder.orderNum
					.setText("订单编号：" + (String) map.get("orderNum"));
			holder.stateText.setText((String) map.get("orderState"));
			ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) map
					.get("goodsList");
			// A recycled row still holds the previous order's goods views, so they are cleared
			// before this order's goods are added.
			holder.goodsLayout.removeAllViews();
			for (int i = 0; i < goodsList.size(); i++) {
				HashMap<String, String> goodsMap = goodsList.get(i);
				View goodsView = inflater.inflate(
						R.layout.order_confirm_goods_item, null);
				holder.goodsLayout.addView(goodsView);
				goodsView.setTag("" + i);
				ImageView goodsImg = (ImageView) goodsView
						.findViewById(R.id.goods_img);
				TextView goodsDesc = (TextView) goodsView
						.findViewById(R.id.goods_desc);
				TextView priceText = (TextView) goodsView
						.findViewById(R.id.price);
				TextView countText = (TextView) goodsView
						.findViewById(R.id.count);
				DashLine dashLine = (DashLine) goodsView
						.findViewById(R.id.dash_line);
				TextView descText = (TextView) goodsView
						.findViewById(R.id.desc_text);
				String imgUrl = goodsMap.get("goodsImg");
				String resUrl = Common.getInstance().resizeUrl(imgUrl, 300, 300);
				MyApplication.getApplicationInstance().displayImg(resUrl,
						goodsImg);
				goodsDesc.setText(goodsMap.get("goodsTitle"));
				String syt = goodsMap.get("description");
				// Each goods view is freshly inflated, so the description is made visible only
				// when it is non-empty and otherwise keeps the layout's default visibility.
				if (syt != null && !syt.isEmpty()) {
					descText.setText(syt);
					descText.setVisibility(View.VISIBLE);
				}
				priceText.setText("￥" + goodsMap.get("goodsPrice"));
				countText.setText("x" + goodsMap.get("goodsCount"));
				// Dashed lines separate goods and are hidden after the last one; with 3 goods,
				// lines show after items 0 and 1.
				if (i == goodsList.size() - 1) {
					dashLine.setVisibility(View.GONE);
				} else {
					dashLine.setVisibility(View.VISIBLE);
				}
			}
			String expressPrice = (String) listData.get(position).get(
					"expressPrice");
			// The shipping fee is compared as text, so "0", "0.0" and "0.00" show 总价(包邮), while
			// e.g. "8.00" shows 总价(含邮费8.00元).
			if ("0".equals(expressPrice) || "0.0".equals(expressPrice)
					|| "0.00".equals(expressPrice)) {
				holder.totalPriceText.setText("总价(包邮)");
			} else {
				holder.totalPriceText.setText("总价(含邮费" + expressPrice + "元)");
			}
			holder.totalPrice.setText("￥"
					+ listData.get(position).get("totalFee"));
			// isNotFastClick filters out repeated taps; the whole row map is passed as a
			// Serializable extra to the detail screen.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Common.getInstance().isNotFastClick()) {
						Intent intent = new Intent(activity,
								OrderDetailDeliveredActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("data", map);
						intent.putExtras(bundle);
						startActivity(intent);
						activity.overridePendingTransition(
								R.anim.comm_slide_in_from_right,
								R.anim.comm_scale_out);
					}
				}
			});
			holder.sendBt.setText("查看物流");
			// Opens the logistics screen with the order's expType as CompanyCode and its expNo as
			// expressNo.
			holder.sendBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Common.getInstance().isNotFastClick()) {
						Intent intent = new Intent(activity,
								WuliuActivity.class);
						intent.putExtra("CompanyCode", (String) map
								.get("expType"));
						intent.putExtra("expressNo", (String) map.get("expNo"));
						startActivity(intent);
						activity.overridePendingTransition(
								R.anim.comm_slide_in_from_right,
								R.anim.comm_scale_out);
					}
				}
			});
			return view;
		}

		class ViewHolder {
			TextView userNickName = null;
			TextView orderNum = null;
			TextView stateText = null;
			LinearLayout goodsLayout = null;
			TextView totalPriceText = null;
			TextView totalPrice = null;
			TextView sendBt = null;
			LinearLayout itemLayout = null;
			View topLine = null;
		}
	}

	/**
	 * Fetches the next page of 20 status=2 orders from the current offset and builds rows with the
	 * same keys as LoadData. The conversion runs on the worker thread, but the append and the
	 * offset update are posted to the UI thread.
	 */
	class LoadMoreData implements Runnable {
		@Override
		public void run() {
			try {
			// offset is read on the worker thread when the URL is built; it changes only after the
			// posted append has run.
			String url = MessageFormat.format("https://api.shop-service.example/1.1/orders/shop/{0}",
					sp.getValue("shop_id"))
					+ "?max=20&status=2&offset="
					+ offset;
			// Exceptions, non-200 replies and empty bodies all post code 5, which shows a toast
			// and stops the spinner.
			RestResult result = HttpDownloader.Instance().httpGet(url);
			if (result.getCode() == 200) {
				String myBody = result.getBody();
				if (myBody != null && !"".equals(myBody)) {

					OrderList orderInfoList = gson.fromJson(myBody,
							OrderList.class);
					// An empty page means no further orders, so only the spinner is stopped.
					if (orderInfoList.getResults().size() == 0) {
						handler.sendEmptyMessage(3);
					} else {
						final ArrayList<HashMap<String, Object>> moreData = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < orderInfoList.getResults().size(); i++) {
							OrderInfo orderInfo = orderInfoList.getResults()
									.get(i);
							HashMap<String, Object> data = new HashMap<String, Object>();
							data.put("buyerMobile", orderInfo.getBuyerMobile());
							data.put("expContact", orderInfo.getExpContact());
							data.put("createTime", orderInfo.getDateCreated());
							data.put("userNickName",
									orderInfo.getBuyerNickname());
							data.put("orderNum", orderInfo.getId());
							data.put("orderState", "等待买家收货");
							data.put("expType", orderInfo.getExpType());
							data.put("totalFee", orderInfo.getTotalFee());
							data.put("expReceiver", orderInfo.getExpReceiver());
							data.put("expAddress", orderInfo.getExpAddress());
							data.put("expNo", orderInfo.getExpNo());
							data.put("expType", orderInfo.getExpType());
							data.put("hxid_user", orderInfo.getUserHxid());
							data.put("userNickName",
									orderInfo.getBuyerNickname());
							data.put("user_header_img",
									orderInfo.getHeadimage());
							data.put("deliverTime", orderInfo.getDeliverTime());
							data.put("expressPrice",
									orderInfo.getExpressPrice());
							ArrayList<HashMap<String, String>> goods = new ArrayList<HashMap<String, String>>();
							for (int j = 0; j < orderInfo.getItems().size(); j++) {// 商品
								OrderItem orderItem = orderInfo.getItems().get(
										j);
								HashMap<String, String> goodsMap = new HashMap<String, String>();
								goodsMap.put("goodsImg",
										orderItem.getProductImage());
								goodsMap.put("goodsTitle",
										orderItem.getSeriesName());
								// The price is concatenated into a String so the goods map holds
								// only strings, which is how getView reads it.
								goodsMap.put("goodsPrice", ""
										+ orderItem.getPrice());
								goodsMap.put("goodsCount",
										orderItem.getAmount());
								goodsMap.put("description",
										orderItem.getDescription());
								goods.add(goodsMap);
							}
							data.put("goodsList", goods);
							moreData.add(data);
						}
						// The append, the offset update and the list refresh run together on the
						// UI thread; calling handleMessage directly runs case 4 at once inside
						// this runnable.
						handler.post(new Runnable() {
							@Override
							public void run() {
								listData.addAll(moreData);
								offset = offset + moreData.size();
								handler.handleMessage(handler.obtainMessage(4));
							}
						});
					}
				} else {
					handler.sendEmptyMessage(5);
				}
			} else {
				handler.sendEmptyMessage(5);
			}
			} catch (Exception e) {
				handler.sendEmptyMessage(5);
			}
		}
	}

	/**
	 * Fetches the first page of 20 status=2 orders and replaces listData with it, resetting
	 * offset.
	 */
	class LoadData implements Runnable {
		@Override
		public void run() {
			try {
				String url = MessageFormat.format("https://api.shop-service.example/1.1/orders/shop/{0}",
						sp.getValue("shop_id"))
						+ "?max=20&offset=0&status=2";
				RestResult result = HttpDownloader.Instance().httpGet(url);
				if (result.getCode() == 200) {
					String myBody = result.getBody();
					if (myBody != null && !"".equals(myBody)) {
						OrderList orderInfoList = gson.fromJson(myBody,
								OrderList.class);
						// An empty first page posts code 1, which shows the no-data view.
						if (orderInfoList.getResults().size() == 0) {
							// 没有数据
							handler.sendEmptyMessage(1);
						} else {
							final ArrayList<HashMap<String, Object>> newData = new ArrayList<HashMap<String, Object>>();
							for (int i = 0; i < orderInfoList.getResults()
									.size(); i++) {
								OrderInfo orderInfo = orderInfoList
										.getResults().get(i);
								HashMap<String, Object> data = new HashMap<String, Object>();
								data.put("buyerMobile",
										orderInfo.getBuyerMobile());
								data.put("expContact",
										orderInfo.getExpContact());
								data.put("createTime",
										orderInfo.getDateCreated());
								data.put("userNickName",
										orderInfo.getBuyerNickname());
								data.put("orderNum", orderInfo.getId());
								data.put("orderState", "等待买家收货");
								data.put("expType", orderInfo.getExpType());
								data.put("totalFee", orderInfo.getTotalFee());
								data.put("expReceiver",
										orderInfo.getExpReceiver());
								data.put("expAddress",
										orderInfo.getExpAddress());
								data.put("expNo", orderInfo.getExpNo());
								data.put("expType", orderInfo.getExpType());
								data.put("hxid_user", orderInfo.getUserHxid());
								data.put("userNickName",
										orderInfo.getBuyerNickname());
								data.put("user_header_img",
										orderInfo.getHeadimage());
								data.put("deliverTime",
										orderInfo.getDeliverTime());
								data.put("expressPrice",
										orderInfo.getExpressPrice());
								ArrayList<HashMap<String, String>> goods = new ArrayList<HashMap<String, String>>();
								for (int j = 0; j < orderInfo.getItems().size(); j++) {// 商品
									OrderItem orderItem = orderInfo.getItems()
											.get(j);
									HashMap<String, String> goodsMap = new HashMap<String, String>();
									goodsMap.put("goodsImg",
											orderItem.getProductImage());
									goodsMap.put("goodsTitle",
											orderItem.getSeriesName());
									goodsMap.put("goodsPrice",
											"" + orderItem.getPrice());
									goodsMap.put("goodsCount",
											orderItem.getAmount());
									goodsMap.put("description",
											orderItem.getDescription());
									goods.add(goodsMap);
								}
								data.put("goodsList", goods);
								newData.add(data);
							}
							handler.post(new Runnable() {
								@Override
								public void run() {
									// offset ends up equal to the new list size; e.g. 20 rows give
									// 20, so the next LoadMoreData requests offset=20.
									offset = 0;
									listData.clear();
									listData.addAll(newData);
									offset = listData.size();
									handler.handleMessage(handler.obtainMessage(0));
								}
							});
						}
					} else {
						// 加载无数据
						handler.sendEmptyMessage(2);
					}
				} else {
					// A non-200 reply, like an empty body or an exception, posts code 2, which
					// shows the no-network view with its retry tap.
					handler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				if (handler != null) {
					handler.sendEmptyMessage(2);
				}
			}
		}
	}
}
