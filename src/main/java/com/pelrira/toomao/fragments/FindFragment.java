/*
 * Shows a city-scoped feed of two item kinds, "event" and "activity", fetched as JSON pages, with
 * pull-to-refresh at the top and load-more at the bottom. Worker runnables fetch a page and
 * flatten it through jsonParser into string maps. They hand the list to the main-thread handler
 * under a message code, and the handler mutates listData and notifies FindAdapter. A pull refresh
 * does not fetch directly: it starts a location lookup, and the ActiveEvent that follows chooses
 * PullRefreshRunnable or LoadDataRunnable by the isPullRefresh flag. timeOld holds the lastUpdated
 * value of the last loaded row as the paging cursor. Like and comment counts are kept in step with
 * other screens through ZanRefresh events.
 */
package com.pelrira.toomao.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.pelrira.toomao.ActiveDetailActivity;
import com.pelrira.toomao.CommentActivity;
import com.pelrira.toomao.DongtaiCommentActivity;
import com.pelrira.toomao.FindDetailActivity;
import com.pelrira.toomao.LoginActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.chat.ActivityChatList;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.db.DbUtils;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.ActiveEvent;
import com.pelrira.toomao.eventbus_event.RefreshActiveEvent;
import com.pelrira.toomao.eventbus_event.ZanRefresh;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.pull_refresh.RefreshSwipyLayout;
import com.pelrira.toomao.square.ActivityCitySel;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.LogUtils;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.pelrira.toomao.waterdrop.CoverManager;
import com.pelrira.toomao.waterdrop.WaterDrop;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lifecycle order matters: onAttach stores the activity, onCreateView inflates rootView, and
 * onActivityCreated runs initView, which looks views up in rootView, before any data is requested.
 */
public class FindFragment extends Fragment{
	ListView mPullListView = null;
	RefreshSwipyLayout refreshSwipyLayout = null;
	
	/**
	 * Backing list for FindAdapter, which reads it directly; every change must be followed by
	 * notifyDataSetChanged on the main thread. The row maps are also updated by the like worker
	 * threads before they post a refresh.
	 */
	ArrayList<HashMap<String, String>> listData = null;
	RelativeLayout noNetLayout = null;
	RelativeLayout noDataLayout = null;
	ImageView noDataIcon = null;
	TextView noDataText = null;
	RelativeLayout loadingLayout = null;
	
	Handler handler = null;
	SharedPreferencesHelper sp = null;
	String areaid = null;
	/**
	 * Paging cursor: the lastUpdated of the last row in listData, sent as ts by
	 * LoadMoreDataRunnable; stays empty until the first page arrives.
	 */
	String timeOld = "";
	/**
	 * Page size, sent as the max query parameter by all three loaders.
	 */
	int loadNum = 10;
	Gson gson = null;
	/**
	 * Set by the pull listener before a location lookup starts, read by the ActiveEvent handler to
	 * pick PullRefreshRunnable, and cleared when message 1 is handled.
	 */
	boolean isPullRefresh = false;
	TextView cityNameText = null;
	RelativeLayout cityTitleLayout = null;
	FindAdapter adapter = null;
	RelativeLayout msgImgV = null;
	View rootView = null;
	Activity activity = null;
	WaterDrop waterDrop = null;
	RelativeLayout titleLayout = null;
	ImageView msgWhite = null;
	ImageView msgGray = null;
	TextView titleText = null;
	RelativeLayout cityWhiteLayout = null;
	RelativeLayout cityGrayLayout = null;
	TextView cityNameTextGray = null;
	View miaobianV = null;
	/**
	 * firstItem and visiCount hold the latest onScroll values so the idle-state listener knows
	 * which rows are on screen.
	 */
	int firstItem = 0;
	int visiCount = 0;
	
