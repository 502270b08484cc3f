/*
 * Shows a list of orders, one row per OrderInfo, and wires each row's buttons to the actions its
 * status allows. getView reuses a row through its ViewHolder, rebuilds the nested list of goods,
 * then picks one action bar from the numeric status and sets its click listeners. Some clicks
 * start another activity with the order id as an extra. Others open a confirm dialog whose confirm
 * button hands a Runnable to ThreadUtils.newThread to call the orders endpoint. On a 200 reply the
 * runnables switch to the UI thread through the Activity to show a toast or post events on the
 * EventBus; other replies go to the handler as code 999, except cancel, which shows its own
 * failure toast. The fields info, orderItem and the item view fields are scratch storage that each
 * getView call overwrites, so listeners read their order from view tags instead.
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

import com.google.gson.Gson;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.PayMethodActivity;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.OrderInfo;
import com.pelrira.toomao.classes.OrderItem;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.OrderAllEvent;
import com.pelrira.toomao.eventbus_event.OrderUnPayEvent;
import com.pelrira.toomao.eventbus_event.OrderUnRecEvent;
import com.pelrira.toomao.eventbus_event.OrderUnSendEvent;
import com.pelrira.toomao.eventbus_event.SearchAllEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.myorder.ActivityOrderInfo;
import com.pelrira.toomao.myorder.ActivityRefund;
import com.pelrira.toomao.myorder.ActivityRefundInfo;
import com.pelrira.toomao.order.WuliuActivity;
import com.pelrira.toomao.square.ActivityNewShopInfo;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An Activity rather than a plain Context is needed because listeners call
 * overridePendingTransition on it and the runnables call runOnUiThread on it.
 */
public class AdapterSearchAll extends BaseAdapter {
    /**
     * Shared by the row listeners, the dialogs and the background runnables. The runnables use it
     * both as the context passed to HttpDownloader and to get back onto the UI thread.
     */
    Activity context;
    /**
     * Held by reference, exactly as passed in. refreshData clears this object before switching to
     * a new list.
     */
    private List<OrderInfo> infos;
    private LayoutInflater inflater;
    /**
     * Written only by showCon. Each call replaces it, so that dialog's confirm and cancel
     * listeners dismiss the dialog built by the latest showCon call.
     */
    Dialog dialog;

    private long curTime = 0;
    private long lastTime = 0;

