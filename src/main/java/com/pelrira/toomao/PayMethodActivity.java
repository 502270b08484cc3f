/*
 * Lets the user pay one or more orders with a gift-card balance, the zhifubao option, or both.
 * onCreate fetches the balance on a background thread, which posts message 0 or 1 to a main-thread
 * handler. Message 0 reads the order ids and total from the intent, sets both selection flags and
 * the amount-due text, then attaches the click listener. Clicking pay hands orderIds, the balance
 * share and the handler to PayUtils. A result arrives either through onActivityResult with request
 * code 200 or as handler message 2, and both paths end in dealPayResult, which opens the order
 * manager and posts refresh events.
 */
package com.pelrira.toomao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.OrderAllEvent;
import com.pelrira.toomao.eventbus_event.OrderUnPayEvent;
import com.pelrira.toomao.eventbus_event.OrderUnSendEvent;
import com.pelrira.toomao.eventbus_event.SearchAllEvent;
import com.pelrira.toomao.eventbus_event.ShoppingCarEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.myorder.ActivityOrderManager;
import com.pelrira.toomao.tools.PayUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import org.json.JSONObject;

import java.util.ArrayList;

public class PayMethodActivity extends SwipeBackActivity {
	ImageView backBt = null;
	
	TextView needPayMoneyText = null;
	TextView toomaoLeftMoneyText = null;
	ImageView toomaoSelectImgV = null;
	//还需支付
	TextView needMoneyText = null;
	TextView needMoreMoneyText = null;
	ImageView zhifubaoSelectImgV = null;
	Button payBt = null;
	
	View line = null;
	RelativeLayout lipinkaLayout = null;
	/**
	 * Stays null until handler message 0 copies the "orders" extra, so a payment started before
	 * the balance loads has no order ids.
	 */
	ArrayList<String> orderIds = null;//支持多个订单
	
	String toomaoLeftMoney = null;
	String payMoney = null;
	
	/**
	 * Both stay 0 when their source string is null or fails to parse. The zero balance then hides
	 * the gift-card row.
	 */
	double leftMoney = 0;
	double totalMoney = 0;
	
	/**
	 * Together these flags pick which ZhifubaoPay call OnButtonClick makes, and they track the two
	 * selection images.
	 */
	boolean isLeftMoneyCheck = false;
	boolean isZhifubaoCheck = false;
	
