/*
 * Shows a seller's view of one refund order and counts down three days from the order's last
 * update. onCreate reads the "orderId" extra and shows the loading layout, and LoadDataRunnable
 * fetches the order on a background thread. It parses the response with Gson into OrderInfo,
 * flattens it into dataMap and signals the main-thread handler with 0 on success or 1 on failure.
 * Message 0 runs initData, which fills the views and starts a Timer whose MyTimerTask posts
 * message 3 every 30 seconds. The handler then refreshes the countdown and, once time is up,
 * cancels the timer and posts OrderListRefreshEvent. Tapping the no-network layout repeats the
 * load, and onDestroy cancels the timer.
 */
package com.pelrira.toomao.order;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.classes.OrderInfo;
import com.pelrira.toomao.classes.OrderItem;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.DashLine;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.OrderListRefreshEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.ClipboardUtils;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 卖家退款订单详情
 */
public class OrderDetailRefundActivity extends SwipeBackActivity {
    ImageView backBt = null;
    TextView orderNumText = null;
    TextView createTimeText = null;
    LinearLayout callPhoneLayout = null;
    LinearLayout msgBt = null;
    TextView buyerNickNameText = null;
    TextView totalPriceText = null;
    TextView totalPrice = null;
    TextView autoConfirmText = null;
    LinearLayout goodsLayout = null;
    /**
     * Flattened order fields keyed by plain strings. LoadDataRunnable builds this map on its
     * worker thread and swaps it in whole; initData and OnButtonClick then read it on the main
     * thread.
     */
    HashMap<String, Object> dataMap = null;
    /**
     * Order id from the launching intent, appended to the request path in LoadDataRunnable.
     */
    String orderId = null;
    Button refudeBt = null;
    Gson gson = null;
    Timer timer = null;
    /**
     * Holds the order's lastUpdateTime in epoch milliseconds once initData parses it. Both
     * countdown calculations and the expiry check in the handler measure from this value, and it
     * is set back to 0 when the countdown ends.
     */
    long mLeftTime = 0l;
    /**
     * Created in initView on the main thread; it receives 0 (loaded), 1 (failed) and 3 (countdown
     * text) from the worker and timer threads.
     */
    Handler handler = null;
    RelativeLayout loaddingLayout = null;
    RelativeLayout suggestLayout = null;
    /**
     * Last parsed response; dataMap is derived from it.
     */
    OrderInfo mOrderInfo = null;
    ProgressDialog progressDialog = null;//等待进度栏
    View line1 = null;
    View line2 = null;
    TextView expPriceText = null;
    TextView diyongquanText = null;
    TextView diyongquanMoneyText = null;
    View line = null;
    View diyongquanLayout = null;
    TextView wuliuNameText = null;
    View wuliuLine = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_refund_seller);
        // A missing extras bundle throws inside the try and is swallowed, so setup continues with
        // orderId null. A bundle without the key instead returns here, before initView, leaving
        // the layout without listeners or a load.
        try {
            orderId = getIntent().getExtras().getString("orderId");
            if(orderId == null)
                return;
        } catch (Exception e) {
        }

        //初始化界面
        initView();
        // Loading overlay stays up and the retry layout stays hidden until the handler reports
        // success or failure.
        loaddingLayout.setVisibility(View.VISIBLE);
        suggestLayout.setVisibility(View.GONE);
        //加载数据
        ThreadUtils.newThread(new LoadDataRunnable());
    }

    /**
     * Must run before the loader thread starts, because the handler that LoadDataRunnable posts to
     * is created at the end of this method.
     */
    private void initView() {
        backBt = (ImageView)findViewById(R.id.back);
        orderNumText = (TextView)findViewById(R.id.order_number);
        createTimeText = (TextView)findViewById(R.id.create_time);
        callPhoneLayout = (LinearLayout)findViewById(R.id.call_customer);
        buyerNickNameText = (TextView)findViewById(R.id.name);
        totalPriceText = (TextView)findViewById(R.id.price_text);
        totalPrice = (TextView)findViewById(R.id.price);
        refudeBt = (Button)findViewById(R.id.refund_detail_bt);
        goodsLayout = (LinearLayout)findViewById(R.id.goods_layout);
        expPriceText = (TextView)findViewById(R.id.express_price);
        autoConfirmText = (TextView) findViewById(R.id.auto_confirm_text);
        loaddingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        suggestLayout = (RelativeLayout) findViewById(R.id.no_net_layout);
        diyongquanText = (TextView) findViewById(R.id.diyongquan_text);
        diyongquanMoneyText = (TextView) findViewById(R.id.diyongquan_price);
        wuliuNameText = (TextView) findViewById(R.id.wuliu_company);
        wuliuLine = findViewById(R.id.wuliu_company_line);
        line = findViewById(R.id.line);
        diyongquanLayout = findViewById(R.id.diyongquan_layout);
        msgBt = (LinearLayout) findViewById(R.id.go_msg_bt);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);

        gson = new Gson();
        progressDialog = new ProgressDialog(this);
        //设置监听器
        OnButtonClick mClick = new OnButtonClick();
        backBt.setOnClickListener(mClick);
        callPhoneLayout.setOnClickListener(mClick);
        msgBt.setOnClickListener(mClick);
        refudeBt.setOnClickListener(mClick);
        suggestLayout.setOnClickListener(mClick);

        // Copies the whole displayed text, so the "物流公司：" prefix added in initData is copied along
        // with the company name.
        wuliuNameText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View paramView) {
                ClipboardUtils.SaveToClipboard(wuliuNameText.getText().toString(),OrderDetailRefundActivity.this);
                return true;
            }
        });

        // The no-argument Handler binds to the thread that creates it, here the main thread via
        // onCreate. Messages from the worker and Timer threads therefore touch views safely on the
        // UI thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Views are filled before the overlays are hidden, so the user never sees
                    // empty fields.
                    case 0:
                        initData();
                        suggestLayout.setVisibility(View.GONE);
                        loaddingLayout.setVisibility(View.GONE);
                        break;
                    // Any load failure shows the retry layout; tapping it starts a new
                    // LoadDataRunnable.
                    case 1:
                        suggestLayout.setVisibility(View.VISIBLE);
                        loaddingLayout.setVisibility(View.GONE);
                        break ;
                    case 3:
                        String showText = (String) msg.obj;
                        autoConfirmText.setText(Html.fromHtml(showText));
                        // Once the three days are over, the timer stops, the countdown row is hidden
                        // and the order list is told to refresh.
                        if(System.currentTimeMillis() - mLeftTime > 3 * 24 * 60 * 60 * 1000l){
                            mLeftTime = 0l;
                            timer.cancel();
                            line1.setVisibility(View.GONE);
                            line2.setVisibility(View.GONE);
                            autoConfirmText.setVisibility(View.GONE);
                            //刷新列表
                            EventBus.getDefault().post(new OrderListRefreshEvent(""));
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 填充数据
     */
    final void initData() {
        // All filling is inside one try. An exception at any step, such as a null goodsList or a
        // non-numeric createTime, silently skips every later step, including starting the timer.
        try {
            // For state "8" the countdown rows are hidden up front. The countdown block below only
            // sets text and never makes them visible again, so they stay hidden while the timer
            // still runs.
            if("8".equals((String) dataMap.get("orderState"))){
                line1.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                autoConfirmText.setVisibility(View.GONE);
            }
            expPriceText.setText("￥" + dataMap.get("expressPrice"));
            String orderNum = (String)dataMap.get("orderNum");
            if(orderNum != null){
                orderNumText.setText("订单编号：" + orderNum);
            }
            // The loader stores expName only when it is non-empty, so a missing key reaches the
            // empty check as null and hides the row.
            String expName = (String)dataMap.get("expName");
            if(Common.getInstance().isEmpty(expName)){
                wuliuNameText.setVisibility(View.GONE);
                wuliuLine.setVisibility(View.GONE);
            }else{
                wuliuNameText.setText("物流公司：" + expName);
                wuliuNameText.setVisibility(View.VISIBLE);
                wuliuLine.setVisibility(View.VISIBLE);
            }
            String createTime = (String)dataMap.get("createTime");
            if(createTime != null){
                // createTime is epoch milliseconds in the device time zone. Calendar.MONTH is
                // zero-based, hence the +1. For day 5, 09:07 the result is year/month/05    09:07,
                // since day, hour and minute are padded by dealTime while the month is not.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(Long.parseLong(createTime));
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH) + 1;
                int day = c.get(Calendar.DAY_OF_MONTH);
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                createTime = year + "/" + month + "/" + dealTime(day + "") + "    "
                        + dealTime(hour + "") + ":" + dealTime(minute + "");
                createTimeText.setText("创建时间：" + createTime);
            }
            String userNick = (String)dataMap.get("userNickName");
            if(userNick != null)
                buyerNickNameText.setText(userNick);
            totalPriceText.setText("总价(含邮费" + dataMap.get("expressPrice") + "元)");
            String totalPriceValue = (String)dataMap.get("totalFee");
            if(totalPriceValue != null){
                totalPrice.setText("￥" + totalPriceValue);
            }

            // The label shows vouchTotal and the minus line shows vouch. A null or non-numeric
            // vouchTotal falls back to 0 through the caught parse error, which hides the voucher
            // row and its divider.
            String voucher = (String)dataMap.get("vouch");
            String voucherPrice = (String)dataMap.get("vouchTotal");
            double vouchTotal = 0;
            try {
                vouchTotal = Double.parseDouble(voucherPrice);
            } catch (Exception e) {
            }
            if(vouchTotal == 0){
                diyongquanLayout.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }else{
                if(voucherPrice != null){
                    diyongquanText.setText("抵用券(" + voucherPrice + "元)");
                }else{
                    diyongquanText.setText("抵用券(0元)");
                }
                diyongquanMoneyText.setText("-￥" + voucher);
            }

            @SuppressWarnings("unchecked")
            ArrayList<HashMap<String, Object>> goodsList = (ArrayList<HashMap<String, Object>>) dataMap.get("goodsList");
            // Clears rows from an earlier load so a retry does not duplicate goods.
            goodsLayout.removeAllViews();
            for(int i = 0; i < goodsList.size(); i++){
                HashMap<String, Object> goodsMap = goodsList.get(i);
                View view = LayoutInflater.from(this).inflate(R.layout.order_confirm_goods_item, null);
                goodsLayout.addView(view);
                // Each row is tagged with its index as a string.
                view.setTag("" + i);
                //初始化列表数据
                ImageView goodsImg = (ImageView)view.findViewById(R.id.goods_img);
                TextView goodsTitle = (TextView)view.findViewById(R.id.goods_desc);
                TextView price = (TextView)view.findViewById(R.id.price);
                TextView count = (TextView)view.findViewById(R.id.count);
                DashLine dashLine = (DashLine)view.findViewById(R.id.dash_line);
                TextView descText = (TextView) view.findViewById(R.id.desc_text);

                // Image URL is passed through Common.resizeUrl with 400 by 400 before display.
                MyApplication.getApplicationInstance().displayImg(
                        Common.getInstance().resizeUrl((String)goodsMap.get("goodsImg"), 400, 400), goodsImg);
                goodsTitle.setText((CharSequence) goodsMap.get("goodsTitle"));
                String descValue = (String)goodsMap.get("description");
                // Description row is shown only for a non-null, non-empty description.
                if(descValue != null && !descValue.isEmpty()){
                    descText.setText(descValue);
                    descText.setVisibility(View.VISIBLE);
                }
                price.setText("￥" + (String)goodsMap.get("goodsPrice"));
                count.setText("x" + (String)goodsMap.get("goodsCount"));
                //设置点线
                if(i == goodsList.size() - 1)
                    dashLine.setVisibility(View.GONE);
                else
                    dashLine.setVisibility(View.VISIBLE);
            }

            //计算距最后更新时间的剩余时间
            try{
                // Countdown window is 3 days, 259,200,000 ms, which also fits in the int product
                // on the next line. Example: last update 26 h 15 min ago leaves 45 h 45 min. That
                // splits into hours=1 (days), hours2=21 and minute=45, shown as 1天21时45分.
                mLeftTime = Long.parseLong((String)dataMap.get("lastUpdateTime"));
                if((System.currentTimeMillis() - mLeftTime) > (3*24*60*60*1000)){
                    // Already past three days, so the countdown rows are hidden instead of filled.
                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.GONE);
                    autoConfirmText.setVisibility(View.GONE);
                }else{
                    // Remaining time is split by whole days first, then whole hours of the
                    // remainder, then minutes; seconds are dropped by integer division.
                    long leftdayTime = 3 * 24 * 60 * 60 * 1000l - (System.currentTimeMillis() - mLeftTime);
                    long hours = leftdayTime/1000/60/60/24;
                    long leftTime2 = leftdayTime - hours * 24 * 60 * 60 * 1000l;
                    long hours2 = (leftTime2/1000/60/60);
                    long leftTime3 = leftTime2 - hours2 * 60 * 60 * 1000l;
                    long minute = leftTime3/1000/60;
                    String showText = "";
                    // Text shrinks with the time left: under an hour only minutes, under a day
                    // hours and minutes, otherwise days, hours and minutes.
                    if(hours == 0 && hours2 == 0){
                        showText = "<html><body>自动确认同意退款时间：还剩<font color=\"#b41800\">" + minute + "</font>分</body></html>";
                    }else if(hours == 0){
                        showText = "<html><body>自动确认同意退款时间：还剩<font color=\"#b41800\">" + hours2 + "</font>时<font color=\"#b41800\">" + minute + "</font>分</body></html>";
                    }else{
                        showText = "<html><body>自动确认同意退款时间：还剩<font color=\"#b41800\">" + hours + "</font>天<font color=\"#b41800\">" + hours2 + "</font>时<font color=\"#b41800\">" + minute + "</font>分</body></html>";
                    }
                    //显示剩余时间
                    autoConfirmText.setText(Html.fromHtml(showText));
                }
            }catch(Exception e){
            }
            //启动定时器
            timer = new Timer();
            // Started once mLeftTime is read. The first run is immediate (delay 0), then it repeats
            // every 30 seconds. The task posts message 3 to the handler.
            timer.schedule(new MyTimerTask(), 0, 30*1000);
        } catch (Exception e) {
        }
    }

    /**
     * Stops the repeating task so it no longer posts to the handler after the screen is gone.
     * timer is still null if no load ever succeeded, hence the check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(timer != null)
            timer.cancel();
    }

    /**
     * 点击事件
     */
    class OnButtonClick implements View.OnClickListener{
        /**
         * Views are told apart by reference against the fields set in initView.
         */
        @Override
        public void onClick(View v) {
            // Leaves with the same transition used for the hardware back key in onKeyDown.
            if(v == backBt){
                finish();
                overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
            }else if(v == callPhoneLayout){
                if(Common.getInstance().isNotFastClick()){
                    // Dials whatever number the loader stored under "expContact". Nothing happens
                    // when it is null.
                    String buyerMobile = (String)dataMap.get("expContact");//获取的是快递公司的电话下显示
                    if(buyerMobile != null){
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + buyerMobile);
                        intent.setData(data);
                        startActivity(intent);
                    }
                }
            }else if(v == msgBt){
                //进入聊天界面
                SharedPreferencesHelper sp = MyApplication.getApplicationInstance().sp;
                // Buyer side (chat id, avatar, nickname) comes from the loaded order. Seller side
                // (shop id, picture, username) comes from the app's shared preferences.
                Common.getInstance().goChat(OrderDetailRefundActivity.this,
                        (String) dataMap.get("user_hxid"),
                        (String) dataMap.get("userHeaderImg"),
                        sp.getValue("shop_id"),
                        sp.getValue("user_title_pic_url"),
                        sp.getValue("username"),
                        (String) dataMap.get("userNickName"));
            }else if(v == refudeBt){
                if(Common.getInstance().isNotFastClick()){
                    // Passes the id parsed from the response, not the intent extra, to
                    // ReFundDetail.
                    Intent intent = new Intent(OrderDetailRefundActivity.this, ReFundDetail.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", (String) dataMap.get("orderId"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                }
            }else if(v == suggestLayout){
                // Retry path: same overlay switch as onCreate, then a fresh load on a new thread.
                loaddingLayout.setVisibility(View.VISIBLE);
                suggestLayout.setVisibility(View.GONE);
                ThreadUtils.newThread(new LoadDataRunnable());
            }
        }
    }

    /**
     * 加载数据的方法
     */
    class LoadDataRunnable implements Runnable{
        @Override
        public void run() {
            // Request path ends with the orderId from the intent.
            String url = "https://api.shopapp.example/1.1/orders/" + orderId;
            //请求获取数据
            RestResult result = HttpDownloader.Instance().httpGet(url);
            // Only HTTP 200 goes on to parsing; every other code signals failure with message 1.
            if(result.getCode() == 200){
                try {
                    String body = result.getBody();
                    // Empty or missing body counts as a failure.
                    if(body == null || "".equals(body)){
                        handler.sendEmptyMessage(1);
                        return ;
                    }
                    // Any parse or getter exception from here on is caught below and also reported
                    // as message 1.
                    mOrderInfo = gson.fromJson(body, OrderInfo.class);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("orderId", mOrderInfo.getId());
                    map.put("buyerMobile", mOrderInfo.getBuyerMobile());
                    map.put("expContact", mOrderInfo.getExpContact());
                    map.put("createTime", mOrderInfo.getDateCreated());
                    map.put("user_hxid", mOrderInfo.getUserHxid());
                    map.put("userNickName", mOrderInfo.getBuyerNickname());
                    map.put("userHeaderImg", mOrderInfo.getHeadimage());
                    map.put("userNickName", mOrderInfo.getBuyerNickname());
                    // Order number shown in the header is the same value as the order id.
                    map.put("orderNum", mOrderInfo.getId());
                    map.put("orderState", mOrderInfo.getStatus());
                    map.put("totalFee", mOrderInfo.getTotalFee());
                    map.put("expReceiver", mOrderInfo.getExpReceiver());
                    map.put("expAddress", mOrderInfo.getExpAddress());
                    map.put("expNo", mOrderInfo.getExpNo());
                    map.put("expType", mOrderInfo.getExpType());
                    // expName is left out when empty, which initData treats as "no courier row".
                    if(!Common.getInstance().isEmpty(mOrderInfo.getExpName()))
                        map.put("expName", mOrderInfo.getExpName());
                    map.put("lastUpdateTime", mOrderInfo.getLastUpdated());
                    map.put("expressPrice", mOrderInfo.getExpressPrice());
                    map.put("vouch", mOrderInfo.getVouchers());
                    // vouchTotal is stored only when present; initData treats absence as 0.
                    if(mOrderInfo.getVouchersTotal() != null)
                        map.put("vouchTotal", mOrderInfo.getVouchersTotal());

                    ArrayList<HashMap<String, Object>> goodsList = new ArrayList<HashMap<String,Object>>();
                    // Each OrderItem becomes a small map with the keys initData reads for one
                    // goods row. The price is turned into a string here; the count is stored as
                    // returned.
                    for (int i = 0; i < mOrderInfo.getItems().size(); i++) {
                        OrderItem temp = (OrderItem) mOrderInfo.getItems().get(i);
                        HashMap<String, Object> goodsMap = new HashMap<String, Object>();
                        goodsMap.put("goodsImg", temp.getProductImage());
                        goodsMap.put("goodsTitle", temp.getSeriesName());
                        goodsMap.put("goodsPrice", temp.getPrice()+"");
                        goodsMap.put("goodsCount", temp.getAmount());
                        goodsMap.put("description", temp.getDescription());

                        goodsList.add(goodsMap);
                    }
                    map.put("goodsList", goodsList);
                    // Map is published only after it is complete, and message 0 goes out
                    // afterwards, so initData never sees a partly built map.
                    dataMap = map;
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                }
            }else{
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * 定时器
     */
    class MyTimerTask extends TimerTask{
        @Override
        public void run() {
            // Runs on the Timer's own thread, so it only builds the text and leaves view updates
            // to the handler.
            try {
                // The remaining time is recomputed against the current clock every 30 seconds.
                // This is the same split as in initData: "hours" is whole days, hours2 is the
                // leftover hours and minute is the leftover minutes.
                long leftHours = (3 * 24 * 60 * 60 * 1000l - (System.currentTimeMillis() - mLeftTime));
                //不足1天另外，超过1天的需要显示剩余时间
                long hours = leftHours/1000/60/60/24;
                long leftTime2 = leftHours - hours * 24 * 60 * 60 * 1000l;
                long hours2 = (leftTime2/1000/60/60);
                long leftTime3 = leftTime2 - hours2 * 60 * 60 * 1000l;
                long minute = leftTime3/1000/60;
                String showText = "";
                if(hours == 0 && hours2 == 0){
                    showText = "<html><body>自动确认同意退款时间：还剩<font color=\"#b41800\">" + minute + "</font>分</body></html>";
                }else if(hours == 0){
                    showText = "<html><body>自动确认同意退款时间：还剩<font color=\"#b41800\">" + hours2 + "</font>时<font color=\"#b41800\">" + minute + "</font>分</body></html>";
                }else{
                    showText = "<html><body>自动确认同意退款时间：还剩<font color=\"#b41800\">" + hours + "</font>天<font color=\"#b41800\">" + hours2 + "</font>时<font color=\"#b41800\">" + minute + "</font>分</body></html>";
                }
                Message msg = new Message();
                msg.what = 3;
                msg.obj = showText;
                handler.sendMessage(msg);
            } catch (Exception e) {
                // Any failure while computing or posting stops further runs of this task.
                if(timer != null)
                    timer.cancel();
            }
        }
    }

    /**
     * 不足10补上0
     */
    private String dealTime(String time){
        // Pads one-character values: "7" becomes "07", while "12" is returned unchanged.
        String result = time;
        if(result.length() <= 1){
            result = "0" + result;
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key finishes with the same transition as the on-screen back button, then still
        // passes the event to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
        }
        return super.onKeyDown(keyCode, event);
    }
}
