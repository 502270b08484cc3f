/*
 * Shows the user's shopping cart as a pull-to-refresh list where goods can be checked one by one,
 * per shop or all at once, their amounts changed, deleted, or sent on to checkout. LoadCarData
 * fetches the cart on a worker thread and posts the parsed shops to the handler. The handler
 * splits goods into a per-shop selectable list (listData) and a flat list of unavailable goods
 * (invilideListData), then binds both through a MergeAdapter. Selection handlers write "yes"/"no"
 * flags into the shared maps and then recompute the total through calculateTotalPrice, which reads
 * the same flags. Amount updates and deletions run on worker threads and report back through
 * numbered handler messages, so views are redrawn on the UI thread.
 */
package com.pelrira.toomao.fragments;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.adapter.InvilideGoodsAdapter;
import com.pelrira.toomao.chat.ActivityChatList;
import com.pelrira.toomao.classes.CarGoods;
import com.pelrira.toomao.classes.CarItem;
import com.pelrira.toomao.classes.ShopingCar;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.DashLine;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.CarGoodsNumEvent;
import com.pelrira.toomao.eventbus_event.DeleteGoodsEvent;
import com.pelrira.toomao.eventbus_event.ShoppingCarEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.mergeadapter.MergeAdapter;
import com.pelrira.toomao.order.ConfirmOrder;
import com.pelrira.toomao.square.ActivityGoodsInfo;
import com.pelrira.toomao.square.ActivityNewShopInfo;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.pelrira.toomao.waterdrop.CoverManager;
import com.pelrira.toomao.waterdrop.WaterDrop;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Android calls onAttach before onCreateView, and onCreateView before onActivityCreated. So
 * activity is set by the time views and the inflater are built, and the handler exists before
 * onActivityCreated starts the first load.
 */
public class ShoppingCar extends Fragment {
	View rootView = null;
	ListView pullRefreshListView = null;
	TextView 				totalPrice = null;
	TextView				confirmBt =  null;

	Activity activity = null;
	LayoutInflater mInflater = null;


	/**
	 * One map per shop that still has available goods: shop fields, an "isShopCheck" flag of "yes"
	 * or "no", and under "goodsList" an ArrayList of goods maps carrying "isCheck", "price",
	 * "count", "seriesId", "leftStock" and more. The adapter, the selection handlers and
	 * calculateTotalPrice all read and change these same maps. clearCache sets the field to null,
	 * and later callbacks check for that.
	 */
	ArrayList<HashMap<String, Object>> listData = null;
	/**
	 * Goods that cannot be bought, each with a "cause" text; shown below the valid list by
	 * InvilideGoodsAdapter and rebuilt on every load.
	 */
	ArrayList<HashMap<String, String>> invilideListData = null;

	MyApplication application = null;


	/**
	 * Created once on the first successful load; later loads reuse it and only notify, since
	 * listData keeps the same list object.
	 */
	MergeAdapter mergeAdapter = null;
	InvilideGoodsAdapter invilideGoodsAdapter = null;
	ShoppingCarAdapter carAdapter = null;
	
	ImageView msgImgV = null;
	RelativeLayout emptyLayout = null;
	RelativeLayout loaddingLayout = null;
	RelativeLayout noNetLayout = null;
	RelativeLayout titleLayout = null;
	
	/**
	 * Created in onCreateView on the main thread, so its messages are handled on the UI thread.
	 * Codes: 0 cart loaded, 1 empty cart, 2 load failed, 3 redraw after a change, 4 delete failed,
	 * 5 amount update failed, 6 no connection, 7 recheck the empty state.
	 */
	Handler handler = null;
	
	Gson gson = null;
	
	TextView selectAll = null;

	/**
	 * Mirrors the select-all icon. calculateTotalPrice only ever turns it on, while unchecking,
	 * loading and setUnselect turn it off.
	 */
	boolean isSelectAll = false;

	int mCount = 0;
	/**
	 * Set by a pull refresh and cleared by the next cart-loaded message, which then resets the
	 * select-all icon.
	 */
	boolean isPullRefresh = false;
	WaterDrop waterDrop = null;
	SwipeRefreshLayout mSwiperyLayout = null;
	
	/**
	 * Last reported first visible position and visible row count, used when scrolling stops to
	 * evict images of rows far from view.
	 */
	int firstItem = 0;
	int visiCount = 0;
	
	/**
	 * In edit mode the confirm button deletes instead of checking out, pull refresh is off, and
	 * taps on shop and goods rows do not open detail pages.
	 */
	boolean isEditMode = false;
	TextView editFinishTextBt = null;
	
