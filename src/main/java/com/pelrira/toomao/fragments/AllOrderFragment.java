/*
 * Shows a shop's orders in a pull-to-refresh list, fetching them from a REST endpoint in pages of
 * 40. LoadData and LoadMoreData run on worker threads: each fetches a page, keeps only orders
 * whose status is 1, 2, 3, 4, 7, 8 or 9, and turns every order into a HashMap row with a nested
 * "goodsList" of goods maps. They then post a numbered message to the Handler, which changes
 * listData and the overlays on the UI thread. AllOrderAdapter draws the rows by status and sends
 * taps to the detail, logistics or refund screens. Its delete button runs DeleteOrderRunnable,
 * whose result comes back through the same Handler.
 */
package com.pelrira.toomao.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.pelrira.toomao.order.OrderDetailFinishActivity;
import com.pelrira.toomao.order.OrderDetailRefundActivity;
import com.pelrira.toomao.order.OrderDetailWillDeliverActivity;
import com.pelrira.toomao.order.ReFundDetail;
import com.pelrira.toomao.order.WuliuActivity;
import com.pelrira.toomao.pull_refresh.RefreshSwipyLayout;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 全部订单
 */
public class AllOrderFragment extends Fragment {
	/**
	 * Set in onAttach, which runs before onCreateView, so initViews can build the dialog, inflater
	 * and preferences helper from it.
	 */
	Activity activity = null;
	View rootView = null;
	ListView pullRefreshListV = null;
	RefreshSwipyLayout refreshSwipyLayout = null;
	
	RelativeLayout noNetLayout = null;
	/**
	 * Rows shown by the adapter, each holding order fields plus a "goodsList" of goods maps; the
	 * handler changes it, and the scroll listener and clearCache read it.
	 */
	ArrayList<HashMap<String, Object>> listData = null;
	LayoutInflater inflater = null;

