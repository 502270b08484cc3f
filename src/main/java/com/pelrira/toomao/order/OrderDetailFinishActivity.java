/*
 * Shows a seller's view of a finished order (buyer, receiver, carrier, voucher and line items) and
 * lets the seller dial the buyer or receiver, open a chat, check shipment tracking, copy fields by
 * long press, or delete the order. The launching intent supplies the order in one of three forms:
 * a serialized OrderInfo, a ready-made map under "data", or only an order id that is fetched over
 * the network on a worker thread. Every path ends in the shared dataMap, which initData renders
 * into the views and which the click handlers read for phone numbers, chat ids and tracking codes.
 * Worker runnables never touch views directly; they send a what code to the Handler, which then
 * closes the screen, shows a failure toast, renders, or shows the retry layout on the main thread.
 */
package com.pelrira.toomao.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.pelrira.toomao.classes.Express;
import com.pelrira.toomao.classes.ExpressList;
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
import com.pelrira.toomao.tools.ToastUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 已完成订单—卖家
 */
public class OrderDetailFinishActivity extends SwipeBackActivity {

    ImageView backBt = null;

    TextView orderNumText = null;
    TextView createTimeText = null;

    TextView endTimeText = null;

    LinearLayout callPhoneLayout = null;
    TextView buyerNickNameText = null;

    TextView totalPriceText = null;
    TextView totalPrice = null;

    TextView receiverNameText = null;
    TextView receiverPhoneText = null;
    LinearLayout callReceiverLayout = null;

    LinearLayout goodsLayout = null;

    TextView receiverAddrText = null;

    TextView expNameText = null;
    TextView expNumberText = null;

    /**
     * String-keyed order state shared by the intent path, the network loader, initData and the
     * click handlers. Every writer must use the same keys, such as "orderNum", "expType" and
     * "goodsList".
     */
    HashMap<String, Object> dataMap = null;

    LinearLayout msgBt = null;

    Button checkWuliuBt = null;
    Button deleteOrderBt = null;
    Gson gson = null;
    ProgressDialog progressDialog = null;
    
    Handler handler = null;
    
    TextView expPriceText = null;
    TextView diyongquanText = null;
    
    TextView diyongquanMoneyText = null;
    
    View line = null;
    
    View diyongquanLayout = null;
    
    LinearLayout companyNameLayout = null;
    LinearLayout expNumLayout = null;
    LinearLayout orderNumLayout = null;
    
    /**
     * Set only by LoadDataRunnable; it holds the last order parsed from the server.
     */
    OrderInfo mOrderInfo = null;
    
    RelativeLayout loaddingLayout = null;
    RelativeLayout suggestLayout = null;
    
