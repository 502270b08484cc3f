/*
 * Lists the user's vouchers and, when Common's where value is "confirmOrder" or "confirmOrder2",
 * acts as a picker that returns the tapped voucher to the caller. Network work runs on threads
 * from ThreadUtils in LoadCouponList, LoadUnuseCouponList and DelTicket. The first two report to
 * the UI through handler by message code: 0 replaces the list, 1 appends a page, 888 means an
 * empty result and 999 means failure. Callers set what and startTime before starting a loader. The
 * handler then uses the shared fields infos, infosPlus, offset and coupon, and keeps the loading
 * panel and refresh indicator up for at least 800 ms after startTime. A long press deletes a
 * voucher after confirmation and then reloads the list.
 */
package com.pelrira.toomao.my;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.WebViewActivity;
import com.pelrira.toomao.classes.Coupon;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.pull_refresh.RefreshSwipyLayout;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类 = 我的抵用券
 */
public class ActivityTicket extends SwipeBackActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, RefreshSwipyLayout.OnLoadListener {

    private ImageView id_title_back;
    private TextView id_searchitem_titlename;
    private TextView id_searchitem_info;


    /**
     * Refresh container whose onRefreshComplete ends the indicator after every handler message and
     * on early exits from onRefresh and onLoad.
     */
    RefreshSwipyLayout id_search_swipe;
    ListView id_search_lv;

