/*
 * Displays a list of orders as RecyclerView rows, with buttons to pay, cancel, remind, confirm
 * receipt, request a refund, view shipping or refund details, or delete. Each row is filled in
 * onBindViewHolder from the OrderInfo at its position. The numeric status decides which button
 * panel is visible and which listeners are attached. Confirmation dialogs hand the network call to
 * one of the inner Runnable tasks through ThreadUtils.newThread. On a 200 code, a task switches
 * back to the activity's UI thread to toast and post EventBus events so other order lists reload;
 * on other codes some tasks send a message to handler instead.
 */
package com.pelrira.toomao.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pelrira.toomao.pull_refresh.PullLoadMoreRecyclerView;
import com.pelrira.toomao.square.ActivityNewShopInfo;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索订单
 *
 */
public class SearchOrderAdapter extends RecyclerView.Adapter< SearchOrderAdapter.ViewHolder >{
    /**
     * The hosting activity; it is used for inflating, starting activities, applying transition
     * animations and running results on the UI thread.
     */
    Activity context;
    private LayoutInflater inflater;
    /**
     * Scratch fields reused on every iteration of the item loop in onBindViewHolder; they hold
     * only the last item bound, so nothing else should read them.
     */
    private OrderItem orderItem;
    private View itemView,id_orderitem_dotview;
    private TextView id_orderitem_goodstitle,id_orderitem_goodsprice,id_orderitem_goodsnum;
    private RelativeLayout id_orderitem_content;
    /**
     * Backing list whose size and order define the rows; replaced by refreshData.
     */
    private List<OrderInfo> infos;
    /**
     * Overwritten on every bind, so click listeners never read this field and instead read the
     * order stored in the clicked view's tag.
     */
    private OrderInfo info;
    private long curTime = 0;
    private long lastTime = 0;
    /**
     * Views of the dialog built by showCon, kept as fields and overwritten each time showCon runs.
     */
    private TextView num,cancel,con;
    Dialog dialog;
    private ViewGroup.LayoutParams params;
    private View theView;
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;


    /**
     * Keeps the list by reference, so later changes the caller makes to that list show up after
     * the next notify call.
     */
    public SearchOrderAdapter(Activity context, PullLoadMoreRecyclerView PullLoadMoreRecyclerView, List<OrderInfo> infos) {
        this.context = context;
        this.infos = infos;
        // inflater is only created for a non-null activity, and onCreateViewHolder needs it, so a
        // non-null activity is required before any row is created.
        if(context!=null) {
            inflater = LayoutInflater.from(context);
        }
        mPullLoadMoreRecyclerView = PullLoadMoreRecyclerView;
    }


