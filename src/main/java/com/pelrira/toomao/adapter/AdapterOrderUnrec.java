/*
 * Binds a list of OrderInfo orders into list rows. Each row shows the shop name, one nested
 * sub-row per OrderItem, a postage label and the total after vouchers. The row's controls open the
 * logistics screen, the order detail screen or the shop screen, and its confirm control opens a
 * dialog through showCon. Confirming runs ConfirRunnable on a new thread, which sends a PUT for
 * that order id. On HTTP 200 it posts OrderAllEvent and OrderUnRecEvent on the UI thread.
 * refreshData swaps in a new list and redraws.
 */
package com.pelrira.toomao.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.OrderInfo;
import com.pelrira.toomao.classes.OrderItem;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.OrderAllEvent;
import com.pelrira.toomao.eventbus_event.OrderUnRecEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.myorder.ActivityOrderInfo;
import com.pelrira.toomao.order.WuliuActivity;
import com.pelrira.toomao.square.ActivityNewShopInfo;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.ThreadUtils;

import org.apache.http.HttpStatus;

import java.util.List;

public class AdapterOrderUnrec extends BaseAdapter {
	private List<OrderInfo> infos;
	private LayoutInflater inflater;
	Activity context;
	/**
	 * Holds the order of whichever row getView bound last, so click listeners read their order
	 * from view tags rather than from this field.
	 */
	private OrderInfo info;
	/**
	 * These item-view fields are overwritten for every OrderItem inflated in getView, so after a
	 * row is bound they refer only to its last sub-row.
	 */
	private RelativeLayout id_orderitem_content;
	private View id_orderitem_dotview;
	private TextView id_orderitem_goodstitle;
	private TextView id_orderitem_goodsprice;
	private TextView id_orderitem_goodsnum;
	private TextView id_orderitem_params;
	/**
	 * Reassigned on every showCon call; the OK and cancel listeners dismiss whatever dialog it
	 * holds at click time.
	 */
	Dialog dialog;

