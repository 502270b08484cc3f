/*
 * Shows a shop's orders in statuses 1, 7 and 8 as a pull-to-refresh list with paging, fetched on
 * background threads and applied on the main thread. LoadData fetches the first page and
 * LoadMoreData fetches the next one from offset. Both turn each OrderInfo into a HashMap with a
 * nested "goodsList" of item maps and post it to handler, which alone changes listData, offset and
 * the status layouts. WillSendAdapter builds rows from listData and opens a detail screen chosen
 * by status, while the scroll listeners free cached images of off-screen rows.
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
import com.pelrira.toomao.order.OrderDetailRefundActivity;
import com.pelrira.toomao.order.OrderDetailWillDeliverActivity;
import com.pelrira.toomao.order.ReFundDetail;
import com.pelrira.toomao.pull_refresh.RefreshSwipyLayout;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 待发货订单
 *
 */
public class WillSendOrderFragment extends Fragment {
	/**
	 * Set in onAttach, which Android runs before onCreateView, so initViews can already use it for
	 * the inflater and preferences.
	 */
	Activity activity = null;
	View rootView = null;
	ListView pullRefreshListV = null;
	RefreshSwipyLayout refreshSwipyLayout = null;
	RelativeLayout noNetLayout = null;
	/**
	 * One map per order, in display order. After onCreateView it is changed only on the main
	 * thread, by replaceData and by handler case 4.
	 */
	ArrayList<HashMap<String, Object>> listData = null;
	RelativeLayout loaddingLayout = null;
	Gson gson = null;
	Handler handler = null;
	SharedPreferencesHelper sp = null;
	/**
	 * Number of orders held in listData, used by LoadMoreData as the next page's server offset.
	 */
	int offset = 0;
	LayoutInflater inflater = null;
	WillSendAdapter adapter = null;
	RelativeLayout noDataLayout = null;
	ImageView noDataIcon = null;
	TextView noDataText = null;
	/**
	 * Last values reported by onScroll, read when scrolling goes idle to decide which rows keep
	 * their images.
	 */
	int firstItem = 0;
	int visiCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.order_will_send_fragment, container, false);
		// The list exists before the first LoadData result fills it.
		listData = new ArrayList<HashMap<String, Object>>();
		initViews();
		// The first load starts at once, and its result reaches the views through handler.
		ThreadUtils.newThread(new LoadData());
		return rootView;
	}

	private void initViews() {
		pullRefreshListV = (ListView) rootView.findViewById(R.id.order_listview);
		noNetLayout = (RelativeLayout) rootView.findViewById(R.id.no_net_layout);
		loaddingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_layout);
		noDataLayout = (RelativeLayout) rootView.findViewById(R.id.no_data_layout);
		noDataIcon = (ImageView) rootView.findViewById(R.id.no_data_icon);
		noDataText = (TextView) rootView.findViewById(R.id.no_data_text);
		
		// 下拉刷新
		refreshSwipyLayout = (RefreshSwipyLayout) rootView.findViewById(R.id.swipe_container);

		// Uses the activity saved in onAttach.
		inflater = LayoutInflater.from(activity);
		gson = new Gson();
		sp = new SharedPreferencesHelper(activity);

		// Pauses image loading in Universal Image Loader while the list scrolls or flings, so fast
		// scrolling does not queue downloads for rows that pass by.
		pullRefreshListV.setOnScrollListener(new PauseOnScrollListener(MyApplication.getApplicationInstance().imageLoader, true, true));
		pullRefreshListV.setCacheColorHint(0);
		pullRefreshListV.setDivider(null);
		pullRefreshListV.setDividerHeight(0);
		refreshSwipyLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// When offline, the spinner is stopped at once and no request is made, so the
				// indicator does not stay spinning.
				if (!NetUtils.isHttpConnected(activity)) {
					ToastUtils.showToast(activity, "请检查网络连接");
					refreshSwipyLayout.onRefreshComplete();
					return;
				}
				// A pull-down reload replaces the whole list through handler message 0 or 1.
				ThreadUtils.newThread(new LoadData());

			}
		});
		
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
		
		noDataIcon.setImageResource(R.drawable.order_no_icon);
		noDataText.setText("您还没有订单");
		// Built on the main thread, so every message is handled there. Codes: 0 is a non-empty
		// first page, 1 an empty first page, 2 a failed first load, 3 an empty next page, 4 a next
		// page with arg1 holding the offset it asked for, and 5 a failed next page. Each case ends
		// the refresh indicator.
		handler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				// 刷新listview
				case 0:
					// replaceData also resets offset to the new row count. The adapter is created
					// the first time a non-empty page arrives.
					replaceData((ArrayList<HashMap<String, Object>>) msg.obj);
					if (adapter == null) {
						adapter = new WillSendAdapter();
						pullRefreshListV.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					loaddingLayout.setVisibility(View.GONE);
					noNetLayout.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.GONE);
					refreshSwipyLayout.onRefreshComplete();
					break;

				// 没数据
				case 1:
					// An empty result still clears the list, so rows from an earlier load
					// disappear. The adapter may not exist yet if no data was ever shown.
					replaceData((ArrayList<HashMap<String, Object>>) msg.obj);
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
					showSuggestView(false);
					refreshSwipyLayout.onRefreshComplete();
					break;

				// 无网络
				case 2:
					showSuggestView(true);
					refreshSwipyLayout.onRefreshComplete();
					break;
				// 已经没有更多数据
				case 3:
					refreshSwipyLayout.onRefreshComplete();
					break;
				// 数据加载成功
				case 4:
					// A page is kept only if it was asked for at the current offset. For example,
					// LoadMoreData reads offset 20, then a refresh returns 15 orders and offset
					// becomes 15; arg1 20 differs, so that page is dropped instead of being
					// appended after the wrong rows.
					if (msg.arg1 != offset) {
						refreshSwipyLayout.onRefreshComplete();
						break;
					}
					ArrayList<HashMap<String, Object>> moreData = (ArrayList<HashMap<String, Object>>) msg.obj;
					listData.addAll(moreData);
					// Advances by the orders actually returned, for example 20 + 7 = 27 after a
					// short last page.
					offset += moreData.size();
					adapter.notifyDataSetChanged();
					refreshSwipyLayout.onRefreshComplete();
					break;
				//数据加载失败
				case 5:
					ToastUtils.showToast(activity, "数据加载失败");
					refreshSwipyLayout.onRefreshComplete();
					break;
				}
			}

		};
		refreshSwipyLayout.setOnScrollStateChangeListener(new RefreshSwipyLayout.OnScrollStateChangeListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only when scrolling stops, cached images are released for rows outside the
				// recorded visible range. Any exception ends that pass silently.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					synchronized (this) {
						try {
							// Rows above the first visible one. For example, with firstItem 5 and
							// visiCount 4, rows 0 to 4 are freed here.
							for(int i  = 0; i < firstItem; i++){
								ArrayList<HashMap<String,String>> itemList = (ArrayList<HashMap<String, String>>) listData.get(i).get("goodsList");
								for(int j = 0; j < itemList.size(); j++){
									String imgUrl = itemList.get(j).get("goodsImg");
									MyApplication.getApplicationInstance().clearMomeryCache(imgUrl);
								}
								
							}
						}catch(Exception e){
						}
						try {
							// Starts one past the row right after the visible range. In the same
							// example rows 10 onward are freed, so rows 5 to 9 keep their images.
							for(int i  = firstItem + visiCount + 1; i < listData.size(); i++){
								ArrayList<HashMap<String,String>> itemList = (ArrayList<HashMap<String, String>>) listData.get(i).get("goodsList");
								for(int j = 0; j < itemList.size(); j++){
									String imgUrl = itemList.get(j).get("goodsImg");
									MyApplication.getApplicationInstance().clearMomeryCache(imgUrl);
								}
							}
						}catch(Exception e){
						}
					}
				}
			}
		}
		);
		refreshSwipyLayout.setOnScrollListener(new RefreshSwipyLayout.OnScrollListener() {
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Only recorded here; the idle handler above reads these values.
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
	 * Fetches the first page, up to 20 orders at offset 0, for the shop id stored in preferences.
	 * A non-200 code, an empty body, a null parse result or any exception all post message 2,
	 * which shows the no-network layout.
	 */
	class LoadData implements Runnable {

		@Override
		public void run() {
			try {
				String url = MessageFormat.format("https://api.mallapp.example/1.1/orders/shop/{0}", sp.getValue("shop_id"));
				// Asks for statuses 1, 7 and 8, the three the adapter gives labels and buttons.
				url += "?max=20&offset=0&status=1-7-8";
				RestResult result = HttpDownloader.Instance().httpGet(url);
				if (result.getCode() == 200) {
					String resultStr = result.getBody();
					if (resultStr != null && !"".equals(resultStr)) {
						@SuppressWarnings({ "deprecation", "unused" })
						OrderList orderList = gson.fromJson(resultStr, OrderList.class);
						if (orderList != null) {
							// A full reload collects the orders into a new list. The main thread
							// then replaces the list and sets offset to the number of orders just
							// received, for example 20 after a full first page, which is where
							// LoadMoreData continues.
							ArrayList<HashMap<String, Object>> newData = new ArrayList<HashMap<String, Object>>();
							for (int i = 0; i < orderList.getResults().size(); i++) {
								HashMap<String, Object> itemMap = new HashMap<String, Object>();
								OrderInfo orderInfo = orderList.getResults().get(i);
								itemMap.put("orderId", orderInfo.getId());
								itemMap.put("buyerMobile", orderInfo.getBuyerMobile());
								itemMap.put("expContact", orderInfo.getExpContact());
								itemMap.put("createTime", orderInfo.getDateCreated());
								itemMap.put("userNickName", orderInfo.getBuyerNickname());
								itemMap.put("orderNum", orderInfo.getId());
								itemMap.put("orderState", orderInfo.getStatus());
								itemMap.put("totalFee", orderInfo.getTotalFee());
								itemMap.put("expReceiver", orderInfo.getExpReceiver());
								itemMap.put("expAddress", orderInfo.getExpAddress());
								itemMap.put("expNo", orderInfo.getExpNo());
								itemMap.put("expType", orderInfo.getExpType());
								itemMap.put("hxid_user", orderInfo.getUserHxid());
								itemMap.put("userNickName", orderInfo.getBuyerNickname());
								itemMap.put("user_header_img", orderInfo.getHeadimage());
								itemMap.put("expressPrice", orderInfo.getExpressPrice());
								itemMap.put("vouch", orderInfo.getVouchers());
								itemMap.put("vouchTotal", orderInfo.getVouchersTotal());
								ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
								for (int j = 0; j < orderInfo.getItems().size(); j++) {
									OrderItem orderItem = orderInfo.getItems().get(j);
									HashMap<String, String> goodsMap = new HashMap<String, String>();
									goodsMap.put("goodsImg", orderItem.getProductImage());
									goodsMap.put("goodsTitle", orderItem.getSeriesName());

									goodsMap.put("goodsPrice", orderItem.getPrice() + "");
									goodsMap.put("goodsCount", orderItem.getAmount());
									goodsMap.put("description", orderItem.getDescription());
									itemList.add(goodsMap);
								}
								itemMap.put("goodsList", itemList);
								newData.add(itemMap);
							}

							// An empty page shows the no-data layout through message 1, and
							// otherwise message 0 fills the list.
							if (newData.size() == 0) {
								handler.obtainMessage(1, newData).sendToTarget();
							} else if (newData.size() > 0) {
								handler.obtainMessage(0, newData).sendToTarget();
							}
						} else {
							handler.sendEmptyMessage(2);
						}
					} else {
						handler.sendEmptyMessage(2);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				if (handler != null)
					handler.sendEmptyMessage(2);
			}
		}

	}
	
	/**
	 * Fetches the next page starting at offset. An empty page posts 3, which only ends the
	 * indicator. A failure posts 5, which shows a toast and leaves the list unchanged.
	 */
	class LoadMoreData implements Runnable {

		@Override
		public void run() {
			try {
			// offset is read once on the background thread. The same value is used in the URL and
			// sent back as arg1, so the handler can tell whether the list changed while the
			// request was running.
			final int requestOffset = offset;
			String url = MessageFormat.format("https://api.mallapp.example/1.1/orders/shop/{0}", sp.getValue("shop_id"));
			url += "?max=20&offset=" + requestOffset + "&status=1-7-8";

			RestResult result = HttpDownloader.Instance().httpGet(url);
			if (result.getCode() == 200) {
				String resultStr = result.getBody();
				if (resultStr != null && !"".equals(resultStr)) {
					OrderList orderList = gson.fromJson(resultStr, OrderList.class);
					if (orderList.getResults().size() == 0) {
						handler.sendEmptyMessage(3);
					} else {
						ArrayList<HashMap<String, Object>> newData = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < orderList.getResults().size(); i++) {
							HashMap<String, Object> itemMap = new HashMap<String, Object>();
							OrderInfo orderInfo = orderList.getResults().get(i);
							itemMap.put("orderId", orderInfo.getId());
							itemMap.put("buyerMobile", orderInfo.getBuyerMobile());
							itemMap.put("expContact", orderInfo.getExpContact());
							itemMap.put("createTime", orderInfo.getDateCreated());
							itemMap.put("userNickName", orderInfo.getBuyerNickname());
							itemMap.put("orderNum", orderInfo.getId());
							itemMap.put("orderState", orderInfo.getStatus());
							itemMap.put("totalFee", orderInfo.getTotalFee());
							itemMap.put("expReceiver", orderInfo.getExpReceiver());
							itemMap.put("expAddress", orderInfo.getExpAddress());
							itemMap.put("expNo", orderInfo.getExpNo());
							itemMap.put("expType", orderInfo.getExpType());
							itemMap.put("hxid_user", orderInfo.getUserHxid());
							itemMap.put("userNickName", orderInfo.getBuyerNickname());
							itemMap.put("user_header_img", orderInfo.getHeadimage());
							itemMap.put("expressPrice", orderInfo.getExpressPrice());
							itemMap.put("vouch", orderInfo.getVouchers());
							itemMap.put("vouchTotal", orderInfo.getVouchersTotal());
							ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
							for (int j = 0; j < orderInfo.getItems().size(); j++) {
								OrderItem orderItem = orderInfo.getItems().get(j);
								HashMap<String, String> goodsMap = new HashMap<String, String>();
								goodsMap.put("goodsImg", orderItem.getProductImage());
								goodsMap.put("goodsTitle", orderItem.getSeriesName());

								goodsMap.put("goodsPrice", orderItem.getPrice() + "");
								goodsMap.put("goodsCount", orderItem.getAmount());
								goodsMap.put("description", orderItem.getDescription());
								itemList.add(goodsMap);
							}
							itemMap.put("goodsList", itemList);
							newData.add(itemMap);
						}
						// The main thread appends the page and advances the cursor only by the
						// orders actually returned, so a short last page still leaves offset
						// equal to listData.size().
						handler.obtainMessage(4, requestOffset, 0, newData).sendToTarget();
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
	 * Runs on the main thread. It clears the list and copies the new rows in, so offset equals the
	 * new row count, for example 20 after a full page.
	 */
	private void replaceData(ArrayList<HashMap<String, Object>> data) {
		listData.clear();
		listData.addAll(data);
		offset = listData.size();
	}

	/**
	 * Starts the same full reload as a pull-down, from outside the fragment.
	 */
	public void loadData() {
		ThreadUtils.newThread(new LoadData());
	}

	/**
	 * 显示提示页面
	 * 
	 * @param no_net
	 */
	final void showSuggestView(boolean no_net) {
		if(no_net){
			noNetLayout.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
		}else {
			noNetLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		}
		loaddingLayout.setVisibility(View.GONE);
		noNetLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!NetUtils.isHttpConnected(activity)) {
					ToastUtils.showToast(activity, "请检查网络连接");
					return;
				}
				loaddingLayout.setVisibility(View.VISIBLE);
				noNetLayout.setVisibility(View.GONE);
				ThreadUtils.newThread(new LoadData());
			}
		});
		refreshSwipyLayout.onRefreshComplete();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause bracket the time the page is shown, under the
		// same page name in Umeng analytics.
		MobclickAgent.onPageStart("WillSendOrderFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WillSendOrderFragment");
	}

	class WillSendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map; the rest of the adapter reads listData
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows carry their ViewHolder in the tag, so view lookups happen only once
			// per inflated row.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.will_send_item, null);
				holder.userNickName = (TextView) convertView.findViewById(R.id.nick_name);
				holder.orderNum = (TextView) convertView.findViewById(R.id.order_num);
				holder.stateText = (TextView) convertView.findViewById(R.id.order_state);
				holder.goodsLayout = (LinearLayout) convertView.findViewById(R.id.goodsLayout);
				holder.totalPriceText = (TextView) convertView.findViewById(R.id.total_price_text);
				holder.totalPrice = (TextView) convertView.findViewById(R.id.total_price);
				holder.sendBt = (TextView) convertView.findViewById(R.id.send_bt);
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
				holder.topLine = (View) convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both branches are needed because a recycled row keeps the visibility it had at its
			// earlier position.
			if(position == 0){
				holder.topLine.setVisibility(View.VISIBLE);
			}else {
				holder.topLine.setVisibility(View.GONE);
			}
			HashMap<String, Object> itemMap = listData.get(position);
			holder.userNickName.setText((String) itemMap.get("userNickName"));
			holder.orderNum.setText("订单编号：" + (String) itemMap.get("orderNum"));
			final String status = (String) itemMap.get("orderState");
			// The status sets the state label, the button text and the button colours. Status 1 is
			// styled for shipping, and 7 and 8 both get the refund style.
			if ("1".equals(status)) {
				holder.stateText.setText("等待商家发货");
				holder.sendBt.setText("发货");
				holder.sendBt.setTextColor(getResources().getColor(R.color.super_diao));
				holder.sendBt.setBackgroundResource(R.drawable.order_button_selector);
			} else if ("7".equals(status)) {
				holder.stateText.setText("等待商家退款");
				holder.sendBt.setText("退款详情");
				holder.sendBt.setTextColor(getResources().getColor(R.color.refude_color));
				holder.sendBt.setBackgroundResource(R.drawable.order_button_refude_selector);
			} else if ("8".equals(status)) {
				holder.stateText.setText("退款中");
				holder.sendBt.setText("退款详情");
				holder.sendBt.setTextColor(getResources().getColor(R.color.refude_color));
				holder.sendBt.setBackgroundResource(R.drawable.order_button_refude_selector);
			} 
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) itemMap.get("goodsList");
			// A recycled row still holds the previous order's goods views, so they are removed
			// before this order's goods are added.
			holder.goodsLayout.removeAllViews();
			for (int i = 0; i < goodsList.size(); i++) {
				HashMap<String, String> goodsMap = goodsList.get(i);
				View goodsItemView = inflater.inflate(R.layout.order_confirm_goods_item, null);
				holder.goodsLayout.addView(goodsItemView);
				goodsItemView.setTag(i + "");
				ImageView goodsImg = (ImageView) goodsItemView.findViewById(R.id.goods_img);
				TextView goodsDesc = (TextView) goodsItemView.findViewById(R.id.goods_desc);
				TextView priceText = (TextView) goodsItemView.findViewById(R.id.price);
				TextView countText = (TextView) goodsItemView.findViewById(R.id.count);
				DashLine line = (DashLine) goodsItemView.findViewById(R.id.dash_line);
				TextView descText = (TextView) goodsItemView.findViewById(R.id.desc_text);
				String imgUrl = goodsMap.get("goodsImg");
				// The image URL is resized to 300 by 300 before it is displayed.
				imgUrl = Common.getInstance().resizeUrl(imgUrl, 300, 300);
				MyApplication.getApplicationInstance().displayImg(imgUrl, goodsImg);
				goodsDesc.setText(goodsMap.get("goodsTitle"));
				String content = (String) goodsMap.get("description");
				// Each goods view is freshly inflated, so descText keeps its layout default unless
				// the item has a description.
				if(content != null && !content.isEmpty()) {
					descText.setText(content);
					descText.setVisibility(View.VISIBLE);
				}
				priceText.setText("￥"+goodsMap.get("goodsPrice"));
				countText.setText("x"+goodsMap.get("goodsCount"));
				// Dash lines separate the goods, so the last item gets none.
				if (i == goodsList.size() - 1) {
					line.setVisibility(View.GONE);
				} else {
					line.setVisibility(View.VISIBLE);
				}
			}
			String expressPrice = (String) listData.get(position).get("expressPrice");
			// "0", "0.0" and "0.00" show the free-shipping label. Any other value, for example
			// "12.5", is shown as the included postage.
			if (!"0".equals(expressPrice) && !"0.0".equals(expressPrice) && !"0.00".equals(expressPrice)) {
				holder.totalPriceText.setText("总价(含邮费" + expressPrice + "元)");
			} else {
				holder.totalPriceText.setText("总价(包邮)");
			}
			holder.totalPrice.setText("￥" + listData.get(position).get("totalFee"));
			
			// A final copy lets the click listener keep the map this row was bound to.
			final HashMap<String, Object> itemMap2 = itemMap;
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onClick(View v) {
					// The detail screen opens only when Common's isNotFastClick returns true.
					if(Common.getInstance().isNotFastClick()){
						Intent intent = null;
						Bundle bundle = new Bundle();
						// Status 1 passes the whole row map, a Serializable HashMap, as "data".
						// Statuses 7 and 8 pass only orderId to OrderDetailRefundActivity.
						if ("1".equals(status)) {
							intent = new Intent(activity, OrderDetailWillDeliverActivity.class);
							bundle.putSerializable("data", itemMap2);
						} else if ("7".equals(status) || "8".equals(status)) {
							intent = new Intent(activity, OrderDetailRefundActivity.class);
							bundle.putString("orderId", (String) itemMap2.get("orderId"));
						}
						intent.putExtras(bundle);
						startActivity(intent);
						activity.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
					}
				}
			});
			// Unlike a click on the row, statuses 7 and 8 open ReFundDetail here. The row is read
			// from listData.get(position) at click time, not from the captured map.
			holder.sendBt.setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("unchecked")
				@Override
				public void onClick(View v) {
					if(Common.getInstance().isNotFastClick()){
						Intent intent = null;
						Bundle bundle = new Bundle();

						if ("1".equals(status)) {
							intent = new Intent(activity, OrderDetailWillDeliverActivity.class);
							bundle.putSerializable("data", listData.get(position));
						} else if ("7".equals(status) || "8".equals(status)) {
							intent = new Intent(activity, ReFundDetail.class);
							bundle.putString("orderId", (String) listData.get(position).get("orderId"));
						} 
						intent.putExtras(bundle);
						startActivity(intent);
						activity.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
					}
				}

			});

			return convertView;
		}

		/**
		 * Holds the views of one inflated row; they are filled again each time the row is bound.
		 */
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
	
	/**释放列表中所有商品图片的内存缓存*/
	public void clearCache(){
		// Uses the same release loop as the idle-scroll handler, but over every row. Any exception
		// ends it silently.
		try {
		for(int i  = 0; i < listData.size(); i++){
			ArrayList<HashMap<String,String>> itemList = (ArrayList<HashMap<String, String>>) listData.get(i).get("goodsList");
			for(int j = 0; j < itemList.size(); j++){
				String imgUrl = itemList.get(j).get("goodsImg");
				MyApplication.getApplicationInstance().clearMomeryCache(imgUrl);
			}
		}
		}catch(Exception e){
		}
	}

}