    /**
     * Every row uses the same layout, so viewType is ignored; inflating with the parent but
     * attachToRoot false gives correct layout params without adding the view twice.
     */
    @Override
    public ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        View view = inflater.inflate( R.layout.lv_item_orderall, parent, false );
        return  new ViewHolder( view );
    }


    /**
     * Rows are recycled, so every branch must set the visibility of every panel and replace every
     * listener it uses, or a previous order's state would show through.
     */
    @Override
    public void onBindViewHolder( SearchOrderAdapter.ViewHolder holder, int position ) {
        // Clears product views added by an earlier bind of this recycled holder; without it the
        // products of several orders would pile up in one row.
        holder.id_orderall_additem.removeAllViews();
        info = infos.get(position);
        // Double.parseDouble throws on a null or non-numeric express price. A value of "8" shows
        // as 8.0 in the label, because a double is concatenated directly.
        double price = Double.parseDouble(info.getExpressPrice());

        holder.id_orderall_baoyou.setText("总价(含邮费" + price + "元)");

        // Adds one freshly inflated product view per OrderItem, in list order.
        for(int i=0; i<info.getItems().size();i++){
            orderItem = info.getItems().get(i);
            // Inflated without a parent, so the layout's root size attributes are not applied
            // until addView gives it default params from the container.
            itemView = inflater.inflate(R.layout.item_order_item, null);
            id_orderitem_dotview = itemView.findViewById(R.id.id_orderitem_dotview);

            ImageView id_orderitem_goodsimg = (ImageView)itemView.findViewById(R.id.id_orderitem_goodsimg);
            id_orderitem_goodstitle = (TextView)itemView.findViewById(R.id.id_orderitem_goodstitle);
            id_orderitem_goodsprice = (TextView)itemView.findViewById(R.id.id_orderitem_goodsprice);
            id_orderitem_goodsnum = (TextView)itemView.findViewById(R.id.id_orderitem_goodsnum);
            id_orderitem_content = (RelativeLayout) itemView.findViewById(R.id.id_orderitem_content);
            // The image URL is passed through Common.resizeUrl with 200 and 200 before it is
            // loaded as a rounded image.
            MyApplication.getApplicationInstance().displayRoundImg(Common.getInstance().resizeUrl(orderItem.getProductImage(),200,200), id_orderitem_goodsimg);
            id_orderitem_goodstitle.setText(orderItem.getProductName());
            id_orderitem_goodsprice.setText("￥"+Common.getInstance().parsePrice(orderItem.getPrice()+""));
            id_orderitem_goodsnum.setText("x"+orderItem.getAmount());
            holder.id_orderall_additem.addView(itemView);
            // Hides the separator only under the last product. With three items, the dots of items
            // 0 and 1 stay visible and item 2's is removed, since each view starts from the
            // layout's default.
            if(i==info.getItems().size()-1){
                id_orderitem_dotview.setVisibility(View.GONE);
            }
        }

        // In this search view, the order-number bar is always shown and the header image is always
        // hidden, whatever the status.
        holder.id_orderall_numll.setVisibility(View.VISIBLE);
        holder.id_orderall_header.setVisibility(View.GONE);
        holder.id_orderall_num.setText("订单编号: " + info.getId());

        holder.id_orderall_title.setText(info.getShopName());
        // The total fee string is formatted by Common.parsePrice; the shipping amount shown above
        // is not added to it here.
        holder.id_orderall_allprice.setText("￥" + Common.getInstance().parsePrice(info.getTotalFee()));


        // Integer.parseInt throws NumberFormatException on a non-numeric status. A status outside
        // 0–9 matches no case, so the panels keep whatever visibility the recycled holder last
        // had.
        switch(Integer.parseInt(info.getStatus())){
            // Status 0: only the unpaid panel is visible, with cancel and pay buttons.
            case 0:
                holder.id_orderall_refundcompll.setVisibility(View.GONE);
                holder.id_orderall_type.setText("等待买家付款");
                holder.id_orderall_unpayll.setVisibility(View.VISIBLE);
                holder.id_orderall_unrec.setVisibility(View.GONE);
                holder.id_orderall_compelll.setVisibility(View.GONE);
                holder.id_orderall_canceldel.setVisibility(View.GONE);
                holder.id_orderall_unsendll.setVisibility(View.GONE);
                holder.id_orderall_refund.setVisibility(View.GONE);
                // Each button carries its own OrderInfo as a tag, so the listener acts on the
                // order bound at click time rather than on the shared info field.
                holder.id_orderall_cancel.setTag(info);
                holder.id_orderall_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderInfo shopInfo = (OrderInfo) v.getTag();
                        cancelOrder(context, "确定取消该订单?", shopInfo.getId());
                    }
                });
                holder.id_orderall_fukuan.setTag(info);
                holder.id_orderall_fukuan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderInfo shopInfo = (OrderInfo) v.getTag();

                        // Connectivity is checked before leaving the screen; offline, only a toast
                        // is shown.
                        if (NetUtils.isHttpConnected(context)) {
                            // The payment screen takes a list of order ids plus a total price;
                            // here the list always holds exactly one id, and the price is the
                            // order's total fee string.
                            ArrayList<String> orders = new ArrayList<>();
                            orders.add(shopInfo.getId());
                            Bundle bundle=new Bundle();
                            bundle.putStringArrayList("orders", orders);
                            bundle.putString("totalPrice", shopInfo.getTotalFee());
                            Intent payIntent = new Intent(context, PayMethodActivity.class);
                            payIntent.putExtras(bundle);
                            context.startActivity(payIntent);
                            context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                        } else {
                            ToastUtils.showToast(context, "请检查网络连接");
                        }
                    }
                });
                break;
            // Status 1: only the awaiting-shipment panel is visible, with remind and
            // refund-request buttons.
            case 1:
                holder.id_orderall_refundcompll.setVisibility(View.GONE);
                holder.id_orderall_type.setText("等待商家发货");
                holder.id_orderall_unpayll.setVisibility(View.GONE);
                holder.id_orderall_unrec.setVisibility(View.GONE);
                holder.id_orderall_compelll.setVisibility(View.GONE);
                holder.id_orderall_canceldel.setVisibility(View.GONE);
                holder.id_orderall_unsendll.setVisibility(View.VISIBLE);
                holder.id_orderall_refund.setVisibility(View.GONE);
                holder.id_orderall_alert.setTag(info);
                holder.id_orderall_alert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderInfo shopInfo = (OrderInfo) v.getTag();
                        if(NetUtils.isHttpConnected(context)) {
                            // The remind request runs off the UI thread because RemindRunnable
                            // blocks on the HTTP call.
                            ThreadUtils.newThread(new RemindRunnable(shopInfo.getId()));
                        }else{
                            Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                holder.id_orderall_apply.setTag(info);
                // Opens the refund form with the order id, the full total fee as the refund
                // amount, and a from marker for the screen that opened it.
                holder.id_orderall_apply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderInfo shopInfo = (OrderInfo) v.getTag();
                        Intent intent = new Intent(context, ActivityRefund.class);
                        intent.putExtra("orderId", shopInfo.getId());
                        intent.putExtra("refundMoney", shopInfo.getTotalFee());
                        intent.putExtra("from", "orderMan");
                        context.startActivity(intent);
                        context.overridePendingTransition(
                                R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                    }
                });
                break;
            // Status 2: only the in-transit panel is visible, with track-shipment and
            // confirm-receipt buttons.
            case 2:
                holder.id_orderall_refundcompll.setVisibility(View.GONE);
                holder.id_orderall_type.setText("物流中");
                holder.id_orderall_unpayll.setVisibility(View.GONE);
                holder.id_orderall_unrec.setVisibility(View.VISIBLE);
                holder.id_orderall_unsendll.setVisibility(View.GONE);
                holder.id_orderall_compelll.setVisibility(View.GONE);
                holder.id_orderall_canceldel.setVisibility(View.GONE);
                holder.id_orderall_refund.setVisibility(View.GONE);
                holder.id_orderall_check.setTag(info);
                holder.id_orderall_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderInfo shopInfo = (OrderInfo) v.getTag();
                        // Shipping tracking is keyed by the order's express type as company code
                        // and its express number.
                        Intent intent = new Intent(context, WuliuActivity.class);
                        intent.putExtra("CompanyCode", shopInfo.getExpType());
                        intent.putExtra("expressNo", shopInfo.getExpNo());
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                    }
                });
                holder.id_orderall_con.setTag(info);
                holder.id_orderall_con.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderInfo shopInfo = (OrderInfo) v.getTag();
                        // Receipt confirmation goes through showCon, which builds a two-button
                        // dialog and runs ConfirRunnable only after the user confirms.
                        showCon("请打开包裹确认商品,确认收货之后货款转到商家账户", shopInfo.getId());
                    }
                });
                break;
            //交易成功
            case 3:
            // Statuses 3 and 4 share one layout: the completed panel with track-shipment and
            // delete buttons.
            case 4:
                holder.id_orderall_refundcompll.setVisibility(View.GONE);
                holder.id_orderall_type.setText("订单已完成");
                holder.id_orderall_compelll.setVisibility(View.VISIBLE);
                holder.id_orderall_canceldel.setVisibility(View.GONE);
                holder.id_orderall_unpayll.setVisibility(View.GONE);
                holder.id_orderall_unrec.setVisibility(View.GONE);
                holder.id_orderall_unsendll.setVisibility(View.GONE);
                holder.id_orderall_refund.setVisibility(View.GONE);
                holder.id_orderall_checkwuliu.setTag(info);
                holder.id_orderall_checkwuliu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderInfo shopInfo = (OrderInfo) v.getTag();
                        Intent intent = new Intent(context, WuliuActivity.class);
                        intent.putExtra("CompanyCode", shopInfo.getExpType());
                        intent.putExtra("expressNo", shopInfo.getExpNo());
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                    }
                });
                holder.id_orderall_delorder.setTag(info);
                holder.id_orderall_delorder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderInfo shopInfo = (OrderInfo) v.getTag();
                        delOrder(context, "确定删除订单?", shopInfo.getId());
                    }
                });
                break;
            // Statuses 5 and 6 share the closed panel; only the label differs, and the status is
            // parsed again to choose it.
            case 5:
            case 6:
                if(Integer.parseInt(info.getStatus())==5){
                    holder.id_orderall_type.setText("超时关闭");
                }else{
                    holder.id_orderall_type.setText("交易关闭");
                }

                holder.id_orderall_refundcompll.setVisibility(View.GONE);
                holder.id_orderall_unsendll.setVisibility(View.GONE);
                holder.id_orderall_canceldel.setVisibility(View.VISIBLE);
                holder.id_orderall_compelll.setVisibility(View.GONE);
                holder.id_orderall_unpayll.setVisibility(View.GONE);
                holder.id_orderall_unrec.setVisibility(View.GONE);
                holder.id_orderall_refund.setVisibility(View.GONE);



                // The closed panel view itself is the clickable delete target, so the whole panel
                // triggers the delete dialog.
                holder.id_orderall_canceldel.setTag(info);
                holder.id_orderall_canceldel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderInfo shopInfo = (OrderInfo) v.getTag();
                        delOrder(context, "确定删除订单?", shopInfo.getId());
                    }
                });
                break;
            // Statuses 7, 8 and 9 are refund states. Both refund views are hidden first, so that
            // exactly one is reopened by the branch that matches.
            case 7:
            case 8:
            case 9:
                holder.id_orderall_refund.setVisibility(View.GONE);
                holder.id_orderall_refundcompll.setVisibility(View.GONE);
                // Statuses 7 and 8 show the same single refund button leading to refund details,
                // and differ only in the label.
                if(Integer.parseInt(info.getStatus())==7){
                    holder.id_orderall_type.setText("等待商家退款");
                    holder.id_orderall_refund.setVisibility(View.VISIBLE);
                    holder.id_orderall_refund.setTag(info);
                    holder.id_orderall_refund.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderInfo shopInfo = (OrderInfo) v.getTag();
                            Intent intent = new Intent(context, ActivityRefundInfo.class);
                            intent.putExtra("orderId", shopInfo.getId());
                            context.startActivity(intent);
                            context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                        }
                    });
                } else if(Integer.parseInt(info.getStatus())==8) {
                    holder.id_orderall_type.setText("退款中");
                    holder.id_orderall_refund.setVisibility(View.VISIBLE);
                    holder.id_orderall_refund.setTag(info);
                    holder.id_orderall_refund.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderInfo shopInfo = (OrderInfo) v.getTag();
                            Intent intent = new Intent(context, ActivityRefundInfo.class);
                            intent.putExtra("orderId", shopInfo.getId());
                            context.startActivity(intent);
                            context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                        }
                    });
                }else if(Integer.parseInt(info.getStatus())==9) {
                    holder.id_orderall_type.setText("退款成功");

                    // Status 9 uses its own panel, which has a details button and a delete button,
                    // instead of the single refund button.
                    holder.id_orderall_refundcompll.setVisibility(View.VISIBLE);
                    holder.id_orderall_refundcomp.setTag(info);
                    holder.id_orderall_refundcomp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderInfo shopInfo = (OrderInfo) v.getTag();
                            Intent intent = new Intent(context, ActivityRefundInfo.class);
                            intent.putExtra("orderId", shopInfo.getId());
                            context.startActivity(intent);
                            context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                        }
                    });
                    holder.id_orderall_refunddel.setTag(info);
                    holder.id_orderall_refunddel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderInfo shopInfo = (OrderInfo) v.getTag();
                            delOrder(context, "确定删除订单?", shopInfo.getId());
                        }
                    });
                }

                // These panels are hidden after the branch for every refund status, so only the
                // refund views set above can be visible.
                holder.id_orderall_unsendll.setVisibility(View.GONE);
                holder.id_orderall_canceldel.setVisibility(View.GONE);
                holder.id_orderall_compelll.setVisibility(View.GONE);
                holder.id_orderall_unpayll.setVisibility(View.GONE);
                holder.id_orderall_unrec.setVisibility(View.GONE);
                break;
        }
        // A keyed tag is used so that this order reference is kept apart from any plain tag on the
        // same view; the whole order body opens the detail screen.
        holder.id_orderall_contentall.setTag(R.id.click_fuck_all, info);
        holder.id_orderall_contentall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderInfo shopInfo = (OrderInfo) v.getTag(R.id.click_fuck_all);
                Intent intent = new Intent(context, ActivityOrderInfo.class);
                intent.putExtra("orderId", shopInfo.getId());
                intent.putExtra("from", "orderall");
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
            }
        });

        // The shop link stores only the shop id string as its tag, and the listener casts the tag
        // back to String.
        holder.id_orderall_gotoshop.setTag(info.getShopId());
        holder.id_orderall_gotoshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shopId = (String) v.getTag();
                Intent intent = new Intent(context, ActivityNewShopInfo.class);
                intent.putExtra("shopId", shopId);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
            }
        });
    }
    /**
     * Builds a fresh confirm dialog on each call and keeps it in a final local, so each dialog's
     * buttons dismiss only that dialog. The cancel request is sent only after the user confirms
     * and the connectivity check passes.
     */
    public void cancelOrder(Context context, String str, final String orderId) {
        final Dialog dialog = new Dialog( context,R.style.CustomDialog );
        View theView = LayoutInflater.from( context ).inflate( R.layout.layout_call, null );
        // The size is given in dp and converted to pixels with ConvertUtils.dip2px, giving 260 by
        // 110 dp; showCon uses 130 dp of height for its taller layout.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ConvertUtils.dip2px( context, 260.0f ), ConvertUtils.dip2px( context, 110 ) );
        dialog.setContentView( theView, params );
        dialog.show();
        TextView num = (TextView) theView.findViewById( R.id.id_call_num);
        num.setText( str );
        TextView cancel = (TextView) theView.findViewById( R.id.id_call_cancel );
        TextView con = (TextView) theView.findViewById( R.id.id_call_con );
        // The shared layout_call layout is used for a confirm action here, so the confirm button's
        // text is replaced.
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
                // The dialog is closed before the network check, so it disappears even when only
                // the offline toast follows.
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
     * Unlike cancelOrder and delOrder, the dialog and its views are stored in adapter fields. The
     * confirm and cancel listeners dismiss whatever dialog the field holds when clicked, so only
     * one such dialog should be open at a time.
     */
    public void showCon(String str, final String confirmId) {
        dialog = new Dialog( context, R.style.CustomDialog );
        theView = LayoutInflater.from( context ).inflate( R.layout.layout_open_close, null );
        params = new ViewGroup.LayoutParams(
                ConvertUtils.dip2px(context, 260.0f ), ConvertUtils.dip2px(context, 130) );
        dialog.setContentView( theView, params );
        dialog.show();
        num = (TextView) theView.findViewById( R.id.id_call_num);
        num.setText( str );
        cancel = (TextView) theView.findViewById( R.id.id_cancel );
        con = (TextView) theView.findViewById( R.id.id_ok );
        // On confirm, the receipt request goes to ConfirRunnable on a new thread; offline, a toast
        // is shown instead.
        con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(NetUtils.isHttpConnected(context)){
                    ThreadUtils.newThread(new ConfirRunnable(confirmId));
                }else{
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
     * Same flow as cancelOrder, with the same layout and size, but on confirm it starts
     * DelOrderRunnable; this is the delete path for completed, closed and refunded orders.
     */
    public void delOrder(Context context, String str, final String orderId) {
        final Dialog dialog = new Dialog( context,R.style.CustomDialog );
        View theView = LayoutInflater.from( context ).inflate( R.layout.layout_call, null );
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ConvertUtils.dip2px(context, 260.0f ),ConvertUtils.dip2px(context, 110) );
        dialog.setContentView( theView, params );
        dialog.show();
        TextView num = (TextView) theView.findViewById( R.id.id_call_num);
        num.setText( str );
        TextView cancel = (TextView) theView.findViewById( R.id.id_call_cancel );
        TextView con = (TextView) theView.findViewById( R.id.id_call_con );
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

                if(NetUtils.isHttpConnected(context)){
                    ThreadUtils.newThread(new DelOrderRunnable(orderId));
                }else{
                    Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    /**
     * Throws if the list is null; an empty list gives zero rows.
     */
    @Override
    public int getItemCount() {
        return infos.size();
    }


    /**
     * Measures the view with UNSPECIFIED width and height, so the result is the view's natural
     * height with no parent limits.
     */
    public int getViewHeight(View view){
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return (view.getMeasuredHeight());
    }


    /**
     * The current list is cleared in place before the reference is swapped. Passing the list the
     * adapter already holds therefore leaves it empty, and any other holder of the old list also
     * sees it emptied.
     */
    public void refreshData(List<OrderInfo> infos){
        this.infos.clear();
        this.infos =infos;
        notifyDataSetChanged();
    }


    /**
     * Background task that sends the confirm-receipt PUT for one order id and reports through
     * events or handler.
     */
    class ConfirRunnable implements Runnable {
        private String confId;

        public ConfirRunnable(String shopId) {
            this.confId=shopId;
        }

        @Override
        public void run() {
            // Synchronous PUT with no body; it blocks the calling thread, which is why callers
            // start it on a new thread.
            RestResult restResult = HttpDownloader.Instance().httpClientPut("https://api.shop.example/1.1/orders/" + confId + "/confirm", null, context);
            // Only code 200 counts as success; any other code goes to handler.
            if (restResult.getCode() == 200) {
                // Events are posted from the activity's UI thread so that subscribers reloading
                // lists touch views on the main thread. Confirming affects the all-orders,
                // awaiting-receipt and search lists.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new OrderAllEvent(""));
                        EventBus.getDefault().post(new OrderUnRecEvent(""));
                        EventBus.getDefault().post(new SearchAllEvent(""));
                    }
                });
            } else {
                // Handled by handler on the thread that created the adapter; handleMessage has
                // cases only for what 1 and 2.
                handler.sendEmptyMessage(999);
            }
        }
    }

    /**
     * Holds every view a row binds, looked up once when the row is inflated so that rebinding a
     * recycled row needs no findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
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

        /**
         * Each cast must match the view type declared for that id in lv_item_orderall, or
         * construction throws ClassCastException.
         */
        public ViewHolder( View itemView ) {
            super( itemView );
            id_orderall_header = (ImageView) itemView.findViewById(R.id.id_orderall_header);
            id_orderall_title = (TextView) itemView.findViewById(R.id.id_orderall_title);
            id_orderall_baoyou = (TextView) itemView.findViewById(R.id.id_orderall_baoyou);
            id_orderall_allprice = (TextView) itemView.findViewById(R.id.id_orderall_allprice);


            id_orderall_unpayll = (LinearLayout) itemView.findViewById(R.id.id_orderall_unpayll);
            id_orderall_cancel = (TextView) itemView.findViewById(R.id.id_orderall_cancel);
            id_orderall_fukuan = (TextView) itemView.findViewById(R.id.id_orderall_fukuan);

            id_orderall_unrec = (LinearLayout) itemView.findViewById(R.id.id_orderall_unrec);
            id_orderall_check = (TextView) itemView.findViewById(R.id.id_orderall_check);
            id_orderall_con = (TextView) itemView.findViewById(R.id.id_orderall_con);

            id_orderall_unsendll = (LinearLayout) itemView.findViewById(R.id.id_orderall_unsendll);
            id_orderall_alert = (TextView) itemView.findViewById(R.id.id_orderall_alert);
            id_orderall_apply = (TextView) itemView.findViewById(R.id.id_orderall_apply);

            id_orderall_compelll = (LinearLayout) itemView.findViewById(R.id.id_orderall_compelll);
            id_orderall_checkwuliu = (TextView) itemView.findViewById(R.id.id_orderall_checkwuliu);
            id_orderall_delorder = (TextView) itemView.findViewById(R.id.id_orderall_delorder);

            id_orderall_canceldel = (TextView) itemView.findViewById(R.id.id_orderall_canceldel);

            id_orderall_refund = (TextView) itemView.findViewById(R.id.id_orderall_refund);

            id_orderall_refundcompll = (LinearLayout) itemView.findViewById(R.id.id_orderall_refundcompll);
            id_orderall_refundcomp = (TextView) itemView.findViewById(R.id.id_orderall_refundcomp);
            id_orderall_refunddel = (TextView) itemView.findViewById(R.id.id_orderall_refunddel);

            id_orderall_type = (TextView) itemView.findViewById(R.id.id_orderall_type);
            id_orderall_contentall = (LinearLayout) itemView.findViewById(R.id.id_orderall_contentall);
            id_orderall_additem = (LinearLayout) itemView.findViewById(R.id.id_orderall_additem);
            id_orderall_gotoshop = (RelativeLayout) itemView.findViewById(R.id.id_orderall_gotoshop);

            id_orderall_numll = (RelativeLayout) itemView.findViewById(R.id.id_orderall_numll);
            id_orderall_num = (TextView) itemView.findViewById(R.id.id_orderall_num);

        }
    }


    /**
     * Background task that sends the cancel PUT for an unpaid order and always reports success or
     * failure with a toast.
     */
    class CancelOrderRunnable implements Runnable {
        private String orderId;

        public CancelOrderRunnable(String orderId) {
            this.orderId = orderId;
        }

        @Override
        public void run() {
            // Any exception from the request or from reading the result is caught and printed, so
            // this thread ends quietly.
            try {
                RestResult restResult = HttpDownloader.Instance().httpClientPut("https://api.shop.example/1.1/orders/" + orderId+"/cancel", null, context);
                Message.obtain();
                // On success the all-orders, unpaid and search lists are told to reload, since a
                // cancelled order leaves the unpaid state.
                if (restResult.getCode() == 200) {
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
                    // Failure is reported from the UI thread because a toast must be shown from
                    // the main thread.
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


    /**
     * Background task that POSTs a shipping reminder with an empty body; the gson field is never
     * set or read here.
     */
    class RemindRunnable implements Runnable {
        private String orderId;
        private Gson gson;

        public RemindRunnable(String orderId) {
            this.orderId = orderId;
        }

        @Override
        public void run() {

            RestResult restResult = HttpDownloader.Instance().httpClientPost("https://api.shop.example/1.1/orders/" + orderId+"/remind", "", context);

            if (restResult.getCode() == 200) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(context,"提醒成功");
                    }
                });
            } else {
                // A failed reminder produces no toast of its own; it only sends what 999 to
                // handler.
                handler.sendEmptyMessage(999);
            }
        }

    }


    /**
     * Background task that sends the user-side DELETE for one order id.
     */
    class DelOrderRunnable implements Runnable {
        private String orderId;

        public DelOrderRunnable(String orderId) {
            this.orderId = orderId;
        }

        @Override
        public void run() {

            // Synchronous DELETE with no body; like the other tasks, it must run off the UI
            // thread.
            RestResult restResult = HttpDownloader.Instance().httpClientDelete("https://api.shop.example/1.1/orders/" + orderId + "/delByUser", context);

            // On success only the all-orders and search lists are told to reload.
            if (restResult.getCode() == 200) {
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
     * Created with the no-argument constructor, so it is tied to the looper of the thread that
     * constructs the adapter, and messages from background tasks are handled there.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // what 1 reports a successful payment and refreshes the all, unpaid, awaiting-shipment
            // and search lists; what 2 only shows a failure toast; any other value, including 999,
            // does nothing.
            switch (msg.what) {
                case 1:
                    ToastUtils.showToast(context, "付款成功!");
                    EventBus.getDefault().post(new OrderAllEvent(""));
                    EventBus.getDefault().post(new OrderUnPayEvent(""));
                    EventBus.getDefault().post(new OrderUnSendEvent(""));
                    EventBus.getDefault().post(new SearchAllEvent(""));
                    break;
                case 2:
                    ToastUtils.showToast(context,"付款失败!");
                    break;
            }
        }
    };
}
