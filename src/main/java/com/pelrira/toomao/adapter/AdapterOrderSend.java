/*
 * Binds a list of orders awaiting shipment to list rows, each showing the shop name, every ordered
 * item, the postage note, the amount paid and a status line chosen from the order's numeric
 * status. getView reuses rows through ViewHolder and rebuilds the item sub-views on every call. It
 * also wires click handlers that open the refund, refund-detail, order-detail and shop screens, or
 * that start a background RemindRunnable to post a shipping reminder. The handlers read their
 * order from a view tag, and the reminder throttle keeps its timestamps in fields shared by every
 * row.
 */
package com.pelrira.toomao.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.OrderInfo;
import com.pelrira.toomao.classes.OrderItem;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.myorder.ActivityOrderInfo;
import com.pelrira.toomao.myorder.ActivityRefund;
import com.pelrira.toomao.myorder.ActivityRefundInfo;
import com.pelrira.toomao.square.ActivityNewShopInfo;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.List;

/**
 * 功能描述:订单管理待发货AdapterOrderSend
 */
public class AdapterOrderSend extends BaseAdapter {

    /**
     * Used both to inflate views and to start activities, so it must be an Activity rather than a
     * plain Context.
     */
    Activity context;
    private LayoutInflater inflater;

    private List<OrderInfo> infos;

    /**
     * Scratch references filled once per ordered item inside getView's loop. They are only read
     * within that same iteration.
     */
    private View id_orderitem_dotview;
    private RelativeLayout id_orderitem_content;
    private TextView id_orderitem_goodstitle;
    private TextView id_orderitem_goodsprice;
    private TextView id_orderitem_goodsnum;
    private TextView id_orderitem_params;

    /**
     * Reset on every getView call, so it holds whichever row was bound last. Click handlers
     * therefore read the order from their view's tag rather than from this field.
     */
    private OrderInfo info;

