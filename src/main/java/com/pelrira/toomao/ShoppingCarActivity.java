/*
 * Shows the user's shopping cart as two lists: shops with goods that can still be bought, and
 * below them goods that cannot be bought, each tagged with a cause. LoadCarData fetches the cart
 * through ThreadUtils.newThread and hands the parsed shops to the Handler, which rebuilds listData
 * and invilideListData and then redraws. Check marks live as "yes"/"no" strings inside those maps,
 * and calculateTotalPrice reads them back to set the total and the select-all icon. Amount changes
 * and deletions call the cart service first, change the maps only on a 2xx reply, and then send
 * message 3 so the UI thread redraws.
 */
package com.pelrira.toomao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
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
import com.pelrira.toomao.eventbus_event.RedPointEvent;
import com.pelrira.toomao.eventbus_event.ShoppingCarEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.mergeadapter.MergeAdapter;
import com.pelrira.toomao.order.ConfirmOrder;
import com.pelrira.toomao.square.ActivityGoodsInfo;
import com.pelrira.toomao.square.ActivityNewShopInfo;
import com.pelrira.toomao.square.SwipeBackTitleActivity;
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
 * All the listeners and the Handler are set up in onCreate and share these fields, so every list
 * change and every redraw goes through the same listData and invilideListData objects.
 */
public class ShoppingCarActivity extends SwipeBackTitleActivity  {
	
	/**
	 * Holds one MergeAdapter, so list positions below listData.size() are shop rows and later
	 * positions are rows of invalid goods.
	 */
	ListView pullRefreshListView= null;
	TextView totalPrice= null;
	TextView confirmBt= null;
	LayoutInflater mInflater = null;
	/**
	 * One map per shop, keyed "shopId", "shopName", "hxid", "shopLogo", "shopPhone", "shopStatus",
	 * "isShopCheck" and "goodsList". "goodsList" holds that shop's buyable goods as string maps,
	 * and a shop is only added while that list has at least one entry.
	 */
	ArrayList<HashMap<String, Object>>listData=null;
	/**
	 * Flat list of goods that cannot be bought, each map carrying a "cause" text;
	 * InvilideGoodsAdapter draws it below the shops.
	 */
	ArrayList<HashMap<String, String>>invilideListData=null;
	MyApplication application=null;
    MergeAdapter mergeAdapter=null;
    ShoppingCarAdapter carAdapter=null;
    ImageView msgImgV = null;
    RelativeLayout emptyLayout= null;
    RelativeLayout loaddingLayout= null;
    InvilideGoodsAdapter invilideGoodsAdapter=null;
    RelativeLayout noNetLayout=null;
    RelativeLayout titleLayout=null;
    Handler handler=null;
    Gson gson=null;
    TextView selectAll=null;
    /**
     * Mirrors the select-all icon: true after select-all was tapped on, or after
     * calculateTotalPrice found every shop checked; the unchecking paths set it back to false.
     */
    boolean isSelectAll=false;
    int mCount=0;
    ImageView backBt= null;
    TextView titleText =null;
    /**
     * Set by a pull-to-refresh so the next message 0 also resets the select-all icon, and cleared
     * there.
     */
    boolean isPullRefresh=false;
    WaterDrop waterDrop=null;
    SwipeRefreshLayout swipeRefreshLayout=null;
    /**
     * firstItem and visiCount are copied from onScroll and read when scrolling stops to decide
     * which shops' images to drop from the memory cache.
     */
    int firstItem=0;
    int visiCount=0;
    /**
     * In edit mode the confirm button deletes the checked goods instead of opening the order
     * screen, and pull-to-refresh is switched off.
     */
    boolean isEditMode=false;
    TextView editFinishTextBt=null;
    TextView hejiText=null;
    TextView buhanyunfeiText=null;
    
