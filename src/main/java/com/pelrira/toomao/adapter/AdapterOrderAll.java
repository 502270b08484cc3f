/*
 * Binds a list of OrderInfo records to list rows: one row per order, showing its shop, its goods
 * items, a shipping label, the fee after vouchers and a bar of buttons that depends on the order's
 * status. getView picks the bar from the numeric status string and tags each button with its
 * order, so each click handler reads the order from the tapped view. The cancel, delete and
 * confirm-receipt buttons first show a confirmation dialog. After the user confirms, a Runnable
 * calls the order API through HttpDownloader on a thread started by ThreadUtils. On a 200 answer
 * it moves back to the UI thread with runOnUiThread; all but the remind call then post EventBus
 * events. The other buttons open detail, payment, refund, logistics or shop screens on the hosting
 * Activity.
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AdapterOrderAll extends BaseAdapter{

        /**
         * Holds the order of the row being bound and is overwritten on every getView call, so the
         * click handlers read their order from the view tag instead of this field.
         */
        private OrderInfo info;
        private List<OrderInfo> infos;
        private LayoutInflater inflater;

        /**
         * Scratch references for the goods item view being filled in getView's loop; each is
         * reassigned for every item of every order.
         */
        private TextView id_orderitem_goodstitle;
        private TextView id_orderitem_params;
        private TextView id_orderitem_goodsnum;
        private TextView id_orderitem_goodsprice;
        private RelativeLayout id_orderitem_content;
        private View id_orderitem_dotview;

        private View itemView;
        /**
         * Must be an Activity, because the handlers call startActivity followed by
         * overridePendingTransition, and the Runnables use runOnUiThread.
         */
        Activity context;
        private OrderItem orderItem;
        private long curTime = 0;
        private long lastTime = 0;
        /**
         * con, num, cancel, theView, params and dialog are set by showCon for its latest dialog;
         * delOrder and cancelOrder use locals of the same names instead.
         */
        private TextView con;
        private TextView num;
        private TextView cancel;
        private View theView;
        private ViewGroup.LayoutParams params;
        Dialog dialog;

        /**
         * Keeps the given list reference as it is. The inflater is created only for a non-null
         * context, and getView needs it, so a null Activity leaves rows unbuildable.
         */
        public AdapterOrderAll(Activity context ,List<OrderInfo> infos) {
            this.context = context;
            this.infos = infos;

            if(context != null){
                inflater = LayoutInflater.from(context);
            }
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView asks for no rows.
            return infos == null ? 0 : infos.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Unlike getCount, this does not guard against a null list, and it throws for a
            // position outside the list.
            return infos.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The row position doubles as the id.
            return arg0;
        }

        @Override
        public View getView(final int position,  View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Holder pattern: a fresh row is inflated and its views are looked up once, then the
            // holder is kept as the row's tag; a recycled row gets its holder back from that tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lv_item_orderall, null);
                holder = new ViewHolder();
                holder.id_orderall_header = (ImageView) convertView.findViewById(R.id.id_orderall_header);
                holder.id_orderall_title = (TextView) convertView.findViewById(R.id.id_orderall_title);
                holder.id_orderall_baoyou = (TextView) convertView.findViewById(R.id.id_orderall_baoyou);
                holder.id_orderall_allprice = (TextView) convertView.findViewById(R.id.id_orderall_allprice);

                holder.id_orderall_unpayll = (LinearLayout) convertView.findViewById(R.id.id_orderall_unpayll);
                holder.id_orderall_cancel = (TextView) convertView.findViewById(R.id.id_orderall_cancel);
                holder.id_orderall_fukuan = (TextView) convertView.findViewById(R.id.id_orderall_fukuan);
                holder.id_orderall_unrec = (LinearLayout) convertView.findViewById(R.id.id_orderall_unrec);
                holder.id_orderall_check = (TextView) convertView.findViewById(R.id.id_orderall_check);

                holder.id_orderall_con = (TextView) convertView.findViewById(R.id.id_orderall_con);
                holder.id_orderall_unsendll = (LinearLayout) convertView.findViewById(R.id.id_orderall_unsendll);
                holder.id_orderall_alert = (TextView) convertView.findViewById(R.id.id_orderall_alert);
                holder.id_orderall_apply = (TextView) convertView.findViewById(R.id.id_orderall_apply);
                holder.id_orderall_compelll = (LinearLayout) convertView.findViewById(R.id.id_orderall_compelll);
                holder.id_orderall_checkwuliu = (TextView) convertView.findViewById(R.id.id_orderall_checkwuliu);
                holder.id_orderall_delorder = (TextView) convertView.findViewById(R.id.id_orderall_delorder);
                holder.id_orderall_canceldel = (TextView) convertView.findViewById(R.id.id_orderall_canceldel);
                holder.id_orderall_refund = (TextView) convertView.findViewById(R.id.id_orderall_refund);
                holder.id_orderall_refundcompll = (LinearLayout) convertView.findViewById(R.id.id_orderall_refundcompll);
                holder.id_orderall_refundcomp = (TextView) convertView.findViewById(R.id.id_orderall_refundcomp);
                holder.id_orderall_refunddel = (TextView) convertView.findViewById(R.id.id_orderall_refunddel);

                holder.id_orderall_type = (TextView) convertView.findViewById(R.id.id_orderall_type);
                holder.id_orderall_contentall = (LinearLayout) convertView.findViewById(R.id.id_orderall_contentall);
                holder.id_orderall_additem = (LinearLayout) convertView.findViewById(R.id.id_orderall_additem);
                holder.id_orderall_gotoshop = (RelativeLayout) convertView.findViewById(R.id.id_orderall_gotoshop);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A recycled row still holds the goods views of the order it showed before, so these
            // are cleared before this order's items are appended.
            holder.id_orderall_additem.removeAllViews();

            info = infos.get(position);

            // parseExpressPrice must return a string that parses as a double, or
            // NumberFormatException is thrown. A fee of 10 gives priceTemp 10.0 and a label with
            // 10.0 yuan of postage; exactly 0 selects the free-shipping label.
            double priceTemp = Double.parseDouble(Common.getInstance().parseExpressPrice(info.getExpressPrice()));
            if(priceTemp != 0){
                holder.id_orderall_baoyou.setText("总价(含邮费"+priceTemp+"元)");
            }else{
                holder.id_orderall_baoyou.setText("总价(包邮)");
            }
            // One item view is inflated per OrderItem and appended to the additem container in
            // list order; an order with no items adds nothing.
            for(int i=0;i<info.getItems().size();i++){
                orderItem = (OrderItem) info.getItems().get(i);
                itemView = inflater.inflate(R.layout.item_order_item, null);
                id_orderitem_dotview = itemView.findViewById(R.id.id_orderitem_dotview);

                ImageView id_orderitem_goodsimg = (ImageView) itemView.findViewById(R.id.id_orderitem_goodsimg);
                id_orderitem_goodstitle = (TextView) itemView.findViewById(R.id.id_orderitem_goodstitle);
                id_orderitem_goodsprice = (TextView) itemView.findViewById(R.id.id_orderitem_goodsprice);
                id_orderitem_goodsnum = (TextView) itemView.findViewById(R.id.id_orderitem_goodsnum);
                id_orderitem_content = (RelativeLayout) itemView.findViewById(R.id.id_orderitem_content);
                id_orderitem_params = (TextView) itemView.findViewById(R.id.id_orderitem_params);

                // The product image URL is resized to 200 by 200 through Common before the rounded
                // image is shown.
                MyApplication.getApplicationInstance().displayRoundImg(Common.getInstance().resizeUrl(orderItem.getProductImage(), 200, 200), id_orderitem_goodsimg);
                id_orderitem_goodstitle.setText(orderItem.getProductName());
                // The numeric price is turned into a string, formatted by parsePrice, and prefixed
                // with a yuan sign.
                id_orderitem_goodsprice.setText("￥" + Common.getInstance().parsePrice(orderItem.getPrice() + ""));
                id_orderitem_goodsnum.setText("x" + orderItem.getAmount());
                id_orderitem_params.setText(orderItem.getDescription());

                holder.id_orderall_additem.addView(itemView);
                // Only the last item's dotview is hidden, so it appears after every item except
                // the last.
                if(i == info.getItems().size()-1){

                    id_orderitem_dotview.setVisibility(View.GONE);
                }

            }



            holder.id_orderall_title.setText(info.getShopName());

            //总价计算需要减去优惠券
            float allPrice = Float.parseFloat(info.getTotalFee())-Float.parseFloat(info.getVouchers());
            // Both strings go through Float.parseFloat, so a null or non-numeric total or voucher
            // value throws. For a total of "100" and vouchers of "20", allPrice is 80.0 and
            // parsePrice receives "80.0".
            holder.id_orderall_allprice.setText("￥"+Common.getInstance().parsePrice(allPrice+""));

            // The status string is parsed as an int. Every case sets the visibility of all seven
            // action bars, because a recycled row may still show another status's bar. By their
            // labels, 0 is unpaid, 1 awaits shipment, 2 awaits receipt, 3 and 4 are completed, 5
            // and 6 are closed, and 7 to 9 are refund states.
            switch (Integer.parseInt(info.getStatus())){
                case 0:
                    holder.id_orderall_refundcompll.setVisibility(View.GONE);
                    holder.id_orderall_type.setText("等待买家付款");
                    holder.id_orderall_unpayll.setVisibility(View.VISIBLE);
                    holder.id_orderall_unrec.setVisibility(View.GONE);
                    holder.id_orderall_compelll.setVisibility(View.GONE);
                    holder.id_orderall_canceldel.setVisibility(View.GONE);
                    holder.id_orderall_unsendll.setVisibility(View.GONE);
                    holder.id_orderall_refund.setVisibility(View.GONE);

                    // 1.取消按钮
                    holder.id_orderall_cancel.setTag(info);
                    // The order is kept on the button's tag, so the listener acts on whatever
                    // order the row shows at tap time, even after the row has been recycled and
                    // re-tagged.
                    holder.id_orderall_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            OrderInfo tempOrder = (OrderInfo) arg0.getTag();
                            // Only opens a confirmation dialog; the cancel request is sent from
                            // the confirm button inside cancelOrder.
                            cancelOrder(context,"确定取消该订单?", tempOrder.getId());
                        }
                    });

                    // 2.付款按钮
                    holder.id_orderall_fukuan.setTag(info);
                    holder.id_orderall_fukuan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            OrderInfo tempOrder = (OrderInfo) arg0.getTag();
                            // With no connection only a toast is shown, and the payment screen is
                            // not opened.
                            if(NetUtils.isHttpConnected(context)){
                                // 进入PayMethodActivity
                                ArrayList<String> list = new ArrayList<String>();
                                // PayMethodActivity receives a list holding just this order's id
                                // under "orders", next to the amount under "totalPrice".
                                list.add(tempOrder.getId());
                                Bundle bundle = new Bundle();
                                bundle.putStringArrayList("orders", list);
                                // The amount sent to payment is the total fee minus the vouchers,
                                // worked out exactly in decimal before the float; for example a
                                // total of 100.00 with vouchers of 20.00 sends "80.0", since a
                                // float turned into a string drops the trailing zero.
                                float actualFee = new BigDecimal(tempOrder.getTotalFee()).subtract(new BigDecimal(tempOrder.getVouchers())).floatValue();
                                bundle.putString("totalPrice", actualFee + "");
                                Intent intent = new Intent(context, PayMethodActivity.class);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                                // The slide-in transition is set right after startActivity, which
                                // is where overridePendingTransition takes effect; the same pair
                                // recurs for every screen opened here.
                                context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                            }
                            else
                            {
                                ToastUtils.showToast(context, "请检查网络连接");
                            }
                        }
                    });

                    break;

                case 1:
                    holder.id_orderall_refundcompll.setVisibility(View.GONE);
                    holder.id_orderall_type.setText("等待商家发货");
                    holder.id_orderall_unsendll.setVisibility(View.VISIBLE);
                    holder.id_orderall_unpayll.setVisibility(View.GONE);
                    holder.id_orderall_unrec.setVisibility(View.GONE);
                    holder.id_orderall_compelll.setVisibility(View.GONE);
                    holder.id_orderall_canceldel.setVisibility(View.GONE);
                    holder.id_orderall_refund.setVisibility(View.GONE);


                    // 提醒发货按钮
                    holder.id_orderall_alert.setTag(info);
                    holder.id_orderall_alert.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            OrderInfo tempOrder = (OrderInfo) arg0.getTag();
                            if(NetUtils.isHttpConnected(context)){
                                // The reminder request runs on a thread started through
                                // ThreadUtils; only success is reported, as a toast posted back to
                                // the UI thread.
                                ThreadUtils.newThread(new RemindRunnable(tempOrder.getId()));
                            }
                            else
                            {
                                // A duration of 0 is Toast.LENGTH_SHORT.
                                Toast.makeText(context, "请检查网络连接", 0).show();
                            }
                        }
                    });

                    //申请退款按钮
                    holder.id_orderall_apply.setTag(info);
                    holder.id_orderall_apply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Opens the refund screen only when Common's isNotFastClick check
                            // returns true, as the other screen-opening buttons do. The screen
                            // gets the order id, the refund amount and a "from" marker.
                            if (Common.getInstance().isNotFastClick()) {
                                OrderInfo tempOrder = (OrderInfo) arg0.getTag();
                                Intent intent = new Intent(context, ActivityRefund.class);
                                intent.putExtra("orderId", tempOrder.getId());
                                // With vouchers, the amount is the float difference turned into a
                                // string, so "100" and "20" give "80.0". With vouchers of 0 the
                                // total string passes unchanged, so "100" stays "100".
                                if(Float.parseFloat(tempOrder.getVouchers())!=0){
                                    intent.putExtra("refundMoney", (Float.parseFloat(tempOrder.getTotalFee())-Float.parseFloat(tempOrder.getVouchers()))+"");//折扣价格
                                }else{
                                    intent.putExtra("refundMoney", tempOrder.getTotalFee());
                                }
                                intent.putExtra("from", "orderMan");
                                context.startActivity(intent);
                                context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                            }
                        }
                    });


                    break;

                case 2:
                    holder.id_orderall_refundcompll.setVisibility(View.GONE);
                    holder.id_orderall_type.setText("等待买家收货");
                    holder.id_orderall_unrec.setVisibility(View.VISIBLE);
                    holder.id_orderall_unpayll.setVisibility(View.GONE);
                    holder.id_orderall_unsendll.setVisibility(View.GONE);
                    holder.id_orderall_compelll.setVisibility(View.GONE);
                    holder.id_orderall_canceldel.setVisibility(View.GONE);
                    holder.id_orderall_refund.setVisibility(View.GONE);


                    // 查看物流按钮
                    holder.id_orderall_check.setTag(info);
                    holder.id_orderall_check.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (Common.getInstance().isNotFastClick()) {
                                OrderInfo tempOrder = (OrderInfo) arg0.getTag();
                                Intent intent = new Intent(context, WuliuActivity.class);
                                // The logistics screen gets the order's express type under
                                // CompanyCode and its tracking number under expressNo.
                                intent.putExtra("CompanyCode", tempOrder.getExpType());
                                intent.putExtra("expressNo", tempOrder.getExpNo());
                                context.startActivity(intent);
                                context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                            }
                        }
                    });

                    // 确认收货按钮
                    holder.id_orderall_con.setTag(info);
                    holder.id_orderall_con.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 弹窗确认
                            OrderInfo tempOrder = (OrderInfo) v.getTag();
                            // Confirmation goes through showCon's dialog, which starts
                            // ConfirRunnable only after the user accepts and a connection is
                            // found.
                            showCon("请打开包裹确认商品,确认收货之后货款转到商家账户", tempOrder.getId());
                        }
                    });

                    break;

                case 3:
                // Statuses 3 and 4 share the completed layout, which has a logistics button and a
                // delete button.
                case 4:
                    holder.id_orderall_refundcompll.setVisibility(View.GONE);
                    holder.id_orderall_type.setText("交易完成");
                    holder.id_orderall_compelll.setVisibility(View.VISIBLE);
                    holder.id_orderall_canceldel.setVisibility(View.GONE);
                    holder.id_orderall_unpayll.setVisibility(View.GONE);
                    holder.id_orderall_unrec.setVisibility(View.GONE);
                    holder.id_orderall_unsendll.setVisibility(View.GONE);
                    holder.id_orderall_refund.setVisibility(View.GONE);


                    // 查看物流按钮
                    holder.id_orderall_checkwuliu.setTag(info);
                    // Same logistics launch as for status 2, wired to the completed bar's own
                    // button.
                    holder.id_orderall_checkwuliu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (Common.getInstance().isNotFastClick()) {
                                OrderInfo tempOrder = (OrderInfo) arg0.getTag();
                                Intent intent = new Intent(context, WuliuActivity.class);
                                intent.putExtra("CompanyCode", tempOrder.getExpType());
                                intent.putExtra("expressNo", tempOrder.getExpNo());
                                context.startActivity(intent);
                                context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                            }
                        }
                    });

                    // 2.删除订单按钮
                    holder.id_orderall_delorder.setTag(info);
                    holder.id_orderall_delorder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            OrderInfo tempOrder = (OrderInfo) arg0.getTag();
                            // Deletion goes through delOrder's dialog; the same call also serves
                            // closed orders and refunded orders below.
                            delOrder(context, "确定删除订单?", tempOrder.getId());
                        }
                    });


                    break;

                case 5:
                case 6:
                    // Cases 5 and 6 share one layout and differ only in the label, which is chosen
                    // by parsing the status again.
                    if(Integer.parseInt(info.getStatus())==5){
                        holder.id_orderall_type.setText("超时关闭");
                    }else{
                        holder.id_orderall_type.setText("交易关闭");
                    }

                    holder.id_orderall_refundcompll.setVisibility(View.GONE);
                    holder.id_orderall_unsendll.setVisibility(View.GONE);
                    // Closed orders offer only deletion, through canceldel.
                    holder.id_orderall_canceldel.setVisibility(View.VISIBLE);
                    holder.id_orderall_compelll.setVisibility(View.GONE);
                    holder.id_orderall_unpayll.setVisibility(View.GONE);
                    holder.id_orderall_unrec.setVisibility(View.GONE);
                    holder.id_orderall_refund.setVisibility(View.GONE);


                    // 1.删除订单
                    holder.id_orderall_canceldel.setTag(info);
                    holder.id_orderall_canceldel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            OrderInfo tempOrder = (OrderInfo) arg0.getTag();
                            delOrder(context, "确定删除订单?", tempOrder.getId());
                        }
                    });


                    break;


                // Statuses 7, 8 and 9 hide the other bars after the inner branch; each inner
                // branch sets both refund views, since a recycled row may show either.
                case 7:
                case 8:
                case 9:
                    // Statuses 7 and 8 show the single refund button, which opens the refund
                    // details for this order.
                    if(Integer.parseInt(info.getStatus())==7){
                        holder.id_orderall_type.setText("等待商家退款");
                        holder.id_orderall_refundcompll.setVisibility(View.GONE);
                        holder.id_orderall_refund.setVisibility(View.VISIBLE);
                        holder.id_orderall_refund.setTag(info);
                        holder.id_orderall_refund.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                if (Common.getInstance().isNotFastClick()) {
                                    OrderInfo tempOrder = (OrderInfo) arg0.getTag();
                                    Intent intent = new Intent(context, ActivityRefundInfo.class);
                                    intent.putExtra("orderId", tempOrder.getId());
                                    context.startActivity(intent);
                                    context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                                }
                            }
                        });
                    }else if(Integer.parseInt(info.getStatus()) == 8){
                        holder.id_orderall_type.setText("退款中");
                        holder.id_orderall_refundcompll.setVisibility(View.GONE);
                        holder.id_orderall_refund.setVisibility(View.VISIBLE);
                        holder.id_orderall_refund.setTag(info);
                        holder.id_orderall_refund.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                if (Common.getInstance().isNotFastClick()) {
                                    OrderInfo tempOrder = (OrderInfo) arg0.getTag();
                                    Intent intent = new Intent(context, ActivityRefundInfo.class);
                                    intent.putExtra("orderId", tempOrder.getId());
                                    context.startActivity(intent);
                                    context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                                }
                            }
                        });
                    }else if(Integer.parseInt(info.getStatus()) == 9){
                        // Status 9 swaps in the two-button bar instead: refund details and delete.
                        holder.id_orderall_type.setText("退款成功");
                        holder.id_orderall_refund.setVisibility(View.GONE);
                        holder.id_orderall_refundcompll.setVisibility(View.VISIBLE);

                        holder.id_orderall_refundcomp.setTag(info);
                        holder.id_orderall_refundcomp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                if (Common.getInstance().isNotFastClick()) {
                                    OrderInfo tempOrder = (OrderInfo) arg0.getTag();
                                    Intent intent = new Intent(context, ActivityRefundInfo.class);
                                    intent.putExtra("orderId", tempOrder.getId());
                                    context.startActivity(intent);
                                    context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                                }
                            }
                        });

                        holder.id_orderall_refunddel.setTag(info);
                        holder.id_orderall_refunddel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                OrderInfo tempOrder = (OrderInfo) arg0.getTag();
                                delOrder(context, "确定删除订单?", tempOrder.getId());
                            }
                        });
                    }

                    holder.id_orderall_unsendll.setVisibility(View.GONE);
                    holder.id_orderall_canceldel.setVisibility(View.GONE);
                    holder.id_orderall_compelll.setVisibility(View.GONE);
                    holder.id_orderall_unpayll.setVisibility(View.GONE);
                    holder.id_orderall_unrec.setVisibility(View.GONE);

                    break;

            }


            // The order is stored under a resource-id key and read back with the same key, which
            // keeps it apart from the view's plain tag.
            holder.id_orderall_contentall.setTag(R.id.click_fuck_all, info);
            holder.id_orderall_contentall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Common.getInstance().isNotFastClick()) {
                        // This local shadows the shared info field, which may by now hold another
                        // row's order.
                        OrderInfo info = (OrderInfo) v.getTag(R.id.click_fuck_all);
                        Intent intent = new Intent(context, ActivityOrderInfo.class);
                        intent.putExtra("orderId", info.getId());
                        intent.putExtra("from", "orderall");
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                    }
                }
            });

            // This tag holds only the shop id string, which the listener casts back to String for
            // the shop screen.
            holder.id_orderall_gotoshop.setTag(info.getShopId());
            holder.id_orderall_gotoshop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Common.getInstance().isNotFastClick()) {
                        String string = (String) v.getTag();
                        Intent intent = new Intent(context, ActivityNewShopInfo.class);
                        intent.putExtra("shopId", string);
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                    }
                }
            });

            return convertView;
        }
    // 删除订单
    class DelOrderRunnable implements Runnable{
        /**
         * Started by delOrder's confirm button. On 200 it shows a success toast and posts
         * OrderAllEvent from the UI thread; codes other than 200 and 400 send message 999 to
         * handler.
         */
        private String orderId;

        public DelOrderRunnable(String orderId){
            this.orderId = orderId;
        }
        @Override
        public void run() {
            // The DELETE call blocks this worker thread; the toast and the event post are moved to
            // the main thread with runOnUiThread.
            RestResult result = HttpDownloader.Instance().httpClientDelete("https://api.shop.example/1.1/orders/"+orderId+"/delByUser", context);
            if(result.getCode() == 200){
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(context, "删除成功");
                        EventBus.getDefault().post(new OrderAllEvent(""));
                    }
                });
            }else if(result.getCode() == 400){

            }else{
                handler.sendEmptyMessage(999);
            }
        }
    }
    // 用户确认收货

    class ConfirRunnable implements Runnable{
        /**
         * Started by showCon's confirm button. It sends a PUT with no body to the confirm
         * endpoint, and on 200 posts OrderAllEvent and OrderUnRecEvent from the UI thread.
         */
        private String confId;

        public ConfirRunnable(String confId){
            this.confId = confId;
        }
        @Override
        public void run() {
            RestResult result = HttpDownloader.Instance().httpClientPut("https://api.shop.example/1.1/orders/" + confId + "/confirm", null, context);
            if(result.getCode() == 200){
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new OrderAllEvent(""));
                        EventBus.getDefault().post(new OrderUnRecEvent(""));
                    }
                });

            }else if(result.getCode() == 400){

            }else{
                handler.sendEmptyMessage(999);
            }
        }
    }
    // 提醒发货
    class RemindRunnable implements Runnable{
        /**
         * Started by the remind button shown for status 1 orders. It posts an empty body, and on
         * 200 shows a toast from the UI thread.
         */
        private String orderId;
        private Gson gson;

        public RemindRunnable(String orderId){
            this.orderId = orderId;
        }
        @Override
        public void run() {
            RestResult result = HttpDownloader.Instance().httpClientPost("https://api.shop.example/1.1/orders/"+orderId+"/remind","", context);
            if(result.getCode() == 200){
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(context,"成功提醒商家发货");
                    }
                });

            }else if(result.getCode() == 400){

            }else{
                handler.sendEmptyMessage(999);
            }
        }
    }
    // 用户取消订单
    class CancelOrderRunnable implements Runnable{
        /**
         * Started by cancelOrder's confirm button. Unlike the other Runnables, it wraps the
         * request in a try block that prints any exception. It reports a code other than 200 or
         * 400 with a failure toast instead of through handler.
         */
        private String orderId;

        public CancelOrderRunnable(String orderId){
            this.orderId = orderId;
        }
        @Override
        public void run() {
            try {
                RestResult result = HttpDownloader.Instance().httpClientPut("https://api.shop.example/1.1/orders/"
                        + orderId + "/cancel", null, context);
                Message.obtain();
                if (result.getCode() == 200) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(context,"取消成功");
                            // Success refreshes through both the all-orders event and the unpaid
                            // event, since a cancelled order was unpaid.
                            EventBus.getDefault().post(new OrderAllEvent(""));
                            EventBus.getDefault().post(new OrderUnPayEvent(""));
                        }
                    });

                } else if (result.getCode() == 400) {

                } else  {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(context,"取消失败");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that builds the
     * adapter. For what 1 it shows a payment success toast and posts OrderAllEvent,
     * OrderUnPayEvent and OrderUnSendEvent; for what 2 it shows a failure toast.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    ToastUtils.showToast(context,"付款成功!");
                    EventBus.getDefault().post(new OrderAllEvent(""));
                    EventBus.getDefault().post(new OrderUnPayEvent(""));
                    EventBus.getDefault().post(new OrderUnSendEvent(""));
                    break;
                case 2:
                    ToastUtils.showToast(context,"付款失败!");
                    break;


            }
        }
    };
        /**
         * Clears the current list, takes the given one in its place, and calls
         * notifyDataSetChanged so the ListView binds its visible rows again.
         */
        public void refreshData(List<OrderInfo> infos){

            this.infos.clear();
            this.infos = infos;
            notifyDataSetChanged();
        }

    /**
     * Row view lookups cached by getView on the row's tag; the LinearLayout fields are the status
     * action bars that each status case shows or hides.
     */
    static class ViewHolder{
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

        TextView id_orderall_canceldel; //超时和交易关闭 只有删除

        TextView id_orderall_refund;//显示申请退款按钮

        LinearLayout id_orderall_refundcompll;//退款成功 有两个按钮
        TextView id_orderall_refundcomp;//退款详情
        TextView id_orderall_refunddel;//删除订单


        TextView id_orderall_type;
        LinearLayout id_orderall_contentall;
        LinearLayout id_orderall_additem;
        RelativeLayout id_orderall_gotoshop;
    }



    /**
     * 确认收货弹窗
     */
    public void showCon(String content, final String orderId) {
        // The dialog, its view and its buttons are kept in fields; the content view is sized to
        // 260 by 130 dp, converted to pixels with ConvertUtils.dip2px.
        dialog = new Dialog(context, R.style.CustomDialog);
        theView = LayoutInflater.from(context).inflate(R.layout.layout_open_close, null);
        params = new ViewGroup.LayoutParams(ConvertUtils.dip2px(context, 260f), ConvertUtils.dip2px(context, 130f));
        dialog.setContentView(theView, params);
        dialog.show();
        num = (TextView) theView.findViewById(R.id.id_call_num);
        num.setText(content);
        cancel = (TextView) theView.findViewById(R.id.id_cancel);
        con = (TextView) theView.findViewById(R.id.id_ok);
        // Confirm dismisses first and then checks the connection before starting ConfirRunnable on
        // a new thread; the cancel button only dismisses.
        con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(NetUtils.isHttpConnected(context)){
                    ThreadUtils.newThread(new ConfirRunnable(orderId));
                }else{
                    Toast.makeText(context, "请检查网络连接", 0).show();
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
     * Shows a 260 by 110 dp confirmation dialog with the given text, built from locals rather than
     * the showCon fields. The context parameter serves the dialog, the toast and the connection
     * check, while DelOrderRunnable uses the adapter's Activity.
     */
    public void delOrder(Context context, String content, final String orderId) {
        final Dialog dialog;
        dialog = new Dialog(context, R.style.CustomDialog);
        View theView = LayoutInflater.from(context).inflate(R.layout.layout_call, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ConvertUtils.dip2px(context, 260f), ConvertUtils.dip2px(context, 110f));
        dialog.setContentView(theView, params);
        dialog.show();
        TextView num = (TextView) theView.findViewById(R.id.id_call_num);
        num.setText(content);
        TextView cancel = (TextView) theView.findViewById(R.id.id_call_cancel);
        TextView con = (TextView) theView.findViewById(R.id.id_call_con);
        // The shared layout_call view's confirm button is relabelled for this dialog.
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
                    ThreadUtils.newThread(new DelOrderRunnable(orderId));
                } else {
                    Toast.makeText(context, "请检查网络连接", 0).show();
                }

            }
        });

    }

    /**
     * Builds the same dialog as delOrder, but its confirm button starts CancelOrderRunnable; the
     * list events are posted only when the server answers 200.
     */
    public void cancelOrder(Context context, String content, final String orderId) {
        final Dialog dialog;
        dialog = new Dialog(context, R.style.CustomDialog);
        View theView = LayoutInflater.from(context).inflate(R.layout.layout_call, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ConvertUtils.dip2px(context, 260f), ConvertUtils.dip2px(context, 110f));
        dialog.setContentView(theView, params);
        dialog.show();
        TextView num = (TextView) theView.findViewById(R.id.id_call_num);
        num.setText(content);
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
                    Toast.makeText(context, "请检查网络连接", 0).show();
                }

            }
        });

    }

}
