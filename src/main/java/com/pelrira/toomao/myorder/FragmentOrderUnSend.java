/*
 * Shows a paged list of orders fetched over HTTP, with pull-to-refresh, load-more, and a
 * placeholder panel for the no-network, empty and server-error states. Each load runs
 * LoadOrderUnSendRunnable on a worker thread. That runnable reads the shared fields offset and
 * what, then posts the parsed page to the handler by message code. The handler replaces or appends
 * to infos, updates the adapter, and switches between the loading panel, the placeholder and the
 * list. The first load starts in initView, which needs parentView from onCreateView, and an
 * OrderUnSendEvent reloads from the first page.
 */
package com.pelrira.toomao.myorder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrira.toomao.R;
import com.pelrira.toomao.adapter.AdapterOrderSend;
import com.pelrira.toomao.classes.OrderInfo;
import com.pelrira.toomao.classes.OrderList;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.OrderUnSendEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.pull_refresh.RefreshSwipyLayout;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/*未发货订单界面*/
public class FragmentOrderUnSend extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RefreshSwipyLayout.OnLoadListener{
	private View parentView;
	RefreshSwipyLayout id_diss_swipe;
	ListView mListView = null;
	OrderList orderList;
	/**
	 * Cleared after the first handled message; until then the 888 branch skips putting orderList
	 * results into the adapter.
	 */
	boolean isFirst = true;
	private Gson gson = null;
	/**
	 * Written by the worker thread, as are gson and orderList.
	 */
	private Message msg = null;
	/**
	 * Count of orders already shown and the offset sent with the next request: infos.size() on the
	 * first load-more, then raised by each appended page's size.
	 */
	int offset = 0;
	/**
	 * Message code the worker uses for a non-empty page: 0 replaces the list, 1 appends to it.
	 */
	private int what = 0;
	/**
	 * infos backs the adapter; infosPlus is the last appended page, and a size below 10 means
	 * there are no more pages.
	 */
	List<OrderInfo> infos = null; 
	List<OrderInfo> infosPlus; 
	/**
	 * Request start and end times, used to keep loading indicators visible for at least 800 ms.
	 */
	float startTime, endTime;
	private Activity activity;
	RelativeLayout id_nonet_nonet, id_nonet_loading;
	private TextView id_nonet_reload;
    private ImageView id_nonet_iv;
    AdapterOrderSend adapterOrderSend;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout params from container are not applied.
		parentView = inflater.inflate(R.layout.fragment_order_unpay, null);
        return parentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		// Paired with unregister in onDestroyView, so registration follows the view's lifetime.
		EventBus.getDefault().register(this);
		id_nonet_nonet = (RelativeLayout) parentView.findViewById(R.id.id_nonet_nonet);
		id_nonet_loading = (RelativeLayout) parentView.findViewById(R.id.id_nonet_loading);
		id_nonet_reload = (TextView) parentView.findViewById(R.id.id_nonet_reload);
		id_nonet_iv = (ImageView) parentView.findViewById(R.id.id_nonet_iv);
		
