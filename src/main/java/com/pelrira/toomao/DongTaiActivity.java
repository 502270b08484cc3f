/*
 * Shows a shop's posts from a paged REST endpoint, with pull-up loading of later pages,
 * placeholders for no data or no network, and freeing of cached images for off-screen rows. Worker
 * runnables do the HTTP and JSON work and pass results to the main-thread handler by message code:
 * 1 replaces the list with the first page, 2 appends a page, and 3 and 4 report a delete result.
 * The offset field counts the rows the list holds, so the next page request starts after them.
 * Posts added elsewhere arrive as EventBus events and are inserted at the top without a reload.
 * initViews must run before initDatas, because the layout helpers post through the handler that
 * initViews creates.
 */
package com.pelrira.toomao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.adapter.DongTaiItemAdapter;
import com.pelrira.toomao.classes.Dongtai;
import com.pelrira.toomao.classes.DongtaiList;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.RefreshDongtaiList;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.pull_refresh.RefreshSwipyLayout;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.text.MessageFormat;
import java.util.ArrayList;

public class DongTaiActivity extends SwipeBackActivity {
	ImageView backBt = null;
	ListView pullListView = null;
	/**
	 * Backing list shared with the adapter. It is created in initDatas, and every change to it
	 * happens on the main thread.
	 */
	ArrayList<Dongtai> listData = null;
	Handler handler = null;
	RelativeLayout noNetLayout = null;
	RelativeLayout loadingLayout = null;
	/**
	 * Server-side start index for the next page request; it is kept equal to the number of rows
	 * shown.
	 */
	int offset = 0;
	com.google.gson.Gson gson = null;
	DongTaiItemAdapter adapter = null;
	SharedPreferencesHelper sp = null;
	Button addBt = null;
	RelativeLayout noDataLayout = null;
	ImageView noDataIcon = null;
	TextView noDataText = null;
	RefreshSwipyLayout refreshSwipyLayout = null;
	/**
	 * Written by the scroll listener and read by the scroll-state listener, so the cache trimming
	 * knows which rows are on screen.
	 */
	int firstItem = 0;
	int visiCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dongtai_manager);
		initViews();
		initDatas();
	}
	
	/**
	 * Registers for EventBus delivery for the activity's whole life; onDestroy unregisters it.
	 */
	private void initViews(){
		EventBus.getDefault().register(this);
		backBt = (ImageView)findViewById(R.id.back);
		noNetLayout = (RelativeLayout)findViewById(R.id.no_net_layout);
		loadingLayout = (RelativeLayout)findViewById(R.id.loading_layout);
		pullListView = (ListView)findViewById(R.id.account_listview);
		addBt = (Button)findViewById(R.id.add_dongtai);
		noDataLayout = (RelativeLayout)findViewById(R.id.no_data_layout);
		noDataIcon = (ImageView)findViewById(R.id.no_data_icon);
		noDataText = (TextView)findViewById(R.id.no_data_text);
		refreshSwipyLayout = (RefreshSwipyLayout)this.findViewById(R.id.swipe_container);
		pullListView.setDivider(getResources().getDrawable(R.drawable.trans_color));
		pullListView.setDividerHeight(ConvertUtils.dip2px(this, 11));
		gson = new Gson();
		sp = MyApplication.getApplicationInstance().sp;
		// Pull-down refresh only ends the spinner; it does not fetch anything again.
		refreshSwipyLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				loaddingFinish();
			}
		});
		refreshSwipyLayout.setOnLoadListener(new RefreshSwipyLayout.OnLoadListener(){
			@Override
			public void onLoad() {
				if(!NetUtils.isHttpConnected(DongTaiActivity.this)){
					ToastUtils.showToast(DongTaiActivity.this, "请检查网络连接");
					
					// Ends the spinner after a short delay instead of at once, leaving the toast
					// visible while the indicator settles.
					handler.postDelayed(new Runnable(){
						@Override
						public void run() {
							loaddingFinish();
						}
					}, 500);
					return;
				}
				ThreadUtils.newThread(new LoadMoreDataRunnable());
			}
		});
		// Created on the main thread during onCreate, so handleMessage runs there and may touch
		// views and listData directly.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					@SuppressWarnings("unchecked")
					ArrayList<Dongtai> listTemp = (ArrayList<Dongtai>)msg.obj;
					// An empty first page shows the "no data" placeholder, not the no-network one.
					if(listTemp.size() == 0){
						showSuggestLayout(false);
					}else{
						// Replaces the list outright. A first page of 20 rows leaves offset at 20,
						// so the next load asks for offset=20&max=20.
						listData.clear();
						offset = 0;
						listData.addAll(listTemp);
						offset += listData.size();
						// The handler is passed to each adapter created here.
						adapter = new DongTaiItemAdapter(DongTaiActivity.this, listData,handler);
						pullListView.setAdapter(adapter);
						hideSuggestLayout();
						loaddingFinish();
					}
				}else if(msg.what == 2){
					@SuppressWarnings("unchecked")
					ArrayList<Dongtai> listTemp = (ArrayList<Dongtai>)msg.obj;
					listData.addAll(listTemp);
					adapter.refreshList(listData);
					// Offset is advanced by the page size here. Items added locally through events
					// advance it when they are inserted.
					offset += listTemp.size();
					loaddingFinish();
				}else if(msg.what == 3){
					ToastUtils.showToast(DongTaiActivity.this, "删除成功");
					// pos indexes listData. Lowering offset keeps the next page aligned; for
					// example, 20 drops to 19 after one delete.
					int pos = (Integer)msg.obj;
					listData.remove(pos);
					offset--;
					adapter.refreshList(listData);
					if(listData.size() == 0){
						showSuggestLayout(false);
					}
				}else if(msg.what == 4){
					ToastUtils.showToast(DongTaiActivity.this, "删除失败");
				}
			}
		};
		refreshSwipyLayout.setOnScrollStateChangeListener(new RefreshSwipyLayout.OnScrollStateChangeListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Free cached images of items outside the visible range once scrolling stops
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					synchronized(this){
						try{
							// Example: with firstItem 5 and visiCount 4, images for rows 0 to 4
							// and 10 onward are freed, and rows 5 to 9 keep theirs. Any exception,
							// such as an index past the list end, only ends that loop.
							for(int i = 0; i < firstItem; i++){
								MyApplication.getApplicationInstance().clearMomeryCache(listData.get(i).getImage());
							}
						}catch(Exception e){
							
						}
						try{
							for(int i = firstItem + visiCount + 1; i < listData.size(); i++){
								MyApplication.getApplicationInstance().clearMomeryCache(listData.get(i).getImage());
							}
						}catch(Exception e){
							
						}
					}
				}
			}
		});
		refreshSwipyLayout.setOnScrollListener(new RefreshSwipyLayout.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
                visiCount = visibleItemCount;
			}
		});
	}
	
	/**
	 * Sets the empty-state text and icon, wires the buttons, then shows the loading layout and
	 * starts the first page fetch.
	 */
	private void initDatas(){
		noDataIcon.setImageResource(R.drawable.icon_att_active);
		noDataText.setText("您还没有添加动态");
		OnButtonClick listener = new OnButtonClick();
		backBt.setOnClickListener(listener);
		addBt.setOnClickListener(listener);
		listData = new ArrayList<Dongtai>();
		showLoaddingLayout();
		ThreadUtils.newThread(new LoadDataRunnable());
	}
	
	class LoadDataRunnable implements Runnable{
		@Override
		public void run() {
			try{
				// The shop id comes from shared preferences. The first request always asks for
				// rows 0 to 19.
				String urlTemp = MessageFormat.format("https://api.shopapp.example/1.1/shops/{0}/activities", sp.getValue("shop_id"));
				RestResult result = HttpDownloader.Instance().httpGet(urlTemp+"?offset=0&max=20");
				String body = result.getBody();
				if(result.getCode() == 200){
					DongtaiList entity = gson.fromJson(body, DongtaiList.class);
					if(entity != null && entity.getResults() != null){
						ArrayList<Dongtai> listTemp = entity.getResults();
						Message msg = new Message();
						msg.what = 1;
						msg.obj = listTemp;
						handler.sendMessage(msg);
					}else{
						// A null body or a missing results array is shown with the no-network
						// layout, like a non-200 code or an exception.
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
	
	class LoadMoreDataRunnable implements Runnable{
		@Override
		public void run() {
			// The offset is read on this worker thread while the main thread updates it in the
			// message 2 handler. It reflects only pages already appended; a new load starts only
			// after the previous one has finished.
			try{
			String urlTemp = MessageFormat.format("https://api.shopapp.example/1.1/shops/{0}/activities", sp.getValue("shop_id"))
					+ "?offset="+offset+"&max=20";
			RestResult result = HttpDownloader.Instance().httpGet(urlTemp);
			if(result.getCode() == 200){
				DongtaiList entity = gson.fromJson(result.getBody(), DongtaiList.class);
				// An empty or failed page sends no message; it only stops the spinner, so offset
				// stays the same.
				if(entity != null && entity.getResults() != null && entity.getResults().size() > 0){
					ArrayList<Dongtai> listTemp = entity.getResults();
					Message msg = new Message();
					msg.what = 2;
					msg.obj = listTemp;
					handler.sendMessage(msg);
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
	
	/**
	 * Each of these helpers posts to the handler, so worker threads can call them safely.
	 */
	final void showLoaddingLayout(){
		handler.post(new Runnable(){
			@Override
			public void run() {
				noNetLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	final void showSuggestLayout(final boolean isNoNet){
		handler.post(new Runnable(){
			@Override
			public void run() {
				if(isNoNet){
					noDataLayout.setVisibility(View.GONE);
					noNetLayout.setVisibility(View.VISIBLE);
				}else{
					noDataLayout.setVisibility(View.VISIBLE);
					noNetLayout.setVisibility(View.GONE);
				}
				loadingLayout.setVisibility(View.GONE);
				// Tapping the no-network layout retries the first-page load, but only if a
				// connection is present. The listener is set again each time this runs.
				noNetLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!NetUtils.isHttpConnected(DongTaiActivity.this)){
							ToastUtils.showToast(DongTaiActivity.this, "请检查网络");
							return;
						}
						showLoaddingLayout();
						ThreadUtils.newThread(new LoadDataRunnable());
					}
				});
			}
		});
	}
	
	final void loaddingFinish(){
		handler.post(new Runnable(){
			@Override
			public void run() {
				refreshSwipyLayout.onRefreshComplete();
			}
		});
	}
	
	final void hideSuggestLayout(){
		handler.post(new Runnable(){
			@Override
			public void run() {
				noNetLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
			}
		});
	}
	
	public void onEventMainThread(RefreshDongtaiList event){
		try{
			// The message is a JSON array of title, note, image and id, so a field may hold a
			// comma. Fewer than four parts throws, which the catch below swallows silently.
			String[] arrays = gson.fromJson(event.getMsg(), String[].class);
			String title = arrays[0];
			String note = arrays[1];
			String image = arrays[2];
			String id = arrays[3];
			boolean isExistsList = false;
			// Compares by id, so a post already in the list is not inserted twice.
			for(int i = 0; i < listData.size(); i++){
				if(listData.get(i).getId().equals(id)){
					isExistsList = true;
					break;
				}
			}
			if(!isExistsList){
				Dongtai entity = new Dongtai();
				entity.setCmtCount("0");
				entity.setDateCreated(System.currentTimeMillis()+"");
				entity.setId(id);
				entity.setImage(image);
				entity.setNote(note);
				entity.setTitle(title);
				entity.setPraiseCount("0");
				// New posts go to the top. offset grows by one so the next server page does not
				// repeat a row.
				listData.add(0, entity);
				offset++;
				// The adapter is still null when the first load returned nothing, so one is
				// created here.
				if(adapter == null){
					adapter = new DongTaiItemAdapter(DongTaiActivity.this, listData,handler);
					pullListView.setAdapter(adapter);
				}else{
					adapter.refreshList(listData);
				}
				noDataLayout.setVisibility(View.GONE);
				hideSuggestLayout();
			}else{
				// A post that is already listed triggers a full reload of the first page to show
				// its new content.
				ThreadUtils.newThread(new LoadDataRunnable());
			}
		}catch(Exception ex){
			
		}
	}
	
	class OnButtonClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(v == backBt){
				finish();
				overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			}else if(v == addBt){
				// Adding a post is allowed only when the stored "identify" value is "identify_ed".
				// isNotFastClick blocks repeated launches from quick taps.
				if("identify_ed".equals(sp.getValue("identify"))){
					if(Common.getInstance().isNotFastClick()){
						Intent intent = new Intent(DongTaiActivity.this,AddDongtaiActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
					}
				}else{
					ToastUtils.showToast(DongTaiActivity.this, "店铺认证通过后才能添加动态哦");
				}
			}
		}
	}
	
	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // The back key closes the activity with the same animation as the back button and returns
        // true. All other keys go to the superclass.
        boolean bRet = false; 
        switch (keyCode) { 
            case KeyEvent.KEYCODE_BACK: { 
                finish(); 
                overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
                bRet = true; 
            } 
            break; 
 
            default: 
                bRet = super.onKeyDown(keyCode, event); 
            break; 
        } 
 
        return bRet; 
    } 
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops events from reaching the destroyed activity. After that, images for
		// every row are freed from the memory cache, and errors are ignored.
		EventBus.getDefault().unregister(this);
		try{
			for(int i = 0; i < listData.size(); i++){
				MyApplication.getApplicationInstance().clearMomeryCache(listData.get(i).getImage());
			}
		}catch(Exception e){
			
		}
	}
	
}