	RelativeLayout toTopView = null;
	View toTopImgV = null;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept as the Context for views, intents, toasts and network checks, because most of this
		// code runs after attach but outside any view callback.
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Not attached to the container; the fragment manager attaches the returned view, and
		// initView later finds every child through rootView.
		rootView = inflater.inflate(R.layout.find_fragment, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views must exist before the handler and the connectivity branch below touch them.
		initView();
		// Created on the main thread, so the messages sent by the worker runnables and the posted
		// Runnables run on the UI thread, where listData and the views may be changed.
		handler = new Handler(){
			@SuppressWarnings({ "unchecked" })
			@Override
			public void handleMessage(Message msg) {
				// Code 0 is the first load: the list is replaced, the adapter is created on first
				// use, and the title is reset to its transparent state with white icons because
				// the list starts at its top.
				if(msg.what == 0){
					refreshSwipyLayout.setVisibility(View.VISIBLE);
					listData.clear();
					ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) msg.obj;
					listData.addAll(list);
					// The last row's lastUpdated becomes the cursor; with ten rows, the value from
					// index 9 is sent as ts for the next page.
					timeOld = listData.get(listData.size() - 1).get("lastUpdated");
					if(adapter == null){
						adapter = new FindAdapter();
						mPullListView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
					hideSuggestLayout();
					titleLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
					cityGrayLayout.setAlpha(0);
					cityWhiteLayout.setAlpha(1);
					msgGray.setAlpha(0);
					msgWhite.setAlpha(1);
					titleText.setAlpha(0);
					miaobianV.setAlpha(0);
					loadingLayout.setVisibility(View.GONE);
				}else if(msg.what == 1){
					isPullRefresh = false;
					listData.clear();
					ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) msg.obj;
					listData.addAll(list);
					timeOld = listData.get(listData.size() - 1).get("lastUpdated");
					adapter.notifyDataSetChanged();
					refreshSwipyLayout.onRefreshComplete();
				}else if(msg.what == 2){
					refreshSwipyLayout.onRefreshComplete();
				}else if(msg.what == 3){
					ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) msg.obj;
					listData.addAll(list);
					timeOld = listData.get(listData.size() - 1).get("lastUpdated");
					adapter.notifyDataSetChanged();
					refreshSwipyLayout.onRefreshComplete();
				}else if(msg.what == 4){
					refreshSwipyLayout.onRefreshComplete();
				}
			}
		};
		// Offline shows the no-network layout; otherwise the title is forced opaque so it reads
		// over the loading layout until code 0 makes it transparent again.
		if(!NetUtils.isHttpConnected(activity)){
			showSuggestLayout(true);
		}else{
			titleLayout.setBackgroundColor(Color.argb(255, 255, 255, 255));
			cityGrayLayout.setAlpha(1);
			cityWhiteLayout.setAlpha(0);
			msgGray.setAlpha(1);
			msgWhite.setAlpha(0);
			titleText.setAlpha(1);
			miaobianV.setAlpha(1);
			showLoaddingLayout();
			ThreadUtils.newThread(new LoadDataRunnable());
		}
	}
	private void initView(){
		// Sets up the shared manager behind the WaterDrop badge, with 500 as both the maximum drag
		// distance and the explosion time.
		CoverManager.
		getInstance().init(activity);  
		CoverManager.getInstance().setMaxDragDistance(500);  
		CoverManager.getInstance().setExplosionTime(500);  
		sp = MyApplication.getApplicationInstance().sp;
		gson = new Gson();
		noNetLayout = (RelativeLayout) rootView.findViewById(R.id.no_net_layout);
		loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_layout);
		cityNameText = (TextView) rootView.findViewById(R.id.cityName);
		
		toTopView = (RelativeLayout) rootView.findViewById(R.id.id_square_backtotoprl);
		toTopImgV = rootView.findViewById(R.id.id_square_backtotop);
		
		titleLayout = (RelativeLayout) rootView.findViewById(R.id.title_layout);
		mPullListView = (ListView) rootView.findViewById(R.id.active_listview);
		waterDrop = (WaterDrop) rootView.findViewById(R.id.water_drop);
		msgImgV = (RelativeLayout) rootView.findViewById(R.id.msg);
		noDataLayout = (RelativeLayout) rootView.findViewById(R.id.no_data_layout);
		noDataIcon = (ImageView) rootView.findViewById(R.id.no_data_icon);
		noDataText = (TextView) rootView.findViewById(R.id.no_data_text);
		miaobianV = rootView.findViewById(R.id.miaobian);
		refreshSwipyLayout = (RefreshSwipyLayout) 
				rootView.findViewById(R.id.swipe_container);
		msgWhite = (ImageView) rootView.findViewById(R.id.msg_white);
		msgGray = (ImageView) rootView.findViewById(R.id.msg_gray);
		titleText = (TextView) rootView.findViewById(R.id.title_text);
		cityWhiteLayout = (RelativeLayout) rootView.findViewById(R.id.city_whilte);
		cityGrayLayout = (RelativeLayout) rootView.findViewById(R.id.city_gray);
		cityNameTextGray = (TextView) rootView.findViewById(R.id.cityName_gray);
		
		// The empty-state icon and text are set once; showSuggestLayout(false) only toggles the
		// layout's visibility.
		noDataIcon.setImageResource(R.drawable.faxian_no_data_icon);
		noDataText.setText("暂时无人发布");
		cityTitleLayout = (RelativeLayout) rootView.findViewById(R.id.city);
		listData = new ArrayList<HashMap<String,String>>();
		// The badge shows only when the stored AllReaded value is exactly "false"; a missing value
		// or any other string hides it.
		if("false".equals(sp.getValue("AllReaded"))){
			waterDrop.setVisibility(View.VISIBLE);
		}else{
			waterDrop.setVisibility(View.GONE);
		}
		// Bottom load-more: offline ends the spinner at once with a toast; online fetches the page
		// older than timeOld on a worker thread, ending in message 3 or 4.
		refreshSwipyLayout.setOnLoadListener(new RefreshSwipyLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				if(!NetUtils.isHttpConnected(activity)){
					ToastUtils.showToast(activity, "请检查网络连接");
					refreshSwipyLayout.onRefreshComplete();
				}else{
					if(sp.getValue("active_last_update_time") == null){
						
					}
					ThreadUtils.newThread(new LoadMoreDataRunnable());
				}
			}
		});
		
		// Top pull-refresh: online, the flag is set and a location lookup is started; the reload
		// itself runs when the resulting ActiveEvent arrives.
		refreshSwipyLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				LogUtils.showLog("下拉加载");
				if(!NetUtils.isHttpConnected(activity)){
					ToastUtils.showToast(activity, "请检查网络连接");
					refreshSwipyLayout.onRefreshComplete();
				}else{
					isPullRefresh = true;
					MyApplication.getApplicationInstance().startLocation("active_fragment");
				}
			}
		});
		// isNotFastClick debounces repeated taps; a logged-out user is sent to login instead of
		// the chat list.
		msgImgV.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				if(Common.getInstance().isNotFastClick()){
					if(!Common.getInstance().isLogin()){
						Intent intent =  new Intent(activity,LoginActivity.class);
						startActivity(intent);
						activity.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
					}else{
						MobclickAgent.onEvent(activity,"find_message");
						Intent intent =  new Intent(activity,ActivityChatList.class);
						startActivity(intent);
						activity.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
					}
				}
			}
		});
		
		toTopImgV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//返回顶部方法
				smoothToTop();
			}
		});
		
		// Registration lets the onEventMainThread methods receive ActiveEvent, RefreshActiveEvent
		// and ZanRefresh; it is undone in onDestroyView.
		EventBus.getDefault().register(this);
		// With no saved areaid, the located city id is copied into areaid and read back, so later
		// reads of "areaid" get the same value.
		areaid = sp.getValue("areaid");
		if(areaid == null){
			sp.putValue("areaid", sp.getValue("location_city_id"));
			areaid = sp.getValue("areaid"); 
		}
		cityNameText.setText(DbUtils.getAreaNameById(areaid, activity));
		cityNameTextGray.setText(DbUtils.getAreaNameById(areaid, activity));
		// Opens the city selector, tagged with from=find so that screen knows who opened it.
		cityTitleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Common.getInstance().isNotFastClick()){
					MobclickAgent.onEvent(activity,"find_left_corner_city");
					Intent intent = new Intent(activity, ActivityCitySel.class);
					intent.putExtra("from", "find");
					startActivity(intent);
					activity.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				}
			}
		});
		// From KitKat on, the title bar grows by the status bar height; if 48dp converts to 144px
		// and the status bar is 72px, the height becomes 216px.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
			params.height = ConvertUtils.dip2px(activity, 48) + MyApplication.getApplicationInstance().getStatusBarHeight();
			titleLayout.setLayoutParams(params);
		}
		// When scrolling stops, cached images are dropped for rows above the first visible one and
		// for rows from one past the visible range to the end. With firstItem 5 and visiCount 3,
		// rows 0 to 4 and 9 onward are cleared, and rows 5 to 8 keep theirs.
		refreshSwipyLayout.setOnScrollStateChangeListener(new RefreshSwipyLayout.OnScrollStateChangeListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					// 清理不可见条目的图片内存缓存
					synchronized (this) {
						int j = 0;
						// Each loop has its own try, so an exception in the upper range does not
						// stop the lower range from being cleared.
						try {
							for(j = 0;j < firstItem;j ++){
								MyApplication.getApplicationInstance().clearMomeryCache(listData.get(j).get("image"));
							}
						} catch (Exception e) {
						}
						
						try {
							for(j = firstItem + visiCount + 1;j < listData.size();j ++){
								MyApplication.getApplicationInstance().clearMomeryCache(listData.get(j).get("image"));
							}
						} catch (Exception e) {
						}
					}
				}
			}
		});
		// Estimates the scroll offset from the first child, treating every row as that child's
		// height, and uses a quarter of it to drive the to-top button and the title fade.
		refreshSwipyLayout.setOnScrollListener(new RefreshSwipyLayout.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
				visiCount = visibleItemCount;
				View c = view.getChildAt(0);  
				int scrollY = 0; 
				int itemHeight = 0;
				if(c != null){
					int firstVisiblePostion = mPullListView.getFirstVisiblePosition();
					itemHeight = c.getHeight();
					// With first visible position 2, row height 600 and child top -100, scrollY is
					// (1200 + 100) / 4 = 325.
					scrollY = (firstVisiblePostion * itemHeight - c.getTop())/4;
				}
				LogUtils.showLog("分辨率高："+MyApplication.getApplicationInstance().getDisPlay().heightPixels);
				LogUtils.showLog("滑动高："+scrollY);
				// The button shows once twice the quartered offset passes the screen height; on a
				// 1920px screen that means scrollY above 960. The visibility checks keep the fade
				// from restarting on every scroll callback.
				if(scrollY * 2 > MyApplication.getApplicationInstance().getDisPlay().heightPixels){
					if(toTopView.getVisibility() == View.GONE){
						toTopView.setVisibility(View.VISIBLE);
						ObjectAnimator.ofFloat(toTopView, "alpha", 0,1).setDuration(1000).start();
					}
				}else{
					if(toTopView.getVisibility() == View.VISIBLE){
						ObjectAnimator.ofFloat(toTopView, "alpha", 1,0).setDuration(1000).start();
						toTopView.setVisibility(View.GONE);
					}
				}
				// Clamped because it becomes an alpha channel; at 128, the background alpha is
				// 128, the white icons get 127/255 and the gray icons and title get 128/255, a
				// cross-fade.
				if(scrollY > 255) {
					scrollY = 255;
				}
				int color = Color.argb(scrollY, 255, 255, 255);
				titleLayout.setBackgroundColor(color);
				msgWhite.setAlpha((255 - scrollY)/255f);
				msgGray.setAlpha(scrollY/255f);
				cityWhiteLayout.setAlpha((255 - scrollY)/255f);
				cityGrayLayout.setAlpha(scrollY/255f);
				titleText.setAlpha(scrollY/255f);
				miaobianV.setAlpha(scrollY/255f);
			}
		});
	}
	/**
	 * Posted through the handler because the load runnable calls it from a worker thread. isNoNet
	 * picks the no-network layout or the empty-feed layout, and a tap on the no-network layout
	 * retries the first load only when a connection is back.
	 */
	private void showSuggestLayout(final boolean isNoNet){
		handler.post(new Runnable() {
			@Override
			public void run() {
				titleLayout.setBackgroundColor(Color.argb(255, 255, 255, 255));
				cityGrayLayout.setAlpha(1);
				cityWhiteLayout.setAlpha(0);
				msgGray.setAlpha(1);
				msgWhite.setAlpha(0);
				titleText.setAlpha(1);
				miaobianV.setAlpha(1);
				if(isNoNet){
					noNetLayout.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
				}else{
					noNetLayout.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
				loadingLayout.setVisibility(View.GONE);
				noNetLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(!NetUtils.isHttpConnected(activity)){
							ToastUtils.showToast(activity, "请检查网络");
						}else{
							showLoaddingLayout();
							hideSuggestLayout();
							ThreadUtils.newThread(new LoadDataRunnable());
						}
					}
				});
			}
		});
	}
	/**
	 * Runs directly on the calling thread; it is called only from handler message 0 and from a
	 * click listener, both on the main thread.
	 */
	final void hideSuggestLayout(){
		noNetLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
	}
	/**
	 * Posted through the handler so it is safe to call from any thread; it hides the no-network
	 * layout while the spinner shows.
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
	 * First load for the current city: a non-empty list goes to message 0, an empty list shows the
	 * empty-feed layout, and other outcomes, including any exception, show the no-network layout.
	 */
	class LoadDataRunnable implements Runnable{
		@SuppressWarnings({ "unchecked" })
		@Override
		public void run() {
			try{
				// areaid and loadNum are read when the runnable runs, so a city change made just
				// before it starts is used.
				String url = "https://api.shop.example/1.1/activities?city="+areaid+"&max="+loadNum;
				RestResult result = HttpDownloader.Instance().httpGet(url);
				if(result.getCode() == 200){
					String jsonData = result.getBody();
					if(jsonData != null && !"".equals(jsonData)){
						ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) jsonParser(jsonData);
						if(list != null && list.size() > 0){
							Message message = new Message();
							message.obj = list;
							message.what = 0;
							handler.sendMessage(message);
						}else if(list.size() == 0){
							showSuggestLayout(false);
						}
						else{
							showSuggestLayout(true);
						}
					}else{
						showSuggestLayout(true);
					}
				}else{
					showSuggestLayout(true);
				}
			}catch (Exception e) {
				showSuggestLayout(true);
			}
		}
	}
	
	/**
	 * Fetches the newest page with dir=up; a non-empty result becomes message 1, any other outcome
	 * becomes message 2.
	 */
	class PullRefreshRunnable implements Runnable{
		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			String url = "https://api.shop.example/1.1/activities?city="+areaid+"&dir=up&max="+loadNum;
			RestResult result = HttpDownloader.Instance().httpGet(url);
			if(result.getCode() == 200){
				String jsonData = result.getBody();
				if(jsonData != null && !"".equals(jsonData)){
					ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) jsonParser(jsonData);
					if(list != null && list.size() > 0){
						Message message = new Message();
						message.obj = list;
						message.what = 1;
						handler.sendMessage(message);
					}else{
						handler.sendEmptyMessage(2);
					}
				}else{
					handler.sendEmptyMessage(2);
				}
			}else{
				handler.sendEmptyMessage(2);
			}
		}
	} 
	
	/**
	 * Fetches the page after the cursor with dir=down and ts=timeOld; a non-empty result becomes
	 * message 3, any other outcome becomes message 4.
	 */
	class LoadMoreDataRunnable implements Runnable{
		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			String url = "https://api.shop.example/1.1/activities?city="+areaid+"&dir=down&ts="+timeOld+"&max="+loadNum;
			RestResult result = HttpDownloader.Instance().httpGet(url);
			LogUtils.showLog(result.getBody());
			if(result.getCode() == 200){
				String jsonData = result.getBody();
				if(jsonData != null && !"".equals(jsonData)){
					ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) jsonParser(jsonData);
					if(list != null && list.size() > 0){
						Message message = new Message();
						message.obj = list;
						message.what = 3;
						handler.sendMessage(message);
					}else{
						handler.sendEmptyMessage(4);
					}
				}else{
					handler.sendEmptyMessage(4);
				}
			}else{
				handler.sendEmptyMessage(4);
			}
		}
	} 
	
	class FindAdapter extends BaseAdapter{
		LayoutInflater inflater = null;
		/**
		 * One holder field shared across calls and reassigned in each getView; the click listeners
		 * capture the position i, not the holder.
		 */
		Viewholder holder = null;
		public FindAdapter() {
			inflater = LayoutInflater.from(activity);
		}
		@Override
		public int getCount() {
			return listData.size();
		}
		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int i, View view, ViewGroup arg2) {
			// The type chooses which keys are bound; jsonParser only produces rows of type "event"
			// or "activity".
			String type = listData.get(i).get("type");
			// Inflates and looks up views only for a new row; recycled rows get their holder back
			// from the view tag.
			if(view == null){
				holder = new Viewholder();
				view = inflater.inflate(R.layout.find_list_item, null);
				holder.titleImg = (ImageView) view.findViewById(R.id.title_img);
				holder.titleText = (TextView) view.findViewById(R.id.title_text);
				holder.timeText = (TextView) view.findViewById(R.id.title_time);
				holder.findTitleText = (TextView) view.findViewById(R.id.find_title);
				holder.findDescText = (TextView) view.findViewById(R.id.find_desc);
				holder.findImgV = (ImageView) view.findViewById(R.id.find_img);
				holder.findAddrText = (TextView) view.findViewById(R.id.find_addr);
				holder.zanImgV = (ImageView) view.findViewById(R.id.zan_img);
				holder.zanText = (TextView) view.findViewById(R.id.zan_text);
				holder.pinglunText = (TextView) view.findViewById(R.id.pinglun_text);
				holder.zanLayout = (LinearLayout) view.findViewById(R.id.dianzan_layout);
				holder.pinglunLayout = (LinearLayout) view.findViewById(R.id.pinglun_layout);
				holder.outLayout = (RelativeLayout) view.findViewById(R.id.find_out_layout);
				holder.line = view.findViewById(R.id.divider_line);
				holder.typeText = (TextView) view.findViewById(R.id.type_text);
				view.setTag(holder);
			}else{
				holder = (Viewholder) view.getTag();
			}
			// Event rows use "detail", "address" and "praise"; the address is hidden with
			// INVISIBLE so it still takes up space, and a tap opens the detail page with the row's
			// url and id.
			if(type.equals("event")){
				//活动推广
				holder.typeText.setText("土冒 / 活动推广");
				holder.findDescText.setText(listData.get(i).get("detail"));
				String address = listData.get(i).get("address");
				if(address == null || "".equals(address)){
					holder.findAddrText.setVisibility(View.INVISIBLE);
				}else{
					holder.findAddrText.setText(listData.get(i).get("address"));
					holder.findAddrText.setVisibility(View.VISIBLE);
				}
				holder.zanText.setText(listData.get(i).get("praise"));
				holder.outLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(Common.getInstance().isNotFastClick()){
							Intent intent = new Intent(activity,
									ActiveDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("url", listData.get(i).get("url"));
							bundle.putString("title", "活动详情");
							bundle.putString("eventid", listData.get(i).get("id"));
							intent.putExtras(bundle);
							startActivity(intent);
							activity.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
						}
					}
				});
			}else if(type.equals("activity")){
				//商家动态
				holder.typeText.setText("土冒 / 商家动态");
				if(listData.get(i).get("shopLogo") != null){
					MyApplication.getApplicationInstance().displayImg(Common.getInstance().resizeUrl(listData.get(i).get("shopLogo"), 200, 200), holder.titleImg);
				}
				holder.titleText.setText(listData.get(i).get("shopName"));
				holder.findDescText.setText(listData.get(i).get("note"));
				holder.findAddrText.setText(listData.get(i).get("location"));
				holder.zanText.setText(listData.get(i).get("praiseCount"));
				holder.outLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(Common.getInstance().isNotFastClick()){
							Intent intent = new Intent(activity,
									FindDetailActivity.class);
							intent.putExtra("id", listData.get(i).get("id"));
							startActivity(intent);
							activity.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
						}
					}
				});
			}
			// The like icon follows isPraised: "0" shows the plain icon and "1" the liked one.
			String isPraised = listData.get(i).get("isPraised");
			if(isPraised.equals("0")){
				holder.zanImgV.setImageResource(R.drawable.dianzan);
			}else if(isPraised.equals("1")){
				holder.zanImgV.setImageResource(R.drawable.dianzanhou);
			}
			holder.pinglunText.setText(listData.get(i).get("cmtCount"));
			holder.findTitleText.setText(listData.get(i).get("title"));
			// The placeholder is set before the async load so a recycled row does not keep showing
			// the previous row's image.
			if(listData.get(i).get("image") != null){
				holder.findImgV.setImageResource(R.drawable.shopinfo_bg);
				MyApplication.getApplicationInstance().displayImg(Common.getInstance().resizeUrl(listData.get(i).get("image"), 720, 450), holder.findImgV);
			}
			
			// The image spans the screen width at a 720:450 ratio; a 1080px-wide screen gives a
			// height of 1080 * 450 / 720 = 675.
			RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) holder.findImgV.getLayoutParams();
			lp.width = MyApplication.getApplicationInstance().getDisPlay().widthPixels;
			lp.height = lp.width * 450 / 720;
			holder.findImgV.setLayoutParams(lp);
			// dateCreated is epoch milliseconds, shown as MM/dd HH:mm in the device time zone;
			// MONTH is zero-based, hence +1, so 3 January 09:05 becomes "01/03 09:05".
			long dateCreated = Long.parseLong(listData.get(i).get("dateCreated"));
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(dateCreated);
			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DAY_OF_MONTH);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			String time = dealNumber(month+"")+"/"+dealNumber(day+"")+" "+ dealNumber(hour+"")+":"+ dealNumber(minute+"");
			holder.timeText.setText(time);
			// Toggles the like for row i: offline shows a toast, a logged-out user goes to login,
			// and otherwise the current isPraised value picks a praise or unpraise PUT on a worker
			// thread.
			holder.zanLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!NetUtils.isHttpConnected(activity)){
						ToastUtils.showToast(activity, "请检查网络连接");
					}else if(!Common.getInstance().isLogin() && Common.getInstance().isNotFastClick()){
						Intent intent = new Intent(activity, LoginActivity.class);
						startActivity(intent);
						activity.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
					}else{
						String isPraised = listData.get(i).get("isPraised");
						if(isPraised.equals("0")){
							ThreadUtils.newThread(new Runnable() {
								@Override
								public void run() {
									String type = listData.get(i).get("type");
									String praiseUrl = null;
									String praiseCount = "0";
									if(type.equals("event")){
										// Events and shop posts use different paths and different
										// count keys, so the type picks both the URL and which
										// count to update.
										praiseUrl = MessageFormat.format("https://api.shop.example/1.1/events/{0}/praise", listData.get(i).get("id"));
										praiseCount = listData.get(i).get("praise");
									}else if(type.equals("activity")){
										praiseUrl = MessageFormat.format("https://api.shop.example/1.1/activities/{0}/praise", listData.get(i).get("id"));
										praiseCount = listData.get(i).get("praiseCount");
									}
									RestResult result = HttpDownloader.Instance().httpClientPut(praiseUrl, null, activity);
									// Any 2xx code counts as success through its string form, so
									// 200 and 204 both pass. The count and isPraised are then
									// updated in place, and the refresh is posted to the main
									// thread.
									if((result.getCode()+"").startsWith("2")){
										int num = Integer.parseInt(praiseCount);
										num = num + 1;
										if(type.equals("event")){
											listData.get(i).put("praise", num+"");
										}else if(type.equals("activity")){
											listData.get(i).put("praiseCount", num+"");
										}
										listData.get(i).put("isPraised", "1");
										handler.post(new Runnable() {
											@Override
											public void run() {
												FindAdapter.this.notifyDataSetChanged();
											}
										});
									}else if(result.getCode() != 400){
										handler.post(new Runnable() {
											@Override
											public void run() {
												if(NetUtils.isHttpConnected(activity)){
													ToastUtils.showToast(activity, "点赞失败");
												}else{
													ToastUtils.showToast(activity, "点赞失败, 请检查网络");
												}
											}
										});
									}
								}
							});
						}else if(isPraised.equals("1")){
							ThreadUtils.newThread(new Runnable() {
								@Override
								public void run() {
									String type = listData.get(i).get("type");
									String praiseUrl = null;
									String praiseCount = "0";
									if(type.equals("event")){
										praiseUrl = MessageFormat.format("https://api.shop.example/1.1/events/{0}/unpraise", listData.get(i).get("id"));
										praiseCount = listData.get(i).get("praise");
									}else if(type.equals("activity")){
										praiseUrl = MessageFormat.format("https://api.shop.example/1.1/activities/{0}/unpraise", listData.get(i).get("id"));
										praiseCount = listData.get(i).get("praiseCount");
									}
									RestResult result = HttpDownloader.Instance().httpClientPut(praiseUrl, null, activity);
									if((result.getCode()+"").startsWith("2")){
										int num = Integer.parseInt(praiseCount);
										num = num - 1;
										// The local count never goes below 0, even if the stored
										// count was already 0.
										if(num < 0){
											num = 0;
										}
										if(type.equals("event")){
											listData.get(i).put("praise", num+"");
										}else if(type.equals("activity")){
											listData.get(i).put("praiseCount", num+"");
										}
										listData.get(i).put("isPraised", "0");
										handler.post(new Runnable() {
											@Override
											public void run() {
												FindAdapter.this.notifyDataSetChanged();
											}
										});
									}else if(result.getCode() != 400){
										handler.post(new Runnable() {
											@Override
											public void run() {
												if(NetUtils.isHttpConnected(activity)){
													ToastUtils.showToast(activity, "取消点赞失败");
												}else{
													ToastUtils.showToast(activity, "取消点赞失败, 请检查网络");
												}
											}
										});
									}
								}
							});
						}
					}
				}
			});
			
			// Opens the comment screen for row i: event rows go to CommentActivity, all other rows
			// to DongtaiCommentActivity, each given the row id.
			holder.pinglunLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Common.getInstance().isNotFastClick()){
						if(!NetUtils.isHttpConnected(activity)){
							ToastUtils.showToast(activity, "请检查网络连接");
						}else if(!Common.getInstance().isLogin()){
							Intent intent = new Intent(activity, LoginActivity.class);
							startActivity(intent);
							activity.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
						}else{
							Intent intent = null;
							if(listData.get(i).get("type").equals("event")){
								intent = new Intent(activity,
										CommentActivity.class);
							}else{
								intent = new Intent(activity,
										DongtaiCommentActivity.class);
							}
							Bundle bundle = new Bundle();
							bundle.putString("id", listData.get(i).get("id"));
							intent.putExtras(bundle);
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
						}
					}
				}
			});
			// Only the last row hides its divider; it is set both ways because views are recycled.
			if(i == listData.size() - 1){
				holder.line.setVisibility(View.GONE);
			}else{
				holder.line.setVisibility(View.VISIBLE);
			}
			return view;
		}
		/**
		 * Caches the child lookups of one row view so recycled rows skip findViewById.
		 */
		class Viewholder{
			ImageView titleImg = null;
			TextView titleText = null;
			TextView timeText = null;
			TextView findTitleText = null;
			TextView findDescText = null;
			ImageView findImgV = null;
			TextView findAddrText = null;
			ImageView zanImgV = null;
			TextView zanText = null;
			TextView pinglunText = null;
			LinearLayout zanLayout = null;
			LinearLayout pinglunLayout = null;
			RelativeLayout outLayout = null;
			View line = null;
			TextView typeText = null;
		}
	}
	/**
	 * Reads the "results" array and keeps only items whose type is "event" or "activity" and whose
	 * "info" is present; event items also need info.event. Each listed field is copied as a
	 * string, and missing or null keys are left out of the map.
	 * {"results":[{"type":"activity","info":{"id":7}}]} gives one map {type=activity, id=7}. An
	 * empty array gives an empty list, and any parse exception gives null.
	 */
	private ArrayList<HashMap<String, String>> jsonParser(String jsonStr){
			ArrayList<HashMap<String, String>> list = null;
			try {
				list = new ArrayList<HashMap<String,String>>();
				JSONObject jsonObj = new JSONObject(jsonStr);
				JSONArray array = jsonObj.getJSONArray("results");
				for(int i = 0;i < array.length();i ++){
					JSONObject iObj = array.getJSONObject(i);
					JSONObject temp = null;
					String type  = null;
					if(isExit(iObj,"type")){
						type = iObj.getString("type");
						if(type != null){
							if(type.equals("event")){
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("type", type);
								if(isExit(iObj,"info")){
									temp = iObj.getJSONObject("info");
									if(isExit(temp,"event")){
										temp = temp.getJSONObject("event");
										if(isExit(temp,"title")){
											map.put("title", temp.getString("title"));
										}
										if(isExit(temp, "lastUpdated")){
											map.put("lastUpdated", temp.getString("lastUpdated"));
										}
										if(isExit(temp, "detail")){
											map.put("detail", temp.getString("detail"));
										}
										if(isExit(temp, "dateCreated")){
											map.put("dateCreated", temp.getString("dateCreated"));
										}
										if(isExit(temp, "image")){
											map.put("image", temp.getString("image"));
										}
										if(isExit(temp, "praise")){
											map.put("praise", temp.getString("praise"));
										}
										if(isExit(temp, "isPraised")){
											map.put("isPraised", temp.getString("isPraised"));
										}
										if(isExit(temp, "cmtCount")){
											map.put("cmtCount", temp.getString("cmtCount"));
										}
										if(isExit(temp, "id")){
											map.put("id", temp.getString("id"));
										}
										if(isExit(temp, "address")){
											map.put("address", temp.getString("address"));
										}
										if(isExit(temp, "url")){
											map.put("url", temp.getString("url"));
										}
										list.add(map);
									}
								}
								
							}else if(type.equals("activity")){
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("type", type);
								if(isExit(iObj,"info")){
									temp = iObj.getJSONObject("info");
									if(isExit(temp,"id")){
										map.put("id", temp.getString("id"));
									}
									if(isExit(temp,"lastUpdated")){
										map.put("lastUpdated", temp.getString("lastUpdated"));
									}
									if(isExit(temp,"shopName")){
										map.put("shopName", temp.getString("shopName"));
									}
									if(isExit(temp, "shopLogo")){
										map.put("shopLogo", temp.getString("shopLogo"));
									}
									if(isExit(temp, "title")){
										map.put("title", temp.getString("title"));
									}
									if(isExit(temp, "note")){
										map.put("note", temp.getString("note"));
									}
									if(isExit(temp, "dateCreated")){
										map.put("dateCreated", temp.getString("dateCreated"));
									}
									if(isExit(temp, "image")){
										map.put("image", temp.getString("image"));
									}
									if(isExit(temp, "praiseCount")){
										map.put("praiseCount", temp.getString("praiseCount"));
									}
									if(isExit(temp, "isPraised")){
										map.put("isPraised", temp.getString("isPraised"));
									}
									if(isExit(temp, "cmtCount")){
										map.put("cmtCount", temp.getString("cmtCount"));
									}
									if(isExit(temp, "shopId")){
										map.put("shopId", temp.getString("shopId"));
									}
									if(isExit(temp, "location")){
										map.put("location", temp.getString("location"));
									}
									list.add(map);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				list = null;
			}
			return list;
	}
	/**
	 * True only when the key exists and is not JSON null, since isNull reports both missing and
	 * null keys.
	 */
	private boolean isExit(JSONObject jobj,String key){
		if(jobj.isNull(key)){
			return false;
		}
		return true;
	}
	/**
	 * Runs once a location lookup finishes: the city id is updated, the title city is redrawn, and
	 * either a pull refresh or a full first load starts, depending on isPullRefresh. Exceptions
	 * are swallowed.
	 */
	public void onEventMainThread(ActiveEvent e){
		try {
			areaid = (String) MyApplication.getApplicationInstance().getCityInfo().get("areaid");
			refreshTitleCity();
			if(isPullRefresh){
				ThreadUtils.newThread(new PullRefreshRunnable());
			}else{
				ThreadUtils.newThread(new LoadDataRunnable());
			}
		} catch (Exception e2) {
		}
	}
	/**
	 * Re-reads the saved city and starts a new location lookup; the ActiveEvent it leads to does
	 * the reload, with isPullRefresh left as it is.
	 */
	public void onEventMainThread(RefreshActiveEvent event){
		try {
			areaid = sp.getValue("areaid");
			MyApplication.getApplicationInstance().startLocation("active_fragment");
		} catch (Exception e) {
		}
		
	}
	/**
	 * The message is "id,action,kind"; for example "42,add,zan" finds the row with id 42, raises
	 * its like count by one and marks it liked. If no row matches, parsing the empty count or
	 * reading past the list throws, and the catch leaves everything unchanged.
	 */
	public void onEventMainThread(final ZanRefresh zanRefresh){
		try {
			int num = 0;
			String dataEvent = zanRefresh.getMsg();
			String id = dataEvent.split(",")[0];
			String action = dataEvent.split(",")[1];
			String kind = dataEvent.split(",")[2];
			String type = "";
			String praise = "";
			String pinglun = "";
			int i = 0;
			for(i = 0;i < listData.size();i ++){
				if(listData.get(i).get("id").equals(id)){
					type = listData.get(i).get("type");
					if(type.equals("event")){
						praise = listData.get(i).get("praise");
					}else if(type.equals("activity")){
						praise = listData.get(i).get("praiseCount");
					}
					pinglun = listData.get(i).get("cmtCount");
					break;
				}
			}
			// add raises and minus lowers the like or comment count; minus is clamped at 0, and a
			// like change also sets isPraised to match.
			if(action.equals("add")){
				if(kind.equals("zan")){
					num = Integer.parseInt(praise);
					num = num + 1;
					if(type.equals("event")){
						listData.get(i).put("praise", num+"");
						listData.get(i).put("isPraised", "1");
					}else if(type.equals("activity")){
						listData.get(i).put("praiseCount", num+"");
						listData.get(i).put("isPraised", "1");
					}
					adapter.notifyDataSetChanged();
				}else if(kind.equals("pinglun")){
					num = Integer.parseInt(pinglun);
					num = num + 1;
					listData.get(i).put("cmtCount", num+"");
					adapter.notifyDataSetChanged();
				}
			}else if(action.equals("minus")){
				if(kind.equals("zan")){
					num = Integer.parseInt(praise);
					num = num - 1;
					if(num < 0){
						num = 0;
					}
					if(type.equals("event")){
						listData.get(i).put("praise", num+"");
						listData.get(i).put("isPraised", "0");
					}else if(type.equals("activity")){
						listData.get(i).put("praiseCount", num+"");
						listData.get(i).put("isPraised", "0");
					}
					adapter.notifyDataSetChanged();
				}else if(kind.equals("pinglun")){
					num = Integer.parseInt(pinglun);
					num = num - 1;
					if(num < 0){
						num = 0;
					}
					listData.get(i).put("cmtCount", num+"");
					adapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Animates the list back to row 0; the to-top button and the title fade then follow from
	 * onScroll.
	 */
	public void smoothToTop(){
		mPullListView.smoothScrollToPosition(0);
	}
	/**
	 * Redraws both the white and gray city labels from the saved areaid; lookup errors are ignored
	 * and the labels stay as they were.
	 */
	public void refreshTitleCity(){
		try {
			areaid = sp.getValue("areaid");
			cityNameText.setText(DbUtils.getAreaNameById(areaid, activity));
			cityNameTextGray.setText(DbUtils.getAreaNameById(areaid, activity));
		} catch (Exception e) {
		}
		
	}
	/**
	 * Pads a single digit to two, so "5" becomes "05" while "12" is unchanged.
	 */
	private String dealNumber(String num){
		if(num.length() <= 1){
			return "0"+num;
		}
		return num;
	}
	/**
	 * Same two-digit padding as dealNumber, using a length below 2 as the test.
	 */
	private String dealTime(String num){
		if(num.length() < 2){
			return "0"+num;
		}
		return num;
	}
	/**
	 * Page start here and page end in onPause make a pair that brackets the fragment's visible
	 * time for analytics.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FindFragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FindFragment");
	}
	@Override
	public void onDestroyView() {
		// Unregistered with the view, so no event handler runs against views that are being torn
		// down.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
	/**
	 * Lets the host show or hide the unread badge directly; GONE also frees its layout space.
	 */
	public void dropVis(boolean isVisible){
		if(isVisible){
			waterDrop.setVisibility(View.VISIBLE);
		}else{
			waterDrop.setVisibility(View.GONE);
		}
	}
}