    /**
     * The inflater is left null when context is null. getView uses the inflater, so rows can be
     * built only from an adapter made with a non-null Activity.
     */
    public AdapterSearchAll(Activity context, List<OrderInfo> infos) {
        this.context = context;
        this.infos = infos;
        if (context != null) {
            inflater = LayoutInflater.from(context);
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return infos == null ? 0 : infos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the OrderInfo itself. An out-of-range position throws from List.get.
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow list order and change after refreshData
        // reorders or replaces the data.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null root and attachToRoot false returns the row unattached, as a
            // ListView requires. Layout params from the XML root are not resolved against the
            // parent here.
            convertView = inflater.inflate(R.layout.lv_item_orderall, null, false);

            viewHolder.id_orderall_header = (ImageView) convertView
                    .findViewById(R.id.id_orderall_header);
            viewHolder.id_orderall_title = (TextView) convertView
                    .findViewById(R.id.id_orderall_title);
            viewHolder.id_orderall_baoyou = (TextView) convertView
                    .findViewById(R.id.id_orderall_baoyou);
            viewHolder.id_orderall_allprice = (TextView) convertView
                    .findViewById(R.id.id_orderall_allprice);
            viewHolder.id_orderall_unpayll = (LinearLayout) convertView
                    .findViewById(R.id.id_orderall_unpayll);
            viewHolder.id_orderall_cancel = (TextView) convertView
                    .findViewById(R.id.id_orderall_cancel);
            viewHolder.id_orderall_fukuan = (TextView) convertView
                    .findViewById(R.id.id_orderall_fukuan);
            viewHolder.id_orderall_unrec = (LinearLayout) convertView
                    .findViewById(R.id.id_orderall_unrec);
            viewHolder.id_orderall_check = (TextView) convertView
                    .findViewById(R.id.id_orderall_check);
            viewHolder.id_orderall_con = (TextView) convertView
                    .findViewById(R.id.id_orderall_con);
            viewHolder.id_orderall_unsendll = (LinearLayout) convertView
                    .findViewById(R.id.id_orderall_unsendll);
            viewHolder.id_orderall_alert = (TextView) convertView
                    .findViewById(R.id.id_orderall_alert);
            viewHolder.id_orderall_apply = (TextView) convertView
                    .findViewById(R.id.id_orderall_apply);
            viewHolder.id_orderall_compelll = (LinearLayout) convertView
                    .findViewById(R.id.id_orderall_compelll);
            viewHolder.id_orderall_checkwuliu = (TextView) convertView
                    .findViewById(R.id.id_orderall_checkwuliu);
            viewHolder.id_orderall_delorder = (TextView) convertView
                    .findViewById(R.id.id_orderall_delorder);
            viewHolder.id_orderall_canceldel = (TextView) convertView
                    .findViewById(R.id.id_orderall_canceldel);
            viewHolder.id_orderall_refund = (TextView) convertView
                    .findViewById(R.id.id_orderall_refund);
            viewHolder.id_orderall_refundcompll = (LinearLayout) convertView
                    .findViewById(R.id.id_orderall_refundcompll);
            viewHolder.id_orderall_refundcomp = (TextView) convertView
                    .findViewById(R.id.id_orderall_refundcomp);
            viewHolder.id_orderall_refunddel = (TextView) convertView
                    .findViewById(R.id.id_orderall_refunddel);
            viewHolder.id_orderall_type = (TextView) convertView
                    .findViewById(R.id.id_orderall_type);
            viewHolder.id_orderall_contentall = (LinearLayout) convertView
                    .findViewById(R.id.id_orderall_contentall);
            viewHolder.id_orderall_additem = (LinearLayout) convertView
                    .findViewById(R.id.id_orderall_additem);

            viewHolder.id_orderall_gotoshop = (RelativeLayout) convertView
                    .findViewById(R.id.id_orderall_gotoshop);
            viewHolder.id_orderall_numll = (RelativeLayout) convertView
                    .findViewById(R.id.id_orderall_numll);
            viewHolder.id_orderall_num = (TextView) convertView
                    .findViewById(R.id.id_orderall_num);

            // Storing the holder in the row's tag is what lets the else branch skip the
            // findViewById lookups on reuse.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A recycled row still holds the goods views of its previous order. Without this clear,
        // the goods of both orders would stack up in the same row.
        viewHolder.id_orderall_additem.removeAllViews();

        // Written into a field that the next getView call overwrites. The listeners below
        // therefore read the order from each view's tag, set at bind time, rather than from this
        // field at click time.
        info = infos.get(position);
        // Double.parseDouble throws NumberFormatException for non-numeric text and
        // NullPointerException for null. For example, "8" becomes 8.0, so the label reads
        // 总价(含邮费8.0元), a total that includes 8.0 yuan of postage.
        double postPrice = Double.parseDouble(info.getExpressPrice());
        viewHolder.id_orderall_baoyou.setText("总价(含邮费" + postPrice + "元)");
        // Adds one item_order_item view per OrderItem, in list order. With three items, indices 0,
        // 1 and 2 are inflated and added, and only the view for index 2 hides its dot view. An
        // empty item list adds nothing.
        for (int i = 0; i < info.getItems().size(); i++) {
            orderItem = info.getItems().get(i);
            // Inflated with no parent. The addView call below attaches it to the row's container.
            itemView = inflater.inflate(R.layout.item_order_item, null);
            // The item view fields are reused for each goods entry, so they refer to the entry
            // being built only until the next iteration.
            id_orderitem_dotview = itemView
                    .findViewById(R.id.id_orderitem_dotview);
            ImageView id_orderitem_goodsimg = (ImageView) itemView
                    .findViewById(R.id.id_orderitem_goodsimg);
            id_orderitem_goodstitle = (TextView) itemView
                    .findViewById(R.id.id_orderitem_goodstitle);
            id_orderitem_goodsprice = (TextView) itemView
                    .findViewById(R.id.id_orderitem_goodsprice);
            id_orderitem_goodsnum = (TextView) itemView
                    .findViewById(R.id.id_orderitem_goodsnum);
            id_orderitem_content = (RelativeLayout) itemView
                    .findViewById(R.id.id_orderitem_content);

            // The image reference and the target view are passed to displayRoundImg on the
            // application singleton, which does the loading.
            MyApplication.getApplicationInstance().displayRoundImg(
                    orderItem.getProductImage(), id_orderitem_goodsimg);
            id_orderitem_goodstitle.setText(orderItem.getProductName());
            // The price is shown exactly as the model holds it, prefixed with the full-width ￥
            // sign, and the amount is prefixed with x, e.g. x2.
            id_orderitem_goodsprice.setText("￥" + orderItem.getPrice());
            id_orderitem_goodsnum.setText("x" + orderItem.getAmount());
            viewHolder.id_orderall_additem.addView(itemView);
            // Only the last goods entry of an order hides its dot view, so no dot view follows the
            // final entry.
            if (i == info.getItems().size() - 1) {
                id_orderitem_dotview.setVisibility(View.GONE);
            }
        }
        // This adapter shows the order-number bar and hides the header image for every row,
        // whatever the status.
        viewHolder.id_orderall_numll.setVisibility(View.VISIBLE);
        viewHolder.id_orderall_header.setVisibility(View.GONE);
        viewHolder.id_orderall_num.setText("订单编号: " + info.getId());
        viewHolder.id_orderall_title.setText(info.getShopName());
        // The total fee goes straight into the view as a string. Unlike the express price, it is
        // not parsed.
        viewHolder.id_orderall_allprice.setText(info.getTotalFee());

        // Integer.parseInt throws on non-numeric status text. As the labels below show, 0 is
        // unpaid, 1 awaits shipping, 2 is in transit, 3 and 4 are completed, 5 and 6 are closed,
        // and 7, 8 and 9 are the refund stages.
        switch (Integer.parseInt(info.getStatus())) {
            case 0:
                viewHolder.id_orderall_refundcompll.setVisibility(View.GONE);
                viewHolder.id_orderall_type.setText("等待买家付款");
                viewHolder.id_orderall_unpayll.setVisibility(View.VISIBLE);
                viewHolder.id_orderall_unrec.setVisibility(View.GONE);
                viewHolder.id_orderall_compelll.setVisibility(View.GONE);
                viewHolder.id_orderall_canceldel.setVisibility(View.GONE);
                viewHolder.id_orderall_unsendll.setVisibility(View.GONE);
                viewHolder.id_orderall_refund.setVisibility(View.GONE);
                // Each button carries its order in its tag, so the shared listener code resolves
                // the right order even after the row is recycled and rebound.
                viewHolder.id_orderall_cancel.setTag(info);
                viewHolder.id_orderall_cancel
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OrderInfo info = (OrderInfo) v.getTag();
                                // Asks for confirmation with the prompt 确定取消该订单? ("Cancel this
                                // order?"). Cancelling starts only if the user confirms and the
                                // network is up.
                                cancelOrder(context, "确定取消该订单?", info.getId());

                            }
                        });
                viewHolder.id_orderall_fukuan.setTag(info);
                viewHolder.id_orderall_fukuan
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OrderInfo info = (OrderInfo) v.getTag();