    /**
     * Set only when the intent carries nothing but "orderId"; LoadDataRunnable appends it to the
     * request URL, including on a retry.
     */
    String orderId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_complete_seller);

        // Must run before the intent is read, because the orderId branch below changes the
        // visibility of loaddingLayout and suggestLayout.
        initView();

        // The branches are tried in order: an OrderInfo extra wins, then a "data" map, then a bare
        // "orderId". Any exception here is swallowed, which leaves dataMap null.
        try {
			Intent in = getIntent();
			if (in != null && in.getExtras() != null) {
				Bundle bundle = in.getExtras();
				OrderInfo orderInfo = (OrderInfo) bundle.getSerializable("orderInfo");
				if(orderInfo != null){
					dataMap = new HashMap<String, Object>();
					dataMap.put("orderId", orderInfo.getId());
					dataMap.put("buyerMobile", orderInfo.getBuyerMobile());
					dataMap.put("expContact", orderInfo.getExpContact());
					dataMap.put("createTime", orderInfo.getDateCreated());
					dataMap.put("orderEndTime", orderInfo.getLastUpdated());
					dataMap.put("userNickName", orderInfo.getBuyerNickname());
					// The displayed order number is the order id itself, stored under a second
					// key.
					dataMap.put("orderNum", orderInfo.getId());
					dataMap.put("orderState", orderInfo.getStatus());
					dataMap.put("totalFee", orderInfo.getTotalFee());
					dataMap.put("expReceiver", orderInfo.getExpReceiver());
					dataMap.put("expAddress", orderInfo.getExpAddress());
					dataMap.put("expNo", orderInfo.getExpNo());
					dataMap.put("expType", orderInfo.getExpType());
					dataMap.put("hxid_user", orderInfo.getUserHxid());
					dataMap.put("userNickName", orderInfo.getBuyerNickname());
					dataMap.put("user_header_img", orderInfo.getHeadimage());
					dataMap.put("expressPrice", orderInfo.getExpressPrice());
					dataMap.put("vouch", orderInfo.getVouchers());
					// "vouchTotal" is left out when null; initData then fails to parse it and
					// treats the order as having no voucher.
					if(orderInfo.getVouchersTotal() != null){
						dataMap.put("vouchTotal", orderInfo.getVouchersTotal());
					}
					
		            ArrayList<HashMap<String ,String>> goodsList = new ArrayList<HashMap<String ,String>>();
		            for (int i = 0; i < orderInfo.getItems().size(); i++) {
		            	OrderItem item = orderInfo.getItems().get(i);
		                HashMap<String ,String> map = new HashMap<String, String>();
		                map.put("goodsImg", item.getProductImage());
		                map.put("goodsTitle", item.getSeriesName());
		                // Appending "" turns the price into text, so each goods map holds only
		                // strings, which is what initData reads back.
		                map.put("goodsPrice", item.getPrice() + "");
		                map.put("goodsCount", item.getAmount());
		                map.put("description", item.getDescription());
		    			
		                goodsList.add(map);
					}
		            dataMap.put("goodsList", goodsList);
					
				}else if(bundle.getSerializable("data") != null){
					// A map passed in by the caller must use the same keys that initData reads.
					dataMap = (HashMap<String, Object>) bundle.getSerializable("data");
					if(dataMap == null){
						return;
					}
				}else if(in.getStringExtra("orderId") != null){
					orderId = in.getStringExtra("orderId");
					
					// The spinner stays up until the handler receives DATA_FINISH or NO_NET.
					loaddingLayout.setVisibility(View.VISIBLE);
					suggestLayout.setVisibility(View.GONE);
					
					ThreadUtils.newThread(new LoadDataRunnable());
				}
			}
		} catch (Exception e) {
		}
        
        // Created on the main thread, so handleMessage runs on the UI thread. The what values 0 to
        // 3 match FINISH, DELETE_FEILD, DATA_FINISH and NO_NET declared further down.
        handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				if (what == 0) {
					finish();
					overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
					// Asks order lists that listen on the bus to reload, so the deleted order
					// disappears from them.
					EventBus.getDefault().post(new OrderListRefreshEvent(""));
				} else if (what == 1) {
					ToastUtils.showToast(OrderDetailFinishActivity.this, "删除订单失败");
				} else if (what == 2) {
					initData();
					suggestLayout.setVisibility(View.GONE);
					loaddingLayout.setVisibility(View.GONE);
				} else if (what == 3) {
					suggestLayout.setVisibility(View.VISIBLE);
					loaddingLayout.setVisibility(View.GONE);
				}
				// Runs after every message, including load results where the dialog was never
				// shown; dismissing a dialog that is not showing does nothing.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		};
        // In the orderId path dataMap is still null here, so initData's first lookup throws inside
        // its own catch. The views keep their layout defaults until DATA_FINISH calls initData
        // again.
        initData();
    }


	/**
	 * Binds the view fields and wires click, retry and long-press copy listeners; it does not read
	 * dataMap.
	 */
	private void initView() {
    	
    	backBt = (ImageView) findViewById(R.id.back);
    	
    	orderNumText = (TextView) findViewById(R.id.order_num);
    	createTimeText = (TextView) findViewById(R.id.create_time);
    	callPhoneLayout = (LinearLayout) findViewById(R.id.call_customer);
    	endTimeText = (TextView) findViewById(R.id.end_time);
    	
    	buyerNickNameText = (TextView) findViewById(R.id.name);
    	
    	totalPriceText = (TextView) findViewById(R.id.price_text);
    	totalPrice = (TextView) findViewById(R.id.price);
    	
    	checkWuliuBt = (Button) findViewById(R.id.check_wuliu);
    	deleteOrderBt = (Button) findViewById(R.id.delete_order_bt);
    	
    	receiverNameText = (TextView) findViewById(R.id.receiver_name);
    	receiverPhoneText = (TextView) findViewById(R.id.tel_num);
    	callReceiverLayout = (LinearLayout) findViewById(R.id.call_receiver);
    	
    	expPriceText = (TextView) findViewById(R.id.express_price);
    	
    	
    	receiverAddrText = (TextView) findViewById(R.id.receiver_addr);
    	
    	expNameText = (TextView) findViewById(R.id.exp_name);
    	expNumberText = (TextView) findViewById(R.id.yundan_order_number);
    	
    	goodsLayout = (LinearLayout) findViewById(R.id.goods_layout);
    	
    	msgBt = (LinearLayout) findViewById(R.id.go_msg_bt);
    	
    	diyongquanText = (TextView) findViewById(R.id.diyongquan_text);
    	
    	diyongquanMoneyText = (TextView) findViewById(R.id.diyongquan_price);
    	
    	line = findViewById(R.id.line);
    	
    	diyongquanLayout = findViewById(R.id.diyongquan_layout);
    	
    	companyNameLayout = (LinearLayout) findViewById(R.id.company_name_layout);
    	expNumLayout = (LinearLayout) findViewById(R.id.exp_name_layout);
    	orderNumLayout = (LinearLayout) findViewById(R.id.order_num_layout);
    	
    	loaddingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
    	// Hidden by default; only the orderId path and a retry tap make it visible.
    	loaddingLayout.setVisibility(View.GONE);
    	suggestLayout = (RelativeLayout) findViewById(R.id.no_net_layout);
    	
    	gson = new Gson();
    	progressDialog = new ProgressDialog(this);
    	
    	// One listener serves every button and tells them apart by comparing the clicked view with
    	// these fields.
    	OnButtonClick click = new OnButtonClick();
    	backBt.setOnClickListener(click);
    	callPhoneLayout.setOnClickListener(click);
    	callReceiverLayout.setOnClickListener(click);
    	msgBt.setOnClickListener(click);
    	deleteOrderBt.setOnClickListener(click);
    	checkWuliuBt.setOnClickListener(click);
    	
    	suggestLayout.setOnClickListener(click);
    	
    	// Copies whatever text is currently shown. Returning true consumes the long press, so no
    	// click follows.
    	companyNameLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				ClipboardUtils.SaveToClipboard(expNameText.getText().toString(), OrderDetailFinishActivity.this);
				
				return true;
			}
		});
    	
expNumLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				ClipboardUtils.SaveToClipboard(expNumberText.getText().toString(), OrderDetailFinishActivity.this);
				
				return true;
			}
		});

orderNumLayout.setOnLongClickListener(new View.OnLongClickListener() {
	
	@Override
	public boolean onLongClick(View arg0) {
		// orderNumText holds the "订单编号：" prefix added in initData, so that prefix is copied along
		// with the number.
		ClipboardUtils.SaveToClipboard(orderNumText.getText().toString(), OrderDetailFinishActivity.this);
		
		return true;
	}
});

    	
	}

    /**
     * Renders dataMap into the views. Everything sits in one try block, so the first exception,
     * such as a failed cast, a non-numeric timestamp or a missing "goodsList", stops rendering at
     * that point and leaves the later views unchanged.
     */
    @SuppressWarnings("unchecked")
	final void initData(){
    	try {
    		String orderNum = (String) dataMap.get("orderNum");
    		if(orderNum != null){
    			orderNumText.setText("订单编号："+orderNum);
    		}
    		
    		expPriceText.setText("￥"+dataMap.get("expressPrice"));
    		
    		// The create time is epoch milliseconds stored as a string and read in the device's
    		// default time zone.
    		String createTime = (String) dataMap.get("createTime");
    		if(createTime != null){
    			Calendar c = Calendar.getInstance();
    			c.setTimeInMillis(Long.parseLong(createTime));
    			int year = c.get(Calendar.YEAR);
    			// Calendar months start at zero, hence the +1. Month index 1 prints as an unpadded
    			// "2", day 5 becomes "05" and hour 9 with minute 7 becomes "09:07".
    			int month = c.get(Calendar.MONTH) + 1;
    			int day = c.get(Calendar.DAY_OF_MONTH);
    			int hour = c.get(Calendar.HOUR_OF_DAY);
    			int minute = c.get(Calendar.MINUTE);
    			StringBuffer sb = new StringBuffer();
    			sb.append(year).append("/").append(month).append("/").append(dealTime(day + "")).append("    ").append(dealTime(hour + "")).append(":").append(dealTime(minute + ""));
    			
    			createTimeText.setText("创建时间："+sb.toString());
    		}
    		
    		// The last-updated time is formatted the same way and shown as the end time.
    		String orderEndTime = (String) dataMap.get("orderEndTime");
    		if(orderEndTime != null){
    			Calendar c = Calendar.getInstance();
    			c.setTimeInMillis(Long.parseLong(orderEndTime));
    			int year = c.get(Calendar.YEAR);
    			int month = c.get(Calendar.MONTH) + 1;
    			int day = c.get(Calendar.DAY_OF_MONTH);
    			int hour = c.get(Calendar.HOUR_OF_DAY);
    			int minute = c.get(Calendar.MINUTE);
    			StringBuffer sb = new StringBuffer();
    			sb.append(year).append("/").append(month).append("/").append(dealTime(day + "")).append("    ").append(dealTime(hour + "")).append(":").append(dealTime(minute + ""));
    			
    			endTimeText.setText("结束时间："+sb.toString());
    		}
    		
    		String expType = (String) dataMap.get("expType");
    		if(expType != null ){
    			// expType is a carrier code. When no cached carrier matches, the name view keeps
    			// its previous text.
    			String name = getExprName(expType);
    			if(name != null){
    				expNameText.setText(name);
    			}
    		}
    		
    		String expNo = (String) dataMap.get("expNo");
    		if(expNo != null){
    			expNumberText.setText(expNo);
    		}
    		
    		String userNickName = (String) dataMap.get("userNickName");
    		if(userNickName != null){
    			buyerNickNameText.setText(userNickName);
    		}
    		
    		// The total label includes the shipping fee, so the total shown is read as
    		// fee-inclusive.
    		totalPriceText.setText("总价(含邮费" + dataMap.get("expressPrice") + "元)");
    		
    		String totalFee = (String) dataMap.get("totalFee");
    		if(totalFee != null){
    			totalPrice.setText("￥"+totalFee);
    		}
    		
    		String expReceiver = (String) dataMap.get("expReceiver");
    		if(expReceiver != null){
    			receiverNameText.setText(expReceiver);
    		}
    		
    		
    		String expContact = (String) dataMap.get("expContact");
    		if(expContact != null){
    			receiverPhoneText.setText(expContact);
    		}
    		
    		String expAddress = (String) dataMap.get("expAddress");
    		if(expAddress != null){
    			receiverAddrText.setText(expAddress);
    		}
    		
    		String vouch =  (String) dataMap.get("vouch");
    		String vouchTotal =  (String) dataMap.get("vouchTotal");
    		
    		// A missing or unparseable "vouchTotal" leaves this at 0 and hides the voucher row.
    		// For "5" the label reads "抵用券(5元)" and the amount line shows "-￥" followed by
    		// "vouch".
    		double vouchTotalDouble = 0;
    		try {
				vouchTotalDouble = Double.parseDouble(vouchTotal);
			} catch (Exception e) {
			}
    		if(vouchTotalDouble == 0){//没有抵用券
    			diyongquanLayout.setVisibility(View.GONE);
    			line.setVisibility(View.GONE);
    		}else{
    			if(vouchTotal != null){
    				diyongquanText.setText("抵用券("+vouchTotal + "元"+")");
    			}else{
    				diyongquanText.setText("抵用券(0元)");
    			}
    			diyongquanMoneyText.setText("-￥"+vouch);
    		}
    			
    
    		// The rows are cleared first so that a second call, after a reload, rebuilds the list
    		// instead of appending duplicates.
    		ArrayList<HashMap<String ,String>> goodsList = (ArrayList<HashMap<String, String>>) dataMap.get("goodsList");
    		goodsLayout.removeAllViews();
    		for (int i = 0; i < goodsList.size(); i++) {
    			HashMap<String ,String> map = goodsList.get(i);
    			View view = LayoutInflater.from(OrderDetailFinishActivity.this).inflate(R.layout.order_confirm_goods_item, null);
        		goodsLayout.addView(view);
        		
        		view.setTag(i + "");
    			
    			ImageView goodsImg = (ImageView) view.findViewById(R.id.goods_img);
		        TextView goodsDesc = (TextView) view.findViewById(R.id.goods_desc);
		        TextView price = (TextView)view.findViewById(R.id.price);
		        TextView count = (TextView) view.findViewById(R.id.count);
		        
		        DashLine dashLine = (DashLine) view.findViewById(R.id.dash_line);
		        TextView descText = (TextView) view.findViewById(R.id.desc_text);
		        
                // 设置商品图片
                MyApplication.getApplicationInstance().displayImg(Common.getInstance().resizeUrl(map.get("goodsImg"), 400, 400), goodsImg);
		        
		        goodsDesc.setText(map.get("goodsTitle"));
		        
		        String des = map.get("description");
		        // Each row is freshly inflated, so an empty description only needs the layout's
		        // default visibility and not an explicit hide.
		        if(des != null && !des.isEmpty()){
		        	descText.setText(des);
		        	descText.setVisibility(View.VISIBLE);
		        }
		        
			    price.setText("￥"+map.get("goodsPrice"));
			    count.setText("x"+map.get("goodsCount"));
		        
		        if(i == goodsList.size() -1){//最后一个
		        	dashLine.setVisibility(View.GONE);
		        }else{
		        	dashLine.setVisibility(View.VISIBLE);
		        }
		        
			}
		} catch (Exception e) {
		}
    }
    
    /**
     * Parses the JSON carrier list cached in shared preferences under "all_exp_list" and returns
     * the name of the first entry whose code equals expType. It returns null when there is no
     * match, when the preference is missing, or when parsing throws, because every exception is
     * swallowed.
     */
    private String getExprName(String expType){
    	try {
    		String all_exp_list = MyApplication.getApplicationInstance().sp.getValue("all_exp_list");
    		ExpressList lists = gson.fromJson(all_exp_list, ExpressList.class);
			ArrayList<Express> results = lists.getResults();
			for (int i = 0; i < results.size(); i++) {
				if(results.get(i).getCode().equals(expType)){
					return results.get(i).getName();
				}
			}
		} catch (Exception e) {
		}
		return null;
    }
    
    /**
     * Left-pads one-character numbers to two digits: "7" becomes "07" and "12" is returned
     * unchanged.
     */
    private String dealTime(String string){
    	if(string.length() <= 1){
    		return "0" + string;
    	}
    	return string;
    }
    
    class OnButtonClick implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			if (view == backBt) {
				finish();
				overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			} else if (view == callPhoneLayout) {
				// A tap is ignored when isNotFastClick returns false, so rapid repeated taps do
				// not open the dialer more than once.
				if (Common.getInstance().isNotFastClick()) {
					String number = (String) dataMap.get("buyerMobile");
					if (number != null) {
						// ACTION_DIAL only opens the dialer with the number filled in; the user
						// still places the call.
						Intent intent = new Intent(Intent.ACTION_DIAL);
						Uri data = Uri.parse("tel:" + number);
						intent.setData(data);
						startActivity(intent);
					}
				}
			} else if (view == callReceiverLayout) {
				if (Common.getInstance().isNotFastClick()) {
					String number = (String) dataMap.get("expContact");
					if (number != null) {
						Intent intent = new Intent(Intent.ACTION_DIAL);
						Uri data = Uri.parse("tel:" + number);
						intent.setData(data);
						startActivity(intent);
					}
				}
			} else if (view == msgBt) {
				SharedPreferencesHelper sp = MyApplication.getApplicationInstance().sp;
				// Passes the buyer's chat id, avatar and nickname from dataMap, plus the seller's
				// own shop id, avatar and name from shared preferences.
				Common.getInstance().goChat(OrderDetailFinishActivity.this, (String) dataMap.get("hxid_user"), (String) dataMap.get("user_header_img"),
						sp.getValue("shop_id"), sp.getValue("user_title_pic_url"), sp.getValue("username"), (String) dataMap.get("userNickName"));
			} else if (view == deleteOrderBt) {
				// Only the positive button starts the deletion; cancelling or touching outside the
				// dialog just closes it.
				AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailFinishActivity.this);
				builder.setTitle("提示");
				builder.setMessage("确定删除此订单吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The progress dialog is shown before the worker starts, and the handler
						// dismisses it whatever the result.
						progressDialog.setMessage("正在删除订单，请稍候...");
						progressDialog.show();
						ThreadUtils.newThread(new DeleteOrderRunnable());
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				Dialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			} else if (view == checkWuliuBt) {
				if (Common.getInstance().isNotFastClick()) {
					// The tracking screen receives the carrier code and the waybill number taken
					// straight from dataMap.
					Intent intent = new Intent(OrderDetailFinishActivity.this, WuliuActivity.class);
					intent.putExtra("CompanyCode", (String) dataMap.get("expType"));
					intent.putExtra("expressNo", (String) dataMap.get("expNo"));
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				}
			} else if (view == suggestLayout){
				// Retrying from the no-network layout repeats the fetch for orderId, with the same
				// spinner handling as in onCreate.
				loaddingLayout.setVisibility(View.VISIBLE);
				suggestLayout.setVisibility(View.GONE);
				
				ThreadUtils.newThread(new LoadDataRunnable());
			}
		}
	}
    
    /**
     * Runs on a worker thread and sends a DELETE for the current order. A 2xx code leads to
     * FINISH; a 400 only dismisses the progress dialog and keeps the screen open without a toast;
     * any other code or an exception leads to DELETE_FEILD.
     */
    class DeleteOrderRunnable implements Runnable{
		@Override
		public void run() {
			try {
				String url = MessageFormat.format("https://api.shopapp.example/1.1/orders/{0}/delByShop", (String) dataMap.get("orderId"));
				RestResult result = HttpDownloader.Instance().httpClientDelete(url, OrderDetailFinishActivity.this);

				// The status is compared as text, so any code whose first digit is 2, such as 200
				// or 204, counts as success.
				String resultCode = result.getCode() + "";
				if (resultCode.startsWith("2")) {
					handler.sendEmptyMessage(FINISH);
				} else if (result.getCode() == 400) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
						}
	    			});
				} else {
					handler.sendEmptyMessage(DELETE_FEILD);
				}
			}catch (Exception e){
				handler.sendEmptyMessage(DELETE_FEILD);
			}
		}
	}

    /**
     * These values must stay equal to the literals tested in handleMessage.
     */
    private static final int DELETE_FEILD = 1;
	private static final int FINISH = 0;
	private static final int DATA_FINISH = 2;
	private static final int NO_NET = 3;
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Uses the same exit animation as the on-screen back button, then still passes the key to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();
            overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
        }

        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Fetches the order by orderId off the main thread, rebuilds dataMap from scratch and hands
	 * off to the main thread via DATA_FINISH. A non-200 code, an empty body or a thrown exception
	 * gives NO_NET.
	 */
	class LoadDataRunnable implements Runnable{

		@Override
		public void run() {
			
			try {
			// orderId is appended as a path segment with no encoding.
			String url = "https://api.shopapp.example/1.1/orders/" + orderId;
			RestResult result = HttpDownloader.Instance().httpGet(url);
			if(result.getCode() == 200){
				String re = result.getBody();
				if(re == null || "".equals(re)){
					handler.sendEmptyMessage(NO_NET);
					return;
				}
				
				// The body is parsed into mOrderInfo, and from there the fields are copied under
				// the same keys as the OrderInfo intent path, so initData renders both paths
				// identically.
				mOrderInfo = gson.fromJson(re, OrderInfo.class);
				
				// The new state is built in a local map and assigned to dataMap in one step, so
				// the shared map is replaced as a whole rather than edited in place.
				HashMap<String, Object> tem = new HashMap<String, Object>();
				
				tem.put("orderId", mOrderInfo.getId());
				tem.put("buyerMobile", mOrderInfo.getBuyerMobile());
				tem.put("expContact", mOrderInfo.getExpContact());
				tem.put("createTime", mOrderInfo.getDateCreated());
				tem.put("orderEndTime", mOrderInfo.getLastUpdated());
				tem.put("userNickName", mOrderInfo.getBuyerNickname());
				tem.put("orderNum", mOrderInfo.getId());
				tem.put("orderState", mOrderInfo.getStatus());
				tem.put("expType", mOrderInfo.getExpType());
				tem.put("totalFee", mOrderInfo.getTotalFee());
				tem.put("expReceiver", mOrderInfo.getExpReceiver());
				tem.put("expAddress", mOrderInfo.getExpAddress());
				tem.put("expNo", mOrderInfo.getExpNo());
				tem.put("expType", mOrderInfo.getExpType());
				tem.put("user_header_img", mOrderInfo.getHeadimage());
				tem.put("hxid_user", mOrderInfo.getUserHxid());
				tem.put("expressPrice", mOrderInfo.getExpressPrice());
				tem.put("vouch", mOrderInfo.getVouchers());
				if(mOrderInfo.getVouchersTotal() != null){
					tem.put("vouchTotal", mOrderInfo.getVouchersTotal());
				}
				
	            ArrayList<HashMap<String ,String>> goodsList = new ArrayList<HashMap<String ,String>>();
	            // Each item becomes a map of strings in the same shape as the one built in
	            // onCreate.
	            for (int i = 0; i < mOrderInfo.getItems().size(); i++) {
	            	OrderItem items = mOrderInfo.getItems().get(i);
	                HashMap<String ,String> map = new HashMap<String, String>();
	                map.put("goodsImg", items.getProductImage());
	                map.put("goodsTitle", items.getSeriesName());
	                map.put("goodsPrice", items.getPrice() + "");
	                map.put("goodsCount", items.getAmount());
	                map.put("description", items.getDescription());
	    			
	                goodsList.add(map);
				}
	            tem.put("goodsList", goodsList);
	            
	            dataMap = tem;
				
				// The handler answers this by calling initData and hiding both the spinner and the
				// retry layout.
				handler.sendEmptyMessage(DATA_FINISH);
			}else{
				handler.sendEmptyMessage(NO_NET);
			}
			} catch (Exception e) {
				handler.sendEmptyMessage(NO_NET);
			}
			
		}
		
	}

}