    /**
     * If context is null, inflater stays null and the first getView call would fail at inflation.
     */
    public AdapterOrderSend(Activity context, List<OrderInfo> infos) {
        this.context = context;
        this.infos = infos;
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
        }
    }

    @Override
    public int getCount() {
        // Treats a null list as empty, so the list view shows no rows.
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
        // The holder is created only for a newly inflated row and stored as its tag. Recycled rows
        // get it back from the tag, which avoids repeated findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lv_item_orderunsend, null);
            holder = new ViewHolder();
            holder.id_orderunsend_header = (ImageView) convertView.findViewById(R.id.id_orderunsend_header);
            holder.id_orderunsend_title = (TextView) convertView.findViewById(R.id.id_orderunsend_title);
            holder.id_orderunsend_baoyou = (TextView) convertView.findViewById(R.id.id_orderunsend_baoyou);
            holder.id_orderunsend_allprice = (TextView) convertView.findViewById(R.id.id_orderunsend_allprice);
            holder.id_orderunsend_alert = (TextView) convertView.findViewById(R.id.id_orderunsend_alert);
            holder.id_orderunsend_refund = (TextView) convertView.findViewById(R.id.id_orderunsend_refund);
            holder.id_orderunsend_contentll = (LinearLayout) convertView.findViewById(R.id.id_orderunsend_contentll);
            holder.id_orderunsend_gotoshop = (RelativeLayout) convertView.findViewById(R.id.id_orderunsend_gotoshop);
            holder.id_orderunsend_refundinfo = (TextView) convertView.findViewById(R.id.id_orderunsend_refundinfo);
            holder.id_orderunsend_refundll = (LinearLayout) convertView.findViewById(R.id.id_orderunsend_refundll);
            holder.id_orderunsend_des = (TextView) convertView.findViewById(R.id.id_orderunsend_des);
            holder.id_orderunsend_additem = (LinearLayout) convertView.findViewById(R.id.id_orderunsend_additem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row still holds the item views of the order it showed before. Without
        // clearing them, items from several orders would pile up in one row.
        holder.id_orderunsend_additem.removeAllViews();
        info = infos.get(position);
        // The helper returns a string that is parsed to a double. For example, "10" gives 10.0,
        // and the label becomes "总价(含邮费10.0元)". Zero selects the free-shipping label.
        double expressPrice = Double.parseDouble(Common.getInstance().parseExpressPrice(info.getExpressPrice()));
        if (expressPrice != 0) {
            holder.id_orderunsend_baoyou.setText("总价(含邮费" + expressPrice + "元)");
        } else {
            holder.id_orderunsend_baoyou.setText("总价(包邮)");
        }

        // A fresh item view is inflated for each ordered item, so no per-item state carries over
        // between rows.
        for (int i = 0; i < info.getItems().size(); i++) {
            final OrderItem item = info.getItems().get(i);
            View view = inflater.inflate(R.layout.item_order_item, null);
            id_orderitem_dotview = view.findViewById(R.id.id_orderitem_dotview);
            id_orderitem_content = (RelativeLayout) view.findViewById(R.id.id_orderitem_content);
            ImageView id_orderitem_goodsimg = (ImageView) view.findViewById(R.id.id_orderitem_goodsimg);
            id_orderitem_goodstitle = (TextView) view.findViewById(R.id.id_orderitem_goodstitle);
            id_orderitem_goodsprice = (TextView) view.findViewById(R.id.id_orderitem_goodsprice);
            id_orderitem_goodsnum = (TextView) view.findViewById(R.id.id_orderitem_goodsnum);
            id_orderitem_params = (TextView) view.findViewById(R.id.id_orderitem_params);
            MyApplication.getApplicationInstance().displayRoundImg(Common.getInstance().resizeUrl(item.getProductImage(), 200, 200),
                    id_orderitem_goodsimg);
            id_orderitem_goodstitle.setText(item.getProductName());
            id_orderitem_goodsprice.setText("￥" + Common.getInstance().parsePrice(item.getPrice() + ""));
            id_orderitem_goodsnum.setText("x" + item.getAmount());
            id_orderitem_params.setText(item.getDescription());
            // The separator dot is hidden only under the last item. Because views are newly
            // inflated, earlier items keep their default visibility.
            if (i == info.getItems().size() - 1) {
                id_orderitem_dotview.setVisibility(View.GONE);
            }
            holder.id_orderunsend_additem.addView(view);
        }
        // Status 1 shows the refund-request area. Statuses 7 and 8 show the refund-detail link
        // instead. Any other value leaves the text and visibilities as the recycled row last had
        // them.
        switch (Integer.parseInt(info.getStatus())) {
            case 1:
                holder.id_orderunsend_des.setText("等待商家发货");
                holder.id_orderunsend_refundll.setVisibility(View.VISIBLE);
                holder.id_orderunsend_refundinfo.setVisibility(View.GONE);
                break;
            case 7:
            case 8:
                // Cases 7 and 8 share the visibility changes and differ only in the status text.
                if (Integer.parseInt(info.getStatus()) == 7) {
                    holder.id_orderunsend_des.setText("等待商家退款");
                } else if (Integer.parseInt(info.getStatus()) == 8) {
                    holder.id_orderunsend_des.setText("退款中");
                }
                holder.id_orderunsend_refundll.setVisibility(View.GONE);
                holder.id_orderunsend_refundinfo.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // The order travels with the view as its tag, so the listener opens the order this row
        // currently shows, even after the row is recycled.
        holder.id_orderunsend_refundinfo.setTag(info);
        holder.id_orderunsend_refundinfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each navigation handler is guarded by the shared fast-click check, so a double
                // tap opens the next screen only once.
                if (Common.getInstance().isNotFastClick()) {
                    OrderInfo tempInfo = (OrderInfo) v.getTag();
                    Intent intent = new Intent(context, ActivityRefundInfo.class);
                    intent.putExtra("orderId", tempInfo.getId());
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                }
            }
        });

        holder.id_orderunsend_title.setText(info.getShopName());
        // The amount paid is the total minus vouchers, computed as floats. For example, "100" and
        // "20" give 80.0, which is passed to parsePrice as "80.0".
        holder.id_orderunsend_allprice.setText("￥"
                + Common.getInstance().parsePrice(
                "" + (Float.parseFloat(info.getTotalFee()) - Float.parseFloat(info.getVouchers()))));
        holder.id_orderunsend_refund.setTag(info);
        holder.id_orderunsend_refund.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Common.getInstance().isNotFastClick()) {
                    OrderInfo tempInfo = (OrderInfo) v.getTag();
                    Intent intent = new Intent(context, ActivityRefund.class);
                    intent.putExtra("orderId", tempInfo.getId());
                    // A nonzero voucher sends the reduced amount as a float string, such as
                    // "80.0". Otherwise the total fee string is passed unchanged, such as "100".
                    if (Float.parseFloat(tempInfo.getVouchers()) != 0) {
                        intent.putExtra("refundMoney", "" + (Float.parseFloat(tempInfo.getTotalFee()) - Float.parseFloat(tempInfo.getVouchers())));
                    } else {
                        intent.putExtra("refundMoney", tempInfo.getTotalFee());
                    }
                    intent.putExtra("from", "orderMan");
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                }
            }
        });

        holder.id_orderunsend_alert.setTag(info);
        holder.id_orderunsend_alert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OrderInfo tempInfo = (OrderInfo) v.getTag();
                // curTime and lastTime are adapter fields, so the 800 ms window covers reminders
                // from every row, not only the one tapped.
                curTime = System.currentTimeMillis();
                if (curTime - lastTime > 800) {
                    if (NetUtils.isHttpConnected(context)) {
                        ThreadUtils.newThread(new RemindRunnable(tempInfo.getId()));
                    } else {
                        Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ToastUtils.showToast(context, "请不要频繁提醒");
                }
                // lastTime is updated even when a tap is rejected. Taps repeated less than 800 ms
                // apart therefore keep being refused until the user pauses.
                lastTime = curTime;
            }
        });

        // This uses a keyed tag because the content view's plain tag may be used elsewhere. The
        // listener reads the order back with the same key.
        holder.id_orderunsend_contentll.setTag(R.id.click_fuck_unsend, info);
        holder.id_orderunsend_contentll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Common.getInstance().isNotFastClick()) {
                    OrderInfo info = (OrderInfo) v.getTag(R.id.click_fuck_unsend);
                    Intent intent = new Intent(context, ActivityOrderInfo.class);
                    intent.putExtra("orderId", info.getId());
                    intent.putExtra("status", info.getStatus());
                    intent.putExtra("from", "unsend");
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                }
            }
        });

        // Only the shop id string is tagged here, and the listener casts the tag back to String.
        holder.id_orderunsend_gotoshop.setTag(info.getShopId());
        holder.id_orderunsend_gotoshop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Common.getInstance().isNotFastClick()) {
                    String shopId = (String) v.getTag();
                    Intent intent = new Intent(context, ActivityNewShopInfo.class);
                    intent.putExtra("shopId", shopId);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches one row's child views so rebinding skips the findViewById lookups. Fields map
     * one-to-one to the ids in lv_item_orderunsend.
     */
    class ViewHolder {
        ImageView id_orderunsend_header;
        TextView id_orderunsend_title;
        TextView id_orderunsend_baoyou;
        TextView id_orderunsend_allprice;
        TextView id_orderunsend_alert;
        TextView id_orderunsend_refund;
        LinearLayout id_orderunsend_contentll;
        RelativeLayout id_orderunsend_gotoshop;
        TextView id_orderunsend_refundinfo;
        LinearLayout id_orderunsend_refundll;
        TextView id_orderunsend_des;
        LinearLayout id_orderunsend_additem;
    }

    /**
     * Clears the old list before switching to the new one, so a caller still holding the old list
     * sees it emptied. Passing the same list instance leaves it intact.
     */
    public void refreshData(List<OrderInfo> list) {
        if (infos != list) {
            infos.clear();
        }
        infos = list;
        notifyDataSetChanged();
    }

    /**
     * 提醒发货
     */
    class RemindRunnable implements Runnable {
        /**
         * Runs the blocking HTTP post off the UI thread, started by ThreadUtils from the reminder
         * handler.
         */
        private String orderId;
        private Gson gson;

        public RemindRunnable(String orderId) {
            this.orderId = orderId;
        }

        @Override
        public void run() {
            // The post carries an empty body, so the order id in the path is the only input. The
            // result is read without a null check.
            RestResult result = HttpDownloader.Instance().httpClientPost(
                    "https://api.shop.example/1.1/orders/" + orderId + "/remind", "", context);
            // Toasts are posted through runOnUiThread because this code runs on a worker thread
            // and cannot touch views directly.
            if (result.getCode() == 200) {
                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtils.showToast(context, "成功提醒商家发货");
                    }
                });
            } else if (result.getCode() == 400) {
                // 400: no message shown
            } else {
                // Any code other than 200 or 400 is reported as a connection failure.
                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(context, "无法连接服务器,请稍候尝试重新连接", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }
    }

    /**
     * Millisecond timestamps for the reminder throttle. Both start at zero, so the first tap
     * always passes the 800 ms check.
     */
    long curTime = 0;
    long lastTime = 0;
}
