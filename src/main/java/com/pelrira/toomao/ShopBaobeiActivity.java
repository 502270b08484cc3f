/*
 * Shows the seller's on-shelf products in a two-column grid, lets the user tick items, and on
 * submit posts the ticked items over EventBus and closes. Worker threads fetch pages with
 * HttpDownloader and parse them with Gson into ShopBaobeiList. They send numbered messages to the
 * handler built in onCreate, which updates listData on the main thread. The adapter reads that
 * same list. The offset field is shared paging state: a refresh resets it to the size of the fresh
 * first page, and each load-more adds the size of the page it got.
 */
package com.pelrira.toomao;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.classes.ShopBaobei;
import com.pelrira.toomao.classes.ShopBaobeiList;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.AddDongtaiEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.pull_refresh.PullLoadMoreRecyclerView;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 选择商品
 */
public class ShopBaobeiActivity extends SwipeBackActivity {
	PullLoadMoreRecyclerView gridview; //表格布局
	AddGoodsAdapter adapter; //适配器
	ArrayList<ShopBaobei> listData = null; //数据源
	RelativeLayout noNetLayout = null; //无网络布局
	RelativeLayout loadingLayout = null; //加载中布局
	TextView submitBt = null; //提交按钮
	Handler handler = null; //处理器
	SharedPreferencesHelper sp = null;
	ShopBaobeiList baobeiList = null;
	HashMap<String,String> requestInfos = null;
	/**
	 * Count of items already fetched; the initial and load-more requests send it as the offset
	 * query value, so after a first page of 40 the next load-more asks for offset=40&max=40.
	 */
	int offset = 0; //偏移量
	/**
	 * Page size sent as the max query value on every request.
	 */
	int max = 40;//每页最大值
	Gson gson = null;
	ImageView backBt = null; //后退按钮
	RelativeLayout noDataLayout = null; //无数据布局
	ImageView noDataIcon = null; //操作图标
	TextView noDataText = null; //操作提示信息
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_baobei_activity);
		initView();
		// Created on the main thread in onCreate, so handleMessage runs there. Codes: 2 is the
		// first page, 3 an appended page, 4 a refreshed page, 5 a refresh with nothing usable, and
		// 6 an empty first load.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				/**第一次请求数据*/
				if(msg.what==2){
					// The obj is the results list that LoadDataRunnable attached to message 2.
					ArrayList<ShopBaobei> list = (ArrayList<ShopBaobei>) msg.obj;
					listData.clear(); //清空数据源
					listData.addAll(list); //将第一次从服务器加载的数据放到数据源中
					// The adapter is built only when the first data arrives, and it reads listData
					// directly rather than a copy.
					if(adapter==null){
						adapter = new AddGoodsAdapter(ShopBaobeiActivity.this);
						gridview.setAdapter(adapter);
						offset = offset + list.size();
					}else{
						adapter.notifyDataSetChanged();
					}
					hideSuggestLayout(); //隐藏提示信息
				}
				/**当上拉时加载数据*/
				else if(msg.what == 3){
					// Any exception thrown while handling this message is caught and ignored.
					try{
						ArrayList<ShopBaobei> tempList = (ArrayList<ShopBaobei>) msg.obj;
						if(tempList.size()>0){
							listData.addAll(tempList);
							adapter.notifyDataSetChanged();
							loaddingFinish();
						}else{
						    loaddingFinish();
						}
					}catch(Exception e){
					}
				}
				/**当下拉时获取最新的数据*/
				else if(msg.what == 4){
					try{
						ArrayList<ShopBaobei> tempList = (ArrayList<ShopBaobei>) msg.obj;
						// A refresh replaces the whole list with newly parsed objects, so any
						// ticks on earlier items are lost.
						listData.clear();
						listData.addAll(tempList);
						if(adapter==null){
							adapter = new AddGoodsAdapter(ShopBaobeiActivity.this);
							gridview.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
						// Hides the no-data layout in case an empty first load had shown it.
						noDataLayout.setVisibility(View.GONE);
						loaddingFinish();
					}catch(Exception e){
					}
				}
				/**当下拉没有获取到数据*/
				else if(msg.what == 5){
					loaddingFinish();
				}
				/**第一次请求没有数据,显示无数据布局*/
				else if(msg.what == 6){
					loadingLayout.setVisibility(View.GONE);
					showSuggestLayout(false);
				}
			};
		};
		// Connectivity is checked before any request; with no connection, the no-network layout
		// offers a tap to retry.
		if(!NetUtils.isHttpConnected(this)){
			showSuggestLayout(true);
		}else{
			showLoaddingLayout();
			ThreadUtils.newThread(new LoadDataRunnable()); //加载数据
		}
	}
	/**
	 * 初始化主布局
	 */
	private void initView(){
		gson = new Gson();
		gridview = (PullLoadMoreRecyclerView) findViewById(R.id.id_addgoods_pullmore); //表格布局
		// Two columns; the cell image size in onBindViewHolder assumes this.
		gridview.setGridLayout(2);
		noNetLayout = (RelativeLayout) findViewById(R.id.no_net_layout); //无网络布局
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout); //显示加载中布局
		backBt = (ImageView) findViewById(R.id.back); //后退按钮
		submitBt = (TextView) findViewById(R.id.submit);
		noDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
		noDataIcon = (ImageView) findViewById(R.id.no_data_icon);
		noDataText = (TextView) findViewById(R.id.no_data_text);
		sp = MyApplication.getApplicationInstance().sp;
		listData = new ArrayList<ShopBaobei>();
		noDataIcon.setImageResource(R.drawable.icon_att_goods);
		noDataText.setText("您还未添加商品");
		OnButtonClick click = new OnButtonClick(); //按钮响应事件类
		backBt.setOnClickListener(click); //后退按钮
		submitBt.setOnClickListener(click); //提交选中的商品
		gridview.setPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
			@Override
			public void onRefresh() { //下拉刷新
				if(!NetUtils.isHttpConnected(ShopBaobeiActivity.this)){
					ToastUtils.showToast(ShopBaobeiActivity.this, "请检查网络连接");
					// Ends the pull indicator at once, because no request will run to end it.
					gridview.setPullLoadMoreCompleted();
				}else{
					ThreadUtils.newThread(new PullRefreshRunnable());
				}
			}
			@Override
			public void onLoadMore() { //上拉加载
				if(!NetUtils.isHttpConnected(ShopBaobeiActivity.this)){
					ToastUtils.showToast(ShopBaobeiActivity.this, "请检查网络连接");
					gridview.setPullLoadMoreCompleted();
				}else{
					ThreadUtils.newThread(new LoadMoreDataRunnable());
				}
			}
		});
	}
	/**
	 * 加载完成
	 */
	final void loaddingFinish(){
		// Goes through the handler so worker threads, such as LoadMoreDataRunnable, can call it;
		// the view is touched only on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				gridview.setPullLoadMoreCompleted();
			}
		});
	}
	/**
	 * 显示加载布局
	 */
	final void showLoaddingLayout(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				noNetLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	/**
	 * 显示无网络或无数据布局
	 */
	final void showSuggestLayout(final boolean bo){
		// A true argument shows the no-network layout and a false argument shows the no-data
		// layout. Both cases hide the loading layout and attach a retry click to the no-network
		// layout.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(bo){
					noDataLayout.setVisibility(View.GONE);
					noNetLayout.setVisibility(View.VISIBLE);
				}else{
					noDataLayout.setVisibility(View.VISIBLE);
					noNetLayout.setVisibility(View.GONE);
				}
				loadingLayout.setVisibility(View.GONE);
				noNetLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!NetUtils.isHttpConnected(ShopBaobeiActivity.this)){
							ToastUtils.showToast(ShopBaobeiActivity.this, "请检查网络");
						}else{
							// Retry re-runs the first-page load with the current offset.
							showLoaddingLayout();
							ThreadUtils.newThread(new LoadDataRunnable());
						}
					}
				});
			}
		});
	}
	/**
	 * 隐藏无网络和加载中布局
	 */
	final void hideSuggestLayout(){
		// Not posted through the handler, since its only caller is handleMessage, which already
		// runs on the main thread.
		noNetLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
	}
	
	class OnButtonClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			/**后退按钮*/
			if(v == backBt){
				finish();
				overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			}
			/**提交按钮*/
			else if(v==submitBt){
				ArrayList<ShopBaobei> list = new ArrayList<ShopBaobei>();
				// Collects the ticked items in the order they appear in the list.
				for(int i=0;i<listData.size();i++){
					if(listData.get(i).isSelect()){
						list.add(listData.get(i));
					}
				}
				//把选中的商品发出去，发到添加动态的界面
				EventBus.getDefault().post(new AddDongtaiEvent(list));
				finish();
				overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			}
		}
	}
	/**
	 * 加载网络数据
	 *
	 */
	class LoadDataRunnable implements Runnable{
		@Override
		public void run() {
			try{
				// The offset is read when the request runs, on this worker thread.
				String reqUrl = "https://api.shop.example/1.1/products/onshelf?offset="+offset+"&max="+max;
				RestResult result = HttpDownloader.Instance().httpGet(reqUrl);
				if(result.getCode() == 200){
					baobeiList = gson.fromJson(result.getBody(), ShopBaobeiList.class);
					if(baobeiList != null){
						// An empty result page sends code 6, which shows the no-data layout
						// instead of an empty grid.
						if(baobeiList.getResults().size()==0){
							handler.sendEmptyMessage(6);
						}
						else{
							Message msg = new Message();
							msg.what = 2;
							msg.obj = baobeiList.getResults();
							handler.sendMessage(msg); //发送消息
						}
					}else{
						// A null parse, a non-200 code and any exception all end in the no-network
						// layout with its retry tap.
						showSuggestLayout(true); //显示无网络布局
					}
				}else{
					showSuggestLayout(true); //显示无网络布局
				}
			}catch(Exception e){
				showSuggestLayout(true); //显示无网络布局
			}
		}
	}
	/**
	 * 下拉刷新
	 *
	 */
	class PullRefreshRunnable implements Runnable{
		@Override
		public void run() {
			try{
			// 刷新总是从第一页开始获取
			String url = "https://api.shop.example/1.1/products/onshelf?offset=0&max="+max;
			RestResult result = HttpDownloader.Instance().httpGet(url);
			if(result.getCode()==200){
				baobeiList = gson.fromJson(result.getBody(), ShopBaobeiList.class);
				if(baobeiList != null){
					if(baobeiList.getResults()!=null && baobeiList.getResults().size()>0){
						Message msg = new Message();
						msg.what = 4;
						msg.obj = baobeiList.getResults();
						handler.sendMessage(msg); //发送消息
						// The offset is written on the worker thread after the message is queued.
						offset = 0;
						offset = offset + baobeiList.getResults().size();
					}
					else{
						handler.sendEmptyMessage(5);
					}
				}else{
					handler.sendEmptyMessage(5);
				}
			}else{
				handler.sendEmptyMessage(5);
			}
			}catch(Exception e){
				handler.sendEmptyMessage(5);
			}
		}
	}
	/**
	 * 上拉加载数据
	 *
	 */
	class LoadMoreDataRunnable implements Runnable{
		@Override
		public void run() {
			try{
			String url = "https://api.shop.example/1.1/products/onshelf?offset="+offset+"&max="+max;
			RestResult result = HttpDownloader.Instance().httpGet(url);
			if(result.getCode()==200){
				baobeiList = gson.fromJson(result.getBody(), ShopBaobeiList.class);
				if(baobeiList != null){
					if(baobeiList.getResults()!=null && baobeiList.getResults().size()>0){
						Message msg = new Message();
						msg.what = 3;
						msg.obj = baobeiList.getResults();
						handler.sendMessage(msg); //发送消息
						// Advances past the page just fetched, so 40 + 40 gives 80 and the next
						// request starts at offset=80.
						offset = offset + baobeiList.getResults().size();
					}
					else{
						// An empty or failed page only stops the pull indicator; listData and
						// offset stay unchanged.
						loaddingFinish();
					}
				}else{
					loaddingFinish();
				}
			}else{
				loaddingFinish();
			}
			}catch(Exception e){
				loaddingFinish();
			}
		}
	}
	
	/***商品列表适配器***********************************************************************/
	class AddGoodsAdapter extends RecyclerView.Adapter<AddGoodsAdapter.ViewHolder> {
		LayoutInflater inflater = null;
		Activity context = null; //上下文环境
		MyApplication application = null;
		SharedPreferencesHelper sp = null; //SharedPreferencesHelper工具类
		Calendar calendar = null; //日历类
		Handler handler = null; //处理器
		public AddGoodsAdapter(Activity context){
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			application = MyApplication.getApplicationInstance();
			// The adapter builds its own preferences helper, separate from the activity's sp
			// field.
			sp = new SharedPreferencesHelper(context);
			calendar = Calendar.getInstance();
			handler = new Handler();
		}
		public class ViewHolder extends RecyclerView.ViewHolder{
			ImageView shopImg = null;
			ImageView checkImg = null;
			TextView titleText = null;
			TextView moneyText = null;
			LinearLayout itemLayout = null;
			public ViewHolder(View view) {
				super(view);
				shopImg = (ImageView) view.findViewById(R.id.shop_img); //商品图片
				checkImg = (ImageView) view.findViewById(R.id.check_img);
				titleText = (TextView) view.findViewById(R.id.title); //标题
				moneyText = (TextView) view.findViewById(R.id.price); //价格
				itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
	        }
		}
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.shop_baobei_list_item,parent, false);
			ViewHolder vh = new ViewHolder(view);
			return vh;
		}
		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			// Requests a 500 by 500 resized version of the item image.
			application.displayImg(Common.getInstance().resizeUrl(listData.get(position).getImage(), 500, 500),holder.shopImg);
			holder.titleText.setText(listData.get(position).getName());
			holder.moneyText.setText("￥"+listData.get(position).getPrice());
			// Screen width less 43 dp of margins, halved per column. For example, at density 3 on
			// a 1080 px screen, 43 dp is about 129 px, leaving 951 px, and integer division gives
			// a 475 px square.
			int totalWidth = application.getDisPlay().widthPixels - ConvertUtils.dip2px(context, 43);
			android.widget.RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.shopImg.getLayoutParams();
			params.width = totalWidth / 2;
			params.height = totalWidth / 2;
			holder.shopImg.setLayoutParams(params);
			if(listData.get(position).isSelect()){
				holder.checkImg.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE keeps the check icon's space, so the cell layout does not shift when
				// the icon is toggled.
				holder.checkImg.setVisibility(View.INVISIBLE);
			}
			// The click flips the flag of the item at the bound position, then redraws every row
			// so the check icon follows the flag.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listData.get(position).isSelect()){
						listData.get(position).setSelect(false);
					}else{
						listData.get(position).setSelect(true);
					}
					AddGoodsAdapter.this.notifyDataSetChanged();
				}
			});
		}
		@Override
		public int getItemCount() {
			// The count comes straight from the shared listData, so it changes as soon as the
			// handler changes that list.
			return listData.size();
		}
	}
	
	//统计页面
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are sent to Umeng analytics as a pair, matched in onPause.
		MobclickAgent.onPageStart("ShopBaobeiActivity"); 
	}
	//统计页面
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShopBaobeiActivity");    
	}
	//重写按键响应事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same animation as the back button; the method returns
		// true for every key, so all key presses are consumed here.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
		}
		return true;
	}
}