	RelativeLayout loaddingLayout = null;
	Gson gson = null;
	Handler handler = null;
	SharedPreferencesHelper sp = null;
	/**
	 * Count of raw orders fetched so far, counted before status filtering, and sent as the offset
	 * query parameter of the next load-more request.
	 */
	int offset = 0; // 数据偏移
	AllOrderAdapter adapter = null;
	ProgressDialog progressDialog = null;
	/**
	 * Row index saved when a delete button is tapped; the handler's what 6 branch removes this
	 * index once the server confirms.
	 */
	int delPosition = 0;
	// 无数据状态
	RelativeLayout noDataLayout = null;
	ImageView noDataIcon = null;
	TextView noDataText = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.order_will_send_fragment,
				container, false);
		// The list exists before the first LoadData thread starts filling it.
		listData = new ArrayList<HashMap<String, Object>>();
		initViews();
		// Started after initViews because the runnable uses sp, gson and handler, which initViews
		// creates.
		ThreadUtils.newThread(new LoadData());
		return rootView;
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		pullRefreshListV = (ListView) rootView.findViewById(R.id.order_listview);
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
		progressDialog = new ProgressDialog(activity);
		inflater = LayoutInflater.from(activity);
		sp = new SharedPreferencesHelper(activity);
		// Pauses image loading while the list is scrolled or flung, so rows are not held up by
		// image decoding during motion.
		pullRefreshListV.setOnScrollListener(new PauseOnScrollListener(
				MyApplication.getApplicationInstance().imageLoader,
				true, true));
		pullRefreshListV.setCacheColorHint(0);
		pullRefreshListV.setDivider(null);
		pullRefreshListV.setDividerHeight(0);
		noDataIcon.setImageResource(R.drawable.order_no_icon);
		noDataText.setText("您还没有订单");
		// Pull-down reload: without a connection it shows a toast and ends the spinner at once, so
		// it does not keep spinning; otherwise it refetches the first page.
		refreshSwipyLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						if (!NetUtils.isHttpConnected(activity)) {
							ToastUtils.showToast(activity, "请检查网络连接");
							refreshSwipyLayout.onRefreshComplete();
							return;
						}
						ThreadUtils.newThread(new LoadData());
					}
				});
		// Pull-up paging, with the same connectivity guard; LoadMoreData asks for the page after
		// the current offset.
		refreshSwipyLayout.setOnLoadListener(new RefreshSwipyLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				if (!NetUtils.isHttpConnected(activity)) {
					ToastUtils.showToast(activity, "请检查网络连接");
					refreshSwipyLayout.onRefreshComplete();
					return;
				}
				ThreadUtils.newThread(new LoadMoreData());
			}
		});
		/**
		 * 消息处理器
		 */
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				int what = msg.what;
				if (what == 0) { // 设置数据
					// Clears and refills the same list object, so the adapter, which reads
					// listData at draw time, sees the new rows; the adapter itself is made on the
					// first data message.
					listData.clear();
					listData.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
					if (adapter == null) {
						adapter = new AllOrderAdapter();
						pullRefreshListV.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					loaddingLayout.setVisibility(View.GONE);
					noNetLayout.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.GONE);
					refreshSwipyLayout.onRefreshComplete();

				} else if (what == 1) { // 无数据

					// No order passed the filter on a full reload: the no-data layout is shown
					// over the list and the spinner stops.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					showSuggestView(false);
					refreshSwipyLayout.onRefreshComplete();

				} else if (what == 2) { // 无网络

					// Sent for a non-200 reply, an empty body or any exception, so parse errors
					// also show the no-network layout, which is tappable to retry.
					showSuggestView(true);
					refreshSwipyLayout.onRefreshComplete();

				} else if (what == 3) {

					// A load-more page had no kept orders; the list stays as it is and only the
					// spinner stops.
					refreshSwipyLayout.onRefreshComplete();

				} else if (what == 4) { // 加载更多
					// Appends a further page after the rows already shown, then redraws.
					listData.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
					adapter.notifyDataSetChanged();
					refreshSwipyLayout.onRefreshComplete();

				} else if (what == 5) { // 加载失败
					// Load-more failed; the rows already shown stay and a toast reports the
					// failure.
					ToastUtils.showToast(activity, "数据加载失败");
					refreshSwipyLayout.onRefreshComplete();
				}else if(what == 6){
					// Delete succeeded: the dialog is closed first, then the saved row is removed;
					// any exception from the removal is swallowed.
					try {
						progressDialog.dismiss();
						listData.remove(delPosition);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
					}
				}else if(what == 7){
					// Delete failed with a status other than 2xx or 400: the dialog closes and a
					// toast reports the failure.
					progressDialog.dismiss();
					ToastUtils.showToast(activity, "删除失败");
				}else if(what==8){
					// A 400 reply closes the dialog with no toast and keeps the row.
					progressDialog.dismiss();
				}
			};
		};
		refreshSwipyLayout
				.setOnScrollStateChangeListener(new RefreshSwipyLayout.OnScrollStateChangeListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// When scrolling stops, frees cached goods images for rows above the first
						// visible one and from firstItem + visiCount + 1 on. Example: firstItem 5
						// and visiCount 4 show rows 5 to 8; rows 0 to 4 and 10 onward are freed,
						// and row 9 is kept.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { // 停止滚动时释放屏幕外条目的图片缓存
							synchronized (this) {
								// Each loop sits in its own try, so a row without a goods list
								// ends that loop quietly and the other loop still runs.
								try {
									for (int i = 0; i < firstItem; i++) {
										ArrayList<HashMap<String, Object>> goods = (ArrayList<HashMap<String, Object>>) listData
												.get(i).get("goodsList");
										for (int j = 0; j < goods.size(); j++) {
											HashMap<String, Object> item = goods
													.get(j);
											String imgurl = (String) item
													.get("goodsImg");
											MyApplication
													.getApplicationInstance()
													.clearMomeryCache(imgurl);
										}
									}
								} catch (Exception e) {
								}
								// 释放离屏幕的
								try {
									for (int i = firstItem
											+ visiCount + 1; i < listData.size(); i++) {
										ArrayList<HashMap<String, Object>> goods = (ArrayList<HashMap<String, Object>>) listData
												.get(i).get("goodsList");
										for (int j = 0; j < goods.size(); j++) {
											HashMap<String, Object> item = goods
													.get(j);
											String imgurl = (String) item
													.get("goodsImg");
											MyApplication
													.getApplicationInstance()
													.clearMomeryCache(imgurl);
										}
									}
								} catch (Exception e) {
								}
							}
						}
					}
				});
		refreshSwipyLayout
				.setOnScrollListener(new RefreshSwipyLayout.OnScrollListener() {

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

						// Stores the scroll position for the idle handler above; these are the
						// only writes to firstItem and visiCount.
						firstItem = firstVisibleItem;
						visiCount = visibleItemCount;

					}
				});
	}
	/**
	 * Last first-visible position and visible count reported by onScroll; both start at 0 until
	 * the first scroll event.
	 */
	int firstItem = 0;
	int visiCount = 0;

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
	 * 加载数据
	 */
	public void loadData() {
		ThreadUtils.newThread(new LoadData());
	}

	/**
	 * 显示无网络或者无数据
	 * 
	 * @param isNoNet
	 */
	final void showSuggestView(boolean isNoNet) {
		if (isNoNet) {
			noNetLayout.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
		} else {
			noNetLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		}
		loaddingLayout.setVisibility(View.GONE);

		noNetLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the no-network layout retries only when a connection exists; it brings
				// back the loading layout before reloading.
				if (!NetUtils.isHttpConnected(activity)) {
					ToastUtils.showToast(activity, "请检查网络连接");
					return;
				}
				loaddingLayout.setVisibility(View.VISIBLE);
				noNetLayout.setVisibility(View.GONE);
				ThreadUtils.newThread(new LoadData());
			}
		});
	}

	/**
	 * Full reload: fetches offset 0. An empty body, a non-200 reply or an exception sends what 2;
	 * no kept orders sends what 1; otherwise the built rows go out with what 0.
	 */
	class LoadData implements Runnable {

		@Override
		public void run() {
			try {
				// The shop id comes from shared preferences under "shop_id" and fills the path
				// placeholder.
				String url = MessageFormat
						.format("https://api.shop-orders.example/1.1/orders/shop/{0}", sp.getValue("shop_id"));
				url += "?max=40&offset=0";
				RestResult result = HttpDownloader.Instance().httpGet(url);
				if (result.getCode() == 200) {
					String message = result.getBody();
					if (message == null || "".equals(message)) {
						handler.sendEmptyMessage(2);
						return;
					}
					OrderList orderList = gson.fromJson(message,
							OrderList.class);
					// Raw page size, taken before filtering, so offset counts every order the
					// server sent, not just the kept ones.
					int pageSize = orderList.getResults().size();
					ArrayList<OrderInfo> list = new ArrayList<OrderInfo>();
					for (int i = 0; i < orderList.getResults().size(); i++) {
						OrderInfo item = orderList.getResults().get(i);
						// Only statuses 1, 2, 3, 4, 7, 8 and 9 are kept; these are exactly the
						// statuses the adapter has display and tap branches for.
						if ("1".equals(item.getStatus()) || "2".equals(item.getStatus()) || "3".equals(item.getStatus())
								|| "4".equals(item.getStatus()) || "7".equals(item.getStatus())
								|| "8".equals(item.getStatus()) || "9".equals(item.getStatus())) {
							list.add(orderList.getResults().get(i));
						}
					}
					orderList.setResults(list);
					if (orderList.getResults().size() == 0) {
						handler.sendEmptyMessage(1);
					} else {
						offset = 0;
						// The rows are built here, on the worker thread, and handed to the handler
						// with what 0, which replaces listData on the UI thread.
						final ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < orderList.getResults().size(); i++) {
							OrderInfo orderItem = orderList.getResults().get(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							// "orderId" and "orderNum" both hold the order id; the adapter shows
							// orderNum and sends orderId to the refund and delete calls.
							map.put("orderId", orderItem.getId());
							map.put("buyerMobile", orderItem.getBuyerMobile());
							map.put("expContact", orderItem.getExpContact());
							map.put("createTime", orderItem.getDateCreated());
							map.put("orderEndTime", orderItem.getLastUpdated());
							map.put("userNickName",
									orderItem.getBuyerNickname());
							map.put("orderNum", orderItem.getId());
							map.put("orderState", orderItem.getStatus());
							map.put("totalFee", orderItem.getTotalFee());
							map.put("expReceiver", orderItem.getExpReceiver());
							map.put("expAddress", orderItem.getExpAddress());
							map.put("expressPrice",
									orderItem.getExpressPrice());
							map.put("expNo", orderItem.getExpNo());
							map.put("expType", orderItem.getExpType());
							map.put("hxid_user", orderItem.getUserHxid());
							map.put("userNickName",
									orderItem.getBuyerNickname());
							map.put("user_header_img", orderItem.getHeadimage());
							ArrayList<HashMap<String, Object>> goodsList = new ArrayList<HashMap<String, Object>>();
							for (int j = 0; j < orderItem.getItems().size(); j++) {
								OrderItem o_item = orderItem.getItems().get(j);
								HashMap<String, Object> goods = new HashMap<String, Object>();
								goods.put("goodsImg",
										o_item.getProductImage());
								goods.put("goodsTitle",
										o_item.getSeriesName());
								// The price is stored as a String so the adapter's String cast
								// holds when it prefixes the currency sign.
								goods.put("goodsPrice", ""
										+ o_item.getPrice());
								goods.put("goodsCount", o_item.getAmount());
								goods.put("description", o_item.getDescription());
								goodsList.add(goods);
							}
							// The row map goes whole, as a Serializable HashMap, to the detail
							// screens for statuses 1 to 4, so its keys are what those screens
							// receive.
							map.put("goodsList", goodsList);
							rows.add(map);
						}
						// The next page starts after the raw page, as the load-more path counts.
						offset = pageSize;
						handler.obtainMessage(0, rows).sendToTarget();
					}
				} else {
					handler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				// A null check keeps the error path from throwing again if handler is not yet set.
				if (handler != null) {
					handler.sendEmptyMessage(2);
				}
			}
		}
	}

	/**
	 * Loads the next page from the current offset, applies the same status filter and row layout
	 * as LoadData, and posts what 4 to append. It sends what 3 when nothing is kept and what 5 on
	 * any failure.
	 */
	class LoadMoreData implements Runnable {

		@Override
		public void run() {
			try {

			String url = MessageFormat.format("https://api.shop-orders.example/1.1/orders/shop/{0}",
					sp.getValue("shop_id"));
			url += "?max=40&offset=" + offset;
			RestResult result = HttpDownloader.Instance().httpGet(url);
			if (result.getCode() == 200) {
				String message = result.getBody();
				if (message == null || "".equals(message)) {
					handler.sendEmptyMessage(5);
					return;
				}
				OrderList orderList = gson.fromJson(message,
						OrderList.class);
				// Advanced by the raw count before filtering, so paging moves on even when a page
				// is entirely filtered out. Example: offset 40 and a page of 40 orders with none
				// kept gives offset 80 and what 3.
				offset += orderList.getResults().size();
				ArrayList<OrderInfo> list = new ArrayList<OrderInfo>();
				for (int i = 0; i < orderList.getResults().size(); i++) {
					OrderInfo item = orderList.getResults().get(i);
					if ("1".equals(item.getStatus()) || "2".equals(item.getStatus()) || "3".equals(item.getStatus())
							|| "4".equals(item.getStatus()) || "7".equals(item.getStatus())
							|| "8".equals(item.getStatus()) || "9".equals(item.getStatus())) {
						list.add(orderList.getResults().get(i));
					}
				}
				orderList.setResults(list);
				if (orderList.getResults().size() == 0) {
					handler.sendEmptyMessage(3);
				} else {
					final ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < orderList.getResults().size(); i++) {
						OrderInfo item = orderList.getResults().get(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("orderId", item.getId());
						map.put("buyerMobile", item.getBuyerMobile());
						map.put("expContact", item.getExpContact());
						map.put("createTime", item.getDateCreated());
						map.put("userNickName", item.getBuyerNickname());
						map.put("orderNum", item.getId());
						map.put("orderState", item.getStatus());
						map.put("expressPrice", item.getExpressPrice());
						map.put("expType", item.getExpType());
						map.put("totalFee", item.getTotalFee());
						map.put("expReceiver", item.getExpReceiver());
						map.put("expAddress", item.getExpAddress());
						map.put("expNo", item.getExpNo());
						map.put("orderEndTime", item.getLastUpdated());
						map.put("expType", item.getExpType());
						map.put("hxid_user", orderList.getResults().get(i).getUserHxid());
						map.put("userNickName", orderList.getResults().get(i).getBuyerNickname());	
						map.put("user_header_img", orderList.getResults().get(i).getHeadimage());
						ArrayList<HashMap<String, Object>> goodsList = new ArrayList<HashMap<String, Object>>();
						for (int j = 0; j < item.getItems().size(); j++) {
							OrderItem o_item = item.getItems().get(j);
							HashMap<String, Object> goods = new HashMap<String, Object>();
							goods.put("goodsImg", o_item.getProductImage());
							goods.put("goodsTitle", o_item.getSeriesName());
							goods.put("goodsPrice", "" + o_item.getPrice());
							goods.put("goodsCount", o_item.getAmount());
							goods.put("description", o_item.getDescription());
							goodsList.add(goods);
						}
						map.put("goodsList", goodsList);
						rows.add(map);
					}

					handler.obtainMessage(4, rows).sendToTarget();
				}
			} else {
				handler.sendEmptyMessage(5);
			}
			} catch (Exception e) {
				handler.sendEmptyMessage(5);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks this page as visible for analytics; onPause closes it with the matching page-end
		// call under the same name.
		MobclickAgent.onPageStart("AllOrderFragment"); 
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AllOrderFragment");
	}

	/**
	 * Draws one order card per listData row. It reuses row views through ViewHolder and rebuilds
	 * the goods sub-views on every bind.
	 */
	class AllOrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row; callers read rows from listData directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A fresh row inflates its layout and caches the views in a tag; a recycled row reads
			// them back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.will_send_item, null);
				holder.userNickName = (TextView) convertView
						.findViewById(R.id.nick_name); // 收货人
				holder.orderNum = (TextView) convertView
						.findViewById(R.id.order_num); // 订单号
				holder.stateText = (TextView) convertView
						.findViewById(R.id.order_state);// 状态

				holder.goodsLayout = (LinearLayout) convertView
						.findViewById(R.id.goodsLayout); // 商品项 的父布局

				holder.totalPriceText = (TextView) convertView
						.findViewById(R.id.total_price_text); // 总价文本
				holder.totalPrice = (TextView) convertView
						.findViewById(R.id.total_price); // 总价
				holder.sendBt = (TextView) convertView.findViewById(R.id.send_bt); // 发货按钮
				holder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.item_layout);
				holder.topLine = convertView.findViewById(R.id.line);
				holder.delBt = (TextView) convertView
						.findViewById(R.id.del_bt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the first row shows the top separator; the else branch resets recycled views.
			if (position == 0) {
				holder.topLine.setVisibility(View.VISIBLE);
			} else {
				holder.topLine.setVisibility(View.GONE);
			}
			final HashMap<String, Object> map = listData.get(position);
			final String state = (String) map.get("orderState");
			holder.userNickName.setText((String) map.get("userNickName"));
			holder.orderNum.setText("订单编号：" + (String) map.get("orderNum"));
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, Object>> goods = (ArrayList<HashMap<String, Object>>) map
					.get("goodsList");

			// 先移除所有的
			holder.goodsLayout.removeAllViews();
			// The goods views are removed first because a recycled row still holds the previous
			// order's goods; without this they would pile up.
			for (int i = 0; i < goods.size(); i++) {
				HashMap<String, Object> item = goods.get(i);
				View goodsItem = inflater.inflate(
						R.layout.order_confirm_goods_item, null);
				holder.goodsLayout.addView(goodsItem);
				goodsItem.setTag("" + i);
				ImageView goodsImage = (ImageView) goodsItem
						.findViewById(R.id.goods_img);
				TextView goodsTitle = (TextView) goodsItem
						.findViewById(R.id.goods_desc);
				TextView priceText = (TextView) goodsItem
						.findViewById(R.id.price);
				TextView goodsCountText = (TextView) goodsItem
						.findViewById(R.id.count);
				DashLine dashLine = (DashLine) goodsItem
						.findViewById(R.id.dash_line);
				TextView desc_text = (TextView) goodsItem.findViewById(R.id.desc_text);
			
				// Goods images load at a 300 by 300 resized URL into the freshly inflated goods
				// view.
				MyApplication
						.getApplicationInstance().displayImg(
								Common.getInstance().resizeUrl(
										(String) item.get("goodsImg"), 300, 300),
								goodsImage);
				
				goodsTitle.setText((CharSequence) item.get("goodsTitle"));
				String desc = (String) item.get("description");
				// The description line is shown only when the text is non-empty; each goods view
				// is new, so no earlier visibility carries over.
				if(desc != null && !desc.isEmpty()) {
					desc_text.setText(desc);
					desc_text.setVisibility(View.VISIBLE);
				}
				priceText.setText("￥" + (String) item.get("goodsPrice"));
				goodsCountText.setText("x" + (String) item.get("goodsCount"));
				// The last goods entry hides its dashed separator; every other entry shows one.
				if (i == goods.size() - 1) {
					dashLine.setVisibility(View.GONE);
				} else {
					dashLine.setVisibility(View.VISIBLE);
				}
			}
			final String expressPrice = (String) listData.get(position).get(
					"expressPrice");
			// Shipping is labelled free only when the price string is exactly "0", "0.0" or
			// "0.00". Any other string, for example "12.5", is printed into the total label as the
			// shipping fee.
			if ("0".equals(expressPrice) || "0.0".equals(expressPrice)
					|| "0.00".equals(expressPrice)) {
				holder.totalPriceText.setText("总价(包邮)");
			} else {
				holder.totalPriceText.setText("总价(含邮费" + expressPrice + "元)");
			}
			holder.totalPrice.setText("￥"
					+ listData.get(position).get("totalFee"));

			// Row tap, guarded against fast double taps. Status 1 opens the will-deliver detail, 2
			// the delivered detail, 3 and 4 the finished detail, each with the whole row map.
			// Statuses 7 to 9 open the refund detail with only orderId.
			holder.itemLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if ("1".equals(state)) {
						if (Common.getInstance().isNotFastClick()) {
							Intent intent = new Intent(activity,
									OrderDetailWillDeliverActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("data", map);
							intent.putExtras(bundle);
							startActivity(intent);
							activity.overridePendingTransition(
									R.anim.comm_slide_in_from_right,
									R.anim.comm_scale_out);
						}
					} else if ("2".equals(state)) {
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
					} else if ("4".equals(state) || "3".equals(state)) {
						if (Common.getInstance().isNotFastClick()) {
							Intent intent = new Intent(activity,
									OrderDetailFinishActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("data", map);
							intent.putExtras(bundle);
							startActivity(intent);
							activity.overridePendingTransition(
									R.anim.comm_slide_in_from_right,
									R.anim.comm_scale_out);
						}
					} else  if("7".equals(state) || "8".equals(state) || "9".equals(state)){  // 订单被退款了
						if(Common.getInstance().isNotFastClick()){
							Intent intent = new Intent(activity,
									OrderDetailRefundActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("orderId", (String)map.get("orderId"));
							intent.putExtras(bundle);
							startActivity(intent);
							activity.overridePendingTransition(
									R.anim.comm_slide_in_from_right,
									R.anim.comm_scale_out);
						}
					
					}
				}
			});
			// Sets button text, colours and status label for each kept status. The delete button
			// is visible only for statuses 4 and 9, and every branch sets it, so recycled rows are
			// fully reset.
			if ("1".equals(state)) {
				holder.sendBt.setText("发货");
				holder.sendBt.setTextColor(getResources().getColor(
						R.color.super_diao));
				holder.sendBt
						.setBackgroundResource(R.drawable.order_button_selector);
				holder.stateText.setText("等待商家发货");
				holder.delBt.setVisibility(View.GONE);
			} else if ("2".equals(state)) {
				holder.sendBt.setText("查看物流");
				holder.sendBt.setTextColor(getResources().getColor(
						R.color.refude_color));
				holder.sendBt
						.setBackgroundResource(R.drawable.order_button_refude_selector);
				holder.stateText.setText("等待买家收货");
				holder.delBt.setVisibility(View.GONE);
			} else if ("3".equals(state)) {
				holder.sendBt.setText("查看物流");
				holder.sendBt.setTextColor(getResources().getColor(
						R.color.refude_color));
				holder.sendBt
						.setBackgroundResource(R.drawable.order_button_refude_selector);
				holder.stateText.setText("买家已收货");
				holder.delBt.setVisibility(View.GONE);
			} else if ("4".equals(state)) {
				holder.sendBt.setText("查看物流");
				holder.sendBt.setTextColor(getResources().getColor(
						R.color.refude_color));
				holder.sendBt
						.setBackgroundResource(R.drawable.order_button_refude_selector);
				holder.stateText.setText("完成订单");
				holder.delBt.setVisibility(View.VISIBLE);
			}else if("7".equals(state)){
				holder.delBt.setVisibility(View.GONE);
				holder.stateText.setText("等待商家退款");
				holder.sendBt.setText("退款详情");
				holder.sendBt.setTextColor(getResources().getColor(
						R.color.refude_color));
				holder.sendBt
						.setBackgroundResource(R.drawable.order_button_refude_selector);
			}else if("8".equals(state)){
				holder.delBt.setVisibility(View.GONE);
				holder.stateText.setText("退款中");
				holder.sendBt.setText("退款详情");
				holder.sendBt.setTextColor(getResources().getColor(
						R.color.refude_color));
				holder.sendBt
						.setBackgroundResource(R.drawable.order_button_refude_selector);
			}else if("9".equals(state)){
				holder.sendBt.setText("退款详情");
				holder.sendBt.setTextColor(getResources().getColor(
						R.color.refude_color));
				holder.sendBt
						.setBackgroundResource(R.drawable.order_button_refude_selector);
				holder.stateText.setText("退款成功");
				holder.delBt.setVisibility(View.VISIBLE);
			}
			
			// The action button: status 1 opens the will-deliver detail without the fast-click
			// guard. Statuses 2 to 4 open the logistics screen with expType as CompanyCode and
			// expNo. Statuses 7 to 9 open the refund detail with this position's orderId.
			holder.sendBt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("1".equals(state)) {
						Intent intent = new Intent(activity,
								OrderDetailWillDeliverActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("data", map);
						intent.putExtras(bundle);
						startActivity(intent);
						activity.overridePendingTransition(
								R.anim.comm_slide_in_from_right,
								R.anim.comm_scale_out);
					} else if ("2".equals(state) || "3".equals(state)
							|| "4".equals(state)) {
						Intent intent = new Intent(activity, WuliuActivity.class);
						intent.putExtra("CompanyCode",
								(String) map.get("expType"));
						intent.putExtra("expressNo", (String) map.get("expNo"));
						startActivity(intent);
						activity.overridePendingTransition(
								R.anim.comm_slide_in_from_right,
								R.anim.comm_scale_out);
					
					}else if("7".equals(state) || "8".equals(state) || "9".equals(state)){
						Intent intent = new Intent(activity, ReFundDetail.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("orderId", (String) listData.get(position).get("orderId"));
						intent.putExtras(bundle);
						startActivity(intent);
						activity.overridePendingTransition(
								R.anim.comm_slide_in_from_right,
								R.anim.comm_scale_out);			
					
					}
				}
			});
			// Saves the position for the handler, shows the blocking progress dialog and starts
			// the delete on a worker thread.
			holder.delBt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delPosition = position;
					progressDialog.setMessage("正在删除订单，请稍候...");
					progressDialog.show();
					ThreadUtils.newThread(new DeleteOrderRunnable((String)map.get("orderId")));
				}
			});
			return convertView;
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
			TextView delBt = null;
		}

	}
	
	/**
	 * Sends a DELETE for one order and maps the reply to handler messages: any 2xx code sends 6,
	 * 400 sends 8, and anything else sends 7.
	 */
	class DeleteOrderRunnable implements Runnable{
		String orderId = null;
		public DeleteOrderRunnable(String orderId){
			this.orderId = orderId;
		}
		@Override
		public void run() {
			String url = MessageFormat.format("https://api.shop-orders.example/1.1/orders/{0}/delByShop", orderId);
			RestResult result = HttpDownloader.Instance().httpClientDelete(
					url, activity);
			// The code is matched by its first digit, so 200 and 204 both count as success.
			if (("" + result.getCode()).startsWith("2")) {
				handler.sendEmptyMessage(6);
			} else if (result.getCode() == 400) { 
				handler.sendEmptyMessage(8);
			} else {
				handler.sendEmptyMessage(7);
			}
		}
		
	}
	
	
	/**
	 * Frees cached goods images for every row in listData. A row without a goods list ends the
	 * pass quietly through the swallowed exception.
	 */
	public void clearCache() {
		try {
			for (int i = 0; i < listData.size(); i++) {
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> goods = (ArrayList<HashMap<String, Object>>) listData
						.get(i).get("goodsList");
				for (int j = 0; j < goods.size(); j++) {
					HashMap<String, Object> item = goods.get(j);
					String imgurl = (String) item.get("goodsImg");
					MyApplication.getApplicationInstance().clearMomeryCache(
							imgurl);
				}
			}
		} catch (Exception e) {
		}
	}
}
