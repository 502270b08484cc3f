/*
 * Binds a list of unpaid orders to list rows. Each row shows the shop name, one inflated sub-view
 * per ordered item, a postage note and the amount due, and wires buttons for cancel, pay, order
 * detail and shop. getView stores each row's OrderInfo or shop id as a view tag, so click handlers
 * read the order of their own row rather than the shared info field that later rows overwrite.
 * Cancel first asks for confirmation in a dialog. CancelOrderRunnable then sends a PUT on a worker
 * thread and returns to the UI thread to toast and post refresh events for the all, unpaid and
 * unsent order lists.
 */
package com.pelrira.toomao.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.PayMethodActivity;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.OrderInfo;
import com.pelrira.toomao.classes.OrderItem;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.OrderAllEvent;
import com.pelrira.toomao.eventbus_event.OrderUnPayEvent;
import com.pelrira.toomao.eventbus_event.OrderUnSendEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.myorder.ActivityOrderInfo;
import com.pelrira.toomao.square.ActivityNewShopInfo;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AdapterOrderUnpay extends BaseAdapter {
    /**
     * Backing list; when it is null, getCount reports 0. refreshData replaces this reference.
     */
    private List<OrderInfo> infos;
    Activity context;
    private LayoutInflater inflater;

    /**
     * An Activity is kept rather than a plain Context because click handlers call
     * overridePendingTransition on it and the worker calls runOnUiThread. The inflater is created
     * only when context is non-null.
     */
    public AdapterOrderUnpay(Activity context, List<OrderInfo> infos) {
        super();
        this.context = context;
        this.infos = infos;
        if (context != null) {
            inflater = LayoutInflater.from(context);
        }
    }

    @Override
    public int getCount() {
        return infos == null ? 0 : infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so an id names a slot in the list rather than a particular
        // order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child lookups are cached in a ViewHolder stored as the tag. Otherwise the cached holder
        // is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lv_item_orderunpay, null);
            holder = new ViewHolder();
            holder.id_orderunpay_header = (ImageView) convertView.findViewById(R.id.id_orderunpay_header);
            holder.id_orderunpay_title = (TextView) convertView.findViewById(R.id.id_orderunpay_title);
            holder.id_orderunpay_baoyou = (TextView) convertView.findViewById(R.id.id_orderunpay_baoyou);
            holder.id_orderunpay_allprice = (TextView) convertView.findViewById(R.id.id_orderunpay_allprice);
            holder.id_orderunpay_cancel = (TextView) convertView.findViewById(R.id.id_orderunpay_cancel);
            holder.id_orderunpay_fukuan = (TextView) convertView.findViewById(R.id.id_orderunpay_fukuan);
            holder.id_orderunpay_gotoshop = (RelativeLayout) convertView.findViewById(R.id.id_orderunpay_gotoshop);
            holder.id_orderunpay_contentll = (LinearLayout) convertView.findViewById(R.id.id_orderunpay_contentll);
            holder.id_orderunpay_additem = (LinearLayout) convertView.findViewById(R.id.id_orderunpay_additem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row still holds the previous order's item sub-views; clearing them first
        // stops items from piling up across rebinds.
        holder.id_orderunpay_additem.removeAllViews();

        info = infos.get(position);
        // Postage arrives from parseExpressPrice as a string and is parsed to a double. Zero shows
        // the free-shipping label; any other value is printed as the double, e.g. a parsed 10.0
        // gives "总价(含邮费10.0元)".
        double package_price = Double.parseDouble(Common.getInstance().parseExpressPrice(info.getExpressPrice()));
        if (package_price != 0) {
            holder.id_orderunpay_baoyou.setText("总价(含邮费" + package_price + "元)");
        } else {
            holder.id_orderunpay_baoyou.setText("总价(包邮)");
        }
        // One item_order_item view is inflated per OrderItem and appended in list order. Its image
        // URL is resized to 200 by 200 before it is displayed.
        for (int i = 0; i < info.getItems().size(); i++) {
            OrderItem item = info.getItems().get(i);
            View ll_item = inflater.inflate(R.layout.item_order_item, null);
            id_orderitem_dotview = ll_item.findViewById(R.id.id_orderitem_dotview);
            id_orderitem_content = (RelativeLayout) ll_item.findViewById(R.id.id_orderitem_content);
            ImageView id_orderitem_goodsimg = (ImageView) ll_item.findViewById(R.id.id_orderitem_goodsimg);
            id_orderitem_goodstitle = (TextView) ll_item.findViewById(R.id.id_orderitem_goodstitle);
            id_orderitem_goodsprice = (TextView) ll_item.findViewById(R.id.id_orderitem_goodsprice);
            id_orderitem_goodsnum = (TextView) ll_item.findViewById(R.id.id_orderitem_goodsnum);
            id_orderitem_params = (TextView) ll_item.findViewById(R.id.id_orderitem_params);

            MyApplication.getApplicationInstance().displayRoundImg(
                    Common.getInstance().resizeUrl(item.getProductImage(), 200, 200), id_orderitem_goodsimg);
            id_orderitem_goodstitle.setText(item.getProductName());
            id_orderitem_goodsprice.setText("￥" + Common.getInstance().parsePrice(item.getPrice() + ""));
            id_orderitem_goodsnum.setText("x" + item.getAmount());
            id_orderitem_params.setText(item.getDescription());
            // The dot separator is hidden on the last item only; with three items, only index 2
            // hides it. Because every sub-view is freshly inflated, the other items need no
            // visibility reset.
            if (i == info.getItems().size() - 1) {
                id_orderitem_dotview.setVisibility(View.GONE);
            }
            holder.id_orderunpay_additem.addView(ll_item);
        }

        holder.id_orderunpay_title.setText(info.getShopName());

        // The amount shown is total fee minus vouchers, computed as floats, e.g. "100" and "20"
        // give 80.0 before parsePrice formats it.
        holder.id_orderunpay_allprice.setText("￥"
                + Common.getInstance().parsePrice(
                        "" + (Float.parseFloat(info.getTotalFee()) - Float.parseFloat(info.getVouchers()))));

        // The tag carries this row's order because the info field is overwritten by every later
        // getView call. Reading the field at click time would give whichever row was bound last.
        holder.id_orderunpay_cancel.setTag(info);
        holder.id_orderunpay_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OrderInfo info = (OrderInfo) v.getTag();
                cancelOrder(context, "确定取消该订单", info.getId());
            }
        });

        holder.id_orderunpay_fukuan.setTag(info);
        holder.id_orderunpay_fukuan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OrderInfo info = (OrderInfo) v.getTag();
                // The network is checked before anything is built, so an offline tap only shows a
                // toast.
                if (!NetUtils.isHttpConnected(context)) {
                    ToastUtils.showToast(context, "请检查网络连接");
                    return;
                }
                // The payment screen takes a list of order ids under "orders"; a row always sends
                // a list holding just its own id.
                ArrayList<String> li = new ArrayList<String>();
                li.add(info.getId());
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("orders", li);
                // The amount the row shows, worked out exactly in decimal and passed unformatted,
                // e.g. "80.0".
                bundle.putString("totalPrice",
                        "" + new BigDecimal(info.getTotalFee()).subtract(new BigDecimal(info.getVouchers())).floatValue());
                Intent i = new Intent(context, PayMethodActivity.class);
                i.putExtras(bundle);
                context.startActivity(i);
                context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
            }
        });

        // 查看订单信息
        holder.id_orderunpay_contentll.setTag(R.id.click_fuck_unpay, info);
        // A keyed tag is used here so it does not clash with plain tags on the view. The detail
        // screen receives the order id, its status and "unpay" as the origin, and nothing starts
        // unless isNotFastClick returns true.
        holder.id_orderunpay_contentll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Common.getInstance().isNotFastClick()) {
                    OrderInfo info = (OrderInfo) v.getTag(R.id.click_fuck_unpay);
                    Intent intent = new Intent(context, ActivityOrderInfo.class);
                    intent.putExtra("orderId", info.getId());
                    intent.putExtra("status", info.getStatus());
                    intent.putExtra("from", "unpay");
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                }
            }
        });

        // 跳转到商店
        holder.id_orderunpay_gotoshop.setTag(info.getShopId());
        // The shop row is tagged with only the shop id, which is all that ActivityNewShopInfo is
        // given.
        holder.id_orderunpay_gotoshop.setOnClickListener(new View.OnClickListener() {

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

    class ViewHolder {
        TextView id_orderunpay_title, id_orderunpay_baoyou, id_orderunpay_allprice, id_orderunpay_cancel,
                id_orderunpay_fukuan;
        ImageView id_orderunpay_header;
        RelativeLayout id_orderunpay_gotoshop;
        LinearLayout id_orderunpay_contentll;
        LinearLayout id_orderunpay_additem;
    }

    private View id_orderitem_dotview;
    private RelativeLayout id_orderitem_content;
    private TextView id_orderitem_goodstitle, id_orderitem_goodsprice, id_orderitem_goodsnum, id_orderitem_params;
    private OrderInfo info;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the adapter. Code 1
     * toasts success and posts refresh events for the all, unpaid and unsent lists, each carrying
     * an empty string. Code 2 only toasts failure, and other codes are ignored.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                ToastUtils.showToast(context, "付款成功!");
                EventBus.getDefault().post(new OrderAllEvent(""));
                EventBus.getDefault().post(new OrderUnPayEvent(""));
                EventBus.getDefault().post(new OrderUnSendEvent(""));
                break;
            case 2:
                ToastUtils.showToast(context, "付款失败!");
                break;
            }
        };
    };

    // 刷新适配器数据
    public void refreshData(List<OrderInfo> uninfos) {
        // The old list is cleared before the reference is swapped to uninfos, and then the list
        // view is told to rebind.
        infos.clear();
        this.infos = uninfos;
        notifyDataSetChanged();
    }

    // 取消订单
    public void cancelOrder(final Context context, String title, final String itemId) {

        // The dialog gets a fixed 260 by 110 dp size, converted to pixels for the current density.
        // It is shown before its text and buttons are set up.
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        View viewContent = LayoutInflater.from(context).inflate(R.layout.layout_call, null);
        dialog.setContentView(viewContent, new ViewGroup.LayoutParams(ConvertUtils.dip2px(context, 260),
                ConvertUtils.dip2px(context, 110)));
        dialog.show();
        TextView id_call_num = (TextView) viewContent.findViewById(R.id.id_call_num);
        id_call_num.setText(title);
        TextView id_call_cancel = (TextView) viewContent.findViewById(R.id.id_call_cancel);
        TextView id_call_con = (TextView) viewContent.findViewById(R.id.id_call_con);
        id_call_con.setText("确认");
        id_call_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        id_call_con.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the network check, so an offline confirm closes
                // it and only shows a toast.
                dialog.dismiss();

                if (!NetUtils.isHttpConnected(context)) {
                    Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 取消订单
                ThreadUtils.newThread(new CancelOrderRunnable(itemId));
            }
        });
    }

    // 取消订单
    class CancelOrderRunnable implements Runnable {

        /**
         * Id of the order to cancel, inserted into the request path.
         */
        private String orderId;

        public CancelOrderRunnable(String orderId) {
            this.orderId = orderId;
        }

        @Override
        public void run() {
            try {
                // Sends a PUT with no body to this order's cancel path. Any exception, whether
                // from the call or from reading the result, is only printed and shows no toast.
                RestResult result = HttpDownloader.Instance().httpClientPut("https://api.store.example/1.1/orders/"
                        + orderId + "/cancel", null, context);
                Message msg = Message.obtain();
                // Toasts and events must run on the UI thread, so this branch goes through
                // runOnUiThread on the adapter's Activity. Its events carry "frominfo" instead of
                // the empty string the handler uses. A 400 response falls into an empty branch and
                // shows nothing.
                if (result.getCode() == 200) {
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ToastUtils.showToast(context, "取消成功");
                            EventBus.getDefault().post(new OrderAllEvent("frominfo"));
                            EventBus.getDefault().post(new OrderUnPayEvent("frominfo"));
                            EventBus.getDefault().post(new OrderUnSendEvent("frominfo"));
                        }
                    });

                } else if (result.getCode() == 400) {

                } else {
                    // Any code other than 200 or 400 shows the failure toast, again posted to the
                    // UI thread.
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ToastUtils.showToast(context, "取消失败");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