		id_diss_swipe = (RefreshSwipyLayout) parentView.findViewById(R.id.id_diss_swipe);
		mListView = (ListView) parentView.findViewById(R.id.id_diss_lv);
		id_diss_swipe.setOnRefreshListener(this);
		id_diss_swipe.setOnLoadListener(this);
		// The first load uses the initial offset 0 and what 0, so its result replaces the list.
		if(NetUtils.isHttpConnected(getContext())) {
			startTime = System.currentTimeMillis();
			id_nonet_loading.setVisibility(View.VISIBLE);
			ThreadUtils.newThread(new LoadOrderUnSendRunnable());
		}else {
			id_diss_swipe.setVisibility(View.GONE);
			id_nonet_nonet.setVisibility(View.VISIBLE);
        	noDataView("\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5", R.drawable.icon_no_net);
        	id_nonet_nonet.setClickable(true);
        }
		// Retry from the placeholder restarts at the first page, so the result replaces rather
		// than appends.
		id_nonet_nonet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetUtils.isHttpConnected(getContext())) {
                	showLoaddingLayout();
                	offset = 0;
                	what = 0;
                    ThreadUtils.newThread(new LoadOrderUnSendRunnable());
                } else
                	ToastUtils.showToast(getContext(), "\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
            }
        });
	}
	
	final void showLoaddingLayout(){
        // Posted to the handler so it can be called from any thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
            	id_nonet_nonet.setVisibility(View.GONE); // 点击后隐藏
            	id_nonet_loading.setVisibility(View.VISIBLE);
            }
        });
    }
	
	//下拉刷新  
    public void onRefresh() {
    	// An empty from stops the 888 branch from pushing orderList results into the adapter.
    	refreshData(getContext(), "");
    }  
   
	//加载更多  
    public void onLoad() {
    	// Requests the next page only after a full page. Example: with offset 0 and 10 orders
    	// shown, offset becomes 10 and offset=10 is requested; with 7 shown, offset becomes 7 and
    	// the spinner just stops.
    	if(NetUtils.isHttpConnected(getContext())) {
    		startTime = System.currentTimeMillis();
    		// Makes a non-empty result append through case 1.
    		what = 1;
	        if(infos != null) {
	        	if(offset == 0) {
	        		offset += infos.size();
	        		if(offset < 10)
	        			id_diss_swipe.onRefreshComplete();
	        		else {
	        			from = "";
	        			ThreadUtils.newThread(new LoadOrderUnSendRunnable());
	        		}
	        	}else {
					if(infosPlus != null && infosPlus.size() < 10)
						id_diss_swipe.onRefreshComplete();
					else {
						from = "";
						ThreadUtils.newThread(new LoadOrderUnSendRunnable());
					}
				}
	        }else
	        	id_diss_swipe.onRefreshComplete();
    	}else {
    		Toast.makeText(getContext(),"\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5", Toast.LENGTH_SHORT).show();
    		id_diss_swipe.onRefreshComplete();
    	}
    }
    
    /**
     * Reloads from the first page; from is kept in the field so the 888 branch can tell a reload
     * caused by an event from a pull refresh.
     */
    private void refreshData(Context context, String from) {
    	if(NetUtils.isHttpConnected(context)) {
	    	offset = 0;
			what = 0;
			startTime = System.currentTimeMillis();
			this.from = from;
			ThreadUtils.newThread(new LoadOrderUnSendRunnable());
    	}else {
			Toast.makeText(context,"\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5", Toast.LENGTH_SHORT).show();
			id_diss_swipe.onRefreshComplete();
		}
    }
    
  	/**
  	 * Empty for pull refresh and load-more, and "frominfo" for reloads caused by an event.
  	 */
  	String from = "";
  	/**
  	 * The no-argument Handler uses the looper of the thread that builds the fragment; the worker
  	 * sends every result here.
  	 */
  	Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
        	switch (msg.what) {
			// Replaces the list, creating the adapter on the first page.
			case 0: infos = (List<OrderInfo>)msg.obj;
					if(adapterOrderSend != null)
						adapterOrderSend.refreshData(infos);
					else {
						adapterOrderSend = new AdapterOrderSend(getContext(), infos);
						mListView.setAdapter(adapterOrderSend);
					}
					endTime = System.currentTimeMillis();
					// Hides the loading panel no sooner than 800 ms after startTime. Example: a
					// 300 ms response posts the hide with a 500 ms delay.
					if((endTime - startTime) > 800) {
						// Only acts while the loading panel shows, so a refresh over a visible
						// list leaves the views alone.
						if(id_nonet_loading.getVisibility() == View.VISIBLE) {
							id_nonet_nonet.setVisibility(View.GONE);
							id_nonet_loading.setVisibility(View.GONE);
							id_diss_swipe.setVisibility(View.VISIBLE);
						}
					}else {
						handler.postDelayed(new Runnable() {	
							@Override
							public void run() {
								if(id_nonet_loading.getVisibility() == View.VISIBLE) {
									id_nonet_nonet.setVisibility(View.GONE);
									id_nonet_loading.setVisibility(View.GONE);
									id_diss_swipe.setVisibility(View.VISIBLE);
								}
							}
						}, (long) (800 - (endTime - startTime)));
					}
					break;
			// Relies on infos and the adapter from an earlier case 0. Example: offset 10 plus a
			// page of 10 gives 20.
			case 1: infosPlus = (List<OrderInfo>)msg.obj;
					infos.addAll(infosPlus);
					adapterOrderSend.notifyDataSetChanged();
					offset += infosPlus.size();
					break;
			// orderList here is the empty page the worker just parsed.
			case 888://暂无数据数据
				if(!(infos != null && infos.size() > 0) && orderList.getResults().size() <= 0) {
					// Acts while loading shows or the placeholder is hidden, so an already shown
					// placeholder is left as it is.
					if(id_nonet_loading.getVisibility() == View.VISIBLE || id_nonet_nonet.getVisibility() == View.GONE) {
						id_nonet_nonet.setVisibility(View.VISIBLE);
						id_nonet_loading.setVisibility(View.GONE);
						id_diss_swipe.setVisibility(View.GONE);
			        	noDataView("\u60a8\u8fd8\u6ca1\u6709\u8ba2\u5355", R.drawable.icon_nonet_dingdan);
			        	id_nonet_nonet.setClickable(true);
					}
				}
				// An empty page at offset 0 means the whole list is now empty, so stale rows are
				// cleared; load-more has already raised offset, so it never reaches this.
				if(offset == 0 && orderList.getResults().size() <= 0) {
					if(infos != null) {
						infos.clear();
						adapterOrderSend.notifyDataSetChanged();
					}
					if(orderList.getResults().size() <= 0) {
						if(id_nonet_loading.getVisibility() == View.VISIBLE || id_nonet_nonet.getVisibility() == View.GONE) {
							id_nonet_nonet.setVisibility(View.VISIBLE);
							id_nonet_loading.setVisibility(View.GONE);
							id_diss_swipe.setVisibility(View.GONE);
				        	noDataView("\u60a8\u8fd8\u6ca1\u6709\u8ba2\u5355", R.drawable.icon_nonet_dingdan);
				        	id_nonet_nonet.setClickable(true);
						}
					}
				}
				// On later messages, a reload caused by an event puts the latest results into the
				// adapter.
				if(isFirst == false) {
					if(!from.equals("") && adapterOrderSend != null) {
						infos = orderList.getResults();
						adapterOrderSend.refreshData(infos);
					}
				}else
					isFirst = false;
				break;
			// Sent for a non-200 code or any exception in the worker.
			case 999:// 无法连接服务器的提示
				if(id_nonet_loading.getVisibility() == View.VISIBLE || id_nonet_nonet.getVisibility() == View.GONE) {
					id_nonet_nonet.setVisibility(View.VISIBLE);
					id_nonet_loading.setVisibility(View.GONE);
					id_diss_swipe.setVisibility(View.GONE);
		        	noDataView("\u65e0\u6cd5\u8fde\u63a5\u670d\u52a1\u5668", R.drawable.icon_no_net);
		        	id_nonet_nonet.setClickable(true);
				}
				Toast.makeText(getContext(), "\u65e0\u6cd5\u8fde\u63a5\u670d\u52a1\u5668,\u8bf7\u7a0d\u5019\u5c1d\u8bd5\u91cd\u65b0\u8fde\u63a5", Toast.LENGTH_SHORT).show();
				break;
			}
        	// Runs after every message: stops the refresh spinner no sooner than 800 ms after
        	// startTime, using the same delay rule as case 0.
        	isFirst = false;
			endTime = System.currentTimeMillis();
			if((endTime - startTime) > 800)
				id_diss_swipe.onRefreshComplete();
			else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						id_diss_swipe.onRefreshComplete();
					}
				}, (long) (800 - (endTime - startTime)));
			}
		}
    }; 
    

    /**
     * Runs on a worker thread and requests one page of up to 10 orders starting at offset. Results
     * go back to the handler so views are only touched on the main thread. A non-empty page is
     * sent with the current value of what (0 means replace, 1 means append). An empty page is sent
     * as 888 and a non-200 code as 999. If an exception is thrown, it is printed and 999 is
     * sent.
     */
    class LoadOrderUnSendRunnable implements Runnable {
        @Override
        public void run() {
        	RestResult result = null;
        	try {
	        	 	// offset is read when the request is built, so changes made before the thread
	        	 	// runs still take effect.
	        	 	result = HttpDownloader.Instance().httpGet("https://api.shop.example/1.1/orders/user?status=1-7-8&max=10&offset=" + offset);
	        	 	if(result.getCode() == 200) {
	                    gson = new Gson();
	                    orderList = gson.fromJson(result.getBody(), OrderList.class);
	                    if(orderList.getResults().size() > 0) {
	                    	msg = Message.obtain();
	                    	msg.what = what;
	                    	msg.obj = orderList.getResults();
	                    	handler.sendMessage(msg);
	                    }else
	                    	handler.sendEmptyMessage(888);
	        	 	}else
						handler.sendEmptyMessage(999);
        	}catch (Exception e) {
        		e.printStackTrace();
        		handler.sendEmptyMessage(999);
			}
        }
    }

	/**
	 * Exceptions from the reload are printed and dropped.
	 */
	public void onEventMainThread(OrderUnSendEvent event) {
		try {
			refreshData(getContext(), "frominfo");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//nonet nodata
	final void noDataView(String str, int image){
		id_nonet_iv.setImageResource(image);
		id_nonet_reload.setText(str);
	}
	
	@Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an Activity, or the cast throws ClassCastException.
        activity = (Activity)context;
    }
	
	@Override
	public Activity getContext() {
		return activity;
	}
	
	public void onResume() {
		super.onResume();
		// Starts page tracking, which onPause ends.
		MobclickAgent.onPageStart("FragmentOrderUnSend");
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FragmentOrderUnSend");
	}
	
	@Override
	public void onDestroyView() {
		// Unregisters before the view is torn down, so later events no longer reach this fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
}
