/*
 * Searches a shop's orders without server-side filtering. A worker thread reads the whole order
 * list forty at a time, keeps orders whose status the seller lists show and whose text matches,
 * and converts each hit into the row map the detail screens accept. The handler, created on the
 * main thread, replaces the shown rows with that result or shows a failure toast. The adapter
 * draws each row from listData and opens the detail, logistics or refund screen according to the
 * order's status string, and the last search reruns in onRestart.
 */
package com.pelrira.toomao.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.classes.OrderInfo;
import com.pelrira.toomao.classes.OrderItem;
import com.pelrira.toomao.classes.OrderList;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.constant.Constant;
import com.pelrira.toomao.custom_widget.DashLine;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.SoftKeyboardUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索订单—卖家: finds the shop's orders whose number, buyer, receiver, phone or goods contain
 * the typed words. The shop's order list is read page by page and filtered here; the rows and
 * the screens they open are those of the seller order lists.
 */
public class SearchOrderSellerActivity extends SwipeBackActivity {

	/**
	 * Orders per request; a shorter page marks the last one.
	 */
	private static final int PAGE = 40;
	/**
	 * RESULT carries the found rows as obj; FAILED carries nothing.
	 */
	private static final int RESULT = 0;
	private static final int FAILED = 1;

	ImageView backBt = null;
	EditText searchEdit = null;
	TextView searchBt = null;
	ListView listView = null;
	RelativeLayout loaddingLayout = null;
	RelativeLayout noDataLayout = null;
	TextView noDataText = null;
	/**
	 * Only the handler writes this list, on the main thread; the adapter reads it.
	 */
	ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	SearchOrderAdapter adapter = null;
	Handler handler = null;
	Gson gson = new Gson();
	/** The words of the last search, run again when the screen comes back (an order may have moved on). */
	String keyWord = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_order_seller_activity);
		backBt = (ImageView) findViewById(R.id.back);
		searchEdit = (EditText) findViewById(R.id.search_et);
		searchBt = (TextView) findViewById(R.id.search_bt);
		listView = (ListView) findViewById(R.id.order_listview);
		loaddingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		noDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
		noDataText = (TextView) findViewById(R.id.no_data_text);
		((ImageView) findViewById(R.id.no_data_icon)).setImageResource(R.drawable.order_no_icon);
		noDataText.setText("没有找到相关订单");
		// Both panels stay hidden until a search starts.
		loaddingLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		adapter = new SearchOrderAdapter();
		listView.setAdapter(adapter);

		backBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			}
		});
		searchBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank text is refused with a toast and never searched.
				String words = searchEdit.getText().toString().trim();
				if (words.isEmpty()) {
					ToastUtils.showToast(SearchOrderSellerActivity.this, "请输入订单编号、买家或商品名称");
					return;
				}
				SoftKeyboardUtils.hideSoftKeyBoard(searchEdit, SearchOrderSellerActivity.this);
				search(words);
			}
		});

		// Created here on the main thread, so messages sent from the worker are handled there.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				loaddingLayout.setVisibility(View.GONE);
				if (msg.what == RESULT) {
					// A result replaces the rows wholesale; a failure leaves the previous rows and
					// only shows a toast.
					listData.clear();
					listData.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
					adapter.notifyDataSetChanged();
					// The no-data panel shows only for an empty result.
					noDataLayout.setVisibility(listData.isEmpty() ? View.VISIBLE : View.GONE);
				} else {
					ToastUtils.showToast(SearchOrderSellerActivity.this, "搜索订单失败");
				}
			}
		};
	}

	private void search(String words) {
		// Without a network connection nothing starts, and keyWord keeps its previous value.
		if (!NetUtils.isHttpConnected(this)) {
			ToastUtils.showToast(this, "请检查网络连接");
			return;
		}
		// Nothing here cancels an earlier search: two searches running together both deliver, and
		// whichever finishes later fills the list.
		keyWord = words;
		loaddingLayout.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		ThreadUtils.newThread(new SearchRunnable(words));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs only after a first search, repeating the same words.
		if (keyWord != null) {
			search(keyWord);
		}
	}

	/** Whether the order shows the words in its number, buyer, receiver, phones or goods. */
	static boolean matches(OrderInfo order, String words) {
		// The whole trimmed text is matched as one substring, not split on spaces: "green tea"
		// matches "Green Tea Box" but not "green jasmine tea". Case is ignored by lowering both
		// sides.
		String key = words.toLowerCase();
		ArrayList<String> fields = new ArrayList<String>();
		fields.add(order.getId());
		fields.add(order.getBuyerNickname());
		fields.add(order.getBuyerMobile());
		fields.add(order.getExpReceiver());
		fields.add(order.getExpContact());
		// getItems must not be null; both the product name and the series name of each item are
		// searched.
		for (int i = 0; i < order.getItems().size(); i++) {
			fields.add(order.getItems().get(i).getProductName());
			fields.add(order.getItems().get(i).getSeriesName());
		}
		for (String field : fields) {
			// Null fields are skipped, and the first hit ends the scan.
			if (field != null && field.toLowerCase().contains(key)) {
				return true;
			}
		}
		return false;
	}

	/** The row map that the order detail screens take as "data". */
	static HashMap<String, Object> toRow(OrderInfo order) {
		// Uses the same keys as the delivered detail's own map, plus orderState, which openDetail
		// and the adapter switch on, and orderEndTime.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", order.getId());
		map.put("orderNum", order.getId());
		map.put("orderState", order.getStatus());
		map.put("buyerMobile", order.getBuyerMobile());
		map.put("expContact", order.getExpContact());
		map.put("createTime", order.getDateCreated());
		map.put("orderEndTime", order.getLastUpdated());
		map.put("deliverTime", order.getDeliverTime());
		map.put("userNickName", order.getBuyerNickname());
		map.put("totalFee", order.getTotalFee());
		map.put("expReceiver", order.getExpReceiver());
		map.put("expAddress", order.getExpAddress());
		map.put("expressPrice", order.getExpressPrice());
		map.put("expNo", order.getExpNo());
		map.put("expType", order.getExpType());
		map.put("hxid_user", order.getUserHxid());
		map.put("user_header_img", order.getHeadimage());
		map.put("vouch", order.getVouchers());
		map.put("vouchTotal", order.getVouchersTotal());
		ArrayList<HashMap<String, String>> goodsList = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < order.getItems().size(); i++) {
			OrderItem item = order.getItems().get(i);
			HashMap<String, String> goods = new HashMap<String, String>();
			goods.put("goodsImg", item.getProductImage());
			goods.put("goodsTitle", item.getSeriesName());
			// The price becomes text by concatenation; orderId and orderNum both hold the order
			// id.
			goods.put("goodsPrice", "" + item.getPrice());
			goods.put("goodsCount", item.getAmount());
			goods.put("description", item.getDescription());
			goodsList.add(goods);
		}
		map.put("goodsList", goodsList);
		return map;
	}

	class SearchRunnable implements Runnable {
		String words;

		SearchRunnable(String words) {
			this.words = words;
		}

		@Override
		public void run() {
			// Constant.orderListUrl is used as a MessageFormat pattern and filled with the shop id
			// from preferences.
			String url = MessageFormat.format(Constant.orderListUrl, MyApplication.getApplicationInstance().sp.getValue("shop_id"));
			ArrayList<HashMap<String, Object>> found = new ArrayList<HashMap<String, Object>>();
			int offset = 0;
			while (true) {
				// Offsets advance by page length: 95 orders give requests at 0, 40 and 80, the
				// last returning 15 and ending the loop; exactly 80 orders need a third request
				// that returns 0.
				RestResult result = HttpDownloader.Instance().httpGet(url + "?max=" + PAGE + "&offset=" + offset);
				if (result.getCode() != 200 || result.getBody() == null || result.getBody().isEmpty()) {
					// A non-200 status or an empty body on any page drops the matches gathered so
					// far.
					handler.sendEmptyMessage(FAILED);
					return;
				}
				List<OrderInfo> page = gson.fromJson(result.getBody(), OrderList.class).getResults();
				for (OrderInfo order : page) {
					// The seller's lists leave out unpaid, timed-out and cancelled orders.
					String status = order.getStatus();
					boolean shown = !"0".equals(status) && !"5".equals(status) && !"6".equals(status);
					if (shown && matches(order, words)) {
						found.add(toRow(order));
					}
				}
				if (page.size() < PAGE) {
					break;
				}
				offset += page.size();
			}
			// The list goes to the main thread as obj and is not touched here afterwards.
			Message msg = handler.obtainMessage(RESULT, found);
			handler.sendMessage(msg);
		}
	}

	/** Opens the detail screen that the seller order lists open for the order's status. */
	private void openDetail(HashMap<String, Object> map) {
		// Status 1 opens the will-deliver screen, 2 the delivered screen, and 3 or 4 the finished
		// screen, each given the whole row map as "data". Any other status, such as 7 to 9, opens
		// the refund screen with only orderId.
		String state = (String) map.get("orderState");
		Intent intent;
		Bundle bundle = new Bundle();
		if ("1".equals(state)) {
			intent = new Intent(this, OrderDetailWillDeliverActivity.class);
			bundle.putSerializable("data", map);
		} else if ("2".equals(state)) {
			intent = new Intent(this, OrderDetailDeliveredActivity.class);
			bundle.putSerializable("data", map);
		} else if ("3".equals(state) || "4".equals(state)) {
			intent = new Intent(this, OrderDetailFinishActivity.class);
			bundle.putSerializable("data", map);
		} else {
			intent = new Intent(this, OrderDetailRefundActivity.class);
			bundle.putString("orderId", (String) map.get("orderId"));
		}
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
	}

	class SearchOrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count follows listData, which changes only in the handler, always followed by
			// notifyDataSetChanged.
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id.
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(SearchOrderSellerActivity.this);
			ViewHolder holder;
			// Rows are recycled through the ViewHolder tag; a new row is inflated only when the
			// list offers none.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.will_send_item, null);
				holder = new ViewHolder();
				holder.userNickName = (TextView) convertView.findViewById(R.id.nick_name);
				holder.orderNum = (TextView) convertView.findViewById(R.id.order_num);
				holder.stateText = (TextView) convertView.findViewById(R.id.order_state);
				holder.goodsLayout = (LinearLayout) convertView.findViewById(R.id.goodsLayout);
				holder.totalPriceText = (TextView) convertView.findViewById(R.id.total_price_text);
				holder.totalPrice = (TextView) convertView.findViewById(R.id.total_price);
				holder.sendBt = (TextView) convertView.findViewById(R.id.send_bt);
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
				holder.topLine = convertView.findViewById(R.id.line);
				holder.delBt = (TextView) convertView.findViewById(R.id.del_bt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final HashMap<String, Object> map = listData.get(position);
			final String state = (String) map.get("orderState");
			// The top line shows only above the first row, and the delete button is always hidden
			// on this screen.
			holder.topLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
			holder.delBt.setVisibility(View.GONE);
			holder.userNickName.setText((String) map.get("userNickName"));
			holder.orderNum.setText("订单编号：" + map.get("orderNum"));

			ArrayList<HashMap<String, String>> goods = (ArrayList<HashMap<String, String>>) map.get("goodsList");
			// A recycled row still holds the previous order's goods, so it is cleared before the
			// current goods are added.
			holder.goodsLayout.removeAllViews();
			for (int i = 0; i < goods.size(); i++) {
				HashMap<String, String> item = goods.get(i);
				View goodsItem = inflater.inflate(R.layout.order_confirm_goods_item, null);
				holder.goodsLayout.addView(goodsItem);
				ImageView goodsImage = (ImageView) goodsItem.findViewById(R.id.goods_img);
				TextView goodsTitle = (TextView) goodsItem.findViewById(R.id.goods_desc);
				TextView priceText = (TextView) goodsItem.findViewById(R.id.price);
				TextView goodsCountText = (TextView) goodsItem.findViewById(R.id.count);
				DashLine dashLine = (DashLine) goodsItem.findViewById(R.id.dash_line);
				TextView descText = (TextView) goodsItem.findViewById(R.id.desc_text);
				// Goods images are requested through resizeUrl at 300 by 300, smaller than the
				// detail screen's 400.
				MyApplication.getApplicationInstance().displayImg(Common.getInstance().resizeUrl(item.get("goodsImg"), 300, 300), goodsImage);
				goodsTitle.setText(item.get("goodsTitle"));
				String desc = item.get("description");
				if (desc != null && !desc.isEmpty()) {
					descText.setText(desc);
					descText.setVisibility(View.VISIBLE);
				}
				priceText.setText("￥" + item.get("goodsPrice"));
				goodsCountText.setText("x" + item.get("goodsCount"));
				// As on the detail screen, the dash line is hidden only under the last goods row.
				dashLine.setVisibility(i == goods.size() - 1 ? View.GONE : View.VISIBLE);
			}
			String expressPrice = (String) map.get("expressPrice");
			// Only the exact texts 0, 0.0 and 0.00 read as free shipping.
			if ("0".equals(expressPrice) || "0.0".equals(expressPrice) || "0.00".equals(expressPrice)) {
				holder.totalPriceText.setText("总价(包邮)");
			} else {
				holder.totalPriceText.setText("总价(含邮费" + expressPrice + "元)");
			}
			holder.totalPrice.setText("￥" + map.get("totalFee"));

			// Status 1 waits for shipping and its button reads 发货. Statuses 2 to 4 get the
			// logistics label and 7, 8 and 9 the refund-detail label. Any status not listed falls
			// into the last state text.
			if ("1".equals(state)) {
				holder.stateText.setText("等待商家发货");
				holder.sendBt.setText("发货");
			} else {
				if ("2".equals(state)) {
					holder.stateText.setText("等待买家收货");
				} else if ("3".equals(state)) {
					holder.stateText.setText("买家已收货");
				} else if ("4".equals(state)) {
					holder.stateText.setText("完成订单");
				} else if ("7".equals(state)) {
					holder.stateText.setText("等待商家退款");
				} else if ("8".equals(state)) {
					holder.stateText.setText("退款中");
				} else {
					holder.stateText.setText("退款成功");
				}
				boolean refund = "7".equals(state) || "8".equals(state) || "9".equals(state);
				holder.sendBt.setText(refund ? "退款详情" : "查看物流");
			}
			// Listeners are set anew on every bind, so a recycled row acts on the order it now
			// shows, through the final map and state captured here.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Common.getInstance().isNotFastClick()) {
						openDetail(map);
					}
				}
			});
			holder.sendBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Common.getInstance().isNotFastClick()) {
						return;
					}
					Intent intent;
					// The ship button opens the same will-deliver detail as a tap on the row.
					if ("1".equals(state)) {
						openDetail(map);
						return;
					} else if ("2".equals(state) || "3".equals(state) || "4".equals(state)) {
						intent = new Intent(SearchOrderSellerActivity.this, WuliuActivity.class);
						intent.putExtra("CompanyCode", (String) map.get("expType"));
						intent.putExtra("expressNo", (String) map.get("expNo"));
					} else {
						// A tap on a refund row opens OrderDetailRefundActivity, but this button
						// opens ReFundDetail; both receive only orderId.
						intent = new Intent(SearchOrderSellerActivity.this, ReFundDetail.class);
						intent.putExtra("orderId", (String) map.get("orderId"));
					}
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				}
			});
			return convertView;
		}

		/**
		 * Per-row view references kept in the row's tag, so rebinding needs no findViewById.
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
			TextView delBt = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			// Consuming the back key gives the same exit animation as the back button.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
