/*
 * Shows keyword search results as a two-column pull-to-refresh grid of goods, fetched page by page
 * from a remote search endpoint. Background runnables run the HTTP GET, parse the JSON with Gson
 * and post a coded Message to the handler: 0 replaces the list, 1 appends, 777 and 888 report
 * empty pages, and 999 reports failure. A pull-down, or a new keyword arriving as a
 * SearchBaobeiEvent through EventBus, reloads the first page. A pull-up continues from the offset
 * the handler accumulates. Arguments must be set, since views and the first load are only set up
 * when they exist.
 */
package com.pelrira.toomao.square;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.AllGoodsBycate;
import com.pelrira.toomao.classes.GoodsByCate;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.SearchBaobeiEvent;
import com.pelrira.toomao.eventbus_event.SearchGoodsFragmentEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.square.ActivityGoodsInfo;
import com.pelrira.toomao.pre_lolipop.ActivityTransitionLauncher;
import com.pelrira.toomao.pull_refresh.GridViewWithHeaderAndFooter;
import com.pelrira.toomao.pull_refresh.PullToRefreshBase;
import com.pelrira.toomao.pull_refresh.PullToRefreshGridView;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchBaobeiListFragment extends Fragment implements AdapterView.OnItemClickListener {

	private View parentView;
	private Activity context;
	
	private PullToRefreshGridView id_goodslist_gv;
	private GridView mGridView;
	
	private int type;
	private boolean isFirst = true;
	/**
	 * Number of items already shown, and the offset the next pull-up asks for. Example: a first
	 * page of 6 gives 6, then a further page of 4 gives 10.
	 */
	private int offset = 0;
	private List<GoodsByCate> goods;
	private List<GoodsByCate> goodsPlus;
	private String sort = ""; // 升序降序
	private AllGoodsBycate allGoodsBycate;
	private GoodsByCateAdapter goodsByCateAdapter;

	/**
	 * Only ever changed from true to false, when an empty page is reported.
	 */
	private boolean flag = true;
	
	private Gson gson;
	
	private String keyWord;
	
	/**
	 * Set when a pull starts and read by the handler to keep the refresh indicator visible for at
	 * least 800 ms.
	 */
	private long startTime; 
	private long endTime; 
	
	/**
	 * True once a keyword has arrived by event; it decides which message an empty first page
	 * shows.
	 */
	private boolean keywordTag;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.search_fragment_goodslist, null);
		return parentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views and listeners are set up only when arguments exist; without them every view field
		// stays null.
		Bundle bundle  = this.getArguments();
		if (null != bundle) {
			type = (Integer) bundle.getInt("type");
			keyWord = (String) bundle.getString("keyword");
			initView();
			setClick();
		}
	}
	
	private void setClick() {
		mGridView.setOnItemClickListener(this);
		// Set a listener to be invoked when the list should be refreshed.
		id_goodslist_gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridViewWithHeaderAndFooter>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
				// Do work to refresh the list here.
				if(NetUtils.isHttpConnected(getContext())){
					// A pull-down restarts at offset 0 and times the request for the minimum
					// indicator duration.
					offset = 0;
					startTime = System.currentTimeMillis();
					ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
				}else {
					Toast.makeText(getContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
					// Offline, no handler message will arrive, so the indicator is closed here.
					id_goodslist_gv.onRefreshComplete();
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
				if(NetUtils.isHttpConnected(getContext())){
					startTime = System.currentTimeMillis();
					ThreadUtils.newThread(new LoadMoreRunnable());
				}else {
					Toast.makeText(getContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
					id_goodslist_gv.onRefreshComplete();
				}
			}
		});
	}

	private void initView() {
		// formatDateTime needs this format, so it may only run after initView.
		mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		goods = new ArrayList<GoodsByCate>();
		gson = new Gson();
		id_goodslist_gv = (PullToRefreshGridView) parentView.findViewById(R.id.id_goodslist_gv);
		id_goodslist_gv.setMode(PullToRefreshBase.Mode.BOTH);
		mGridView = id_goodslist_gv.getRefreshableView();
		mGridView.setNumColumns(2);
		mGridView.setHorizontalSpacing(ConvertUtils.dip2px(getContext(), 10));
		mGridView.setVerticalSpacing(ConvertUtils.dip2px(getContext(), 10));
		keywordTag = false;
		// isFirst limits the first load and the EventBus registration to once per instance;
		// onDestroy unregisters.
		if(isFirst) {
			if(NetUtils.isHttpConnected(getContext())){
				ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
			}else {
				Toast.makeText(getContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
				// No request starts offline, so the dialog event is posted here instead of by the
				// handler.
				EventBus.getDefault().post(new SearchGoodsFragmentEvent("dissDialog", ""));
			}
			EventBus.getDefault().register(this);
			isFirst = !isFirst;
		}
	}
	
	/**
	 * EventBus calls this on the main thread for each new keyword; it replaces keyWord and reloads
	 * from offset 0.
	 */
	public void onEventMainThread(SearchBaobeiEvent event) {
		if(NetUtils.isHttpConnected(getContext())){
			keywordTag = true;
			offset = 0;
			keyWord = event.getMsg();
			ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
		}else {
			Toast.makeText(getContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the goods list that backs the current adapter.
		Intent intent = new Intent(getContext(), ActivityGoodsInfo.class);
		intent.putExtra("goodId", goods.get(position).getId());
		intent.putExtra("imgUrl", goods.get(position).getImage());
		ActivityTransitionLauncher.with(getContext()).from(view).launch(intent);
	}
	
	
	class LoadSearchBaobeiRunnable implements Runnable{
		@Override
		public void run() {
			try {
				// Always requests the first page of 6 with offset 0, whatever the field holds.
				// Callers reset offset to 0 so that later page loads continue from here. A null
				// keyWord makes encode throw; the exception is printed and reported as 999.
				RestResult ret = 
						HttpDownloader.Instance().httpGet("https://api.market.example/1.1/" +
								"search?offset=" + 0 + "&max=" + 6 + "&type=" +
								0 + "&keyword=" + URLEncoder.encode(keyWord, "UTF-8") + "&sort=" + sort + "&order=");
				Message msg = new Message();
				if (ret.getCode() == 200) {
					allGoodsBycate = gson.fromJson(ret.getBody(), AllGoodsBycate.class);
					if (allGoodsBycate != null && allGoodsBycate.getResults() != null && allGoodsBycate.getResults().size() > 0) {
						msg.what = 0;
						msg.obj = allGoodsBycate.getResults();
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(888);
					}
				} else {
					handler.sendEmptyMessage(999);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(999);
			}
		}
	}
	
	
	/**
	 * Bound to the looper of the thread that constructs the fragment; the runnables post their
	 * results here so that view changes happen on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// 搜索结果列表
				goods.clear();
				goods = (List<GoodsByCate>) msg.obj;
				goodsByCateAdapter = new GoodsByCateAdapter(getContext(), goods);
				mGridView.setAdapter(goodsByCateAdapter);
				// After a first page of 6 items from offset 0, offset becomes 6 for the next
				// pull-up.
				offset += goods.size();
				break;
			case 1:
				// 搜索结果列表（加载更多）
				goodsPlus = (List<GoodsByCate>) msg.obj;
				// Appending keeps the same list object, so notifying an existing adapter is
				// enough.
				goods.addAll(goodsPlus);
				if (goodsByCateAdapter == null) {
					goodsByCateAdapter = new GoodsByCateAdapter(getContext(), goods);
					mGridView.setAdapter(goodsByCateAdapter);
				} else {
					goodsByCateAdapter.notifyDataSetChanged();
				}
				offset += goodsPlus.size();
				break;
			case 888:
				// After a keyword event, an empty first page empties the grid; otherwise it only
				// reports that there is no more data.
				if(keywordTag){
					if (goods != null) {
						goods.clear();
					}
					if(goodsByCateAdapter != null){
						goodsByCateAdapter.notifyDataSetChanged();
					}
					Toast.makeText(getContext(), "您搜索的关键字没有相应的数据", Toast.LENGTH_SHORT).show();
				}else {
					if(flag){
						flag = flag? false: true;
					}
					Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
				}
				break;
			// Sent only by LoadMoreRunnable when a further page comes back empty.
			case 777:
				if(flag){
					flag = flag? false: true;
				}
				Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
				break;
			}
			
			// Code 999 and any unknown code have no case, so failures reach only this completion
			// step and the dialog event. The indicator stays open for at least 800 ms from
			// startTime: if the response came after 300 ms, it is closed 500 ms later. On the
			// first load startTime is still 0, so it closes at once.
			endTime = System.currentTimeMillis();
			if((endTime - startTime) > 800){
				id_goodslist_gv.onRefreshComplete();
			}else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						id_goodslist_gv.onRefreshComplete();
					};
				}, 800 - (endTime - startTime));
			}
			
			// Posted after every handled message, whether the load succeeded or not.
			EventBus.getDefault().post(new SearchGoodsFragmentEvent("dissDialog", ""));
		};
	};


	private SimpleDateFormat mDateFormat = null;

	/**
	 * Labels the refresh header with the current time in MM-dd HH:mm form.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		id_goodslist_gv.setLastUpdatedLabel(text);
	}
	
	private String formatDateTime(long time) {
		// A time of 0 gives an empty label.
		return (0 == time) ? "" : mDateFormat.format(new Date(time));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page-level analytics; onPause ends the same page name.
		MobclickAgent.onPageStart("SearchBaobeiListFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchBaobeiListFragment");
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}
	
	/**
	 * Returns the activity stored in onAttach; this is null before the fragment is attached.
	 */
	public Activity getContext(){
		return context;
	}
	
	/**
	 * Pull-up load: requests 6 items starting at the current offset. A null keyWord is not encoded
	 * but concatenated as the text null.
	 */
	class LoadMoreRunnable implements Runnable{
		@Override
		public void run() {
			try {
				RestResult ret = 
						HttpDownloader.Instance().httpGet("https://api.market.example/1.1/" +
								"search?offset=" + offset + "&max=" + 6 + "&type=" +
								0 + "&keyword=" + (keyWord != null ? URLEncoder.encode(keyWord, "UTF-8") : keyWord) + "&sort=" + sort + "&order=");
				Message msg = new Message();
				if (ret.getCode() == 200) {
					allGoodsBycate = gson.fromJson(ret.getBody(), AllGoodsBycate.class);
					if (allGoodsBycate != null && allGoodsBycate.getResults() != null && allGoodsBycate.getResults().size() > 0) {
						msg.what = 1;
						msg.obj = allGoodsBycate.getResults();
						handler.sendMessage(msg);
					}else {
						handler.sendEmptyMessage(777);
					}
				} else {
					handler.sendEmptyMessage(999);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(999);
			}
		}
	}
	
}