	Handler handler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_method_activity);
		initViews();
		
		// Created on the main thread with the no-arg constructor, so it runs on the main looper.
		// Message 0 means the balance loaded, 1 means the fetch failed, and 2 means payment
		// finished without an outside activity.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0){
					try{
						// The extras are read here, not in onCreate, so both amounts are parsed
						// together once the balance string is known.
						Bundle bundle = getIntent().getExtras();
						orderIds = bundle.getStringArrayList("orders");
						payMoney = bundle.getString("totalPrice");
						
						if(toomaoLeftMoney != null)
							leftMoney = Double.parseDouble(toomaoLeftMoney);
						if(payMoney != null)
							totalMoney = Double.parseDouble(payMoney);
						
						// A zero balance hides the gift-card row and its divider, leaving only the
						// third-party option.
						if(leftMoney == 0){
							//礼品卡余额为0
							needMoneyText.setText("第三方支付");
							needMoreMoneyText.setVisibility(View.INVISIBLE);
							line.setVisibility(View.GONE);
							lipinkaLayout.setVisibility(View.GONE);
						}else{
							needMoneyText.setText("还需支付");
							needMoreMoneyText.setVisibility(View.VISIBLE);
							// For example, a total of 100 and a balance of 30 shows ￥ plus
							// parseExpressPrice("70.0").
							needMoreMoneyText.setText("￥" + Common.getInstance().parseExpressPrice("" + (totalMoney - leftMoney)));
						}
						
						//礼品卡余额
						toomaoLeftMoneyText.setText("￥" + Common.getInstance().parseExpressPrice(toomaoLeftMoney));
						//需支付金额
						needPayMoneyText.setText("￥" + Common.getInstance().parseExpressPrice(payMoney));
							
						//礼品卡余额充足
						if(leftMoney >= totalMoney){
							toomaoSelectImgV.setImageResource(R.drawable.car_select);
							zhifubaoSelectImgV.setImageResource(R.drawable.car_unselect);
							needMoreMoneyText.setVisibility(View.INVISIBLE);
							needMoneyText.setText("第三方支付");
							isLeftMoneyCheck = true;
							isZhifubaoCheck = false;
						}else{
							zhifubaoSelectImgV.setImageResource(R.drawable.car_select);
							isZhifubaoCheck = true;
							//礼品卡为0
							if(leftMoney == 0){
								isLeftMoneyCheck = false;
								toomaoSelectImgV.setImageResource(R.drawable.check_box_un);
							}else{
								isLeftMoneyCheck = true;
								toomaoSelectImgV.setImageResource(R.drawable.check_box);
							}
						}
						
						// The selection icons get a listener only after the amounts are known.
						// payBt's listener from initViews is replaced by this one.
						OnButtonClick listener = new OnButtonClick();
						toomaoSelectImgV.setOnClickListener(listener);
						zhifubaoSelectImgV.setOnClickListener(listener);
						payBt.setOnClickListener(listener);
						
					}catch(Exception e){
						// If anything above throws, the balance is treated as zero, and the
						// selection icons are left without listeners.
						leftMoney = 0;
					}
				}else if(msg.what == 1){
					ToastUtils.showToast(PayMethodActivity.this, "礼品卡余额获取失败");
				}else if(msg.what == 2){
					dealPayResult("success", false);
				}
			};
		};
		
		// The network call runs off the main thread. Its outcome reaches the UI only through
		// handler messages 0 or 1.
		ThreadUtils.newThread(new Runnable() {
			
			@Override
			public void run() {
				RestResult result = HttpDownloader.Instance().httpGet("https://api.shop.example/1.1/my/giftCard");
				if(result.getCode() == 200){
					try{
						JSONObject json = new JSONObject(result.getBody());
						toomaoLeftMoney = json.getString("giftCard");
						
						if(toomaoLeftMoney != null){
							leftMoney = Double.parseDouble(toomaoLeftMoney);
							handler.sendEmptyMessage(0);
						}else{
							handler.sendEmptyMessage(1);
						}
					}catch(Exception e){
						handler.sendEmptyMessage(1);
					}
				}else{
					handler.sendEmptyMessage(1);
				}
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request code 200 with RESULT_OK is handled. The outcome string comes from the
		// "pay_result" extra of the returned intent.
		if(requestCode == 200 && resultCode == RESULT_OK){
			Bundle bundle = data.getExtras();
			String pay_result = bundle.getString("pay_result");
			
			dealPayResult(pay_result, true);
		}
	}
	
	/**
	 * isNeedPay is true only for results from onActivityResult, and it adds a PUT of Common's
	 * order ids marking them paid. A null result does nothing; an unrecognised string only posts
	 * the cart event.
	 */
	final void dealPayResult(String pay_result, boolean isNeedPay){
		if(pay_result != null){
			if(pay_result.equals("success")){
				ToastUtils.showToast(this, "支付成功");
				Intent intent = new Intent(PayMethodActivity.this, ActivityOrderManager.class);
				// Success opens tab 2; failure and cancel open tab 1.
				intent.putExtra("tabNum", 2);
				startActivity(intent);
				PayMethodActivity.this.finish();
				PayMethodActivity.this.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				//支付成功后，在分别更新下订单
				if(isNeedPay){
					ThreadUtils.newThread(new Runnable() {
						
						@Override
						public void run() {
							HttpDownloader.Instance().httpClientPut("https://api.shop.example/1.1/orders/payed", Common.getInstance().getOrderIds());
						}
					});
				}
				// Each event is posted so any screen subscribed to it can reload its order or
				// search list.
				EventBus.getDefault().post(new OrderAllEvent(""));
				EventBus.getDefault().post(new OrderUnPayEvent(""));
				EventBus.getDefault().post(new OrderUnSendEvent(""));
				EventBus.getDefault().post(new SearchAllEvent(""));
				finish();
			}else if(pay_result.equals("fail")){
				ToastUtils.showToast(this, "支付失败");
				Intent intent = new Intent(PayMethodActivity.this, ActivityOrderManager.class);
				intent.putExtra("tabNum", 1);
				startActivity(intent);
				PayMethodActivity.this.finish();
				PayMethodActivity.this.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
			}else if(pay_result.equals("cancel")){
				Intent intent = new Intent(PayMethodActivity.this, ActivityOrderManager.class);
				intent.putExtra("tabNum", 1);
				startActivity(intent);
				PayMethodActivity.this.setResult(RESULT_CANCELED);
				PayMethodActivity.this.finish();
				PayMethodActivity.this.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
			}
			
			// Posted for every non-null result, including unrecognised strings.
			EventBus.getDefault().post(new ShoppingCarEvent(""));
		}
	}
	
	private void initViews(){
		backBt = (ImageView)findViewById(R.id.back);
		
		needPayMoneyText = (TextView)findViewById(R.id.need_pay_money);
		toomaoLeftMoneyText = (TextView)findViewById(R.id.toomaoLeftMoney);
		toomaoSelectImgV = (ImageView)findViewById(R.id.toomao_select);
		needMoneyText = (TextView)findViewById(R.id.need_more_text);
		needMoreMoneyText = (TextView)findViewById(R.id.need_more_money);
		zhifubaoSelectImgV = (ImageView)findViewById(R.id.zhifubao_select);
		line = findViewById(R.id.line);
		lipinkaLayout = (RelativeLayout)findViewById(R.id.lipinka_layout);
		payBt = (Button)findViewById(R.id.pay_bt);
		
		OnButtonClick listener = new OnButtonClick();
		backBt.setOnClickListener(listener);
		payBt.setOnClickListener(listener);
	}
	
	/**
	 * One listener serves all four views and tells them apart by reference identity.
	 */
	class OnButtonClick implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			if(v == backBt){
				// The back button and the back key both return result code 202 and post the cart
				// event.
				PayMethodActivity.this.setResult(202);
				EventBus.getDefault().post(new ShoppingCarEvent(""));
				PayMethodActivity.this.finish();
				PayMethodActivity.this.overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			}else if(v == payBt){
				// Checked in order: nothing selected, then gift card alone but short (for example
				// a balance of 30 against 100), then a zero total, which asks for confirmation,
				// then a normal payment.
				if(!isLeftMoneyCheck && !isZhifubaoCheck){
					ToastUtils.showToast(PayMethodActivity.this, "请选择支付方式");
				}else if(isLeftMoneyCheck && !isZhifubaoCheck && leftMoney < totalMoney){
					ToastUtils.showToast(PayMethodActivity.this, "余额不足");
				}else if(totalMoney <= 0){
					AlertDialog.Builder builder = new AlertDialog.Builder(PayMethodActivity.this);
					builder.setTitle("提示");
					builder.setMessage("优惠后您的实付款金额为0元！");
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							dialog.dismiss();
						}
					});
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							dialog.dismiss();
							
							PayUtils utils = new PayUtils(PayMethodActivity.this);
							// A zero total is sent with a "0" gift-card amount and the zhifubao
							// flag false.
							utils.ZhifubaoPay(orderIds, "0", false, handler);
						}
					});
					Dialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}else{
					PayUtils utils = new PayUtils(PayMethodActivity.this);
					// The second argument is leftMoney as a string (for example "30.0") or "0".
					// The third tells PayUtils whether a zhifubao part is included.
					if(isLeftMoneyCheck){
						if(isZhifubaoCheck){
							utils.ZhifubaoPay(orderIds, "" + leftMoney, true, handler);
						}else{
							utils.ZhifubaoPay(orderIds, "" + leftMoney, false, handler);
						}
					}else if(isZhifubaoCheck){
						utils.ZhifubaoPay(orderIds, "0", true, handler);
					}
				}
			}else if(v == toomaoSelectImgV){
				// When the balance covers the total, the two icons act like radio buttons, and
				// clicking the selected one does nothing. Otherwise the gift card toggles like a
				// checkbox and rewrites the amount due: with 100 and 30, unchecking shows 100 and
				// checking shows 70.
				if(leftMoney >= totalMoney){
					if(isLeftMoneyCheck)
						return;
					
					toomaoSelectImgV.setImageResource(R.drawable.car_select);
					isLeftMoneyCheck = true;
					
					zhifubaoSelectImgV.setImageResource(R.drawable.car_unselect);
					isZhifubaoCheck = false;
				}else{
					//切换礼品卡选中状态
					if(isLeftMoneyCheck){
						toomaoSelectImgV.setImageResource(R.drawable.check_box_un);
						isLeftMoneyCheck = false;
						needMoreMoneyText.setText("￥" + Common.getInstance().parseExpressPrice("" + totalMoney));
					}else{
						toomaoSelectImgV.setImageResource(R.drawable.check_box);
						isLeftMoneyCheck = true;
						needMoreMoneyText.setText("￥" + Common.getInstance().parseExpressPrice(""+ (totalMoney - leftMoney)));
					}
				}
			}else if(v == zhifubaoSelectImgV){
				// Clicking can only turn zhifubao on. It is turned off only when the gift card is
				// selected while the balance covers the total, so with a short balance both can
				// stay on.
				if(isZhifubaoCheck){
					return;
				}else{
					zhifubaoSelectImgV.setImageResource(R.drawable.car_select);
					isZhifubaoCheck = true;
					
					if(leftMoney >= totalMoney){
						toomaoSelectImgV.setImageResource(R.drawable.car_unselect);
						isLeftMoneyCheck = false;
					}
				}
			}
		}
	}
	
	/**
	 * Returns true to consume the back key after the same cleanup as the back button. Other keys
	 * go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if(KeyEvent.KEYCODE_BACK == keyCode){
			EventBus.getDefault().post(new ShoppingCarEvent(""));
			PayMethodActivity.this.setResult(202);
			PayMethodActivity.this.finish();
			PayMethodActivity.this.overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	};
}
