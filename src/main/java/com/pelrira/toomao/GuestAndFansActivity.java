/*
 * Shows the fans of the user's shop as a paged list, loading 20 records per request by offset. The
 * first load runs on a worker thread and either fills the list through Handler message 1 or shows
 * a no-network panel that retries when tapped. Pull-to-load-more fetches the next page from the
 * current offset and appends it through message 2. The shared offset and list are changed only
 * inside the Handler.
 */
package com.pelrira.toomao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.adapter.GuestFansAdapter;
import com.pelrira.toomao.classes.MyShopInfo;
import com.pelrira.toomao.classes.VisitorFans;
import com.pelrira.toomao.classes.VisitorFansList;
import com.pelrira.toomao.db.DbUtils;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.pull_refresh.RefreshSwipyLayout;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * 访客和粉丝页面
 * 
 * */
public class GuestAndFansActivity extends SwipeBackActivity{
	ImageView backBt = null;
	ListView pullListView = null;
	RefreshSwipyLayout refreshSwipyLayout = null;
	/**
	 * Every fan loaded so far. Each page is appended, and the adapter is rebuilt or refreshed from
	 * this list.
	 */
	ArrayList<VisitorFans> listData = null;//用来保存所有的粉丝数据
	Handler handler = null;
	RelativeLayout noNetLayout = null;
	RelativeLayout loadingLayout = null;
	/**
	 * Number of records received so far. It is used as the offset query parameter for the next
	 * page.
	 */
	int offset = 0;//数据偏移量
	Gson gson = null;
	GuestFansAdapter adapter = null;
	String url = null;
	TextView titleText = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guest_and_fans_activity);
		url = "https://api.shop.example/1.1/shops/{0}/fans";
		MyShopInfo myShopInfo = DbUtils.getShopAllInfo(this);
		// Puts the stored shop id into {0}. The id comes from the local database, so this depends
		// on shop info having been saved first.
		url = MessageFormat.format(url, myShopInfo.getId());
		initViews();
		initDatas();
	}
	
	private void initViews(){
		backBt = (ImageView)findViewById(R.id.back);
		titleText = (TextView)findViewById(R.id.title_text);
		noNetLayout = (RelativeLayout)findViewById(R.id.no_net_layout);
		loadingLayout = (RelativeLayout)findViewById(R.id.loading_layout);
		pullListView = (ListView)findViewById(R.id.account_listview);
		refreshSwipyLayout = (RefreshSwipyLayout)findViewById(R.id.swipe_container);
		gson = new Gson();
		// A pull-to-refresh does not reload any data. It only ends the refresh animation.
		refreshSwipyLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loaddingFinish(true);
				
			}
		});
		refreshSwipyLayout.setOnLoadListener(new RefreshSwipyLayout.OnLoadListener() {
			
			@Override
			public void onLoad() {
				// Without a network connection it skips the request and ends the load animation
				// after 500 ms.
				if(!NetUtils.isHttpConnected(GuestAndFansActivity.this)){
					ToastUtils.showToast(GuestAndFansActivity.this, "请检查网络连接");
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							loaddingFinish(true);
						}
					}, 500);
					return;
				}
				ThreadUtils.newThread(new LoadMoreDataRunnable());				
			}
		});
		
		// Created here, before initDatas runs, because the show and hide helpers and the workers
		// all post through it.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					ArrayList<VisitorFans> moreList = (ArrayList<VisitorFans>)msg.obj;
					listData.addAll(moreList);
					adapter = new GuestFansAdapter(GuestAndFansActivity.this, listData);
					pullListView.setAdapter(adapter);
					hideSuggestLayout();
					// Moves the offset forward by the page size, e.g. 20 records on the first load
					// make the next page request use offset=20.
					offset = offset + moreList.size();
				}else if(msg.what == 2){//加载更多
					ArrayList<VisitorFans> moreList = (ArrayList<VisitorFans>)msg.obj;
					listData.addAll(moreList);
					adapter.refreshList(listData);
					offset = offset + moreList.size();
					// The hasData argument is passed here, but loaddingFinish ends the animation
					// the same way for either value.
					if(moreList.size() > 0){
						loaddingFinish(true);
					}else{
						loaddingFinish(false);
					}
				}
			}
		};	
	}
	
	private void initDatas(){
		OnButtonClick onButtonClick = new OnButtonClick();
		backBt.setOnClickListener(onButtonClick);
		
		listData = new ArrayList<VisitorFans>();
		showLoaddingLayout();
		ThreadUtils.newThread(new LoadDataRunnable());		
	}
	
	/**
	 * Every visibility helper posts to the Handler, so worker threads can call it without touching
	 * views directly.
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

	
	private void showSuggestLayout(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				noNetLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				// Tapping the panel retries the first page only when a connection is present.
				// Otherwise it just shows a toast.
				noNetLayout.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						if(!NetUtils.isHttpConnected(GuestAndFansActivity.this)){
							ToastUtils.showToast(GuestAndFansActivity.this, "请检查网络");
							return;
						}
						showLoaddingLayout();
						ThreadUtils.newThread(new LoadDataRunnable());
					}
				});
			}
		});
	}
	
	/**
	 * Posts onRefreshComplete for both the refresh and load-more gestures. The hasData flag does
	 * not change what is posted.
	 */
	final void loaddingFinish(final boolean hasData) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				refreshSwipyLayout.onRefreshComplete();
			}
		});
	}
	
	final void hideSuggestLayout(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				noNetLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
			}
		});		
	}
	
	/**
	 * On back it finishes with the slide-out animation and still passes the key to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class OnButtonClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if (v == backBt) {
				finish();
				overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			}
			
		}		
	}
	
	class LoadDataRunnable implements Runnable{
		@Override
		public void run() {			
			try {
				// Always requests the first page, so a retry from the no-network panel restarts at
				// offset 0.
				RestResult result = HttpDownloader.Instance().httpGet(url + "?offset=" + 0 + "&max=20");
				String json = result.getBody();
				if(result.getCode() == 200 && !json.equals("")){
					VisitorFansList visitorFansList = gson.fromJson(json, VisitorFansList.class);
					// An empty or missing result list counts the same as an error and shows the
					// no-network panel.
					if(visitorFansList == null || visitorFansList.getResults() == null || visitorFansList.getResults().size() <= 0){
						showSuggestLayout();
					}else{
						Message msg = new Message();
						msg.what = 1;
						msg.obj = visitorFansList.getResults();
						handler.sendMessage(msg);
					}					
				}else{
					showSuggestLayout();
				}
			} catch (Exception e) {
				showSuggestLayout();
			}			
		}
		
	}
	
	class LoadMoreDataRunnable implements Runnable{
		@Override
		public void run() {
			try {
			// Reads offset from the worker thread, while the Handler updates it after each page
			// arrives.
			RestResult result = HttpDownloader.Instance().httpGet(url + "?offset=" + offset + "&max=20");
			if(result.getCode() == 200){
				String json = result.getBody();//返回粉丝数据
				VisitorFansList visitorFansList = gson.fromJson(json, VisitorFansList.class);
				// An empty page ends the load animation without sending any message, so the offset
				// stays where it was.
				if(visitorFansList == null || visitorFansList.getResults() == null || visitorFansList.getResults().size() <= 0){
					loaddingFinish(true);
				}else{
					Message msg = new Message();
					msg.what = 2;
					msg.obj = visitorFansList.getResults();
					handler.sendMessage(msg);
				}
			}else{
				loaddingFinish(true);
			}
			} catch (Exception e) {
				loaddingFinish(true);
			}
		}		
	}

}