	public AdapterOrderUnrec(Activity context, List<OrderInfo> infos) {

		this.context = context;
		this.infos = infos;
		// The inflater is created only when a context is given; getView relies on it.
		if (context != null)
			inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return infos == null ? 0 : infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row inflates the layout and caches its child views in a ViewHolder stored as the
		// row's tag; a recycled row reuses that holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lv_item_orderunrec, null);
			holder = new ViewHolder();
			holder.id_orderunrec_header = (ImageView) convertView
					.findViewById(R.id.id_orderunrec_header);
			holder.id_orderunrec_title = (TextView) convertView
					.findViewById(R.id.id_orderunrec_title);
			holder.id_orderunrec_baoyou = (TextView) convertView
					.findViewById(R.id.id_orderunrec_baoyou);
			holder.id_orderunrec_allprice = (TextView) convertView
					.findViewById(R.id.id_orderunrec_allprice);
			holder.id_orderunrec_check = (TextView) convertView
					.findViewById(R.id.id_orderunrec_check);
			holder.id_orderunrec_con = (TextView) convertView
					.findViewById(R.id.id_orderunrec_con);
			holder.id_orderunrec_gotoshop = (RelativeLayout) convertView
					.findViewById(R.id.id_orderunrec_gotoshop);
			holder.id_orderunrec_contentll = (LinearLayout) convertView
					.findViewById(R.id.id_orderunrec_contentll);
			holder.id_orderunrec_additem = (LinearLayout) convertView
					.findViewById(R.id.id_orderunrec_additem);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 先清空LinearLayout里面的所有View
		holder.id_orderunrec_additem.removeAllViews();
		// Reads the row's order; a new LinearLayout of sub-rows is rebuilt below because the
		// cleared container now holds none of the previous order's items.
		info = infos.get(position);
		// The parsed postage picks the label: 0 shows the no-postage text, while 8.0 gives
		// "总价(含邮费8.0元)".
		double baoyou = Double.parseDouble(Common.getInstance()
				.parseExpressPrice(info.getExpressPrice()));
		if (baoyou != 0)
			holder.id_orderunrec_baoyou.setText("总价(含邮费" + baoyou + "元)");
		else
			holder.id_orderunrec_baoyou.setText("总价(包邮)");
		// Each sub-row is freshly inflated, so its views start in their layout defaults and need
		// no reset from a previous binding.
		for (int i = 0; i < info.getItems().size(); i++) {
			OrderItem item = info.getItems().get(i);
			View view = inflater.inflate(R.layout.item_order_item, null);
			id_orderitem_dotview = view.findViewById(R.id.id_orderitem_dotview);
			id_orderitem_content = (RelativeLayout) view
					.findViewById(R.id.id_orderitem_content);
			ImageView id_orderitem_goodsimg = (ImageView) view
					.findViewById(R.id.id_orderitem_goodsimg);
			id_orderitem_goodstitle = (TextView) view
					.findViewById(R.id.id_orderitem_goodstitle);
			id_orderitem_goodsprice = (TextView) view
					.findViewById(R.id.id_orderitem_goodsprice);
			id_orderitem_goodsnum = (TextView) view
					.findViewById(R.id.id_orderitem_goodsnum);
			id_orderitem_params = (TextView) view
					.findViewById(R.id.id_orderitem_params);
			MyApplication.getApplicationInstance().displayRoundImg(
					Common.getInstance().resizeUrl(item.getProductImage(), 200,
							200), id_orderitem_goodsimg);
			id_orderitem_goodstitle.setText(item.getProductName());
			id_orderitem_goodsprice.setText("￥"
					+ Common.getInstance().parsePrice(item.getPrice() + ""));
			id_orderitem_goodsnum.setText("x" + item.getAmount());
			id_orderitem_params.setText(item.getDescription());
			// The last item's dot view is hidden, so only the gaps between items show it.
			if (i == info.getItems().size() - 1)
				id_orderitem_dotview.setVisibility(View.GONE);
			holder.id_orderunrec_additem.addView(view);
		}

		holder.id_orderunrec_title.setText(info.getShopName());
		// The displayed total is totalFee minus vouchers, both parsed as floats: "100" and "10"
		// give 90.0f, passed to parsePrice as "90.0".
		holder.id_orderunrec_allprice.setText("￥"
				+ Common
						.getInstance()
						.parsePrice(
								(Float.parseFloat(info.getTotalFee()) - Float
										.parseFloat(info.getVouchers()))
										+ ""));
		// The order travels on the view's tag so the listener uses this row's order even after the
		// info field moves on.
		holder.id_orderunrec_check.setTag(info);
		holder.id_orderunrec_check.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Common.getInstance().isNotFastClick()) {
					OrderInfo tag = (OrderInfo) v.getTag();

					Intent intent = new Intent(context, WuliuActivity.class);
					intent.putExtra("CompanyCode", tag.getExpType());
					intent.putExtra("expressNo", tag.getExpNo());
					context.startActivity(intent);
				}
			}
		});

		holder.id_orderunrec_con.setTag(info);
		holder.id_orderunrec_con.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderInfo tag2 = (OrderInfo) v.getTag();
				// Confirmation is keyed by the order id read from the tag.
				showCon("请打开包裹确认商品,确认收货之后货款转到商家账户", tag2.getId());
			}
		});

		// A keyed tag lets this view carry the order independently of any plain tag.
		holder.id_orderunrec_contentll.setTag(R.id.click_fuck_unrec, info);
		holder.id_orderunrec_contentll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Common.getInstance().isNotFastClick()) {
					OrderInfo tag = (OrderInfo) v.getTag(R.id.click_fuck_unrec);
					Intent intent = new Intent(context,
							ActivityOrderInfo.class);
					intent.putExtra("orderId", tag.getId());
					intent.putExtra("status", tag.getStatus());
					intent.putExtra("from", "unrec");
					context.startActivity(intent);
					context.overridePendingTransition(
							R.anim.comm_slide_in_from_right,
							R.anim.comm_scale_out);
				}
			}
		});

		// 查看店铺
		holder.id_orderunrec_gotoshop.setTag(info.getShopId());
		holder.id_orderunrec_gotoshop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Common.getInstance().isNotFastClick()) {
					String tag = (String) v.getTag();
					Intent intent = new Intent(context,
							ActivityNewShopInfo.class);
					intent.putExtra("shopId", tag);
					context.startActivity(intent);
					context.overridePendingTransition(
							R.anim.comm_slide_in_from_right,
							R.anim.comm_scale_out);
				}
			}
		});

		return convertView;
	}

	static class ViewHolder {
		ImageView id_orderunrec_header;
		TextView id_orderunrec_title;
		TextView id_orderunrec_baoyou;
		TextView id_orderunrec_allprice;
		TextView id_orderunrec_check;
		TextView id_orderunrec_con;
		RelativeLayout id_orderunrec_gotoshop;
		LinearLayout id_orderunrec_contentll;
		LinearLayout id_orderunrec_additem;
	}

	/**
	 * Clears the current list, then points the adapter at infos2 and redraws.
	 */
	public void refreshData(List<OrderInfo> infos2) {
		this.infos.clear();
		this.infos = infos2;
		this.notifyDataSetChanged();
	}

	/**
	 * 确认收货
	 * 
	 * @param msg
	 * @param data
	 */
	public void showCon(String msg, final String data) {
		// Builds a 260×130 dp dialog showing msg, where data is the order id sent on confirmation.
		dialog = new Dialog(context, R.style.CustomDialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_open_close, null);

		LayoutParams layoutparams = new LayoutParams(ConvertUtils.dip2px(
				context, 260), ConvertUtils.dip2px(context, 130));
		dialog.setContentView(view, layoutparams);
		dialog.show();

		final TextView contentView = (TextView) view
				.findViewById(R.id.id_call_num);
		TextView cancleView = (TextView) view.findViewById(R.id.id_cancel);
		TextView okView = (TextView) view.findViewById(R.id.id_ok);

		contentView.setText(msg);
		okView.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes first; the request starts only when NetUtils reports a
				// connection, otherwise a toast asks the user to check the network.
				dialog.dismiss();
				if (NetUtils.isHttpConnected(context)) {
					ThreadUtils.newThread(new ConfirRunnable(data));
				} else
					Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
			}
		});

		cancleView.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Runs the confirm request off the UI thread and returns to it through context.runOnUiThread
	 * for events and toasts.
	 */
	class ConfirRunnable implements Runnable {
		private String confId;

		public ConfirRunnable(String confId) {
			this.confId = confId;
		}

		@Override
		public void run() {
			// Sends a PUT through HttpDownloader to the confirm path built from the order id.
			RestResult restResult = HttpDownloader.Instance().httpClientPut(
					"https://api.shop.example/1.1/orders/" + confId + "/confirm",
					null, context);
			switch (restResult.getCode()) {
			case HttpStatus.SC_OK:
				// On success both order lists are told to reload by events posted on the UI
				// thread.
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(new OrderAllEvent(""));
						EventBus.getDefault().post(new OrderUnRecEvent(""));

					}
				});
				break;
			// A 400 falls into default and breaks there without a toast; every other non-200 code
			// shows the server-unreachable toast.
			case HttpStatus.SC_BAD_REQUEST:

			default:
				if (restResult.getCode() == 400)
					break;
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(AdapterOrderUnrec.this.context,
								"无法连接服务器,请稍候尝试重新连接", Toast.LENGTH_SHORT)
								.show();
					}
				});
				break;
			}
		}
	}
}