    private Intent passIntent;
    /**
     * Order amount read from the "totalPrice" extra and posted as totalPriceDiscount by
     * LoadUnuseCouponList.
     */
    private String totalPrice;
    /**
     * Shared by the loaders to build the request body and to parse responses into Coupon.
     */
    private Gson gson;
    private String category = "";
    /**
     * Last parsed response, written on a worker thread by either loader and read by handler case
     * 888.
     */
    Coupon coupon;
    /**
     * startTime is set before a load starts, and the handler measures elapsed time against it to
     * enforce the 800 ms minimum.
     */
    long startTime, endTime;
    AdapterTicket adapterTicket;
    /**
     * infos backs the adapter after case 0, and case 1 appends to it. infosPlus is the last
     * appended page, and onLoad treats a size below 15 as the end of the data.
     */
    List<Coupon.ResultsEntity> infos, infosPlus;
    /**
     * Count of loaded items: onLoad seeds it from the first page, case 1 adds each appended page,
     * and onRefresh resets it to 0.
     */
    int offset = 0;
    /**
     * Message code that a successful loader sends: 0 replaces the list and 1 appends. It stays 0
     * for the first load, onRefresh sets it to 0 and onLoad sets it to 1.
     */
    private int what = 0;
    /**
     * id_searchitem_nonetll holds either the error panel (id_nonet_nonet) or the loading panel
     * (id_nonet_loading), and it is shown in place of id_searchitem_content, which holds the list.
     */
    LinearLayout id_searchitem_nonetll;
    RelativeLayout id_nonet_nonet, id_nonet_loading;
    private TextView id_nonet_nonettext;
    LinearLayout id_searchitem_content;
    private ImageView id_nonet_iv;

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The first result creates the adapter; later results go to the existing
                    // adapter through refreshData.
                    infos = (List<Coupon.ResultsEntity>) msg.obj;
                    if (adapterTicket == null) {
                        adapterTicket = new AdapterTicket(ActivityTicket.this,
                                infos);
                        id_search_lv.setAdapter(adapterTicket);
                    } else {
                        adapterTicket.refreshData(infos);
                    }
                    endTime = System.currentTimeMillis();
                    // Example: a load that took 300 ms hides the loading panel after another 500
                    // ms, and one that took 1000 ms hides it at once. Both paths act only while
                    // the loading panel is still visible, so an error panel shown meanwhile stays
                    // up.
                    if ((endTime - startTime) > 800) {
                        if (id_nonet_loading.getVisibility() == View.VISIBLE) {
                            id_searchitem_nonetll.setVisibility(View.GONE);
                            id_nonet_nonet.setVisibility(View.GONE);
                            id_nonet_loading.setVisibility(View.GONE);
                            id_searchitem_content.setVisibility(View.VISIBLE);
                        }
                    } else {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (id_nonet_loading.getVisibility() == View.VISIBLE) {
                                    id_searchitem_nonetll.setVisibility(View.GONE);
                                    id_nonet_nonet.setVisibility(View.GONE);
                                    id_nonet_loading.setVisibility(View.GONE);
                                    id_searchitem_content.setVisibility(View.VISIBLE);
                                }
                            }
                        }, (800 - (endTime - startTime)));
                    }
                    break;
                case 1:
                    // onLoad starts a load only when infos is non-null, so appending here follows
                    // a completed case 0.
                    infosPlus = (List<Coupon.ResultsEntity>) msg.obj;
                    // Example: a first page of 15 makes onLoad set offset to 15, and an appended
                    // page of 15 raises it to 30.
                    offset += infosPlus.size();
                    infos.addAll(infosPlus);
                    adapterTicket.notifyDataSetChanged();
                    break;
                // 888 is sent only after coupon was parsed with no results, so the coupon check
                // below passes whenever a loader sends it. A load-more with what set to 1 that
                // finds nothing also arrives here, and that branch hands the empty results to the
                // adapter.
                case 888:
                    if (infos != null) {
                        if (infos.size() <= 0) {
                            id_searchitem_nonetll.setVisibility(View.VISIBLE);
                            id_nonet_nonet.setVisibility(View.VISIBLE);
                            id_nonet_loading.setVisibility(View.GONE);
                            id_searchitem_content.setVisibility(View.GONE);
                            noDataView("暂无可用抵用券", R.drawable.icon_nonet_ticket);
                            // The empty panel is made non-clickable, so tapping it does not start
                            // the retry in onClick.
                            id_nonet_nonet.setClickable(false);
                        }
                        if (coupon.getResults().size() <= 0) {
                            if (adapterTicket != null) {
                                adapterTicket.refreshData(coupon.getResults());
                            }
                            id_searchitem_nonetll.setVisibility(View.VISIBLE);
                            id_nonet_nonet.setVisibility(View.VISIBLE);
                            id_nonet_loading.setVisibility(View.GONE);
                            id_searchitem_content.setVisibility(View.GONE);
                            noDataView("暂无可用抵用券", R.drawable.icon_nonet_ticket);
                            id_nonet_nonet.setClickable(false);
                        }
                    } else {
                        if (coupon.getResults().size() <= 0) {
                            id_searchitem_nonetll.setVisibility(View.VISIBLE);
                            id_nonet_nonet.setVisibility(View.VISIBLE);
                            id_nonet_loading.setVisibility(View.GONE);
                            id_searchitem_content.setVisibility(View.GONE);
                            noDataView("暂无可用抵用券", R.drawable.icon_nonet_ticket);
                            id_nonet_nonet.setClickable(false);
                        }
                    }
                    break;
                case 999:
                    // The error panel is swapped in unless it is already showing without the
                    // loading panel, but the toast appears on every failure.
                    if (id_nonet_loading.getVisibility() == View.VISIBLE
                            || id_nonet_nonet.getVisibility() == View.GONE) {
                        id_searchitem_nonetll.setVisibility(View.VISIBLE);
                        id_nonet_nonet.setVisibility(View.VISIBLE);
                        id_nonet_loading.setVisibility(View.GONE);
                        id_searchitem_content.setVisibility(View.GONE);
                        noDataView("无法连接服务器", R.drawable.icon_no_net);
                    }
                    ToastUtils.showToast(ActivityTicket.this, "无法连接服务器,请稍候尝试重新连接");
                    break;
            }
            // Runs after every message code, applying the same 800 ms minimum to the refresh
            // indicator.
            endTime = System.currentTimeMillis();
            if ((endTime - startTime) > 800) {
                id_search_swipe.onRefreshComplete();
            } else {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        id_search_swipe.onRefreshComplete();
                    }
                }, (800 - (endTime - startTime)));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodstype_new);
        // initView must run first because setClick registers listeners on the views it looks up.
        initView();
        setClick();
    }


    private void initView() {
        gson = new Gson();
        passIntent = getIntent();

        totalPrice = passIntent.getStringExtra("totalPrice");
        id_title_back = (ImageView) findViewById(R.id.id_title_back);
        id_searchitem_titlename = (TextView) findViewById(R.id.id_searchitem_titlename);
        // If where holds a value other than the two order values, the title keeps the text the
        // layout gives it.
        if (Common.getInstance().getWhere() != null) {
            if (Common.getInstance().getWhere().equals("confirmOrder") || Common.getInstance().getWhere().equals("confirmOrder2")) {
                id_searchitem_titlename.setText("选择抵用券");
            }
        } else {
            id_searchitem_titlename.setText("我的抵用券");
        }
        id_searchitem_info = (TextView) findViewById(R.id.id_searchitem_info);
        id_searchitem_info.setVisibility(View.VISIBLE);

        id_search_swipe = (RefreshSwipyLayout) findViewById(R.id.id_search_swipe);
        id_search_swipe.setEnabled(false);
        id_search_lv = (ListView) findViewById(R.id.id_search_lv);
        // A 15 dp top padding and 15 dp dividers space the voucher cards.
        id_search_lv.setPadding(0, ConvertUtils.dip2px(this, 15), 0, 0);
        id_search_lv.setDividerHeight(ConvertUtils.dip2px(this, 15));

        id_searchitem_nonetll = (LinearLayout) findViewById(R.id.id_searchitem_nonetll);
        id_nonet_nonet = (RelativeLayout) findViewById(R.id.id_nonet_nonet);
        id_nonet_loading = (RelativeLayout) findViewById(R.id.id_nonet_loading);
        id_nonet_nonettext = (TextView) findViewById(R.id.id_nonet_nonettext);
        id_searchitem_content = (LinearLayout) findViewById(R.id.id_searchitem_content);
        id_nonet_iv = (ImageView) findViewById(R.id.id_nonet_iv);
        // Picker mode loads only the vouchers usable for totalPrice, and every other case loads
        // the full list. Offline, the error panel is made clickable so a tap retries through
        // onClick.
        if (Common.getInstance().getWhere() != null) {
            if (Common.getInstance().getWhere().equals("confirmOrder") || Common.getInstance().getWhere().equals("confirmOrder2")) {
                if (NetUtils.isHttpConnected(this)) {
                    // Set before the loader starts so the handler's 800 ms minimum counts from
                    // this moment.
                    startTime = System.currentTimeMillis();
                    id_searchitem_nonetll.setVisibility(View.VISIBLE);
                    id_nonet_loading.setVisibility(View.VISIBLE);
                    ThreadUtils.newThread(new LoadUnuseCouponList());
                } else {
                    id_searchitem_nonetll.setVisibility(View.VISIBLE);
                    id_searchitem_content.setVisibility(View.GONE);
                    id_nonet_nonet.setVisibility(View.VISIBLE);
                    noDataView("请检查网络连接", R.drawable.icon_no_net);
                    id_nonet_nonet.setClickable(true);
                    ToastUtils.showToast(this, "请检查网络连接");
                }
            } else {
                if (NetUtils.isHttpConnected(this)) {
                    startTime = System.currentTimeMillis();
                    id_searchitem_nonetll.setVisibility(View.VISIBLE);
                    id_nonet_loading.setVisibility(View.VISIBLE);
                    ThreadUtils.newThread(new LoadCouponList());
                } else {
                    id_searchitem_nonetll.setVisibility(View.VISIBLE);
                    id_searchitem_content.setVisibility(View.GONE);
                    id_nonet_nonet.setVisibility(View.VISIBLE);
                    noDataView("请检查网络连接", R.drawable.icon_no_net);
                    id_nonet_nonet.setClickable(true);
                    ToastUtils.showToast(this, "请检查网络连接");
                }
            }
        } else {
            if (NetUtils.isHttpConnected(this)) {
                startTime = System.currentTimeMillis();
                id_searchitem_nonetll.setVisibility(View.VISIBLE);
                id_nonet_loading.setVisibility(View.VISIBLE);
                ThreadUtils.newThread(new LoadCouponList());
            } else {
                id_searchitem_nonetll.setVisibility(View.VISIBLE);
                id_searchitem_content.setVisibility(View.GONE);
                id_nonet_nonet.setVisibility(View.VISIBLE);
                noDataView("请检查网络连接", R.drawable.icon_no_net);
                id_nonet_nonet.setClickable(true);
                ToastUtils.showToast(this, "请检查网络连接");
            }
        }
    }


    @Override
    public void onRefresh() {
        // A refresh resets paging so case 0 replaces the list. In order-selection mode it reloads
        // the vouchers usable for totalPrice, otherwise the full list.
        if (NetUtils.isHttpConnected(this)) {
            startTime = System.currentTimeMillis();
            what = 0;
            offset = 0;
            if (Common.getInstance().getWhere() != null && (Common.getInstance().getWhere().equals("confirmOrder") || Common.getInstance().getWhere().equals("confirmOrder2"))) {
                ThreadUtils.newThread(new LoadUnuseCouponList());
            } else {
                ThreadUtils.newThread(new LoadCouponList());
            }
        } else {
            ToastUtils.showToast(this, "请检查网络连接");
            id_search_swipe.onRefreshComplete();
        }
    }

    @Override
    public void onLoad() {
        //注意是加载更多，我们要在数据的结尾添加
        if (NetUtils.isHttpConnected(this)) {
            //http 请求数据
            what = 1;
            if (infos != null) {
                // Example: a first page of 12 sets offset to 12 and stops with "no more data",
                // while a first page of 15 sets it to 15 and starts a load. Once a later page of 8
                // sits in infosPlus, the next call stops.
                if (offset == 0) {
                    offset += infos.size();
                    if (infos.size() < 15) {
                        ToastUtils.showToast(this, "没有更多数据");
                        id_search_swipe.onRefreshComplete();
                        return;
                    }
                } else if (infosPlus != null && infosPlus.size() < 15) {
                    ToastUtils.showToast(this, "没有更多数据");
                    id_search_swipe.onRefreshComplete();
                    return;
                }
                startTime = System.currentTimeMillis();
                // Load-more always uses LoadCouponList, including in picker mode.
                ThreadUtils.newThread(new LoadCouponList());
            } else {
                // Nothing has loaded yet, so there is nothing to extend and only the indicator is
                // ended.
                id_search_swipe.onRefreshComplete();
            }
        } else {
            ToastUtils.showToast(this, "请检查网络连接");
            id_search_swipe.onRefreshComplete();
        }
    }

    private void setClick() {
        id_title_back.setOnClickListener(this);
        id_searchitem_info.setOnClickListener(this);

        id_search_lv.setOnItemLongClickListener(this);
        id_search_lv.setOnItemClickListener(this);
        id_search_swipe.setOnRefreshListener(this);
        id_nonet_nonet.setOnClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Taps act only in picker mode. The entry at position in infos is returned under "info"
        // with result code 0, which needs Coupon.ResultsEntity to be Serializable.
        if (Common.getInstance().getWhere() != null) {
            if (Common.getInstance().getWhere().equals("confirmOrder") || Common.getInstance().getWhere().equals("confirmOrder2")) {
                Intent mIntent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("info", infos.get(position));
                mIntent.putExtras(mBundle);
                setResult(0, mIntent);
                finish();
                overridePendingTransition(0, R.anim.comm_slide_out_to_right);
            }
        }
    }

    /**
     * This posts totalPrice as totalPriceDiscount and reads back the vouchers valid for that
     * amount. Exceptions, including a null body or parse failure, are printed and send 999, so
     * the error view replaces the loading view.
     */
    class LoadUnuseCouponList implements Runnable {
        /**
         * JSON request body built from the one-entry map.
         */
        String s;

        @Override
        public void run() {
            try {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("totalPriceDiscount", totalPrice);
                s = gson.toJson(map);
                RestResult result = HttpDownloader.Instance().httpClientPost(
                        "https://api.couponshop.example/1.1/orders/getVouchers", s);
                Message msg = new Message();
                // Only code 200 is parsed, and any other code is reported as 999.
                if (result.getCode() == 200) {
                    coupon = gson.fromJson(result.getBody(),
                            Coupon.class);
                    if (coupon.getResults().size() > 0) {
                        // Uses whatever value what holds when the request finishes, which decides
                        // whether the handler replaces or appends.
                        msg.what = what;
                        msg.obj = coupon.getResults();
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(888);
                    }
                } else {
                    handler.sendEmptyMessage(999);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(999);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Only the info case sets intent, and the activity is started after the switch, only if
        // isNotFastClick allows it.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.id_searchitem_info:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "http://www.couponshop.example/html/coupon.html");
                intent.putExtra("title", "抵用券使用说明");
                break;
            case R.id.id_title_back:
                onBackPressed();
                break;
            case R.id.id_nonet_nonet:
                if (!NetUtils.isHttpConnected(this)) {
                    ToastUtils.showToast(this, "请检查网络连接");
                    // Returning here also skips the startActivity step below.
                    return;
                }
                // startTime is not updated on this retry, so the handler measures its 800 ms
                // minimum from the previous load start.
                showLoaddingLayout();
                if (Common.getInstance().getWhere() != null && (Common.getInstance().getWhere().equals("confirmOrder") || Common.getInstance().getWhere().equals("confirmOrder2"))) {
                    ThreadUtils.newThread(new LoadUnuseCouponList());
                } else {
                    ThreadUtils.newThread(new LoadCouponList());
                }
                break;
        }
        if (intent != null && Common.getInstance().isNotFastClick()) {
            startActivity(intent);
            overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
        }
    }

    private void showLoaddingLayout() {
        // Posting through handler queues the panel swap on the handler's thread after any messages
        // already pending.
        handler.post(new Runnable() {
            @Override
            public void run() {
                id_nonet_nonet.setVisibility(View.GONE);
                id_nonet_loading.setVisibility(View.VISIBLE);
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so a picker caller receives no voucher.
        finish();
        overridePendingTransition(0, R.anim.comm_slide_out_to_right);
    }

    /**
     * Like LoadUnuseCouponList, this writes the shared coupon field that case 888 reads. Any
     * exception is printed and sends 999.
     */
    class LoadCouponList implements Runnable {

        @Override
        public void run() {
            try {
                RestResult result = HttpDownloader.Instance().httpGet(
                        "https://api.couponshop.example/1.1/mycoupon/list");
                // 获取结果码
                Message msg = new Message();
                // 根据结果码判断
                if (result.getCode() == 200) {
                    // Writes the shared coupon field from this worker thread before the handler
                    // reads it in case 888.
                    coupon = gson.fromJson(result.getBody(),
                            Coupon.class);
                    if (coupon.getResults().size() > 0) {
                        msg.what = what;
                        msg.obj = coupon.getResults();
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(888);
                    }
                } else {
                    handler.sendEmptyMessage(999);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(999);
            }
        }

    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   final int position, long id) {
        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        delAdd(infos.get(position).getId());
        return true;
    }

    // 删除抵用券
    private void delAdd(final String couponId) {
        // A custom-styled dialog with a fixed 260 by 110 dp content area, reusing the call layout
        // for a delete prompt.
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        View mCallInflater = LayoutInflater.from(this).inflate(
                R.layout.layout_call, null);
        dialog.setContentView(mCallInflater, new ViewGroup.LayoutParams(ConvertUtils
                .dip2px(this, 260), ConvertUtils.dip2px(this, 110)));
        dialog.show();
        ((TextView) mCallInflater.findViewById(R.id.id_call_num)).setText("确认要删除该抵用券吗?");
        TextView cancel = (TextView) mCallInflater
                .findViewById(R.id.id_call_cancel);
        TextView confirm = (TextView) mCallInflater
                .findViewById(R.id.id_call_con);
        confirm.setText("确认");
        // The confirm button is drawn in red to mark a destructive action.
        confirm.setTextColor(Color.parseColor("#ff0000"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the network check, so it goes away whether or not the
                // delete starts.
                dialog.dismiss();
                if (NetUtils.isHttpConnected(ActivityTicket.this)) {
                    ThreadUtils.newThread(new DelTicket(couponId));
                } else {
                    Toast.makeText(ActivityTicket.this, "请检查网络连接",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    class DelTicket implements Runnable {
        /**
         * Voucher id appended to the delete URL path.
         */
        private String ticketId;


        public DelTicket(String ticketId) {
            this.ticketId = ticketId;
        }

        @Override
        public void run() {
            try {
                // Sends a DELETE for this voucher and passes the activity as context to
                // HttpDownloader.
                RestResult result = HttpDownloader.Instance().httpClientDelete(
                        "https://api.couponshop.example/1.1/coupon/record/" + this.ticketId, ActivityTicket.this);
                Message msg = new Message();

                // On 200 the list is reloaded through onRefresh, which also resets offset. A
                // 400 response shows nothing.
                if (result.getCode() == 200) {
                    // Switches to the UI thread because onRefresh touches views and the handler's
                    // shared fields.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ToastUtils.showToast(ActivityTicket.this, "删除成功");
                            onRefresh();
                        }
                    });
                } else if (result.getCode() == 400) {
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Any code other than 200 and 400 shows a failure toast.
                            ToastUtils.showToast(ActivityTicket.this, "删除失败");
                        }
                    });
                }
            } catch (Exception e) {
                // Failures here are only printed, and the user sees no message.
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets only the error panel's icon and text. Callers set its visibility and clickability
     * themselves.
     */
    final void noDataView(String string, int id) {
        id_nonet_iv.setImageResource(id);
        id_nonet_nonettext.setText(string);
    }
}