	/**
	 * Binds views, wires every listener, builds the Handler that all workers report to, and starts
	 * the first cart load. The Handler is created here on the UI thread, so everything it runs and
	 * posts runs there; listeners that send messages can only fire after this method returns, by
	 * which time handler is set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_card);
		EventBus.getDefault().register(this);
		pullRefreshListView = (ListView) findViewById(R.id.goods_list);
		totalPrice=(TextView)findViewById(R.id.total_price);
		confirmBt=(TextView)findViewById(R.id.confirm_bt);
		msgImgV=(ImageView) findViewById(R.id.shopping_car_msg);
		backBt=(ImageView) findViewById(R.id.back);
		emptyLayout=(RelativeLayout) findViewById(R.id.empty_layout);
		mInflater = LayoutInflater.from(this);
		loaddingLayout=(RelativeLayout) findViewById(R.id.loading_layout);
		hejiText=(TextView) findViewById(R.id.heji_text);
		buhanyunfeiText=(TextView) findViewById(R.id.buhanyunfei_text);
		editFinishTextBt=(TextView) findViewById(R.id.edit_finish_text);
		noNetLayout=(RelativeLayout) findViewById(R.id.no_net_layout);
		titleLayout=(RelativeLayout) findViewById(R.id.title_layout);
		waterDrop = (WaterDrop) findViewById(R.id.water_drop);
		titleText=(TextView) findViewById(R.id.title_text);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipy_list);
		application=MyApplication.getApplicationInstance();
		selectAll=(TextView) findViewById(R.id.select_all);
		listData=new ArrayList<HashMap<String,Object>>();
		gson=new Gson();
		invilideListData=new ArrayList<HashMap<String,String>>();
		//CoverManager设置 ==开始
		CoverManager.getInstance().init(this);
		//WaterDrop的最大拖动距离
		CoverManager.getInstance().setMaxDragDistance(500);
		//爆炸动画的隐藏时长
		CoverManager.getInstance().setExplosionTime(500);
		//WaterDrop设置--start
		
		if ("false".equals(MyApplication.getApplicationInstance().sp.getValue("AllReaded"))) {
			// The red dot is shown only when the stored "AllReaded" value is exactly "false"; a
			// missing value or any other text hides it. RedPointEvent can change it later through
			// dropVis.
			waterDrop.setVisibility(View.VISIBLE);
		} else {
			waterDrop.setVisibility(View.GONE);
		}
		
		//WaterDrop设置 ==结束
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull in edit mode only stops the spinner, so the cart is never reloaded under
				// a pending edit; otherwise the flag is set and a fresh load is started, and the
				// Handler stops the spinner when any message arrives.
				if(isEditMode){
					swipeRefreshLayout.setRefreshing(false);
				}else{
					isPullRefresh=true;
					ThreadUtils.newThread(new LoadCarData());
				}
					
			}
		});
		msgImgV.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						MobclickAgent.onEvent(ShoppingCarActivity.this,"shopping_car_message");
						Intent msgIntent=new Intent(ShoppingCarActivity.this, ActivityChatList.class);
						startActivity(msgIntent);
						overridePendingTransition(R.anim.comm_slide_in_from_right,R.anim.comm_scale_out);
					}
		});
		noNetLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				loaddingLayout.setVisibility(View.VISIBLE);
				noNetLayout.setVisibility(View.GONE);
				ThreadUtils.newThread(new LoadCarData());
			}
    	});
		backBt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.comm_scale_in,R.anim.comm_slide_out_to_right);
			}
    	});
		// Flips edit mode and swaps the bottom bar between a delete button and a checkout button
		// with the total. The invalid-goods adapter is told too, when it already exists, since it
		// is created only by the first message 0.
		editFinishTextBt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				isEditMode=!isEditMode;
				if(isEditMode){
					swipeRefreshLayout.setEnabled(false);
					editFinishTextBt.setText("完成");
					
					confirmBt.setText("删  除");
					hejiText.setVisibility(View.INVISIBLE);
					buhanyunfeiText.setVisibility(View.INVISIBLE);
					totalPrice.setVisibility(View.INVISIBLE);
				}else{
					swipeRefreshLayout.setEnabled(true);
					editFinishTextBt.setText("编辑");
					
					confirmBt.setText("结  算");
					hejiText.setVisibility(View.VISIBLE);
					buhanyunfeiText.setVisibility(View.VISIBLE);
					totalPrice.setVisibility(View.VISIBLE);
				}
				if(invilideGoodsAdapter!=null){
					invilideGoodsAdapter.setEditModeStatus(isEditMode);
				}
			}
    	});
		// Toggles selection across every shop and every buyable good. The icon and isSelectAll are
		// switched here, and calculateTotalPrice then recomputes the total from the new flags.
		selectAll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isSelectAll){
					for(int j=0;j<listData.size();j++){
						listData.get(j).put("isShopCheck", "no");
						ArrayList<HashMap<String, String>> goodsList=(ArrayList<HashMap<String, String>>) listData.get(j).get("goodsList");
						for(int i=0;i<goodsList.size();i++){
							HashMap<String, String> goodsInfo=goodsList.get(i);
							goodsInfo.put("isCheck", "no");
						}
					}
					// The drawable is sized from the decoded bitmap minus 3dp on each axis; for
					// example a 60x60 px bitmap and a 3dp value of 9 px gives bounds 0,0,51,51.
					// setCompoundDrawables needs these bounds set, or the icon is not drawn at its
					// intended size.
					Drawable selectDrawable=getResources().getDrawable(R.drawable.car_unselect);
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.car_unselect);
					int width = bitmap.getWidth();
					int dWidth=ConvertUtils.dip2px(ShoppingCarActivity.this, 3);
					selectDrawable.setBounds(0,0,width-dWidth,bitmap.getHeight()-dWidth);
					selectAll.setCompoundDrawables(selectDrawable, null, null, null); 
					carAdapter.notifyDataSetChanged();
					isSelectAll=false;
				}else{
					for(int j=0;j<listData.size();j++){
						HashMap<String, Object> mapObj=listData.get(j);
						String shopStatus=(String) mapObj.get("shopStatus");
						// Entries in listData are built only from shops whose status is "2", since
						// goods of any other shop go to the invalid list and leave goodsList
						// empty, so in practice every listed shop is checked here.
						if("2".equals(shopStatus)){
							listData.get(j).put("isShopCheck", "yes");
							ArrayList<HashMap<String, String>> goodsList=(ArrayList<HashMap<String, String>>) listData.get(j).get("goodsList");
							for(int i=0;i<goodsList.size();i++){
								HashMap<String, String> goodsInfo=goodsList.get(i);
								goodsInfo.put("isCheck", "yes");
							}
						}
					}
					Drawable selectDrawable=getResources().getDrawable(R.drawable.car_select);
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.car_select);
					int width = bitmap.getWidth();
					int dWidth=ConvertUtils.dip2px(ShoppingCarActivity.this, 3);
					selectDrawable.setBounds(0,0,width-dWidth,bitmap.getHeight()-dWidth);
					selectAll.setCompoundDrawables(selectDrawable, null, null, null); 
					carAdapter.notifyDataSetChanged();
					isSelectAll=true;
				}
				// Runs after both branches; when every shop is now checked it also sets the select
				// icon and isSelectAll again.
				calculateTotalPrice();
			}
		});
		// Collects the seriesId and count of every checked good into hashList; that list either
		// becomes the "data" extra for ConfirmOrder or, in edit mode, the set of items to delete
		// after a confirmation dialog.
		confirmBt.setOnClickListener(new View.OnClickListener(){
			@Override
    		public void onClick(View arg0) {
				Intent confirmIntent =new Intent(ShoppingCarActivity.this,ConfirmOrder.class);
				Bundle bundle = new Bundle();
				final ArrayList<HashMap<String,String>> hashList= new ArrayList<HashMap<String,String>>();
				boolean isNotSelect=true;
				// The two branches add goods the same way, by their own "isCheck" flags; they
				// differ only in that a checked shop clears isNotSelect even when none of its
				// goods is checked, while an unchecked shop clears it only when one of its goods
				// is checked.
				for(int i=0;i<listData.size();i++){//商铺选中的话
					if("yes".equals(listData.get(i).get("isShopCheck"))){
						ArrayList<HashMap<String, String>> goodsList =(ArrayList<HashMap<String, String>>) listData.get(i).get("goodsList");
						for(int j=0;j<goodsList.size();j++){
							HashMap<String, String> goodsInfo=goodsList.get(j);
							if("yes".equals(goodsInfo.get("isCheck"))){
								HashMap<String,String> hashMap=new HashMap<String,String>();
								hashMap.put("seriesId", goodsInfo.get("seriesId"));
								hashMap.put("count", goodsInfo.get("count"));
								hashList.add(hashMap);
							}
						}
						isNotSelect=false;
					}else{
						ArrayList<HashMap<String, String>> goodsList =(ArrayList<HashMap<String, String>>) listData.get(i).get("goodsList");
						for(int j=0;j<goodsList.size();j++){
							HashMap<String, String> goodsInfo=goodsList.get(j);
							if("yes".equals(goodsInfo.get("isCheck"))){
								HashMap<String,String> hashMap=new HashMap<String,String>();
								hashMap.put("seriesId", goodsInfo.get("seriesId"));
								hashMap.put("count", goodsInfo.get("count"));
								hashList.add(hashMap);
								isNotSelect=false;
							}
						}
					}
				}
				// With nothing selected only a toast is shown, and neither the order screen nor
				// the delete dialog opens.
				if(isNotSelect){
					ToastUtils.showToast(ShoppingCarActivity.this, "请选择商品");
				}else{
					bundle.putSerializable("data", hashList);
					confirmIntent.putExtras(bundle);
					// The bundle is filled before this branch even though only the checkout path
					// starts confirmIntent.
					if(isEditMode){
						AlertDialog.Builder builders=new AlertDialog.Builder(ShoppingCarActivity.this);
						builders.setTitle("提示");
						builders.setMessage("您确认删除这"+hashList.size()+"件商品吗？");
						builders.setNegativeButton("取消", new DialogInterface.OnClickListener(){
		 					@Override
		 					public void onClick(DialogInterface arg0, int arg1) {
		 						arg0.dismiss();
		 					}
		 				 });
		 				builders.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			 					@Override
			 					public void onClick(DialogInterface arg0, int arg1) {
			 						// The delete request is sent through ThreadUtils.newThread;
			 						// the list changes are then posted back to the handler, so
			 						// listData is only changed on the UI thread.
			 						ThreadUtils.newThread(new Runnable(){
										@Override
										public void run() {
											HashMap<String,Object> delMap=new HashMap<String,Object>();
											final ArrayList<String> delList=new ArrayList<String>();
											for(int i=0;i<hashList.size();i++){
												HashMap<String,String> paramHashMap=hashList.get(i);
												String itemId=paramHashMap.get("seriesId");
												delList.add(itemId);
											}
											delMap.put("del", delList);
											String toPostValue=gson.toJson(delMap);
											// The body is JSON of the form {"del": [seriesId,
											// ...]}, built by Gson from delMap; any status
											// starting with "2" counts as success.
											RestResult restResult = HttpDownloader.Instance().httpClientPost("https://api.shopcart.example/1.1/cart/update", toPostValue,ShoppingCarActivity.this);
											String code = restResult.getCode()+"";
											if (code.startsWith("2")) {
												// For each deleted id, every shop is scanned, and
												// only the first matching item in a shop is removed
												// before breaking out. A shop that becomes empty is
												// removed right away, so its index is not visited
												// again in that pass. This runs on the UI thread,
												// unless the screen has been destroyed meanwhile.
												handler.post(new Runnable(){
													@Override
													public void run() {
												if(listData==null){
													return;
												}
												for(int i=0;i<delList.size();i++){
													for(int j=0;j<listData.size();j++){
														ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) listData.get(j).get("goodsList");
														for(int k=0;k<goodsList.size();k++){
															HashMap<String, String> goodsInfo=goodsList.get(k);
															if(delList.get(i).equals(goodsInfo.get("seriesId"))){
																goodsList.remove(k);
																if(goodsList.size()==0){
																	listData.remove(j);
																}
																break;
															}
														}
													}
												}
												// Message 3 then redraws and recalculates the total.
												handler.sendEmptyMessage(3);
													}
												});
											}else{
												// Any reply code outside 2xx, including 400, ends in
												// the delete-failed toast, unlike the single-item
												// delete, which shows nothing for 400.
												handler.sendEmptyMessage(4);
											}
										}
				     				});
			 					}
			 				});
		 				// Tapping outside cancels the dialog, and with it the deletion.
		 				Dialog noticeDialog = builders.create();
		 				noticeDialog.setCanceledOnTouchOutside(true);
		 				noticeDialog.show();
					}else{
						startActivity(confirmIntent);
						overridePendingTransition(R.anim.comm_slide_in_from_right,R.anim.comm_scale_out);
					}
				}
    		}
    	});
		// When scrolling stops, drops from the application's image memory cache the goods images
		// of shops above and below the visible rows, so only images near the screen stay cached.
		pullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			 @Override
			 public void onScrollStateChanged(AbsListView absListView, int i) {
			 	// synchronized(this) locks the listener object itself, so it only serialises calls
			 	// on this listener.
			 	if(i==SCROLL_STATE_IDLE){
			 		synchronized (this) {
			 			try {//当前屏之前，清除UIL中goodImg的缓存
				 			// Shops 0 to firstItem-1 are treated as above the screen; for example
				 			// with firstItem 3 and visiCount 4, shops 0 to 2 are cleared here and
				 			// shops 8 onward by the next loop, keeping shops 3 to 7. Any
				 			// exception, such as an index that no longer exists after a reload,
				 			// ends that loop silently.
				 			for(int a=0;a<firstItem;a++){
				 				ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) listData.get(a).get("goodsList");
				 				for(int b=0;b<goodsList.size();b++){
				 					 HashMap<String, String> goodsMap=goodsList.get(b);
					 				 if(goodsMap.get("goodsImg")!=null){
					 					application.clearMomeryCache(goodsMap.get("goodsImg"));
								 	 }
				 				}
				 			}
			 			}
		 			 	 catch (Exception e) {
		 		        }
			 			try {//当前屏之后，清除UIL中goodImg的缓存
				 			// The loop starts one past the last visible row and stops at
				 			// listData.size(), so rows of the invalid-goods adapter never reach
				 			// it.
				 			for(int a=firstItem+visiCount+1;a<listData.size();a++){
				 				ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) listData.get(a).get("goodsList");
				 				for(int b=0;b<goodsList.size();b++){
				 					 HashMap<String, String> goodsMap=goodsList.get(b);
					 				 if(goodsMap.get("goodsImg")!=null){
					 					application.clearMomeryCache(goodsMap.get("goodsImg"));
								 	 }
				 				}
				 			}
			 			}
		 			 	 catch (Exception e) {
		 		        }
			 			
					 }
			 	}
			 }
			 @Override
			 public void onScroll(AbsListView view, int firstVisibleItem,
			         int visibleItemCount, int totalItemCount) {
				 // Only records the window; cache clearing waits for the idle state.
				 firstItem=firstVisibleItem;
				 visiCount=visibleItemCount;
			 }
		});
		// Every worker in this screen reports back through these message codes: 0 cart data, 1
		// empty cart, 2 load failed, 3 redraw after a change, 4 delete failed, 5 update failed, 6
		// no connection, 7 invalid list changed. Each handled message ends by stopping the refresh
		// spinner.
		handler=new Handler(){
			@Override
		    public void handleMessage(Message msg) { 
				 // onDestroy drops the lists, so a reply that comes in later has nothing to redraw.
				 if(listData==null){
					 return;
				 }
				 // Rebuilds both lists from the CarItem list in msg.obj. Any exception in this
				 // branch is swallowed, and the code still falls through to stop the spinner.
				 if(msg.what==0){
					try{
						if(listData!=null){
							// The lists are cleared in place rather than replaced, so the adapters
							// keep working on the same list objects across reloads.
							listData.clear();
						}
						if(invilideListData!=null){
							invilideListData.clear();
						}
						isSelectAll=false;
						// The edit button is shown only when the reply has at least one shop,
						// counting shops whose goods all end up invalid.
						ArrayList<CarItem> data=(ArrayList<CarItem>)msg.obj;
						if(data.size()>0){
							editFinishTextBt.setVisibility(View.VISIBLE);
						}else{
							editFinishTextBt.setVisibility(View.INVISIBLE);
						}
	   					  
						for(int i=0;i<data.size();i++){//循环商铺
							HashMap<String, Object>mapObj=new HashMap<String, Object>();
		   					mapObj.put("shopId", data.get(i).getShopId());
		   					mapObj.put("shopName", data.get(i).getShopName());
		   					mapObj.put("hxid", data.get(i).getHxid());
		   					mapObj.put("shopLogo", data.get(i).getLogo());
		   					// This reads the first contact entry. An empty contact list stores no phone.
		   					mapObj.put("shopPhone", data.get(i).getContact().isEmpty() ? null
		   							: data.get(i).getContact().get(0));
		   					mapObj.put("shopStatus", data.get(i).getShopStatus());
		   					// Every reload starts with nothing checked; check state is not carried
		   					// over from the previous list.
		   					mapObj.put("isShopCheck", "no");
		   					ArrayList<HashMap<String, String>> goodsList = new  ArrayList<HashMap<String, String>>(); 
		   					for(int j = 0; j<data.get(i).getItems().size(); j++){//循环每个商铺内的商品
		   						CarGoods yItem=data.get(i).getItems().get(j);
		   						HashMap<String,String> goodsMap = new HashMap<String,String>();
		   						goodsMap.put("goodsImg", yItem.getImage());
		   						goodsMap.put("goodsTitle", yItem.getProductName());
		   						// A price string in that exponent form is stored as plain digits,
		   						// so the "10000000" check in getView can show it in its short
		   						// form.
		   						if(yItem.getPrice().equals("1.0E+7")){
		   							goodsMap.put("price", "10000000");
		   						}else{
		   							goodsMap.put("price", yItem.getPrice());
		   						}
		   						goodsMap.put("count", yItem.getAmount());
		   						goodsMap.put("seriesId", yItem.getSeriesId());
		   						goodsMap.put("seriesName", yItem.getSeriesName());
		   						goodsMap.put("isCheck", "no");
		   						goodsMap.put("productId", yItem.getProductId());
		   						goodsMap.put("leftStock", yItem.getStock());
		   						goodsMap.put("goodsStatus", yItem.getItemStatus());
		   						goodsMap.put("description", yItem.getDescription());
		   						// A good is classified by the first rule it hits: the shop's
		   						// status is not "2", then item status "1", then stock "0". Only a
		   						// good that passes all three is buyable; for example, a good with
		   						// stock "0" in a shop with status "1" gets the shop-closed cause,
		   						// not the sold-out one.
		   						if(!"2".equals(data.get(i).getShopStatus())){//商铺关闭
		   							goodsMap.put("cause", "该店铺休业中");
		   							invilideListData.add(goodsMap);//暂停营业
		   						}else{
		   							if("1".equals(yItem.getItemStatus())){
			   							goodsMap.put("cause", "该商品已下架");
			   							invilideListData.add(goodsMap);//下架
		   							}else{
		   								if("0".equals(yItem.getStock())){
		   									goodsMap.put("cause", "该商品已售馨");
		   									invilideListData.add(goodsMap);//售馨
		   								}else{
		   		   							goodsList.add(goodsMap);
		   		   						}
		   							}
		   						}
		   					}
		   					// A shop whose goods are all invalid is left out of listData, so it
		   					// has no header row and its goods appear only in the invalid section.
		   					if(goodsList.size()>0){
		   						mapObj.put("goodsList", goodsList);
			   					listData.add(mapObj);
		   					}
		   				}
						// Adapters are built once, with shop rows first and invalid goods second;
						// later reloads refresh them instead of setting a new adapter.
						if(mergeAdapter==null){
	   						mergeAdapter = new MergeAdapter();
	   						carAdapter=new ShoppingCarAdapter();
	   						mergeAdapter.addAdapter(carAdapter);
	   						invilideGoodsAdapter=new InvilideGoodsAdapter(invilideListData,ShoppingCarActivity.this,handler);
	   						mergeAdapter.addAdapter(invilideGoodsAdapter);
	   						pullRefreshListView.setAdapter(mergeAdapter);
	   					}else{
	   						invilideGoodsAdapter.refreshData(invilideListData);
	   						mergeAdapter.notifyDataSetChanged();
	   					}
						// Runs after the rebuild, with every flag "no", so the total comes out as
						// ￥0.00.
						calculateTotalPrice();//调用计算总价方法
		   				loaddingLayout.setVisibility(View.GONE);
						noNetLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.GONE);
						// Both branches reset the icon to unselected; they differ only in hiding
						// select-all when no shop is buyable and showing it, with the total,
						// otherwise.
						if(listData.size()==0){//商铺数量为0，隐藏全选按钮
							Drawable selectDrawable=getResources().getDrawable(R.drawable.car_unselect);
							Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.car_unselect);
							int width = bitmap.getWidth();
							int dWidth=ConvertUtils.dip2px(ShoppingCarActivity.this, 3);
							selectDrawable.setBounds(0,0,width-dWidth,bitmap.getHeight()-dWidth);
							selectAll.setCompoundDrawables(selectDrawable, null, null, null); 
							selectAll.setVisibility(View.GONE);
						}else{
							Drawable selectDrawable=getResources().getDrawable(R.drawable.car_unselect);
							Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.car_unselect);
							int width = bitmap.getWidth();
							int dWidth=ConvertUtils.dip2px(ShoppingCarActivity.this, 3);
							selectDrawable.setBounds(0,0,width-dWidth,bitmap.getHeight()-dWidth);
							selectAll.setCompoundDrawables(selectDrawable, null, null, null); 
							selectAll.setVisibility(View.VISIBLE);
							totalPrice.setVisibility(View.VISIBLE);
						}
						// Resets the icon once more after a pull-to-refresh, and clears the flag
						// so the next plain load does not repeat it.
						if(isPullRefresh){
							isPullRefresh=false;
							Drawable selectDrawable=getResources().getDrawable(R.drawable.car_unselect);
							Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.car_unselect);
							int width = bitmap.getWidth();
							int dWidth=ConvertUtils.dip2px(ShoppingCarActivity.this, 3);
							selectDrawable.setBounds(0,0,width-dWidth,bitmap.getHeight()-dWidth);
							selectAll.setCompoundDrawables(selectDrawable, null, null, null); 
						}
				} catch (Exception e) {
		        }
	       }else if(msg.what==1){
	    	   // Empty cart: replaces the loading view with the empty view.
	    	   loaddingLayout.setVisibility(View.GONE);
			   noNetLayout.setVisibility(View.GONE);
			   emptyLayout.setVisibility(View.VISIBLE);
	       }else if(msg.what==2){
	    	   // Load failure: shows the no-network view, which starts a reload when tapped.
	    	   loaddingLayout.setVisibility(View.GONE);
	    	   noNetLayout.setVisibility(View.VISIBLE);
	       }else if(msg.what==3){
	    	   // Redraws shop rows after an amount change or deletion and recalculates the total.
	    	   // The empty view appears only when both the buyable and the invalid lists are
	    	   // empty.
	    	   carAdapter.notifyDataSetChanged();
	    	   calculateTotalPrice();
	    	   if(listData.size()==0&&invilideListData.size()==0){
				   emptyLayout.setVisibility(View.VISIBLE);
				   editFinishTextBt.setVisibility(View.INVISIBLE);
			   }
	    	   // With no buyable shop left, select-all is cleared and hidden, since it has nothing
	    	   // to act on.
	    	   if(listData.size()==0){
	    		   isSelectAll=false;
	    		   Drawable selectDrawable=getResources().getDrawable(R.drawable.car_unselect);
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.car_unselect);
					int width = bitmap.getWidth();
					int dWidth=ConvertUtils.dip2px(ShoppingCarActivity.this, 3);
					selectDrawable.setBounds(0,0,width-dWidth,bitmap.getHeight()-dWidth);
					selectAll.setCompoundDrawables(selectDrawable, null, null, null); 
					selectAll.setVisibility(View.GONE);
				}
	       }else if(msg.what==4){
	    	   // Messages 4, 5 and 6 only show a toast and leave the lists as they are.
	    	   ToastUtils.showToast(ShoppingCarActivity.this, "删除失败");
	       }else if(msg.what==5){
	    	   ToastUtils.showToast(ShoppingCarActivity.this, "更新失败");
	       }else if(msg.what==6){
	    	   ToastUtils.showToast(ShoppingCarActivity.this, "请检查网络连接");
	       }else if(msg.what==7){
	    	   // Redraws the invalid section; this handler is passed to InvilideGoodsAdapter, so
	    	   // that adapter can send this code.
	    	   invilideGoodsAdapter.notifyDataSetChanged();
	    	   if(listData.size()==0&&invilideListData.size()==0){
				   emptyLayout.setVisibility(View.VISIBLE);
				   editFinishTextBt.setVisibility(View.INVISIBLE);
			   }
	       }
	       // Also reached after messages that did not come from a refresh, where it has no visible
	       // effect.
	       swipeRefreshLayout.setRefreshing(false);
	    }
	    };
	       
	    // From API 19 the title bar is made 48dp plus the status bar height, so its content sits
	    // below the status bar.
	    if (Build.VERSION.SDK_INT >= 19) {
	    		RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)titleLayout.getLayoutParams();  
		        layoutParams.height = ConvertUtils.dip2px(this, 48)+MyApplication.getApplicationInstance().getStatusBarHeight();
				titleLayout.setLayoutParams(layoutParams);
			}
		// The loading view stays up until the first Handler message hides it.
		loaddingLayout.setVisibility(View.VISIBLE);
		ThreadUtils.newThread(new LoadCarData());
	}
	
	/**
	 * Sums price times count over every checked good and writes it with two decimals. A checked
	 * shop adds all its goods without reading their own flags, while an unchecked shop adds only
	 * goods marked "yes". For example, a checked shop with one good at 12.50 x 2 plus an unchecked
	 * shop with one checked good at 3.00 x 1 gives "￥28.00".
	 */
	final void calculateTotalPrice(){
		try{
			// With an empty or null list nothing runs, so the total keeps its previous text.
			if(listData!=null&&listData.size()!=0){
				// The pattern always keeps two decimals and at least one integer digit, so 0.0
				// shows as "0.00" and 7.5 as "7.50".
				DecimalFormat df = new DecimalFormat("######0.00");
				double allPrice=0.0;
				boolean hasUnCheck=false;
				for(int i=0;i<listData.size();i++){
					// Prices and counts are parsed with Double.parseDouble; a value that fails to
					// parse throws, the catch below swallows it, and the total text is left
					// unchanged.
					if("yes".equals(listData.get(i).get("isShopCheck"))){
						ArrayList<HashMap<String, String>> goodsList =(ArrayList<HashMap<String, String>>) listData.get(i).get("goodsList");
						for(int j=0;j<goodsList.size();j++){
							HashMap<String, String> goodsInfo=goodsList.get(j);
							allPrice=allPrice+Double.parseDouble(goodsInfo.get("price"))*Double.parseDouble(goodsInfo.get("count"));
						}
					}else{
						ArrayList<HashMap<String, String>> goodsList =(ArrayList<HashMap<String, String>>) listData.get(i).get("goodsList");
						for(int j=0;j<goodsList.size();j++){
							HashMap<String, String> goodsInfo=goodsList.get(j);
							if("yes".equals(goodsInfo.get("isCheck"))){
								allPrice=allPrice+Double.parseDouble(goodsInfo.get("price"))*Double.parseDouble(goodsInfo.get("count"));
							}
						}
						// Any unchecked shop marks the cart as not fully selected, even if all of
						// that shop's goods are checked.
						hasUnCheck=true;
					}
				}
				totalPrice.setText("￥"+df.format(allPrice));
				// When every shop is checked the select icon and isSelectAll are turned on here;
				// this method never turns them off, which the unchecking paths do themselves.
				if(!hasUnCheck){
					isSelectAll=true;
					Drawable selectDrawable=getResources().getDrawable(R.drawable.car_select);
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.car_select);
					int width = bitmap.getWidth();
					int dWidth=ConvertUtils.dip2px(ShoppingCarActivity.this, 3);
					selectDrawable.setBounds(0,0,width-dWidth,bitmap.getHeight()-dWidth);
					selectAll.setCompoundDrawables(selectDrawable, null, null, null); 
				}
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * A ShoppingCarEvent reloads the whole cart with the loading view shown, discarding the
	 * current check state.
	 */
	public void onEventMainThread(ShoppingCarEvent category) {
	   try{
		   loaddingLayout.setVisibility(View.VISIBLE);
		   ThreadUtils.newThread(new LoadCarData());
		}catch(Exception e){
		}
	}

	/**
	 * Shows the red dot only for the message "visible"; any other message hides it.
	 */
	public void onEventMainThread(RedPointEvent category) {
		if (category.getMsg().equals("visible")) {
			dropVis(true);
		} else {
			dropVis(false);
		}
	}
	
	/**
	 * Unregisters from EventBus, drops cached shop logos and goods images, and sets both lists to
	 * null. The Handler and the posted delete runnables check listData for null, so replies that
	 * arrive later return without touching views.
	 */
	@Override
	protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        try{
        	// Only shops still in listData are covered; images of invalid goods are not cleared
        	// here.
        	for(int i=0;i<listData.size();i++){
	        	HashMap<String,Object> mapObj = listData.get(i);
	        	MyApplication.getApplicationInstance().clearMomeryCache((String)mapObj.get("shopLogo"));
	        	ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) mapObj.get("goodsList");
	        	for(int j=0;j<goodsList.size();j++){
	        		 MyApplication.getApplicationInstance().clearMomeryCache(goodsList.get(j).get("goodsImg"));
	        	}
        	}
        	listData.clear();
        	invilideListData.clear();
        	// Nulling the fields is what the null checks in handleMessage and the delete runnables
        	// look for.
        	listData=null;
        	invilideListData=null;
        	System.gc();
        }catch (Exception e) {
	    }
	}
	
