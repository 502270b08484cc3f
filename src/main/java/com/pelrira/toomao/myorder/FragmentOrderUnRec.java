/*
 * Shows a paged list of orders fetched over HTTP, ten at a time, with swipe-to-refresh, load-more
 * and a panel for the loading, no-network, no-orders and server-error states. initView, the retry
 * click, onRefresh, onLoad and OrderUnRecEvent each start LoadOrderUnrecRunnable on a worker
 * thread. The worker parses the response with Gson and sends the page to handler, which updates
 * the adapter and the panels. Callers must set offset, what and from before starting the worker,
 * because it reads them when it runs. startTime is also set before each request so the handler can
 * keep the loading state visible for at least 800 ms.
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
import com.pelrira.toomao.adapter.AdapterOrderUnrec;
import com.pelrira.toomao.classes.OrderInfo;
import com.pelrira.toomao.classes.OrderList;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.OrderUnRecEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.pull_refresh.RefreshSwipyLayout;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Acts as both swipe listeners: onRefresh reloads from the first page and onLoad appends the next
 * page.
 */
public class FragmentOrderUnRec extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, RefreshSwipyLayout.OnLoadListener{
    private View parentView;

    ListView mListView = null;
    boolean isFirst = true;
    private Gson gson = null;
    /**
     * Written on the worker thread and then handed to handler, so it is only a carrier for the
     * message.
     */
    private Message msg = null;
    /**
     * Number of orders already shown, sent as the query offset. Reloads reset it to 0, and onLoad
     * and case 1 advance it.
     */
    int offset = 0;
    /**
     * Message code for the next successful page: 0 replaces the list and 1 appends to it.
     */
    private int what = 0;
    /**
     * Backing list of the adapter. It is null until the first page arrives, and case 1 appends to
     * it in place.
     */
    List<OrderInfo> infos = null;
    AdapterOrderUnrec adapterOrderUnrec;
    /**
     * The last appended page. A size under 10 tells onLoad that no pages remain.
     */
    List<OrderInfo> infosPlus;
    OrderList orderList;
    // 控件
    RefreshSwipyLayout id_diss_swipe;
    RelativeLayout id_nonet_loading,id_nonet_nonet;
    private TextView id_nonet_reload;
    private ImageView id_nonet_iv;
    /**
     * Millisecond timestamps stored as float. endTime minus startTime drives the 800 ms minimum
     * display.
     */
    float startTime,endTime;
	private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_order_unpay, null);
        return parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because the view lookups need parentView, which onCreateView has set by this
        // point.
        initView();
    }

    // 初始化布局
    private void initView() {
    	// Paired with unregister in onDestroyView. It lets onEventMainThread receive
    	// OrderUnRecEvent.
    	EventBus.getDefault().register(this);
        id_nonet_nonet = (RelativeLayout) parentView.findViewById(R.id.id_nonet_nonet);
        id_nonet_loading = (RelativeLayout) parentView.findViewById(R.id.id_nonet_loading);
        id_nonet_reload = (TextView) parentView.findViewById(R.id.id_nonet_reload);
        id_nonet_iv = (ImageView) parentView.findViewById(R.id.id_nonet_iv);
        id_diss_swipe = (RefreshSwipyLayout) parentView.findViewById(R.id.id_diss_swipe);
        mListView = (ListView) parentView.findViewById(R.id.id_diss_lv);
        id_diss_swipe.setOnRefreshListener(this);
        id_diss_swipe.setOnLoadListener(this);
        // The first load relies on the field defaults, offset 0 and what 0, so its page replaces
        // the list.
        if (NetUtils.isHttpConnected(getContext())) {
            startTime = System.currentTimeMillis();
            id_nonet_loading.setVisibility(View.VISIBLE);
            ThreadUtils.newThread(new LoadOrderUnrecRunnable());
        } else {
            id_diss_swipe.setVisibility(View.GONE);
            id_nonet_nonet.setVisibility(View.VISIBLE);
            noDataView("请检查网络连接",R.drawable.icon_no_net);
            id_nonet_nonet.setClickable(true);
        }
        // One panel shows the no-network, no-orders and error states, so tapping it always reloads
        // from the first page.
        id_nonet_nonet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetUtils.isHttpConnected(getContext())) {
                    showLoaddingLayout();
                    offset = 0;
                    what = 0;
                    ThreadUtils.newThread(new LoadOrderUnrecRunnable());
                } else {
                    ToastUtils.showToast(getContext(), "请检查网络连接");
                }
            }
        });
    }

    final void showLoaddingLayout(){
        // Posted to handler rather than applied directly, so the swap runs on handler's looper
        // after any messages already queued.
        handler.post(new Runnable() {
            
            @Override
            public void run() {
                id_nonet_nonet.setVisibility(View.GONE);
                id_nonet_loading.setVisibility(View.VISIBLE);
            }
        });
    }
    
    /**
     * Runs on a worker thread. It reads offset and what at request time. Any exception is printed
     * and sent as 999.
     */
    class LoadOrderUnrecRunnable implements Runnable {

        @Override
        public void run() {
            try {
                // Asks for at most 10 orders starting at offset. onLoad compares page sizes with
                // this same 10 to detect the last page.
                RestResult result = HttpDownloader.Instance().httpGet(
                        "https://api.shop.example/1.1/orders/user?status=2&max=10&offset=" + offset);
                if (result.getCode() == 200) {

                    gson = new Gson();
                    orderList = gson.fromJson(
                            result.getBody(),
                            OrderList.class);
                    // A non-empty page goes out under the code in what. An empty page is always
                    // 888 and a non-200 reply is 999, so handler can tell "no data" from
                    // "failure".
                    if(orderList.getResults().size()>0){
                        msg = Message.obtain();
                        msg.what = what;
                        msg.obj = orderList.getResults();
                        handler.sendMessage(msg);
                    }else{
                        handler.sendEmptyMessage(888);
                    }
                } else {
                    handler.sendEmptyMessage(999);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                handler.sendEmptyMessage(999);
            }
            return;
        }
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Case 0 replaces the list. The adapter is created on the first page and
                    // refreshed with the new list afterwards.
                    infos = (List<OrderInfo>) msg.obj;
                    if (adapterOrderUnrec != null) {
                        adapterOrderUnrec.refreshData(infos);
                    }else{
                        adapterOrderUnrec=new AdapterOrderUnrec(getContext(), infos);
                        mListView.setAdapter(adapterOrderUnrec);
                    }
                    
                    // Keeps the loading layout up for at least 800 ms. For example, a reply after
                    // 300 ms delays the swap by 800 − 300 = 500 ms. The swap happens only while
                    // the loading layout is still visible.
                    endTime=System.currentTimeMillis();
                    if(endTime-startTime>800){
                        if(id_nonet_loading.getVisibility()==View.VISIBLE){
                            id_nonet_nonet.setVisibility(View.GONE);
                            id_nonet_loading.setVisibility(View.GONE);
                            id_diss_swipe.setVisibility(View.VISIBLE);
                        }
                    }else{
                        handler.postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                if(id_nonet_loading.getVisibility()==View.VISIBLE){
                                    id_nonet_nonet.setVisibility(View.GONE);
                                    id_nonet_loading.setVisibility(View.GONE);
                                    id_diss_swipe.setVisibility(View.VISIBLE);
                                }
                            }
                        }, (long) (800-(endTime-startTime)));
                    }
                    break;
                case 1:
                    // Appends in place and advances offset by the page size. For example, 10 shown
                    // plus a page of 4 gives offset 14.
                    infosPlus = (List<OrderInfo>) msg.obj;
                    infos.addAll(infosPlus);
                    adapterOrderUnrec.notifyDataSetChanged();
                    offset=offset+infosPlus.size();
                    break;
                case 888:
                	// Nothing is shown yet, so the no-orders panel replaces the loading layout.
                	// This is skipped when the panel is already up.
                	if(infos==null||infos.size()<=0){
                        if(orderList.getResults().size()<=0 &&(id_nonet_loading.getVisibility()==View.VISIBLE||id_nonet_nonet.getVisibility()==View.GONE)){
                            id_nonet_nonet.setVisibility(View.VISIBLE);
                            id_nonet_loading.setVisibility(View.GONE);
                            id_diss_swipe.setVisibility(View.GONE);
                            noDataView("您还没有订单", R.drawable.icon_nonet_dingdan);
                            id_nonet_nonet.setClickable(true);
                        }
                	}
                    // An empty result at offset 0 means a reload found nothing, so existing rows
                    // are cleared before the same panel is shown.
                    if(offset==0){
                        if(orderList.getResults().size()<=0){
                            if(infos!=null){
                                infos.clear();
                                adapterOrderUnrec.notifyDataSetChanged();
                            }
                            if(orderList.getResults().size()<=0 &&(id_nonet_loading.getVisibility()==View.VISIBLE||id_nonet_nonet.getVisibility()==View.GONE)){
                                id_nonet_nonet.setVisibility(View.VISIBLE);
                                id_nonet_loading.setVisibility(View.GONE);
                                id_diss_swipe.setVisibility(View.GONE);
                                noDataView("您还没有订单", R.drawable.icon_nonet_dingdan);
                                id_nonet_nonet.setClickable(true);
                            }
                        }
                    }
                    // After the first message, a refresh started by an event (from "frominfo")
                    // hands the empty result list to the adapter. onRefresh and onLoad set from to
                    // "" and skip this step.
                    if (!isFirst) {
                        if (!from.equals("")) {
                            if (adapterOrderUnrec != null) {
                                infos = orderList.getResults();
                                adapterOrderUnrec.refreshData(infos);
                                
                            }
                        }
                    } else {
                        isFirst = false;
                    }
                    break;
                case 999:
                    // The error panel appears only if the list was still loading or the panel was
                    // hidden. The toast appears in every case, including a failed append.
                    if(id_nonet_loading.getVisibility()==View.VISIBLE||id_nonet_nonet.getVisibility()==View.GONE){
                        id_nonet_nonet.setVisibility(View.VISIBLE);
                        id_nonet_loading.setVisibility(View.GONE);
                        id_diss_swipe.setVisibility(View.GONE);
                        noDataView("无法连接服务器", R.drawable.icon_no_net);
                        id_nonet_nonet.setClickable(true);
                    }
                    Toast.makeText(getContext(), "无法连接服务器,请稍候尝试重新连接", 0).show();
                    break;
            }
            // Runs for every message code. The swipe indicator ends once 800 ms have passed since
            // startTime; for example, a reply after 200 ms ends it 600 ms later.
            isFirst = false;
            endTime=System.currentTimeMillis();
            if(endTime-startTime>800){
                id_diss_swipe.onRefreshComplete();
            }else{
                handler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        id_diss_swipe.onRefreshComplete();
                    }
                }, (long) (800-(endTime-startTime)));
            }
        }

    };

    @Override
    public void onRefresh() {
        // An empty from marks a user pull-refresh, so case 888 leaves the list handling to its own
        // checks.
        refreshData(getContext(), "");
    }

    @Override
    public void onLoad() {
        if (NetUtils.isHttpConnected(getContext())) {
            startTime = System.currentTimeMillis();
            what = 1;

            // Skips the request when everything seems loaded. For example, a first page of 7 makes
            // offset 7, which is under 10, so it stops; a first page of 10 requests from offset
            // 10. Later, a previous page under 10 stops it.
            if (infos != null) {
                if (offset == 0)// 第一次下拉加载
                {
                    offset += infos.size();
                    if (offset < 10) {// 表示全部数据都已加载完成，直接在这return掉
                        id_diss_swipe.onRefreshComplete();
                        return;
                    }
                } else {
                    if (infosPlus != null && infosPlus.size() < 10) // 表示全部数据都已加载完成，直接在这return掉
                    {
                        id_diss_swipe.onRefreshComplete();
                        return;
                    }
                }
                // Cleared so that an empty append does not replace infos in case 888.
                from = "";
                ThreadUtils.newThread(new LoadOrderUnrecRunnable());

            } else {
                // 如果infos为null，证明数据还没加载回来 直接下拉松手，直接refreshComplete
                id_diss_swipe.onRefreshComplete();
                return;
            }
        } else {
            Toast.makeText(getContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
            id_diss_swipe.onRefreshComplete();
        }

    }

    /**
     * Holds "" for pulls and loads and "frominfo" for event refreshes. Case 888 reads it.
     */
    String from = "";

    /**
     * Resets offset and what before starting the worker, so the result replaces the list from the
     * first page.
     */
    private void refreshData(Context context, String from) {
        if (NetUtils.isHttpConnected(context)) {
            offset = 0;
            what = 0;
            startTime = System.currentTimeMillis();
            this.from = from;
            ThreadUtils.newThread(new LoadOrderUnrecRunnable());
            return;
        } else {
            Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
            id_diss_swipe.onRefreshComplete();
        }
    }
    
    // 收到待收货订单事件后刷新列表
    public void onEventMainThread(OrderUnRecEvent event) {
        try {
            refreshData(getContext(), "frominfo");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The first argument becomes the panel text and id becomes its image resource.
     */
    final void noDataView(String img,int id){
        id_nonet_iv.setImageResource(id);
        id_nonet_reload.setText(img);
    }

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Stores the context as an Activity. The getContext override returns this field, so it is
		// null before onAttach.
		activity=(Activity) context;
	}
	
	@Override
	public Activity getContext() {
		return activity;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so the analytics page time covers the period when the
		// fragment is resumed.
		MobclickAgent.onPageStart("FragmentOrderUnRec");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FragmentOrderUnRec");
	}

	@Override
	public void onDestroyView() {
		// Undoes the registration made in initView, so no further events reach the views of this
		// destroyed layout.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
}
