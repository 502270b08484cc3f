/*
 * Shows a two-column pull-to-refresh grid of goods for a category or a tag, fetched six at a time
 * and sorted by price. Background runnables do the HTTP GET and parse the JSON with Gson. They
 * post the results to a main-thread handler, which replaces the list on a fresh load (what 0) or
 * appends to it on a page load (what 1). Each time, offset grows by the number of items received.
 * An event-bus event can change the sort direction and reload, and the registration made on the
 * first setup is undone in onDestroy.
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
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.AllGoodsBycate;
import com.pelrira.toomao.classes.GoodsByCate;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.GoodsTypeEvent;
import com.pelrira.toomao.eventbus_event.SearchGoodsBycatePriceEvent;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchGoodsBycatePriceFragment extends Fragment implements AdapterView.OnItemClickListener{
	private View parentView;
	private Activity context;
	
	private GridView mGridView;
	private PullToRefreshGridView id_goodslist_gv;
	private ScrollView id_goodslist_sv;
	private ListView id_chat_lv;
	private long startTime,endTime;
	private int type;
	/**
	 * Guards the one-time first load and event-bus registration; once initView flips it to false,
	 * onDestroy reads that as "registered".
	 */
	private boolean isFirst=true;
	private String keyWord;
	private List<GoodsByCate> goods;
	private Gson gson;
	private AllGoodsBycate allGoodsBycate;
	/**
	 * Count of items already shown, sent as the offset query parameter; reset to 0 before a fresh
	 * load and grown per page, so two pages of 6 give 12.
	 */
	private int offset=0;
	private String sort="";
	/**
	 * Price sort direction sent with every request; starts ascending and is replaced only by a
	 * non-null order from the search event.
	 */
	private String order="asc";
	private GoodsByCateAdapter goodsByCateAdapter;
	private List<GoodsByCate> goodsPlus;
	/**
	 * Starts true so the first "no more data" message is silent; every later one shows the toast.
	 */
	private boolean flag=true;
	private String from;
	
	/**
	 * Created on the thread that builds the fragment, so results posted from worker threads reach
	 * the views on that thread.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Callers reset offset to 0 before a fresh load, so after this case offset equals
				// the first page's size, e.g. 6.
				goods.clear();
				goods=(List<GoodsByCate>) msg.obj;
				
				goodsByCateAdapter=new GoodsByCateAdapter(getContext(), goods);
				mGridView.setAdapter(goodsByCateAdapter);
				offset+=goods.size();
				break;
			case 1:
				// Appends into the same list the adapter already holds, so notifying it is enough;
				// a new adapter is built only if none exists yet.
				goodsPlus=(List<GoodsByCate>) msg.obj;
				goods.addAll(goodsPlus);
				if (goodsByCateAdapter==null) {
					goodsByCateAdapter=new GoodsByCateAdapter(getContext(), goods);
					mGridView.setAdapter(goodsByCateAdapter);
				}else {
					goodsByCateAdapter.notifyDataSetChanged();
				}
				offset+=goodsPlus.size();
				
				break;
			case 888://没有更多数据
				if (flag) {
					flag=flag?false:true;
				}else {
					Toast.makeText(getContext(), "没有更多数据!", Toast.LENGTH_LONG).show();
				}
				
				break;
			default:
				break;
			}
			// Keeps the refresh indicator up at least 800 ms from startTime: a reply after 300 ms
			// delays completion by 500 ms. For the initial load startTime is still 0, so
			// completion is immediate.
			endTime=System.currentTimeMillis();
			if (endTime-startTime>800) {
				id_goodslist_gv.onRefreshComplete();
			} else {
				handler.postDelayed(new Runnable() {
					  @Override
					  public void run() {
					    id_goodslist_gv.onRefreshComplete();
					  }
				}, 800-(endTime-startTime));
			}
			// Posted after every message, including the empty and error codes, so a waiting dialog
			// is always dismissed.
			EventBus.getDefault().post(new GoodsTypeEvent("dissDialog"));
		}
		
	};
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView=inflater.inflate(R.layout.search_fragment_goodslist, null);
		return parentView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments give the category keyword (under "code") and the tag id ("from"); without a
		// bundle no views or listeners are set up.
		Bundle bundle=this.getArguments();
		if (bundle!=null) {
			type=bundle.getInt("type");
			keyWord=bundle.getString("code");
			from=bundle.getString("from");
			initView();
			setClick();
		}
	}
	private void setClick() {
		mGridView.setOnItemClickListener(this);
		id_goodslist_gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridViewWithHeaderAndFooter>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
				if (NetUtils.isHttpConnected(getContext())) {
					// Pull-down restarts paging from the first item.
					offset=0;
					startTime=System.currentTimeMillis();
					ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
				}else {
					Toast.makeText(getContext(), "请检查网络连接", Toast.LENGTH_LONG).show();
					id_goodslist_gv.onRefreshComplete();
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
				if (NetUtils.isHttpConnected(getContext())) {
					// Pull-up keeps offset, so the request continues after the items already
					// shown.
					startTime=System.currentTimeMillis();
	    			ThreadUtils.newThread(new LoadMoreRunnable());
				}else {
					Toast.makeText(getContext(), "请检查网络连接", Toast.LENGTH_LONG).show();
					id_goodslist_gv.onRefreshComplete();
				}
			}
		});
	}
	private SimpleDateFormat mDateFormat = null;
	private void initView() {
		mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		goods=new ArrayList<GoodsByCate>();
		gson=new Gson();
		id_goodslist_gv=(PullToRefreshGridView) parentView.findViewById(R.id.id_goodslist_gv);
		id_goodslist_gv.setMode(PullToRefreshBase.Mode.BOTH);
		mGridView=id_goodslist_gv.getRefreshableView();
		mGridView.setNumColumns(2);
		mGridView.setHorizontalSpacing(ConvertUtils.dip2px(getContext(), 10));
		mGridView.setVerticalSpacing(ConvertUtils.dip2px(getContext(), 10));
		// Only the first setup starts a load and registers on the bus; without a connection it
		// still dismisses the dialog.
		if (isFirst) {
			if (NetUtils.isHttpConnected(getContext())) {
    			ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
    		}else {
    			EventBus.getDefault().post(new GoodsTypeEvent("dissDialog"));
			}
			EventBus.getDefault().register(this);
			
			isFirst=!isFirst;
		}
	}
	/**
	 * A search event changes the sort direction and reloads from offset 0; without a connection
	 * the current list stays.
	 */
	public void onEventMainThread(SearchGoodsBycatePriceEvent event) {
		if (NetUtils.isHttpConnected(getContext())) {
			if (event.getOrder()!=null) {
				order=event.getOrder();
			}
			offset=0;
			ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
		}else {
			Toast.makeText(getContext(), "请检查网络连接", Toast.LENGTH_LONG).show();
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent=new Intent(getContext(), ActivityGoodsInfo.class);
		// The position indexes goods, the same list the adapter shows, so it matches the tapped
		// cell.
		intent.putExtra("goodId", goods.get(position).getId());
		intent.putExtra("imgUrl", goods.get(position).getImage());
		ActivityTransitionLauncher.with(getContext()).from(view).launch(intent);
	}
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		id_goodslist_gv.setLastUpdatedLabel(text);
	}
	/**
	 * A time of 0 yields an empty label instead of a formatted date.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}
	/**
	 * Requests the next page from the tag endpoint when from is set, otherwise from the category
	 * endpoint with keyWord. It posts results as what 1, an empty result as 888, and a non-200
	 * reply or exception as 999, which the handler uses only to end the refresh.
	 */
	class LoadMoreRunnable implements Runnable{
		@Override
    	public void run() {
    		try {
    			RestResult ret;
    			if (from!=null) {
        			ret = HttpDownloader.Instance().httpGet(
    						"https://api.market.example/1.1/productsByTag?tagid=" + from+"&max=6&offset="+offset+"&order="+order+"&sort=price");
				}else {
					ret = HttpDownloader.Instance().httpGet(
							"https://api.market.example/1.1/productsByCategory?category=" + keyWord+"&max=6&offset="+offset+"&order="+order+"&sort=price");
				}
    			Message msg=new Message();
    			
    			if (ret.getCode()==200) {
    				allGoodsBycate=gson.fromJson(ret.getBody(), AllGoodsBycate.class);
    				if (allGoodsBycate!=null&&allGoodsBycate.getResults()!=null&&allGoodsBycate.getResults().size()>0) {
    					msg.what=1;
        				msg.obj=allGoodsBycate.getResults();
        				handler.sendMessage(msg);
    				}else {
						handler.sendEmptyMessage(888);
					}
    			}else {
    				handler.sendEmptyMessage(999);
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    			handler.sendEmptyMessage(999);
    		}
    	
    	}
		
	}
	/**
	 * Builds the same request as LoadMoreRunnable but posts what 0, so the handler replaces the
	 * list instead of appending.
	 */
	class LoadSearchBaobeiRunnable implements Runnable{

    	@Override
    	public void run() {
    		try {
    			
    			RestResult ret ;
    			if (from!=null) {
        			ret = HttpDownloader.Instance().httpGet(
    						"https://api.market.example/1.1/productsByTag?tagid=" + from+"&max=6&offset="+offset+"&order="+order+"&sort=price");
				}else {
					ret = HttpDownloader.Instance().httpGet(
							"https://api.market.example/1.1/productsByCategory?category=" + keyWord+"&max=6&offset="+offset+"&order="+order+"&sort=price");
				}
    			Message msg=new Message();
    			
    			if (ret.getCode()==200) {
    				allGoodsBycate=gson.fromJson(ret.getBody(), AllGoodsBycate.class);
    				if (allGoodsBycate!=null&&allGoodsBycate.getResults()!=null&&allGoodsBycate.getResults().size()>0) {
    					msg.what=0;
        				msg.obj=allGoodsBycate.getResults();
        				handler.sendMessage(msg);
    				}else {
						handler.sendEmptyMessage(888);
					}
    			}else {
    				handler.sendEmptyMessage(999);
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    			handler.sendEmptyMessage(999);
    		}
    	
    	}

    }

	
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchGoodsBycatePriceFragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchGoodsBycatePriceFragment");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// isFirst is false only if initView ran its first-time branch and registered this
		// fragment.
		if (!isFirst) {
			EventBus.getDefault().unregister(this);
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getContext returns this stored activity, so it is null until the fragment is attached.
		this.context=activity;
	}
	public Activity getContext(){
		return context;
	}
}