                                // Without a connection it only shows a toast asking the user to
                                // check the network, and no screen opens.
                                if (NetUtils.isHttpConnected(context)) {
                                    // Pays for this single order. For an order with id "A1", the
                                    // bundle holds orders = ["A1"] and totalPrice = that order's
                                    // total fee string. The cast below holds because the list is
                                    // created as an ArrayList.
                                    List<String> orderList = new ArrayList<String>();
                                    orderList.add(info.getId());
                                    Bundle bundle = new Bundle();
                                    bundle.putStringArrayList("orders",
                                            (ArrayList<String>) orderList);
                                    bundle.putString("totalPrice",
                                            info.getTotalFee());
                                    Intent intent = new Intent(context,
                                            PayMethodActivity.class);
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                    // Slide-in transition for the new screen. It is applied after
                                    // startActivity, which is the point where
                                    // overridePendingTransition takes effect.
                                    context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                                } else {
                                    ToastUtils.showToast(context, "请检查网络连接");
                                }
                            }
                        });
                break;
            case 1:
                viewHolder.id_orderall_refundcompll.setVisibility(View.GONE);
                viewHolder.id_orderall_type.setText("等待商家发货");
                viewHolder.id_orderall_unpayll.setVisibility(View.GONE);
                viewHolder.id_orderall_unrec.setVisibility(View.GONE);
                viewHolder.id_orderall_compelll.setVisibility(View.GONE);
                viewHolder.id_orderall_canceldel.setVisibility(View.GONE);
                viewHolder.id_orderall_unsendll.setVisibility(View.VISIBLE);
                viewHolder.id_orderall_refund.setVisibility(View.GONE);
                viewHolder.id_orderall_alert.setTag(info);
                viewHolder.id_orderall_alert
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OrderInfo info = (OrderInfo) v.getTag();
                                if (NetUtils.isHttpConnected(context)) {
                                    // The remind request runs in RemindRunnable, passed to
                                    // ThreadUtils.newThread. The row gives no feedback until that
                                    // runnable reports back.
                                    ThreadUtils.newThread(new RemindRunnable(
                                            info.getId()));
                                } else {
                                    Toast.makeText(context, "请检查网络连接",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                viewHolder.id_orderall_apply.setTag(info);
                viewHolder.id_orderall_apply
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The click does anything only when Common's isNotFastClick
                                // returns true.
                                if (Common.getInstance().isNotFastClick()) {
                                    OrderInfo info = (OrderInfo) v.getTag();
                                    Intent intent = new Intent(context,
                                            ActivityRefund.class);
                                    // The refund screen gets the order id, the full total fee as
                                    // the refund amount, and "orderMan" as the from marker.
                                    intent.putExtra("orderId", info.getId());
                                    intent.putExtra("refundMoney",
                                            info.getTotalFee());
                                    intent.putExtra("from", "orderMan");
                                    context.startActivity(intent);
                                    context.overridePendingTransition(
                                            R.anim.comm_slide_in_from_right,
                                            R.anim.comm_scale_out);
                                }
                            }
                        });
                break;
            case 2:
                viewHolder.id_orderall_refundcompll.setVisibility(View.GONE);
                viewHolder.id_orderall_type.setText("物流中");
                viewHolder.id_orderall_unpayll.setVisibility(View.GONE);
                viewHolder.id_orderall_unrec.setVisibility(View.VISIBLE);
                viewHolder.id_orderall_unsendll.setVisibility(View.GONE);
                viewHolder.id_orderall_compelll.setVisibility(View.GONE);
                viewHolder.id_orderall_canceldel.setVisibility(View.GONE);
                viewHolder.id_orderall_refund.setVisibility(View.GONE);
                viewHolder.id_orderall_check.setTag(info);
                viewHolder.id_orderall_check
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Common.getInstance().isNotFastClick()) {
                                    OrderInfo info = (OrderInfo) v.getTag();
                                    Intent intent = new Intent(context,
                                            WuliuActivity.class);
                                    // The logistics screen gets the order's express type as the
                                    // company code and its tracking number as expressNo.
                                    intent.putExtra("CompanyCode",
                                            info.getExpType());
                                    intent.putExtra("expressNo", info.getExpNo());
                                    context.startActivity(intent);
                                    context.overridePendingTransition(
                                            R.anim.comm_slide_in_from_right,
                                            R.anim.comm_scale_out);
                                }
                            }
                        });
                viewHolder.id_orderall_con.setTag(info);
                viewHolder.id_orderall_con
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OrderInfo info = (OrderInfo) v.getTag();
                                // The prompt text says to open the package and check the goods,
                                // and that payment goes to the merchant's account once receipt is
                                // confirmed.
                                showCon(
                                        "请打开包裹确认商品,确认收货之后货款转到商家账户",
                                        info.getId());
                            }
                        });
                break;
            // Statuses 3 and 4 fall through to the same completed layout, with tracking and delete
            // actions.
            case 3:
            case 4:
                viewHolder.id_orderall_refundcompll.setVisibility(View.GONE);
                viewHolder.id_orderall_type.setText("订单已完成");
                viewHolder.id_orderall_compelll.setVisibility(View.VISIBLE);
                viewHolder.id_orderall_canceldel.setVisibility(View.GONE);
                viewHolder.id_orderall_unpayll.setVisibility(View.GONE);
                viewHolder.id_orderall_unrec.setVisibility(View.GONE);
                viewHolder.id_orderall_unsendll.setVisibility(View.GONE);
                viewHolder.id_orderall_refund.setVisibility(View.GONE);
                viewHolder.id_orderall_checkwuliu.setTag(info);
                viewHolder.id_orderall_checkwuliu
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Common.getInstance().isNotFastClick()) {
                                    OrderInfo info = (OrderInfo) v.getTag();
                                    Intent intent = new Intent(context,
                                            WuliuActivity.class);
                                    intent.putExtra("CompanyCode",
                                            info.getExpType());
                                    intent.putExtra("expressNo", info.getExpNo());
                                    context.startActivity(intent);
                                    context.overridePendingTransition(
                                            R.anim.comm_slide_in_from_right,
                                            R.anim.comm_scale_out);
                                }
                            }
                        });
                // Delete for completed orders uses the same delOrder dialog as closed and fully
                // refunded orders.
                viewHolder.id_orderall_delorder.setTag(info);
                viewHolder.id_orderall_delorder
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OrderInfo info = (OrderInfo) v.getTag();
                                delOrder(context, "确定删除订单?", info.getId());
                            }
                        });
                break;
            case 5: // 超时关闭
            case 6: // 交易关闭
                // The status is parsed again only to choose between the timed-out label (5) and
                // the closed label (6). Both share one layout.
                if (Integer.parseInt(info.getStatus()) == 5) {
                    viewHolder.id_orderall_type.setText("超时关闭");
                } else {
                    viewHolder.id_orderall_type.setText("交易关闭");
                }
                viewHolder.id_orderall_refundcompll.setVisibility(View.GONE);
                viewHolder.id_orderall_unsendll.setVisibility(View.GONE);
                viewHolder.id_orderall_canceldel.setVisibility(View.VISIBLE);
                viewHolder.id_orderall_compelll.setVisibility(View.GONE);
                viewHolder.id_orderall_unpayll.setVisibility(View.GONE);
                viewHolder.id_orderall_unrec.setVisibility(View.GONE);
                viewHolder.id_orderall_refund.setVisibility(View.GONE);
                // For closed orders, this button opens the delete dialog.
                viewHolder.id_orderall_canceldel.setTag(info);
                viewHolder.id_orderall_canceldel
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OrderInfo info = (OrderInfo) v.getTag();
                                delOrder(context, "确定删除订单?", info.getId());
                            }
                        });
                break;
            case 7://待退款
            case 8://退款中
            case 9://退款完成
                // Both refund bars start hidden, and the sub-branch below shows the one it needs.
                // This clears a bar left visible by a recycled row of another refund stage.
                viewHolder.id_orderall_refund.setVisibility(View.GONE);
                viewHolder.id_orderall_refundcompll.setVisibility(View.GONE);
                // Statuses 7 and 8 differ only in their label. Both show the refund button, which
                // opens ActivityRefundInfo for the order.
                if (Integer.parseInt(info.getStatus()) == 7) {//待退款
                    viewHolder.id_orderall_type.setText("等待商家退款");
                    viewHolder.id_orderall_refund.setVisibility(View.VISIBLE);
                    viewHolder.id_orderall_refund.setTag(info);
                    viewHolder.id_orderall_refund
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (Common.getInstance().isNotFastClick()) {
                                        OrderInfo info = (OrderInfo) v
                                                .getTag();
                                        Intent intent = new Intent(context,
                                                ActivityRefundInfo.class);
                                        intent.putExtra("orderId", info.getId());
                                        context.startActivity(intent);
                                        context.overridePendingTransition(
                                                R.anim.comm_slide_in_from_right,
                                                R.anim.comm_scale_out);
                                    }
                                }
                            });
                } else if (Integer.parseInt(info.getStatus()) == 8) {//退款中
                    viewHolder.id_orderall_type.setText("退款中");
                    viewHolder.id_orderall_refund.setVisibility(View.VISIBLE);
                    viewHolder.id_orderall_refund.setTag(info);
                    viewHolder.id_orderall_refund
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (Common.getInstance().isNotFastClick()) {
                                        OrderInfo info = (OrderInfo) v
                                                .getTag();
                                        Intent intent = new Intent(context,
                                                ActivityRefundInfo.class);
                                        intent.putExtra("orderId", info.getId());
                                        context.startActivity(intent);
                                        context.overridePendingTransition(
                                                R.anim.comm_slide_in_from_right,
                                                R.anim.comm_scale_out);
                                    }
                                }
                            });
                } else if (Integer.parseInt(info.getStatus()) == 9) {//退款成功
                    // Status 9 uses the completed-refund bar instead. It offers refund details and
                    // deletion.
                    viewHolder.id_orderall_type.setText("退款成功");
                    viewHolder.id_orderall_refundcompll.setVisibility(View.VISIBLE);
                    viewHolder.id_orderall_refundcomp.setTag(info);
                    viewHolder.id_orderall_refundcomp
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (Common.getInstance().isNotFastClick()) {
                                        OrderInfo info = (OrderInfo) v
                                                .getTag();
                                        Intent intent = new Intent(context,
                                                ActivityRefundInfo.class);
                                        intent.putExtra("orderId", info.getId());
                                        context.startActivity(intent);
                                        context.overridePendingTransition(
                                                R.anim.comm_slide_in_from_right,
                                                R.anim.comm_scale_out);
                                    }
                                }
                            });

                    // Deleting a fully refunded order goes through the same delOrder dialog as the
                    // other delete buttons.
                    viewHolder.id_orderall_refunddel.setTag(info);
                    viewHolder.id_orderall_refunddel
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    OrderInfo info = (OrderInfo) v.getTag();
                                    delOrder(context, "确定删除订单?", info.getId());
                                }
                            });
                }
                viewHolder.id_orderall_unsendll.setVisibility(View.GONE);
                viewHolder.id_orderall_canceldel.setVisibility(View.GONE);
                viewHolder.id_orderall_compelll.setVisibility(View.GONE);
                viewHolder.id_orderall_unpayll.setVisibility(View.GONE);
                viewHolder.id_orderall_unrec.setVisibility(View.GONE);
                break;
        }
        // Uses the keyed form of setTag, which stores the order under a resource-id key apart from
        // the view's plain tag. The listener must read it back with the same key.
        viewHolder.id_orderall_contentall.setTag(R.id.click_fuck_all, info);
        viewHolder.id_orderall_contentall
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Common.getInstance().isNotFastClick()) {
                            // This local named infos hides the list field of the same name inside
                            // this listener.
                            OrderInfo infos = (OrderInfo) v
                                    .getTag(R.id.click_fuck_all);
                            Intent intent = new Intent(AdapterSearchAll.this.context,
                                    ActivityOrderInfo.class);
                            // The details screen gets the order id and "orderall" as the from
                            // marker.
                            intent.putExtra("orderId", infos.getId());
                            intent.putExtra("from", "orderall");
                            AdapterSearchAll.this.context.startActivity(intent);
                            AdapterSearchAll.this.context.overridePendingTransition(
                                    R.anim.comm_slide_in_from_right,
                                    R.anim.comm_scale_out);
                        }
                    }
                });

        // This tag holds the shop id string, not the order, so the listener casts it to String.
        viewHolder.id_orderall_gotoshop.setTag(info.getShopId());
        viewHolder.id_orderall_gotoshop
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Common.getInstance().isNotFastClick()) {
                            String shopId = (String) v.getTag();
                            Intent intent = new Intent(context,
                                    ActivityNewShopInfo.class);
                            intent.putExtra("shopId", shopId);
                            context.startActivity(intent);
                            context.overridePendingTransition(
                                    R.anim.comm_slide_in_from_right,
                                    R.anim.comm_scale_out);
                        }
                    }
                });

        return convertView;
    }

    /**
     * One holder per inflated row. It caches that row's child views so rebinding a recycled row
     * needs no lookups.
     */
    class ViewHolder {
        ImageView id_orderall_header;
        TextView id_orderall_title;
        TextView id_orderall_baoyou;
        TextView id_orderall_allprice;
        LinearLayout id_orderall_unpayll;
        TextView id_orderall_cancel;
        TextView id_orderall_fukuan;
        LinearLayout id_orderall_unrec;
        TextView id_orderall_check;
        TextView id_orderall_con;
        LinearLayout id_orderall_unsendll;
        TextView id_orderall_alert;
        TextView id_orderall_apply;
        LinearLayout id_orderall_compelll;
        TextView id_orderall_checkwuliu;
        TextView id_orderall_delorder;
        TextView id_orderall_canceldel;
        TextView id_orderall_refund;
        LinearLayout id_orderall_refundcompll;
        TextView id_orderall_refundcomp;
        TextView id_orderall_refunddel;
        TextView id_orderall_type;
        LinearLayout id_orderall_contentall;
        LinearLayout id_orderall_additem;
        RelativeLayout id_orderall_gotoshop;
        RelativeLayout id_orderall_numll;
        TextView id_orderall_num;
    }

    /**
     * Scratch fields for getView. Their values describe the row or goods entry being bound at that
     * moment, and the next call overwrites them.
     */
    private OrderInfo info;
    private OrderItem orderItem;
    private View itemView;
    private View id_orderitem_dotview;
    private RelativeLayout id_orderitem_content;
    private TextView id_orderitem_goodstitle;
    private TextView id_orderitem_goodsprice;
    private TextView id_orderitem_goodsnum;

    /**
     * Clears the list object held so far, which is the one given to the constructor or to the
     * previous refreshData call. A caller still holding that object sees it emptied. The adapter
     * then adopts allDatas by reference and redraws.
     */
    public void refreshData(List<OrderInfo> allDatas) {
        this.infos.clear();
        this.infos = allDatas;
        this.notifyDataSetChanged();
    }


    /**
     * Scratch fields for showCon, replaced on each call.
     */
    private View theView;
    private TextView num;
    private TextView cancel;
    private TextView con;
    private ViewGroup.LayoutParams params;

    /**
     * sNumber is the message shown in the dialog, not a number. Confirming sends the receipt
     * confirmation for confirId. The dialog is sized 260 by 130 dp, converted through
     * ConvertUtils.dip2px.
     */
    public void showCon(String sNumber, final String confirId) {
        dialog = new Dialog(context, R.style.CustomDialog);
        theView = LayoutInflater.from(context).inflate(
                R.layout.layout_open_close, null);
        params = new ViewGroup.LayoutParams(ConvertUtils.dip2px(context, 260),
                ConvertUtils.dip2px(context, 130));
        // The explicit layout params set the content size. The view was inflated with a null
        // parent, so the layout's root size attributes are not applied.
        dialog.setContentView(theView, params);
        dialog.show();

        num = (TextView) theView.findViewById(R.id.id_call_num);
        num.setText(sNumber);

        cancel = (TextView) theView.findViewById(R.id.id_cancel);
        con = (TextView) theView.findViewById(R.id.id_ok);

        con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, so it is gone whether the request starts or the
                // no-network toast appears.
                dialog.dismiss();
                if (NetUtils.isHttpConnected(context)) {
                    ThreadUtils.newThread(new ConfirRunnable(confirId));
                } else {
                    Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Builds its dialog, view and params as locals instead of the shared fields. Each dialog's
     * listeners therefore dismiss their own dialog. The context parameter hides the field of the
     * same name. The dialog is 260 by 110 dp.
     */
    public void delOrder(final Context context, String sNumber,
                         final String orderId) {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        View theView = LayoutInflater.from(context).inflate(
                R.layout.layout_call, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ConvertUtils.dip2px(context, 260), ConvertUtils.dip2px(context,
                110));
        dialog.setContentView(theView, params);
        dialog.show();

        TextView num = (TextView) theView.findViewById(R.id.id_call_num);
        num.setText(sNumber);

        TextView cancel = (TextView) theView.findViewById(R.id.id_call_cancel);
        TextView con = (TextView) theView.findViewById(R.id.id_call_con);
        // The layout_call confirm button is relabelled 确认 ("Confirm") for this use.
        con.setText("确认");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (NetUtils.isHttpConnected(context)) {
                    // Deletion runs in DelOrderRunnable on a thread from ThreadUtils.newThread,
                    // only when the network check passes.
                    ThreadUtils.newThread(new DelOrderRunnable(orderId));
                } else {
                    Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Same dialog layout and flow as delOrder. The only difference is that confirming starts
     * CancelOrderRunnable instead of DelOrderRunnable.
     */
    public void cancelOrder(final Context context, String sNumber,
                            final String orderId) {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        View theView = LayoutInflater.from(context).inflate(
                R.layout.layout_call, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ConvertUtils.dip2px(context, 260), ConvertUtils.dip2px(context,
                110));
        dialog.setContentView(theView, params);
        dialog.show();

        TextView num = (TextView) theView.findViewById(R.id.id_call_num);
        num.setText(sNumber);

        TextView cancel = (TextView) theView.findViewById(R.id.id_call_cancel);
        TextView con = (TextView) theView.findViewById(R.id.id_call_con);
        con.setText("确认");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (NetUtils.isHttpConnected(context)) {
                    ThreadUtils.newThread(new CancelOrderRunnable(orderId));
                } else {
                    Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends a POST with an empty body to the order's remind path. On code 200 it shows the success
     * toast 提醒成功 ("Reminder sent") on the UI thread. Any other code sends message 999 to the
     * handler. Runs off the UI thread.
     */
    class RemindRunnable implements Runnable {
        private Gson gson;
        private String orderId;

        public RemindRunnable(String orderId) {
            this.orderId = orderId;
        }

        @Override
        public void run() {

            // HttpDownloader gets the Activity as its context. The order id is placed straight
            // into the path.
            RestResult result = HttpDownloader.Instance()
                    .httpClientPost(
                            "https://api.shop.example/1.1/orders/" + orderId
                                    + "/remind", "", context);

            if (result.getCode() == 200) {
                // Toasts must run on the UI thread, so the success path hops over through the
                // Activity.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(context, "提醒成功");
                    }
                });
            } else {
                // The handler is bound to the thread that built the adapter, so this message is
                // delivered there and not on the worker thread.
                handler.sendEmptyMessage(999);
            }
        }
    }

    /**
     * Sends a PUT with a null body to the order's cancel path. On code 200 it shows 取消成功
     * ("Cancelled") and posts OrderAllEvent, OrderUnPayEvent and SearchAllEvent, each with an
     * empty string. Other codes show 取消失败 ("Cancel failed") instead of going to the handler. Any
     * exception thrown in the block, including one from a null result, is printed and produces no
     * toast.
     */
    class CancelOrderRunnable implements Runnable {
        private String orderId;

        public CancelOrderRunnable(String orderId) {
            this.orderId = orderId;
        }

        @Override
        public void run() {
            try {
                RestResult result = HttpDownloader.Instance()
                        .httpClientPut(
                                "https://api.shop.example/1.1/orders/" + orderId
                                        + "/cancel", null, context);
                Message msg = Message.obtain();
                if (result.getCode() == 200) {
                    // The toast and the event posts run together on the UI thread, in the order
                    // written.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(context, "取消成功");
                            EventBus.getDefault().post(new OrderAllEvent(""));
                            EventBus.getDefault().post(new OrderUnPayEvent(""));
                            EventBus.getDefault().post(new SearchAllEvent(""));
                        }
                    });
                } else {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(context, "取消失败");
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sends a DELETE to the order's delByUser path. On code 200 it shows 删除成功 ("Deleted") and
     * posts OrderAllEvent and SearchAllEvent. Other codes send message 999 to the handler. Unlike
     * CancelOrderRunnable, it has no try block, so an exception here escapes run().
     */
    class DelOrderRunnable implements Runnable {
        private String orderId;

        public DelOrderRunnable(String orderId) {
            this.orderId = orderId;
        }

        @Override
        public void run() {
            RestResult result = HttpDownloader.Instance()
                    .httpClientDelete(
                            "https://api.shop.example/1.1/orders/" + orderId
                                    + "/delByUser", context);
            if (result.getCode() == 200) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(context, "删除成功");
                        EventBus.getDefault().post(new OrderAllEvent(""));
                        EventBus.getDefault().post(new SearchAllEvent(""));
                    }
                });
            } else {
                handler.sendEmptyMessage(999);
            }
        }
    }


    /**
     * Sends a PUT with a null body to the order's confirm path. On code 200 it posts
     * OrderAllEvent, OrderUnRecEvent and SearchAllEvent on the UI thread, with no toast. Other
     * codes send message 999 to the handler.
     */
    class ConfirRunnable implements Runnable {

        private String confId;

        public ConfirRunnable(String confId) {
            this.confId = confId;
        }

        @Override
        public void run() {

            RestResult result = HttpDownloader.Instance().httpClientPut(
                    "https://api.shop.example/1.1/orders/" + confId + "/confirm",
                    null, context);

            if (result.getCode() == 200) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new OrderAllEvent(""));
                        EventBus.getDefault().post(new OrderUnRecEvent(""));
                        EventBus.getDefault().post(new SearchAllEvent(""));
                    }
                });
            } else {
                handler.sendEmptyMessage(999);
            }
        }
    }

    /**
     * Made by the no-argument Handler constructor while the adapter is being built, so it uses
     * that thread's Looper, and construction needs a thread with a Looper, such as the UI thread.
     * Code 1 shows 付款成功! ("Payment succeeded!") and posts four events. Code 2 shows 付款失败!
     * ("Payment failed!"). Other codes match no case here.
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
                    EventBus.getDefault().post(new SearchAllEvent(""));
                    break;
                case 2:
                    ToastUtils.showToast(context, "付款失败!");
                    break;
            }
        }
    };
}