    /**
     * onResume and onPause pair the analytics page start and end calls under the same page name.
     */
    @Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ShoppingCarActivity");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShoppingCarActivity");
	}
	
    
    /**
     * Back is consumed here so the screen closes with the same animation as the back button; other
     * keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.comm_scale_in,R.anim.comm_slide_out_to_right);
			return true;
		}
		return super.onKeyDown(keyCode,event);
    }
    
    /**
     * VISIBLE for true, GONE for false.
     */
    private void dropVis(boolean isVis) {
		if (isVis) {
			waterDrop.setVisibility(View.VISIBLE);
		} else {
			waterDrop.setVisibility(View.GONE);
		}
	}
    
    /**
     * One row per buyable shop: the shop header and an inner LinearLayout holding one inflated
     * view per good. The item listeners change the maps in listData directly and then redraw
     * through notifyDataSetChanged or message 3.
     */
    class ShoppingCarAdapter extends BaseAdapter{
    	@Override
		public int getCount() {
			return listData.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the shop map; callers that need the shop
			// read listData.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * The holder is reused, but goodsLayout is emptied and refilled with new goods views on
		 * every call, so no goods view is ever reused with stale listeners.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflating without a parent means the item's root layout parameters are not
				// applied from its XML.
				convertView = mInflater.inflate(R.layout.shopping_car_item, null);
				holder.shopName = (TextView) convertView.findViewById(R.id.shopName);
				holder.shopCheckView=(ImageView) convertView.findViewById(R.id.check_view);
				holder.goodsLayout=(LinearLayout) convertView.findViewById(R.id.goodsLayout); 
				holder.shopLayout=(LinearLayout) convertView.findViewById(R.id.shop_layout); 
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// shopMap is the live map in listData; the listeners below close over it and change it
			// in place.
			final HashMap<String,Object> shopMap=listData.get(position);
			holder.shopName.setText((String)shopMap.get("shopName"));
			if("no".equals((String)shopMap.get("isShopCheck"))){
				holder.shopCheckView.setImageResource(R.drawable.car_unselect);
			}else{
				holder.shopCheckView.setImageResource(R.drawable.car_select);
			}
			holder.shopLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// isNotFastClick gates the navigation so repeated taps do not open the shop
					// page more than once.
					if(Common.getInstance().isNotFastClick()){
						Intent shopInfoIntent =new Intent(ShoppingCarActivity.this,ActivityNewShopInfo.class);
						shopInfoIntent.putExtra("shopId", (String)shopMap.get("shopId"));
						startActivity(shopInfoIntent);
						overridePendingTransition(R.anim.comm_slide_in_from_right,R.anim.comm_scale_out);
					}
				}
	    	});
			holder.shopCheckView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// Checking a shop marks all its goods "yes". Unchecking marks them "no" and
					// also clears select-all, since at least one shop is now unchecked.
					if(((String)shopMap.get("isShopCheck")).equals("no")){
						shopMap.put("isShopCheck", "yes");
						ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) shopMap.get("goodsList");
						for(int j=0;j<goodsList.size();j++){
		   					HashMap<String,String> goodsMap=goodsList.get(j);
		   					goodsMap.put("isCheck", "yes");
		   				}
					}else{
						ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) shopMap.get("goodsList");
						for(int j=0;j<goodsList.size();j++){
		   					HashMap<String,String> goodsMap=goodsList.get(j);
		   					goodsMap.put("isCheck", "no");
		   				}
						shopMap.put("isShopCheck", "no");
						Drawable selectDrawable=getResources().getDrawable(R.drawable.car_unselect);
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.car_unselect);
						int width = bitmap.getWidth();
						int dWidth=ConvertUtils.dip2px(ShoppingCarActivity.this, 3);
						selectDrawable.setBounds(0,0,width-dWidth,bitmap.getHeight()-dWidth);
						selectAll.setCompoundDrawables(selectDrawable, null, null, null); 
						isSelectAll=false;
					}
					calculateTotalPrice();
					notifyDataSetChanged();
				}
	    	});
			// goodsList and goodsMap are the live objects in listData, so every listener below
			// changes the data the next redraw reads.
			final ArrayList<HashMap<String, String>> goodsList = (ArrayList<HashMap<String, String>>) shopMap.get("goodsList");
			holder.goodsLayout.removeAllViews();
			for(int j=0;j<goodsList.size();j++){
				final HashMap<String, String> goodsMap=goodsList.get(j);
				final View goodsItemView=mInflater.inflate(R.layout.shoping_car_goods_item, null);
				holder.goodsLayout.addView(goodsItemView);
				// The good's index is kept as a String tag and parsed back inside the workers to
				// write the map back into goodsList.
				final String str=""+j;
				goodsItemView.setTag(str);
				final View checkView=goodsItemView.findViewById(R.id.check_view);
				final View goodsImgView=goodsItemView.findViewById(R.id.goods_img);
				final View goodsDescView=goodsItemView.findViewById(R.id.goods_desc);
				final TextView descTextView=(TextView) goodsItemView.findViewById(R.id.desc_text);
				final TextView priceView=(TextView) goodsItemView.findViewById(R.id.price);
				final ImageView minusImgV=(ImageView) goodsItemView.findViewById(R.id.minus);
				final ImageView plusImgV=(ImageView) goodsItemView.findViewById(R.id.plus);
				final DashLine dashLine=(DashLine) goodsItemView.findViewById(R.id.dash_line);
				final TextView countView=(TextView) goodsItemView.findViewById(R.id.count);
				if("no".equals(goodsMap.get("isCheck"))){
					((ImageView)checkView).setImageResource(R.drawable.car_unselect);
				}else{
					((ImageView)checkView).setImageResource(R.drawable.car_select);
				}
				String description=goodsMap.get("description");
				if(description!=null&&!description.isEmpty()){
					descTextView.setText(description);
					descTextView.setVisibility(View.VISIBLE);
				}
				if(goodsMap.get("goodsImg")!=null){
					application.displayImg(Common.getInstance().resizeUrl(goodsMap.get("goodsImg"), 300, 300), (ImageView) goodsImgView);
				}
				((TextView)goodsDescView).setText(goodsMap.get("goodsTitle"));
				// Matches the value stored in message 0 for the exponent price form and shows it
				// in the short "1000万" style; any other price is shown as stored.
				if(goodsMap.get("price").equals("10000000")){
					priceView.setText("￥1000万");
				}else{
					priceView.setText("￥"+goodsMap.get("price"));
				}
				String countStr="";
				try{
					countStr=goodsMap.get("count");
					// The minus icon is greyed when the count is 1 or less; a count that is not a
					// number leaves both the icon and the count text unchanged.
					if(Integer.parseInt(countStr)<=1){
						minusImgV.setImageResource(R.drawable.icon_sub_un);
					}else{
						minusImgV.setImageResource(R.drawable.icon_sub);
					}
					countView.setText(countStr);
				}catch(Exception e){
				}
				// The dashed separator is hidden only under the last good of the last shop.
				if(position==listData.size()-1&&j==goodsList.size()-1){//最后一件商品
					dashLine.setVisibility(View.GONE);
				}else{
					dashLine.setVisibility(View.VISIBLE);
				}
				minusImgV.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						if (!NetUtils.isHttpConnected(ShoppingCarActivity.this)) {
							handler.sendEmptyMessage(6);
						}else{
							// At count 1 no request is sent and only the icon is greyed, so the
							// amount never drops below 1 from here; above 1 the new amount is sent
							// as {"upd":[{"seriesId":..., "amount":...}]}.
							int mCountTemp=Integer.parseInt(goodsMap.get("count"));
							if(mCountTemp==1){
								minusImgV.setImageResource(R.drawable.icon_sub_un);
							}else{
								minusImgV.setImageResource(R.drawable.icon_sub);
								mCountTemp--;
								// The new count is kept in a local copy of mCount, so the worker
								// sends and stores the amount of the item that was tapped.
								final int mCount=mCountTemp;
								ThreadUtils.newThread(new Runnable() {
									@Override
									public void run() {
										HashMap<String,Object> putMap=new HashMap<String,Object>();
										ArrayList<HashMap<String,String>> mapList=new ArrayList<HashMap<String,String>>();
										HashMap<String,String> updHashMap=new HashMap<String,String>();
										updHashMap.put("seriesId",goodsMap.get("seriesId") );
										updHashMap.put("amount", mCount+"");
										mapList.add(updHashMap);
										putMap.put("upd", mapList);
										String toPostValue=gson.toJson(putMap);
										RestResult restResult = HttpDownloader.Instance().httpClientPut("https://api.shopcart.example/1.1/cart/amount", toPostValue,ShoppingCarActivity.this);
										String code = restResult.getCode()+"";
										if (code.startsWith("2")) {
											// On a 2xx reply the map gets the new count on the
											// worker thread, and message 3 then redraws and
											// recalculates the total on the UI thread.
											goodsMap.put("count", mCount+"");
											goodsList.set(Integer.parseInt((String)goodsItemView.getTag()), goodsMap);
											handler.sendEmptyMessage(3);
											// The event text is "shop position,good index,new
											// count"; for example, shop 0, third good, new amount
											// 3 gives "0,2,3".
											EventBus.getDefault().post(new CarGoodsNumEvent(position+","+goodsItemView.getTag()+","+mCount));
										}else if(restResult.getCode()!=400){
											handler.sendEmptyMessage(5);
										}
									}
			     				});
							}
						}
					}
				});
				plusImgV.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						if (!NetUtils.isHttpConnected(ShoppingCarActivity.this)) {
							handler.sendEmptyMessage(6);
						}else{
							// Both the count and "leftStock" are parsed as integers; the request
							// uses the same body and reply rules as the minus button.
							int mCountTemp=Integer.parseInt(goodsMap.get("count"));
							int stock=Integer.parseInt(goodsMap.get("leftStock"));
							mCountTemp++;
							// Stock is checked before sending: with count 5 and stock 5 the new
							// value 6 exceeds it, so only the icon greys and a stock toast shows,
							// and no request is made.
							if(mCountTemp>stock){
								plusImgV.setImageResource(R.drawable.icon_plus_un);
								ToastUtils.showToast(ShoppingCarActivity.this, "库存仅为"+stock+"件");
							}else{
								plusImgV.setImageResource(R.drawable.icon_plus);
								final int mCount=mCountTemp;
								ThreadUtils.newThread(new Runnable() {
									@Override
									public void run() {
										HashMap<String,Object> putMap=new HashMap<String,Object>();
										ArrayList<HashMap<String,String>> mapList=new ArrayList<HashMap<String,String>>();
										HashMap<String,String> updHashMap=new HashMap<String,String>();
										updHashMap.put("seriesId",goodsMap.get("seriesId") );
										updHashMap.put("amount", mCount+"");
										mapList.add(updHashMap);
										putMap.put("upd", mapList);
										String toPostValue=gson.toJson(putMap);
										RestResult restResult = HttpDownloader.Instance().httpClientPut("https://api.shopcart.example/1.1/cart/amount", toPostValue,ShoppingCarActivity.this);
										String code = restResult.getCode()+"";
										if (code.startsWith("2")) {
											goodsMap.put("count", mCount+"");
											goodsList.set(Integer.parseInt((String)goodsItemView.getTag()), goodsMap);
											handler.sendEmptyMessage(3);
											EventBus.getDefault().post(new CarGoodsNumEvent(position+","+goodsItemView.getTag()+","+mCount));
										}else if(restResult.getCode()!=400){
											handler.sendEmptyMessage(5);
										}
									}
			     				});
							}
						}
					}
				});
				// Toggles one good's flag, then sets the shop flag to "yes" when every good in the
				// shop is checked; for example, with three goods and two already checked, checking
				// the third makes checkCount 3 and marks the shop.
				checkView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						if("no".equals(goodsMap.get("isCheck"))){
							goodsMap.put("isCheck", "yes");
						}else{
							goodsMap.put("isCheck", "no");
							// Unchecking any good unchecks its shop and select-all, because
							// neither can stay fully selected.
							shopMap.put("isShopCheck", "no");
							Drawable selectDrawable=getResources().getDrawable(R.drawable.car_unselect);
							Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.car_unselect);
							int width = bitmap.getWidth();
							int dWidth=ConvertUtils.dip2px(ShoppingCarActivity.this, 3);
							selectDrawable.setBounds(0,0,width-dWidth,bitmap.getHeight()-dWidth);
							selectAll.setCompoundDrawables(selectDrawable, null, null, null); 
							isSelectAll=false;
						}
						int checkCount=0;
						for(int k=0;k<goodsList.size();k++){
							HashMap<String, String> checkMap=goodsList.get(k);
							if("yes".equals(checkMap.get("isCheck"))){
								checkCount++;
							}
						}
						if(checkCount==goodsList.size()){
							shopMap.put("isShopCheck", "yes");
						}
						calculateTotalPrice();
						notifyDataSetChanged();
					}
				});
				// A long press deletes just this good after a confirmation dialog, using the same
				// "del" request body as the batch delete.
				goodsItemView.setOnLongClickListener(new View.OnLongClickListener(){
					@Override
					public boolean onLongClick(View arg0) {
						AlertDialog.Builder builders=new AlertDialog.Builder(ShoppingCarActivity.this);
						builders.setTitle("提示");
						builders.setMessage("您确认删除该商品吗？");
						builders.setNegativeButton("取消", new DialogInterface.OnClickListener(){
	 					@Override
	 					public void onClick(DialogInterface arg0, int arg1) {
	 						arg0.dismiss();
	 					}
	 				 });
	 				builders.setPositiveButton("确定", new DialogInterface.OnClickListener(){
		 					@Override
		 					public void onClick(DialogInterface arg0, int arg1) {
		 						ThreadUtils.newThread(new Runnable(){
									@Override
									public void run() {
										HashMap<String,Object> delMap=new HashMap<String,Object>();
										ArrayList<String> delList=new ArrayList<String>();
										delList.add(goodsMap.get("seriesId"));
										delMap.put("del", delList);
										String toPostValue=gson.toJson(delMap);
										RestResult restResult = HttpDownloader.Instance().httpClientPost("https://api.shopcart.example/1.1/cart/update", toPostValue,ShoppingCarActivity.this);
										String code = restResult.getCode()+"";
										if (code.startsWith("2")) {
											// DeleteGoodsEvent carries the seriesId and is posted
											// from the worker as soon as the server accepts the
											// delete, before the lists change.
											EventBus.getDefault().post(new DeleteGoodsEvent(goodsMap.get("seriesId")));
											// The item and its shop are removed by reference on
											// the UI thread, so later changes to the lists do not
											// shift which entry is removed.
											handler.post(new Runnable(){
												@Override
												public void run() {
											if(listData==null){
												return;
											}
											goodsList.remove(goodsMap);
											if(goodsList.size()==0){
												listData.remove(shopMap);
											}
											handler.sendEmptyMessage(3);
												}
											});
										}else if(restResult.getCode()!=400){
											// Reply 400 is silent here; other failures show the
											// delete-failed toast.
											handler.sendEmptyMessage(4);
										}
									}
			     				});
		 					}
		 				});
					Dialog noticeDialog = builders.create();
					noticeDialog.setCanceledOnTouchOutside(true);
					noticeDialog.show();
					// Returning true consumes the long press, so the short-click listener that
					// opens the good's page does not also fire.
					return true;
					}
				});
				// Opens the good's page with its productId, gated by the same fast-click check as
				// the shop header.
				goodsItemView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(Common.getInstance().isNotFastClick()){
							Intent intent =new Intent(ShoppingCarActivity.this,ActivityGoodsInfo.class);
							intent.putExtra("goodId", goodsMap.get("productId"));
							startActivity(intent);
							overridePendingTransition(R.anim.comm_slide_in_from_right,R.anim.comm_scale_out);
						}
					}
				});
			}
			return convertView;
		}
		/**
		 * Caches the shop header views of one row; the goods views are not held here because they
		 * are rebuilt on every getView call.
		 */
		class ViewHolder {
			TextView shopName = null;
			LinearLayout shopLayout=null;
			ImageView shopCheckView= null;
			LinearLayout goodsLayout= null;
		}
    }
    
    /**
     * Fetches the cart and turns the reply into one Handler message: 0 with the results, 1 when
     * the result list is empty, or 2 otherwise. It only reads gson and handler, so it never
     * changes the lists directly.
     */
    class LoadCarData implements Runnable{
		@Override
		public void run() {
			RestResult restResult = HttpDownloader.Instance().httpGet("https://api.shopcart.example/1.1/cart/show");
			// Only a status of exactly 200 counts as a loaded cart here, not the whole 2xx range
			// that the update calls accept.
			if (restResult.getCode() == 200) {
				String result = restResult.getBody();
				if (result != null && !result.equals("")) {
					ShopingCar cList=gson.fromJson(result, ShopingCar.class);
					// Only a non-null, empty result list counts as an empty cart; a null list is
					// still sent as message 0.
					if (cList.getResults()!=null&&cList.getResults().size() <= 0) {
						handler.sendEmptyMessage(1);
					}else{
						Message msg=new Message();
						msg.what=0;
						msg.obj=cList.getResults();
						handler.sendMessage(msg);
					}
				} else {
					// An empty body and a non-200 status both lead to the no-network view through
					// message 2.
					handler.sendEmptyMessage(2);
				}
			}else{
				handler.sendEmptyMessage(2);
			}
		}
	}
}
