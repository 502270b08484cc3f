/*
 * Runs order creation and payment on background threads, with one Handler that owns the progress
 * dialog and all user feedback. createZhifubaoOrder posts a one-item order and hands the new order
 * id to the caller's resultHandler. ZhifubaoPay requests a charge for order ids, then does one of
 * three things: launches the payment activity with that charge, settles the orders from account
 * assets, or reports the error. Worker code never touches views; it only sends numbered messages
 * to handler. notificationHandler is kept from the latest ZhifubaoPay call and is told when an
 * asset payment succeeds.
 */
package com.pelrira.toomao.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.ConfirmOrderRefresh;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.RestResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//支付管理类
public class PayUtils {
	Activity mContext = null;//第三方支付控件需要提供上下文环境
	Handler handler = null;
	Handler notificationHandler = null;
	ProgressDialog progressDialog = null;
	
	public PayUtils(Activity mContext) {
		this.mContext = mContext;
		progressDialog = new ProgressDialog(mContext);
		// A Handler built without a Looper binds to the constructing thread. PayUtils must
		// therefore be created on the UI thread for the dialog and toast calls below to work.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Messages 0 and 2 open the dialog before a network call. Messages 1, 4, 6, 8 and
				// 9 close it, some with a toast.
				if(msg.what==0) {
					progressDialog.setMessage("正在提交订单...");
					progressDialog.show();
					
				} else if(msg.what==1) {
					progressDialog.dismiss();
					ToastUtils.showToast(mContext, "提交订单失败");
					
				} else if(msg.what==2) {
					progressDialog.setMessage("正在获取支付信息...");
					progressDialog.show();
					
				} else if(msg.what==3) {
					// Message 3 carries the charge response body. If it has a charge field, that
					// string is passed to this package's wxapi.WXPayEntryActivity, and the result
					// returns to mContext with request code 200. The dialog closes either way.
					try {
						String info = (String)msg.obj;
						JSONObject jsonObject = new JSONObject(info);
						if(!jsonObject.isNull("charge")) {
							String charge = jsonObject.getString("charge");
							
							Intent intent = new Intent();
					        String packageName = mContext.getPackageName();
					        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
					        intent.setComponent(componentName);
					        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
					        mContext.startActivityForResult(intent, 200);
						}
					} catch (Exception e) {
					}
					
					progressDialog.dismiss();
					
				} else if(msg.what==4) {
					ToastUtils.showToast(mContext, "获取支付信息失败");
					progressDialog.dismiss();
					
				} else if(msg.what==5) {
					// Message 5 carries a 400 response body. Its code field selects one of three
					// outcomes: a per-series error list, a coupon list, or a toast. A body without
					// a code only closes the dialog.
					try {
						progressDialog.dismiss();
						
						String info = (String)msg.obj;
						JSONObject jsonObject = new JSONObject(info);
						if(!jsonObject.isNull("code")) {
							String errorCode = jsonObject.getString("code");
							// Each extra entry becomes a map holding sereiesId (spelled as the
							// server sends it), errCode, errMsg, and stock or limit when present.
							// It is tagged isDiyongquan "no" so receivers can tell it apart from
							// 4612 entries.
							if("4600".equals(errorCode)) {
								ArrayList<HashMap<String, String>> orderErrList = new ArrayList<>();
								jsonObject = new JSONObject(info);
								JSONArray extraList = jsonObject.getJSONArray("extra");
								for(int i=0; i<extraList.length(); i++) {
									JSONObject extraObject = extraList.getJSONObject(i);
									HashMap<String,String> item = new HashMap<String, String>();
									item.put("sereiesId", extraObject.getString("sereiesId"));
									item.put("errCode", extraObject.getString("errCode"));
									item.put("errMsg", extraObject.getString("errMsg"));
									//有可能没有stock和limit
									if(!extraObject.isNull("stock")) {
										String stock = extraObject.getString("stock");
										if(stock!=null) {
											item.put("stock", stock);
										}
									}
									if(!extraObject.isNull("limit")) {
										String limit = extraObject.getString("limit");
										if(limit!=null) {
											item.put("limit", limit);
										}
									}
									item.put("isDiyongquan", "no");
				
									orderErrList.add(item);
								}
								
								// Both error lists reach their subscribers through
								// ConfirmOrderRefresh on the default EventBus rather than through
								// a return value.
								EventBus.getDefault().post(new ConfirmOrderRefresh(orderErrList));
								
							} else if("4612".equals(errorCode)) {
								ArrayList<HashMap<String, String>> orderErrList = new ArrayList<>();
								jsonObject = new JSONObject(info);
								JSONArray extraList = jsonObject.getJSONArray("extra");
								for(int i=0; i<extraList.length(); i++) {
									HashMap<String,String> item = new HashMap<String, String>();
									// Entries for this code carry only price and couponsCount and
									// are tagged isDiyongquan "yes".
									item.put("isDiyongquan", "yes");
									JSONObject extraObject = extraList.getJSONObject(i);
									item.put("price", extraObject.getString("price"));
									item.put("couponsCount", extraObject.getString("couponsCount"));
									orderErrList.add(item);
								}
								
								EventBus.getDefault().post(new ConfirmOrderRefresh(orderErrList));
								
							} else {
								// For any other code the server's error text is shown as it is; a
								// missing error field throws and is swallowed.
								String error = jsonObject.getString("error");
								ToastUtils.showToast(mContext, error);
							}
						}
					} catch (Exception e) {
					}
					
				} else if(msg.what==6) {
					// Message 6 follows a created order whose id has already gone to
					// resultHandler, so it only closes the dialog.
					progressDialog.dismiss();
					
				} else if(msg.what==8) {
					// Message 8 means the asset payment succeeded. Message 2 goes to
					// notificationHandler when one was supplied.
					if(notificationHandler!=null) {
						notificationHandler.sendEmptyMessage(2);
					}
					progressDialog.dismiss();
					
				} else if(msg.what==9) {
					ToastUtils.showToast(mContext, "付款失败，请检查网络");
					progressDialog.dismiss();
				}
			};
		};
	}
	
	/**
	 * Stores notificationHandler for a later message 8 and moves the charge request onto a new
	 * thread. leftMoney must parse as a double. allMethod true skips the payType check.
	 */
	public void ZhifubaoPay(ArrayList<String> orderIds, String leftMoney, boolean allMethod, Handler notificationHandler) {
		this.notificationHandler = notificationHandler;
		PayRunnable payRunnable = new PayRunnable(orderIds, leftMoney, allMethod);
		ThreadUtils.newThread(payRunnable);
	}
	
	/**
	 * Carries the pay arguments into the worker thread, where run calls getZhifubaoPayInfoAndPay.
	 */
	class PayRunnable implements Runnable {
		ArrayList<String> orderIds = null;
		String leftMoney = "0";
		boolean allMethod = false;
		
		public PayRunnable(ArrayList<String> orderIds, String leftMoney, boolean allMethod) {
			this.orderIds = orderIds;
			this.leftMoney = leftMoney;
			this.allMethod = allMethod;
		}
		
		@Override
		public void run() {
			getZhifubaoPayInfoAndPay(orderIds,leftMoney,allMethod);
		}
	}
	
	public void WeixinPay() {
		
	}
	
	/**
	 * Builds a single-item order on a worker thread. count must be an integer string. A null or
	 * empty couponId is left out of the request.
	 */
	public void createZhifubaoOrder(final String seriesId, final String count, final String recvAddrId, final String couponId, final Handler resultHandler) {
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				Map<String, Object> orderRules = new HashMap<String, Object>();
				List<Map<String, Object>> items = new ArrayList<Map<String,Object>>();
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("seriesId", seriesId);
				item.put("amount", Integer.parseInt(count));
				items.add(item);
				orderRules.put("items", items);
				orderRules.put("addressId", recvAddrId);
				if(couponId!=null && !"".equals(couponId)) {
					orderRules.put("couponId", couponId);
				}
				
				Gson gson = new Gson();
				String orderJson = gson.toJson(orderRules);

				RestResult restResult = HttpDownloader.Instance().httpClientPost("https://api.shop.example/1.1/orders", orderJson);
				// Any 2xx status counts as success: 201 becomes "201", which starts with "2".
				if((restResult.getCode() + "").startsWith("2")) {//创建订单成功
					String info = restResult.getBody();
					String orderId = "";
					try {
						JSONObject jsonObject = new JSONObject(info);
						if(!jsonObject.isNull("results")) {
							JSONArray results = jsonObject.getJSONArray("results");
							// Only the first result's id is used; without an id, orderId stays
							// empty and is still passed on.
							JSONObject result = results.getJSONObject(0);
							if(!result.isNull("id")) {
								orderId = result.getString("id");
							}
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(1);
						return;
					} 
					
					List<String> orderIds = new ArrayList<String>();
					orderIds.add(orderId);
					
					// resultHandler receives what 2 with a one-element id list. The internal
					// message 6 then closes the dialog.
					Message msg = new Message();
					msg.what = 2;
					msg.obj = orderIds;
					resultHandler.sendMessage(msg);						
					handler.sendEmptyMessage(6);
				} else if(restResult.getCode() == 400) {
					Message msg = new Message();
					msg.what = 5;
					msg.obj = restResult.getBody();
					handler.sendMessage(msg);		
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		};
		
		ThreadUtils.newThread(runnable);
	}

	/**
	 * Runs on the worker thread and reports every outcome through handler messages 2, 3, 4, 5, 8
	 * or 9.
	 */
	private void getZhifubaoPayInfoAndPay(ArrayList<String> orderIds, String leftMoney, boolean allMethod) {
		handler.sendEmptyMessage(2);
		
		Map<String, Object> orderIdList = new HashMap<String, Object>();
		orderIdList.put("orders", orderIds);
		Gson gson = new Gson();
		String orderIdsJson = gson.toJson(orderIdList);
		// The JSON {"orders":[...]} is stored through Common before the charge request is made.
		Common.getInstance().saveOrderIds(orderIdsJson);//保存orderIds
		
		Map<String, Object> payMaps = new HashMap<String, Object>();
		payMaps.put("orders", orderIds);
		payMaps.put("channel", "alipay");
		// giftCard is sent as a number, e.g. "12.5" becomes 12.5.
		payMaps.put("giftCard", Double.parseDouble(leftMoney));
		String payInfoJson = gson.toJson(payMaps);
			
		RestResult payInfoRestResult = HttpDownloader.Instance().httpClientPut("https://api.shop.example/1.2/orders/charge", payInfoJson);
		if(payInfoRestResult.getCode() == 200) {
			// With allMethod set, the charge body goes straight to message 3 whatever payType
			// says.
			if(allMethod) {//走支付宝
				Message msg = new Message();
				msg.what = 3;
				msg.obj = payInfoRestResult.getBody();
				handler.sendMessage(msg);						
			} else {
				try {
					String info = payInfoRestResult.getBody();
					JSONObject object = new JSONObject(info);
					String payType = object.getString("payType");
					if(payType!=null) {
						// For payType "1" or "2", the orders are settled through the payedByAssets
						// endpoint instead of the charge. Other values fall through to message 3.
						if(payType.equals("1") || payType.equals("2")) {//不走支付宝
							Map<String, Object> orderMaps = new HashMap<String, Object>();
							orderMaps.put("orders", orderIds);
							String orderInfoJson = gson.toJson(orderMaps);
							
							RestResult restResult = HttpDownloader.Instance().httpClientPut("https://api.shop.example/1.1/orders/payedByAssets", orderInfoJson);
							// Only status 200 counts as asset payment success (message 8); every
							// other status sends message 9.
							if(restResult.getCode() == 200) {
								handler.sendEmptyMessage(8);
							} else {
								handler.sendEmptyMessage(9);
							}
						} else {//还是走支付宝
							Message msg = new Message();
							msg.what = 3;
							msg.obj = payInfoRestResult.getBody();
							handler.sendMessage(msg);	
						}
					}
				} catch (Exception e) {
				}
			}
		} else if(payInfoRestResult.getCode() == 400) {
			String info = payInfoRestResult.getBody();
			if(info!=null) {
				Message msg = new Message();
				msg.what = 5;
				msg.obj = info;
				handler.sendMessage(msg);	
			}
		} else {
			// Any other status shows the pay-info failure toast through message 4.
			handler.sendEmptyMessage(4);
		}
	}
}