	TextView hejiText = null;
	TextView buhanyunfeiText = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.shopping_card, container,false);

		// Paired with unregister in onDestroyView; the three onEventMainThread methods receive the
		// events.
		EventBus.getDefault().register(this);	
		pullRefreshListView = (ListView) rootView.findViewById(R.id.goods_list);
		
		totalPrice = (TextView) rootView.findViewById(R.id.total_price);
		confirmBt = (TextView) rootView.findViewById(R.id.confirm_bt);
		msgImgV = (ImageView) rootView.findViewById(R.id.shopping_car_msg);
		emptyLayout = (RelativeLayout) rootView.findViewById(R.id.empty_layout);
		// activity was stored by onAttach, which runs before this method.
		mInflater = LayoutInflater.from(activity);
		
		loaddingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_layout);
		
		waterDrop = (WaterDrop) rootView.findViewById(R.id.water_drop);
		noNetLayout = (RelativeLayout) rootView.findViewById(R.id.no_net_layout);
		
		hejiText = (TextView) rootView.findViewById(R.id.heji_text);
		buhanyunfeiText = (TextView) rootView.findViewById(R.id.buhanyunfei_text);
		
		editFinishTextBt = (TextView) rootView.findViewById(R.id.edit_finish_text);
		
		titleLayout = (RelativeLayout) rootView.findViewById(R.id.title_layout);

		application = MyApplication.getApplicationInstance();
		
		selectAll = (TextView) rootView.findViewById(R.id.select_all);
		

		mSwiperyLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipy_list);

		
		listData = new ArrayList<HashMap<String, Object>>();
		invilideListData = new ArrayList<HashMap<String, String>>();
	
		gson = new Gson();
		
		CoverManager.getInstance().init(activity);

		CoverManager.getInstance().setMaxDragDistance(500);

		CoverManager.getInstance().setExplosionTime(500);
		

		// The badge shows only when the stored "AllReaded" preference equals the string "false";
		// any other value hides it. dropVis can change it later.
		if("false".equals(MyApplication.getApplicationInstance().sp.getValue("AllReaded")))
			waterDrop.setVisibility(View.VISIBLE);
		else
			waterDrop.setVisibility(View.GONE);

		mSwiperyLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				 // A reload would rebuild listData and reset every checked flag, so in edit mode
				 // the spinner is stopped at once and nothing loads.
				 if(isEditMode)
					 mSwiperyLayout.setRefreshing(false);
				 else
				 {
					// The flag lets the cart-loaded message reset the select-all icon after this
					// refresh.
					isPullRefresh = true;
					ThreadUtils.newThread(new LoadCarData());
				 }
		
			}
		});

		msgImgV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns early when Common.isNotFastClick reports a too-quick repeat tap, so a
				// double tap does not open the chat list twice.
				if(!Common.getInstance().isNotFastClick())
					return;
				MobclickAgent.onEvent(activity, "shopping_car_message");

				Intent intent = new Intent(activity, ActivityChatList.class);

				startActivity(intent);

				activity.overridePendingTransition(
						R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
			}
		});
	
		noNetLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry from the no-network screen: the loading layout replaces it and the cart is
				// fetched again. Codes 0, 1 and 2 all hide the loading layout.
				loaddingLayout.setVisibility(View.VISIBLE);
				noNetLayout.setVisibility(View.GONE);
				ThreadUtils.newThread(new LoadCarData());
				
			}
		});
		
		editFinishTextBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Selections are cleared first with isEdit true, so setUnselect leaves the mode
				// alone and the toggle below decides it. Each switch between checkout and delete
				// therefore starts with nothing checked.
				setUnselect(true);
				isEditMode = !isEditMode;
				if(isEditMode)
				{							
					// Refresh is disabled while editing; the refresh listener also checks the
					// mode.
					mSwiperyLayout.setEnabled(false);
					editFinishTextBt.setText("完成");							
					confirmBt.setText("删  除");
					hejiText.setVisibility(View.INVISIBLE);
					buhanyunfeiText.setVisibility(View.INVISIBLE);
					totalPrice.setVisibility(View.INVISIBLE);
				}
				else
				{									
					mSwiperyLayout.setEnabled(true);
					editFinishTextBt.setText("编辑");			
					confirmBt.setText("结  算");								
					hejiText.setVisibility(View.VISIBLE);
					buhanyunfeiText.setVisibility(View.VISIBLE);
					totalPrice.setVisibility(View.VISIBLE);
					
				}
				
				// The invalid-goods adapter exists only after the first successful load.
				if(invilideGoodsAdapter != null)
					invilideGoodsAdapter.setEditModeStatus(isEditMode);
			}
		});
		
		selectAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deselect-all: every shop flag and every goods flag is set to "no".
				if (isSelectAll) {
					
					for (int i = 0; i < listData.size(); i++) {
						HashMap<String, Object> map = listData.get(i);
						map.put("isShopCheck", "no");
						ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) map
								.get("goodsList");
						for (int j = 0; j < goodsList.size(); j++) {
							HashMap<String, String> goodsMap = goodsList.get(j);
							goodsMap.put("isCheck", "no");
						}
					}
					
					// setCompoundDrawables draws with the drawable's own bounds, so they are set
					// from the decoded bitmap size less 3dp. A 66px bitmap at density 3 is drawn
					// 57 by 57.
					Drawable btnDrawable = activity.getResources().getDrawable(R.drawable.car_unselect);
					
					
					Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.car_unselect);	
				    int widthMinus = ConvertUtils.dip2px(activity, 3);
				    btnDrawable.setBounds(0, 0, bitmap.getWidth() - widthMinus, bitmap.getHeight() - widthMinus);
				    selectAll.setCompoundDrawables(btnDrawable, null, null, null);
				    
					carAdapter.notifyDataSetChanged();					
					isSelectAll = false;
				}
				else {
					
					// Select-all checks shops whose status is "2". Shops with any other status put
					// all their goods in the invalid list and are left out of listData, so every
					// listed shop passes.
					for (int i = 0; i < listData.size(); i++) {
						HashMap<String, Object> map = listData.get(i);
						String shopStatus = (String) map.get("shopStatus");
						if("2".equals(shopStatus))
						{
							map.put("isShopCheck", "yes");
							ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) map
									.get("goodsList");
							for (int j = 0; j < goodsList.size(); j++) {
								HashMap<String, String> goodsMap = goodsList.get(j);
								goodsMap.put("isCheck", "yes");
							}
						}
						
					}
					
					Drawable btnDrawable = activity.getResources().getDrawable(R.drawable.car_select);
					
					
					Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.car_select);	
				    int widthMinus = ConvertUtils.dip2px(activity, 3);
				    btnDrawable.setBounds(0, 0, bitmap.getWidth() - widthMinus, bitmap.getHeight() - widthMinus);
				    selectAll.setCompoundDrawables(btnDrawable, null, null, null);					
					
					carAdapter.notifyDataSetChanged();					
					isSelectAll = true;
				}
				// Recomputes the total and, when every shop is checked, redraws the icon as
				// selected.
				calculateTotalPrice();
			}
		});
		
		confirmBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!Common.getInstance().isNotFastClick())
					return;

				Intent intent = new Intent(activity, ConfirmOrder.class);
				Bundle bundle = new Bundle();
				// Payload for checkout or deletion: one map per checked goods item, holding only
				// "seriesId" and "count".
				final ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
				boolean isCheck = false;
				for (int i = 0; i < listData.size(); i++) {
					// Both branches collect only goods whose own flag is "yes". A shop flagged
					// "yes" counts as a selection by itself.
					if ("yes".equals((String) listData.get(i).get("isShopCheck"))) {
						
						ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) listData
								.get(i).get("goodsList");
						for (int j = 0; j < goodsList.size(); j++) {
							HashMap<String, String> tempMap = goodsList.get(j);
							if ("yes".equals(tempMap.get("isCheck"))) {
								HashMap<String, String> goodsMap = new HashMap<String, String>();								
								goodsMap.put("seriesId", tempMap.get("seriesId"));
								goodsMap
										.put("count", tempMap.get("count"));
								data.add(goodsMap);
							}
						}
						isCheck = true;
					} else {
						ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) listData
								.get(i).get("goodsList");
						for (int j = 0; j < goodsList.size(); j++) {
							HashMap<String, String> tempMap = goodsList.get(j);
							if ("yes".equals(tempMap.get("isCheck"))) {
								HashMap<String, String> goodsMap = new HashMap<String, String>();
								goodsMap.put("seriesId", tempMap.get("seriesId"));
								goodsMap.put("count", tempMap.get("count"));
								data.add(goodsMap);
								isCheck = true;
							}
						}
					}
				}
				
				// With nothing selected only a toast is shown and nothing else happens.
				if (!isCheck) {
					ToastUtils.showToast(activity, "请选择商品");
				}
				else
				{
					// The list goes to ConfirmOrder under the "data" key as a Serializable
					// ArrayList.
					bundle.putSerializable("data", data);
					intent.putExtras(bundle);
					
					if(isEditMode)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle("提示");
						// The prompt counts the goods entries collected; two checked items in one
						// shop and one in another give 3.
						builder.setMessage("您确认删除这"+data.size()+"件商品吗？");
						builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							};
						});
						builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The blocking HTTP call runs on a worker thread, and the handler
								// carries the outcome back to the UI thread.
								ThreadUtils.newThread(new Runnable() {
									
									@Override
									public void run() {
										HashMap<String, Object> paramsMap = new HashMap<String, Object>();
										final ArrayList<String> updData = new ArrayList<String>();
										for (int i = 0; i < data.size(); i++) {
											
											updData.add(data.get(i).get("seriesId"));
										}
										// Gson turns this into a body of the form
										// {"del":["id1","id2"]}, one seriesId per checked item.
										paramsMap.put("del", updData);
										
										String body = gson.toJson(paramsMap);
										
										RestResult result = HttpDownloader.Instance().httpClientPost("https://api.cartapp.example/1.1/cart/update", body, activity);
										// Any status whose decimal text starts with "2" counts as
										// success, such as 200 or 204; anything else sends code 4
										// for a failure toast.
										if(("" + result.getCode()).startsWith("2"))
										{
											// Each deleted seriesId removes only its first match.
											// When a shop's list empties, the shop is dropped as
											// well. This runs on the UI thread, and the
											// adapter is refreshed afterwards through code 3,
											// unless clearCache has dropped the lists meanwhile.
											handler.post(new Runnable() {
												@Override
												public void run() {
											if (listData == null)
												return;
											for(int j = 0; j < updData.size(); j++)
											{
												for (int i = 0; i < listData.size(); i++) {
													ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) listData
															.get(i).get("goodsList");
													for (int k = 0; k < goodsList.size(); k++) {
														HashMap<String, String> goodsMap = goodsList.get(k);
														if(updData.get(j).equals(goodsMap.get("seriesId")))
														{
															goodsList.remove(k);
															if(goodsList.size() == 0)
																listData.remove(i);
															break;
														}
													}
												}	
											}
											
											
											handler.sendEmptyMessage(3);
												}
											});
										}
										else
										{
											handler.sendEmptyMessage(4);
										}
									}
								});																
					        }
						});
						// A tap outside the dialog dismisses it, with the same effect as the
						// cancel button.
						final AlertDialog dialog = builder.create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();						
					}					
					else{
						// Checkout mode opens ConfirmOrder with the selected items and a slide-in
						// transition.
						startActivity(intent);
						/*
						 * 切换动画
						 */
						activity.overridePendingTransition(
								R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
					}
				}
			}
		});

		pullRefreshListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// 0 is the idle scroll state, so eviction runs only once scrolling stops.
				if (scrollState == 0) // 当不滚动时
				{

					synchronized (this) {
						try {
							// Drops the cached goods images of shop rows above the first visible
							// one. List positions match listData indices because carAdapter is the
							// first part of the merged list. A firstItem past the end of listData
							// ends this loop with a caught index exception, after the earlier
							// shops are done.
							for (int i = 0; i < firstItem; i++) {
								
								ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) listData
										.get(i).get("goodsList");
								for (int j = 0; j < goodsList.size(); j++) {
									
									HashMap<String, String> goodsMap = goodsList.get(j);
							
									if(goodsMap.get("goodsImg") != null)
									{
										application.clearMomeryCache((String) goodsMap.get("goodsImg"));
									}
								}
								
								
							}
						} catch (Exception e) {
						}
						
						
						try {
							// Starts one past the last visible row, so one extra shop stays
							// cached. With firstItem 3 and visiCount 4, shops 0 to 2 and 8 onward
							// are evicted, and 3 to 7 are kept.
							for (int i = firstItem + visiCount + 1; i < listData.size(); i++) {
								ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) listData
										.get(i).get("goodsList");
								for (int j = 0; j < goodsList.size(); j++) {
									
									HashMap<String, String> goodsMap = goodsList.get(j);
									if(goodsMap.get("goodsImg") != null)
									{
										application.clearMomeryCache((String) goodsMap.get("goodsImg"));
									}
								}
							}
						} catch (Exception e) {
						}						

					}

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Only recorded here; the eviction waits for the idle state.
				firstItem = firstVisibleItem;
				visiCount = visibleItemCount;
			}
		});

		handler = new Handler() {
			public void handleMessage(Message msg) {
				// clearCache drops the lists, so a reply that comes in later has nothing to redraw.
				if (listData == null)
					return;
				// Code 0 rebuilds both lists from the parsed cart, which also resets every checked
				// flag to "no".
				if (msg.what == 0) {
					
					if(listData != null)
					listData.clear();
					if(invilideListData != null)
					invilideListData.clear();
					
					isSelectAll = false;
					ArrayList<CarItem> results = (ArrayList<CarItem>) msg.obj;
					
					// The edit button shows whenever the server returned any shop, even if all its
					// goods are unavailable.
					if(results.size() > 0)
						editFinishTextBt.setVisibility(View.VISIBLE);
					else
						editFinishTextBt.setVisibility(View.INVISIBLE);
					
					for (int i = 0; i < results.size(); i++) {
						HashMap<String, Object> singleShop = new HashMap<String, Object>();
						singleShop.put("shopId", results.get(i).getShopId());
						singleShop.put("shopName", results.get(i)
								.getShopName());
						singleShop.put("hxid", results.get(i).getHxid());
						singleShop.put("shopLogo", results.get(i).getLogo());
						singleShop.put("shopStatus", results.get(i).getShopStatus());
						
						// Only the first contact is kept; an empty contact list stores no phone.
						singleShop.put("shopPhone", results.get(i).getContact().isEmpty() ? null
								: results.get(i).getContact().get(0));
						
						singleShop.put("isShopCheck", "no");
						final ArrayList<HashMap<String, String>> goodsList = new ArrayList<HashMap<String, String>>();

						for (int j = 0; j < results.get(i).getItems().size(); j++) {
							
							CarGoods goods = results.get(i).getItems().get(j);
							
							
							HashMap<String, String> singeGoods = new HashMap<String, String>();
							singeGoods.put("goodsImg", goods.getImage());
							singeGoods.put("goodsTitle", goods.getProductName());
							// Prices may arrive in exponent form. "1.0E+7" is stored as
							// "10000000", which getView shows with its own label.
							if(goods.getPrice().equals("1.0E+7"))
								singeGoods.put("price", "10000000");
							else
								singeGoods.put("price", goods.getPrice());
							
							singeGoods.put("count", goods.getAmount());
							singeGoods.put("seriesId", goods.getSeriesId());
							singeGoods.put("seriesName",
									goods.getSeriesName());
							singeGoods.put("isCheck", "no");
							singeGoods.put("productId", goods.getProductId());
							singeGoods.put("leftStock", goods.getStock());
							singeGoods.put("goodsStatus", goods.getItemStatus());
							singeGoods.put("description", goods.getDescription());
							
							// Order of checks: a shop not in status "2" makes all its goods
							// invalid. Otherwise item status "1" or stock "0" marks a goods item
							// invalid with its own cause, and the rest are selectable.
							if(!"2".equals(results.get(i).getShopStatus()))
							{
								singeGoods.put("cause", "该店铺休业中");								
								invilideListData.add(singeGoods);
							}
							else
							{						
								
								if("1".equals(goods.getItemStatus()))
								{
									singeGoods.put("cause", "该商品已下架");								
									invilideListData.add(singeGoods);
								}
								else if("0".equals(goods.getStock()))
								{
									singeGoods.put("cause", "该商品已售馨");
									invilideListData.add(singeGoods);									
								}
								else
									goodsList.add(singeGoods);
							}
						}
						
						// A shop with no selectable goods is left out of listData, so every listed
						// shop has a non-empty goodsList.
						if(goodsList.size() > 0)
						{
							singleShop.put("goodsList", goodsList);						
							listData.add(singleShop);
						}
						
						
					}

					// The first load builds the merged list: shop rows, an 11dp divider view, then
					// the invalid goods. The handler is handed to InvilideGoodsAdapter.
					if(mergeAdapter == null)
					{
						mergeAdapter = new MergeAdapter();
						carAdapter = new ShoppingCarAdapter();
						mergeAdapter.addAdapter(carAdapter);
						mergeAdapter.addView(mInflater.inflate(R.layout.line11dp, null));
						invilideGoodsAdapter = new InvilideGoodsAdapter(invilideListData, activity, handler);
						mergeAdapter.addAdapter(invilideGoodsAdapter);
						pullRefreshListView.setAdapter(mergeAdapter);	
					}
					else
					{
						// Later loads hand the new invalid list to the existing adapter and
						// refresh the whole merge.
						invilideGoodsAdapter.refreshData(invilideListData);
						mergeAdapter.notifyDataSetChanged();
					}
					calculateTotalPrice();

					loaddingLayout.setVisibility(View.GONE);
					noNetLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.GONE);
					
					// With no valid shops the select-all control is hidden; otherwise it and the
					// total are shown. Both paths start from the unselected icon, matching the
					// flags just reset.
					if(listData.size() == 0)
					{
						Drawable btnDrawable = activity.getResources().getDrawable(R.drawable.car_unselect);
						
						
						Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.car_unselect);	
					    int widthMinus = ConvertUtils.dip2px(activity, 3);
					    btnDrawable.setBounds(0, 0, bitmap.getWidth() - widthMinus, bitmap.getHeight() - widthMinus);
					    selectAll.setCompoundDrawables(btnDrawable, null, null, null);						
					    
					    selectAll.setVisibility(View.GONE);
					}
					else
					{
						selectAll.setVisibility(View.VISIBLE);
						totalPrice.setVisibility(View.VISIBLE);
						
						Drawable btnDrawable = activity.getResources().getDrawable(R.drawable.car_unselect);
						
						
						Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.car_unselect);	
					    int widthMinus = ConvertUtils.dip2px(activity, 3);
					    btnDrawable.setBounds(0, 0, bitmap.getWidth() - widthMinus, bitmap.getHeight() - widthMinus);
					    selectAll.setCompoundDrawables(btnDrawable, null, null, null);					
					}
					
					// After a pull refresh the unselected icon is set once more and the flag is
					// cleared.
					if (isPullRefresh) {
						isPullRefresh = false;

						Drawable btnDrawable = activity.getResources().getDrawable(R.drawable.car_unselect);
						
						
						Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.car_unselect);						    
					    int widthMinus = ConvertUtils.dip2px(activity, 3);
					    btnDrawable.setBounds(0, 0, bitmap.getWidth() - widthMinus, bitmap.getHeight() - widthMinus);
					    selectAll.setCompoundDrawables(btnDrawable, null, null, null);
					}
				} else if (msg.what == 1) {
					// Code 1: the server returned no shops, so the empty layout replaces the
					// loading one.
					loaddingLayout.setVisibility(View.GONE);
					noNetLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				} else if (msg.what == 2) {
					// Code 2: a non-200 reply or an empty body. The no-network layout offers a tap
					// to retry.
					loaddingLayout.setVisibility(View.GONE);
					noNetLayout.setVisibility(View.VISIBLE);
				} else if (msg.what == 3) {
					// Code 3: the maps were already changed by an amount update or a deletion. The
					// list, the total and the empty-state views are redrawn from them.
					carAdapter.notifyDataSetChanged();
					calculateTotalPrice();
					// The empty layout appears only when neither list has goods left.
					if (listData.size() == 0 && invilideListData.size() == 0) {
						emptyLayout.setVisibility(View.VISIBLE);
						editFinishTextBt.setVisibility(View.INVISIBLE);
					}
					if (listData.size() == 0) {
						isSelectAll = false;

						Drawable btnDrawable = activity.getResources().getDrawable(R.drawable.car_unselect);
						
						
						Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.car_unselect);	
					    int widthMinus = ConvertUtils.dip2px(activity, 3);
					    btnDrawable.setBounds(0, 0, bitmap.getWidth() - widthMinus, bitmap.getHeight() - widthMinus);
					    selectAll.setCompoundDrawables(btnDrawable, null, null, null);
						
						selectAll.setVisibility(View.GONE);
					}
				}
				else if(msg.what == 4)
				{
					// Codes 4, 5 and 6 only show a toast.
					ToastUtils.showToast(activity, "删除失败");
				}
				else if(msg.what == 5)
				{
					ToastUtils.showToast(activity, "更新失败");
				}
				else if(msg.what == 6)
				{
					ToastUtils.showToast(activity, "请检查网络连接");
				}
				else if(msg.what == 7)
				{
					// Code 7 acts only once both lists are empty; it then shows the empty layout
					// and hides the edit button.
					if (listData.size() == 0 && invilideListData.size() == 0) {						
						
						invilideGoodsAdapter.notifyDataSetChanged();						
						editFinishTextBt.setVisibility(View.INVISIBLE);
						emptyLayout.setVisibility(View.VISIBLE);
					}
				}
				// Every message that passes the null check ends any running refresh spinner,
				// whatever its code.
				mSwiperyLayout.setRefreshing(false);
			};
		};
		
		// On API 19 and above the title bar is made taller by the status bar height. At density 3
		// with a 72px status bar it becomes 144 + 72 = 216px.
		if (Build.VERSION.SDK_INT >= 19) {
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
			params.height = ConvertUtils.dip2px(activity, 48) + MyApplication.getApplicationInstance().getStatusBarHeight();
			titleLayout.setLayoutParams(params);
		}		
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load starts here, after onCreateView has built the handler the result is
		// posted to.
		loaddingLayout.setVisibility(View.VISIBLE);
		ThreadUtils.newThread(new LoadCarData());
	}

	/**
	 * 计算总价格
	 */
	final void calculateTotalPrice() {
		// Any parse failure, such as a missing or non-numeric price or count, is swallowed, and
		// the earlier total stays on screen.
		try {
			// No shops, or lists dropped by clearCache, show a zero total.
			if (listData == null || listData.size() == 0) {
				totalPrice.setText("￥0.00");
				return;
			}
			DecimalFormat df = new DecimalFormat("######0.00");
			double summ = 0.0;
			// Local flag, true only if every shop is flagged "yes". It shadows the field, which is
			// set below only in that case.
			boolean isSelectAll = true;
			for (int i = 0; i < listData.size(); i++) 
			{
				
				// A checked shop adds all its goods without looking at their own flags; an
				// unchecked shop adds only goods flagged "yes". For example, a checked shop with
				// 12.50 x 2 and an unchecked one with a checked 3.00 x 1 give 25.00 + 3.00 =
				// 28.00.
				if ("yes".equals((String) listData.get(i).get("isShopCheck"))) 
				{
					
					ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) listData
							.get(i).get("goodsList");
					for (int j = 0; j < goodsList.size(); j++) {
						HashMap<String, String> tempMap = goodsList.get(j);
						
						summ += Double.parseDouble(tempMap.get("price"))
								* Double.parseDouble(tempMap.get("count"));
					}					
					
				} else {
					ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) listData
							.get(i).get("goodsList");
					for (int j = 0; j < goodsList.size(); j++) {
						HashMap<String, String> tempMap = goodsList.get(j);
						if ("yes".equals(tempMap.get("isCheck"))) {
							summ += Double.parseDouble(tempMap.get("price"))
									* Double.parseDouble(tempMap.get("count"));
						}
					}
					isSelectAll = false;
				}
			}
			// The pattern keeps two decimals and at least one integer digit, so 0.5 shows as 0.50
			// and 28 as 28.00.
			totalPrice.setText("￥" + df.format(summ));
			
			if(isSelectAll)
			{
				this.isSelectAll = true;
				Drawable btnDrawable = activity.getResources().getDrawable(R.drawable.car_select);
				
				
				Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.car_select);	
			    int widthMinus = ConvertUtils.dip2px(activity, 3);
			    btnDrawable.setBounds(0, 0, bitmap.getWidth() - widthMinus, bitmap.getHeight() - widthMinus);
			    selectAll.setCompoundDrawables(btnDrawable, null, null, null);			
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * One row per shop in listData. getItem returns the position, not the map; rows are built from
	 * listData directly.
	 */
	class ShoppingCarAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds a shop row: name, shop check icon and click handlers, then one inflated child view
		 * per goods item. The handlers capture shopMap and goodsMap, so they change the maps that
		 * were bound, not whatever now sits at a position.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
			ViewHolder viewHolder;
			
			final HashMap<String, Object> shopMap = listData.get(position);
			
			// Holder pattern: the shop row's subviews are looked up once and reused when the row
			// is recycled.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.shopping_car_item,
						null);
				viewHolder.shopName = (TextView) convertView
						.findViewById(R.id.shopName);

				viewHolder.shopCheckView = (ImageView) convertView
						.findViewById(R.id.check_view);
				viewHolder.goodsLayout = (LinearLayout) convertView
						.findViewById(R.id.goodsLayout);

				viewHolder.shopLayout = (LinearLayout) convertView
				.findViewById(R.id.shop_layout);
				convertView.setTag(viewHolder);
			} else {

				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.shopName.setText((String) shopMap.get("shopName"));
			if ("no".equals((String) shopMap.get("isShopCheck"))) {
				viewHolder.shopCheckView.setImageResource(R.drawable.car_unselect);
			} else {
				viewHolder.shopCheckView.setImageResource(R.drawable.car_select);
			}
			
			viewHolder.shopLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Outside edit mode a tap on the shop header opens its shop page by shopId.
					if(!isEditMode)
					{
						if(!Common.getInstance().isNotFastClick())
							return;
						Intent tent = new Intent(activity, ActivityNewShopInfo.class);
						tent.putExtra("shopId", (String) shopMap.get("shopId"));
	
						startActivity(tent);
						activity.overridePendingTransition(
								R.anim.comm_slide_in_from_right,
								R.anim.comm_scale_out);
					}

				}
			});

			viewHolder.shopCheckView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checking a shop checks all its goods. Unchecking clears them and also clears
					// the select-all state, since not every shop is checked any more.
					if (shopMap.get("isShopCheck").equals("no")) {
						shopMap.put("isShopCheck", "yes");
						ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) shopMap
								.get("goodsList");
						for (int i = 0; i < goodsList.size(); i++) {
							HashMap<String, String> goodsMap = goodsList.get(i);
							goodsMap.put("isCheck", "yes");
						}
					} else {
						ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) shopMap
								.get("goodsList");
						for (int i = 0; i < goodsList.size(); i++) {
							HashMap<String, String> goodsMap = goodsList.get(i);
							goodsMap.put("isCheck", "no");
						}
						shopMap.put("isShopCheck", "no");
						
						Drawable btnDrawable = activity.getResources().getDrawable(R.drawable.car_unselect);
						
						
						Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.car_unselect);		
					    int widthMinus = ConvertUtils.dip2px(activity, 3);
					    btnDrawable.setBounds(0, 0, bitmap.getWidth() - widthMinus, bitmap.getHeight() - widthMinus);
					    selectAll.setCompoundDrawables(btnDrawable, null, null, null);
						
						isSelectAll = false;
					}

					
					calculateTotalPrice();
					ShoppingCarAdapter.this.notifyDataSetChanged();
				}
				
			});

			final ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) shopMap
					.get("goodsList");

			
			// A recycled row still holds the previous shop's goods views, so they are removed and
			// rebuilt on each bind.
			viewHolder.goodsLayout.removeAllViews();
			for (int i = 0; i < goodsList.size(); i++) {
				final HashMap<String, String> goodsMap = goodsList.get(i);
				final View goodsItemView = mInflater.inflate(
						R.layout.shoping_car_goods_item, null);
				viewHolder.goodsLayout.addView(goodsItemView);
				// The tag holds the item index as text. The amount callbacks read it back to store
				// the updated map at that index of goodsList.
				goodsItemView.setTag("" + i);

				ImageView checkGoodsView = (ImageView) goodsItemView
						.findViewById(R.id.check_view);
				ImageView goodsImgView = (ImageView) goodsItemView
						.findViewById(R.id.goods_img);
				TextView goodsTitleView = (TextView) goodsItemView
						.findViewById(R.id.goods_desc);
				TextView goodsPriceView = (TextView) goodsItemView
						.findViewById(R.id.price);
				final ImageView minusView = (ImageView) goodsItemView.findViewById(R.id.minus);
				final ImageView addView = (ImageView) goodsItemView.findViewById(R.id.plus);

				TextView descView = (TextView) goodsItemView.findViewById(R.id.desc_text);
				
				DashLine bottomView = (DashLine) goodsItemView.findViewById(R.id.dash_line);
				
				final TextView goodsCountTextBt = (TextView) goodsItemView.findViewById(R.id.count);				
				
				if ("no".equals((String) goodsMap.get("isCheck"))) 
					checkGoodsView.setImageResource(R.drawable.car_unselect);
				 else 
					checkGoodsView.setImageResource(R.drawable.car_select);
				 
				
				String desc = (String) goodsMap.get("description");
				if(desc != null && !desc.isEmpty())
				{
					descView.setText(desc);
					descView.setVisibility(View.VISIBLE);
				}
				
				if(goodsMap.get("goodsImg") != null)
					application
							.displayImg(
									Common.getInstance().resizeUrl((String) goodsMap.get("goodsImg"), 300, 300),
									goodsImgView);
				goodsTitleView.setText((CharSequence) goodsMap.get("seriesName"));
				// The "10000000" value set while parsing an exponent price gets its own label;
				// other prices show as received.
				if(goodsMap.get("price").equals("10000000"))
					goodsPriceView.setText("￥1000万");
				else
					goodsPriceView.setText("￥" + (String) goodsMap.get("price"));
				try {
					String countStr = (String) goodsMap.get("count");
					int count = Integer.parseInt(countStr);
					
					// Amounts of 1 or less show the disabled minus icon. A count that fails to
					// parse leaves the count text and icon as inflated.
					if(count <= 1)
						minusView.setImageResource(R.drawable.icon_sub_un);
					else
						minusView.setImageResource(R.drawable.icon_sub);
					
					goodsCountTextBt.setText(countStr);
				} catch (Exception e) {
				}
				
				// The dashed separator is hidden only under the last goods item of the last shop.
				if(position == listData.size() - 1 && i == goodsList.size() - 1)
					bottomView.setVisibility(View.GONE);
				else
					bottomView.setVisibility(View.VISIBLE);
				
				minusView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Without a connection only code 6 is sent, and the amount stays as it is.
						if(!NetUtils.isHttpConnected(activity))
						{	
							handler.sendEmptyMessage(6);
						}
						else
						{
							int count = Integer.parseInt((String) goodsMap.get("count"));
							// An amount of 1 cannot go lower: the icon is greyed and no request is
							// sent. Otherwise an amount of 3 sends 2.
							if(count == 1)
								minusView.setImageResource(R.drawable.icon_sub_un);
							else
							{
								minusView.setImageResource(R.drawable.icon_sub);
								// The new amount is kept in a local copy of mCount, so each
								// request sends the amount of the item that was tapped.
								final int mCount = --count;
								ShoppingCar.this.mCount = mCount;
								
								ThreadUtils.newThread(new Runnable() {
									
									@Override
									public void run() {
										
										
										HashMap<String, Object> paramsMap = new HashMap<String, Object>();
										ArrayList<HashMap<String, String>> updData = new ArrayList<HashMap<String,String>>();
										HashMap<String, String> goods = new HashMap<String, String>();
										goods.put("seriesId", goodsMap.get("seriesId"));
										goods.put("amount", "" + mCount);
										updData.add(goods);
										paramsMap.put("upd", updData);					
			
										String body = gson.toJson(paramsMap);
										
										// The PUT body has the form
										// {"upd":[{"seriesId":"…","amount":"2"}]}.
										RestResult result = HttpDownloader.Instance().httpClientPut("https://api.cartapp.example/1.1/cart/amount", body, activity);
										
										// Only a 2xx reply changes the local count, so the map
										// keeps the last amount the server accepted; code 3 then
										// redraws and recomputes the total. Other replies send
										// code 5, except 400, which changes nothing and shows no
										// toast.
										if(("" + result.getCode()).startsWith("2"))
										{
											goodsMap.put("count", "" + mCount);
											goodsList.set(Integer.parseInt((String)goodsItemView.getTag()), goodsMap);
											handler.sendEmptyMessage(3);
										}
										else if(result.getCode() != 400)
										{
											handler.sendEmptyMessage(5);
										}
									}								
								});
							}
						}
					}
				});				
				
				addView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!NetUtils.isHttpConnected(activity))
						{
							handler.sendEmptyMessage(6);
						}
						else
						{
							int count = Integer.parseInt((String) goodsMap.get("count"));
							int leftStock = Integer.parseInt((String) goodsMap.get("leftStock"));
							// Raising past the stored stock is refused locally. With count 5 and
							// leftStock 5 the toast appears and the plus icon greys; with
							// leftStock 6, amount 6 is sent.
							if((count+1) > leftStock)
							{
								ToastUtils.showToast(activity, "库存不足");
								addView.setImageResource(R.drawable.icon_plus_un);
							}
							else
							{
								addView.setImageResource(R.drawable.icon_plus);
								// Same request and reply handling as the minus button, with the
								// raised amount.
								final int mCount = ++count;
								ShoppingCar.this.mCount = mCount;
								
								ThreadUtils.newThread(new Runnable() {
									
									@Override
									public void run() {
										HashMap<String, Object> paramsMap = new HashMap<String, Object>();
										ArrayList<HashMap<String, String>> updData = new ArrayList<HashMap<String,String>>();
										HashMap<String, String> goods = new HashMap<String, String>();
										goods.put("seriesId", goodsMap.get("seriesId"));
										goods.put("amount", "" + mCount);
										updData.add(goods);
										paramsMap.put("upd", updData);					
			
										String body = gson.toJson(paramsMap);
										
										RestResult result = HttpDownloader.Instance().httpClientPut("https://api.cartapp.example/1.1/cart/amount", body, activity);
										
										if(("" + result.getCode()).startsWith("2"))
										{
											goodsMap.put("count", "" + mCount);
											goodsList.set(Integer.parseInt((String)goodsItemView.getTag()), goodsMap);
											handler.sendEmptyMessage(3);
										}
										else if(result.getCode() != 400)
										{
											handler.sendEmptyMessage(5);
										}
									}								
								});
							}
						}
					}
				});				

				checkGoodsView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles one goods item; unchecking also clears its shop flag and the
						// select-all state. The loop after it turns the shop flag "yes" when every
						// goods item is checked, such as 3 of 3.
						if ("no".equals(goodsMap.get("isCheck"))) {
							goodsMap.put("isCheck", "yes");
						} else {
							goodsMap.put("isCheck", "no");
							shopMap.put("isShopCheck", "no");					
							
							Drawable btnDrawable = activity.getResources().getDrawable(R.drawable.car_unselect);
							
							
							Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.car_unselect);		
						    int widthMinus = ConvertUtils.dip2px(activity, 3);
						    btnDrawable.setBounds(0, 0, bitmap.getWidth() - widthMinus, bitmap.getHeight() - widthMinus);
						    selectAll.setCompoundDrawables(btnDrawable, null, null, null);						
							
							isSelectAll = false;
						}
						
						int count = 0;
						for(int j = 0; j < goodsList.size(); j++)
						{
							if("yes".equals(goodsList.get(j).get("isCheck")))
								count++;
						}
						
						if(count == goodsList.size())
							shopMap.put("isShopCheck", "yes");
						
						calculateTotalPrice();
						ShoppingCarAdapter.this.notifyDataSetChanged();
					}
				});

				// A long press asks for confirmation, then deletes only this item's seriesId with
				// the same {"del":[...]} request as edit mode. Success redraws through code 3, and
				// failure sends code 4.
				goodsItemView.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle("提示");
						builder.setMessage("您确认删除该商品吗？");
						builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							};
						});
						builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ThreadUtils.newThread(new Runnable() {
									
									@Override
									public void run() {
										HashMap<String, Object> paramsMap = new HashMap<String, Object>();
										ArrayList<String> updData = new ArrayList<String>();
										updData.add((String) goodsMap.get("seriesId"));
										paramsMap.put("del", updData);
										
										String body = gson.toJson(paramsMap);
										
										RestResult result = HttpDownloader.Instance().httpClientPost("https://api.cartapp.example/1.1/cart/update", body, activity);
										if(("" + result.getCode()).startsWith("2"))
										{
											// The item and its shop are removed by reference on
											// the UI thread, so later changes to the lists do not
											// shift which entry is removed.
											handler.post(new Runnable() {
												@Override
												public void run() {
													if (listData == null)
														return;
													goodsList.remove(goodsMap);
													if(goodsList.size() == 0)
														listData.remove(shopMap);
													handler.sendEmptyMessage(3);
												}
											});
										}
										else
										{
											handler.sendEmptyMessage(4);
										}
									}
								});								
					        }
						});
						final AlertDialog dialog = builder.create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
						// Returning true consumes the long press, so the click does not also open
						// the item page.
						return true;
					}
				});

				goodsItemView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// In edit mode taps on goods rows do nothing; otherwise the goods page
						// opens with productId under the "goodId" extra.
						if(!isEditMode)
						{
							if(!Common.getInstance().isNotFastClick())
								return;
							Intent goodsInfo = new Intent(activity,
									ActivityGoodsInfo.class);
							goodsInfo.putExtra("goodId",
									(String) goodsMap.get("productId"));
							startActivity(goodsInfo);
	
							activity.overridePendingTransition(
									R.anim.comm_slide_in_from_right,
									R.anim.comm_scale_out);
						}
					}
				});
			}
			return convertView;
		}
		
		/**
		 * Holds the shop-level subviews of a recycled row. Goods child views are not held, since
		 * they are rebuilt on every bind.
		 */
		class ViewHolder {
			TextView shopName = null;
			LinearLayout shopLayout = null;
			ImageView shopCheckView = null;
			LinearLayout goodsLayout = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Used for inflating, resources, toasts and starting activities; it is set before
		// onCreateView runs.
		this.activity = activity;
	}
	
	/**
	 * Fetches the whole cart on a worker thread and hands the outcome to the handler. A usable
	 * body sends code 0 with the results list as the message object.
	 */
	class LoadCarData implements Runnable {
		@Override
		public void run() {
			RestResult result = HttpDownloader.Instance().httpGet("https://api.cartapp.example/1.1/cart/show");

			// The update calls accept any 2xx, but this one needs exactly 200; any other code, and
			// a null or empty body, send code 2.
			if (result.getCode() == 200) {
				String body = result.getBody();
				if (body != null && !body.equals("")) {
					// An empty or missing results list shows the empty layout.
					ShopingCar shopingCar = gson.fromJson(body, ShopingCar.class);
					if (shopingCar.getResults() == null
							|| shopingCar.getResults().size() <= 0) {
						handler.sendEmptyMessage(1);
					} else {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = shopingCar.getResults();
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
			} else {
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Clears every shop and goods check and the select-all icon, then redraws. With isEdit false
	 * it also leaves edit mode, turning refresh back on and restoring the button texts; with true
	 * the caller keeps control of the mode. Exceptions are swallowed.
	 */
	public void setUnselect(boolean isEdit)
	{
		try {
	        
	        if(listData != null && listData.size() > 0)
	        {
	        	for (int i = 0; i < listData.size(); i++) {
	 				HashMap<String, Object> map = listData.get(i);
	 				map.put("isShopCheck", "no");
	 				ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) map
	 						.get("goodsList");
	 				for (int j = 0; j < goodsList.size(); j++) {
	 					HashMap<String, String> goodsMap = goodsList.get(j);
	 					goodsMap.put("isCheck", "no");
	 				}
	 			}
	        }
		    Drawable btnDrawable = activity.getResources().getDrawable(R.drawable.car_unselect);
			
			
			Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.car_unselect);	
		    int widthMinus = ConvertUtils.dip2px(activity, 3);
		    btnDrawable.setBounds(0, 0, bitmap.getWidth() - widthMinus, bitmap.getHeight() - widthMinus);
		    selectAll.setCompoundDrawables(btnDrawable, null, null, null);
	        
	        isSelectAll = false;
		    carAdapter.notifyDataSetChanged();
		    
		    if(!isEdit)
		    {
		    	mSwiperyLayout.setEnabled(true);
		    	isEditMode = false;
		    	editFinishTextBt.setText("编辑");
		    	confirmBt.setText("结  算");
		    }
		} catch (Exception e) {
		}
	}
	
    /**
     * Sets one amount from a message of the form "position,childIndex,count". "1,0,4" sets the
     * first goods item of the second shop to "4", then redraws and recomputes the total. A
     * malformed message or a bad index is swallowed.
     */
    public void onEventMainThread(CarGoodsNumEvent event) {
    	try {
			int position = Integer.parseInt(event.getMsg().split(",")[0]);	
			int childIndex = Integer.parseInt(event.getMsg().split(",")[1]);
			String count = event.getMsg().split(",")[2];
			ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) listData.get(position).get("goodsList");
			HashMap<String, String> tempMap = goodsList.get(childIndex);
			tempMap.put("count", count);
			carAdapter.notifyDataSetChanged();
			calculateTotalPrice();
		} catch (Exception e) {
		}
    }
    
    /**
     * Reloads the whole cart on request, showing the loading layout until the result message
     * arrives.
     */
    public void onEventMainThread(ShoppingCarEvent event) {
    	try {
    		loaddingLayout.setVisibility(View.VISIBLE);
			ThreadUtils.newThread(new LoadCarData());	
		} catch (Exception e) {
		}
    }
    
    /**
     * The event message is a seriesId. Each shop loses at most its first match, and a shop whose
     * goods list empties is dropped. Then the first match in the invalid list is removed, and both
     * adapters are refreshed.
     */
    public void onEventMainThread(DeleteGoodsEvent event) {
    	try {
    		
    		for (int i = 0; i < listData.size(); i++) {
				
				
				ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) listData
						.get(i).get("goodsList");
				for (int j = 0; j < goodsList.size(); j++) {
					
					HashMap<String, String> goodsMap = goodsList.get(j);
					
					if(goodsMap.get("seriesId").equals(event.getMsg()))
					{
						goodsList.remove(j);
						if(goodsList.size() == 0)
							listData.remove(i);
						break;
					}
				}
			}
    		carAdapter.notifyDataSetChanged();
        	for (int i = 0; i < invilideListData.size(); i++) {
				
				HashMap<String, String> goodsMap = invilideListData.get(i);					
				if(goodsMap.get("seriesId").equals(event.getMsg()))		
				{
					invilideListData.remove(i);
					break;
				}
			}
        	invilideGoodsAdapter.notifyDataSetChanged();        	
		} catch (Exception e) {
		}
    }
    
    /**
     * Frees memory by dropping the cached shop logos and goods images, emptying both lists and
     * setting them to null. Any exception stops the rest silently.
     */
    public void clearCache()
    {
    	try {
			for (int i = 0; i < listData.size(); i++) {
				
				HashMap<String, Object> shopMap = listData.get(i);
				MyApplication.getApplicationInstance().clearMomeryCache((String) shopMap.get("shopLogo"));
				
				final ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) shopMap
						.get("goodsList");
				
				for (int j = 0; j < goodsList.size(); j++) {
					
					HashMap<String, String> goodsMap = goodsList.get(j);
					MyApplication.getApplicationInstance().clearMomeryCache(
							(String) goodsMap.get("goodsImg"));
				}
			}
	        
	        listData.clear();
	        invilideListData.clear();
	        listData = null;
	        invilideListData = null;
	        // Only a request to the VM to run garbage collection.
	        System.gc();
		} catch (Exception e) {
		}
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing: onResume starts the "ShoppingCar" page and onPause ends it, so
        // the two calls stay paired.
        MobclickAgent.onPageStart("ShoppingCar");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShoppingCar");
    }

    @Override
    public void onDestroyView() {
        // Matches the register in onCreateView, so events stop reaching a fragment whose views are
        // gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
    
    /**
     * Shows or hides the message badge from outside, overriding the preference check done in
     * onCreateView.
     */
    public void dropVis(boolean isVis)
    {
    	if(isVis)
    		waterDrop.setVisibility(View.VISIBLE);
    	else
    		waterDrop.setVisibility(View.GONE);
    }
}
