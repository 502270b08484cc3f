/*
 * Shows a shop's activities: a headline event image and title at the top, and a list of activities
 * below. The list is filled first from the fragment arguments and then paged from the server.
 * getMore starts a LoadActiveRunnable that fetches the next page at the current offset and posts
 * the result to the handler. The handler appends the page to actives, advances offset and
 * refreshes the adapter on the main thread, keeping the progress bar up for at least one second
 * from the request start. An empty page sets hasData, after which getMore does nothing. Praise and
 * comment counts are updated in place from ZanRefresh events, registered through EventBus in
 * initView and unregistered in onDestroyView.
 */
package com.pelrira.toomao.square;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.ActiveDetailActivity;
import com.pelrira.toomao.FindDetailActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.adapter.AdapterShopInfoActive;
import com.pelrira.toomao.classes.AllShopActive;
import com.pelrira.toomao.classes.ShopInfo;
import com.pelrira.toomao.classes.ShopInfoActive;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.HeightListView;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.ZanRefresh;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 综合页面商家主页活动碎片
 *
 */
public class FragmentActive extends Fragment implements View.OnClickListener ,AdapterView.OnItemClickListener{
	
	/**
	 * Activity captured in onAttach and used as the context for intents, toasts and the adapter.
	 */
	private Activity activity;

	/** parentView*/
	private View parentView;
	private ShopInfo shopInfo;
	
	private AdapterShopInfoActive adapterShopInfoActive;
	private DisplayMetrics displayMetrics;
	
	//控件
	/** 活动内容*/
	private RelativeLayout id_shopinfo_activecontenrl;
	/** 背景图片*/
	private ImageView id_active_bgiv;
	/** 活动列表*/
	private HeightListView id_active_lv;
	//活动
	/** 活动图片*/
	private ImageView id_shopinfo_actimg;
	/** 活动Ll*/
	private LinearLayout id_shopinfo_actll;
	private TextView id_shopinfo_acttitle;
	
	
	/**
	 * Height in pixels read from the "need" argument and applied to the background image.
	 */
	private int needHeight;
	/**
	 * Millisecond timestamps held as floats: getMore sets startTime and the handler sets endTime
	 * to measure how long the progress bar has already been showing.
	 */
	float startTime;
	float endTime;

	
	private Gson gson;
	private AllShopActive allShopActive;
	/**
	 * Offset sent with the next page request; it starts at 3 and grows by the size of each page
	 * received, so a page of 10 moves it to 13.
	 */
	int offset = 3;
	/**
	 * List shown by the adapter; it comes from the "actives" argument and grows as pages are
	 * appended.
	 */
	List<ShopInfoActive> actives;
	/**
	 * Holds the most recent page received, replaced by each new page.
	 */
	List<ShopInfoActive> activesPlus;
	ProgressBar id_shopinfo_pb;
	TextView id_shopinfo_nodata;
	/**
	 * Set once the server returns an empty page; it blocks further loads in getMore and stops
	 * setVisible from changing the progress bar.
	 */
	boolean hasData = false;
	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_shopinfo_active, null);
        return parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView and setClick run only when arguments are present, so without them every view
        // field stays null.
        Bundle data = getArguments();
        if(data!=null){
        	needHeight = data.getInt("need");
        	actives = data.getParcelableArrayList("actives");
        	shopInfo = data.getParcelable("shopInfo");
        	initView();
        	setClick();
        }
    }
    
    /**
     * 初始化控件
     */
    private void initView() {
    	// Paired with the unregister in onDestroyView.
    	EventBus.getDefault().register(this);
    	gson = new Gson();
    	displayMetrics = MyApplication.getApplicationInstance().getDisPlay();
    	activesPlus = new ArrayList<ShopInfoActive>();
    	
    	id_shopinfo_activecontenrl = (RelativeLayout) parentView.findViewById(R.id.id_shopinfo_activecontenrl);
    	id_shopinfo_pb = (ProgressBar) parentView.findViewById(R.id.id_shopinfo_pb);

    	id_active_bgiv = (ImageView) parentView.findViewById(R.id.id_active_bgiv);
    	id_active_lv = (HeightListView) parentView.findViewById(R.id.id_active_lv);
    	
    	
    	id_shopinfo_actimg = (ImageView) parentView.findViewById(R.id.id_shopinfo_actimg);
    	id_shopinfo_actll = (LinearLayout) parentView.findViewById(R.id.id_shopinfo_actll);
    	
    	id_shopinfo_acttitle = (TextView) parentView.findViewById(R.id.id_shopinfo_acttitle);
    	
    	// The headline image's height is 52% of the screen width, so a 1080 px wide screen gives
    	// 561 px after the int cast.
    	id_shopinfo_actimg.getLayoutParams().height = (int) (displayMetrics.widthPixels*0.52f);
    	id_shopinfo_nodata = (TextView) parentView.findViewById(R.id.id_shopinfo_nodata);
    	//判断活动数量
    	if(shopInfo.getEvents().size()>0){
    		MyApplication.getApplicationInstance().displayImg(shopInfo.getEvents().get(0).getImage(), id_shopinfo_actimg);
    		id_shopinfo_acttitle.setText(shopInfo.getEvents().get(0).getTitle());
    		
    	}else{
    		id_shopinfo_actll.setVisibility(View.GONE);
    		id_shopinfo_acttitle.setText("");
    	}
    	id_active_lv.setFocusable(false);
    	id_active_bgiv.getLayoutParams().height = needHeight;
    	//设置适配器
    	adapterShopInfoActive = new AdapterShopInfoActive(getFuckContext(), actives);
    	id_active_lv.setAdapter(adapterShopInfoActive);
	}
    
    /**
     * Visible hides the progress bar; any other value shows it and hides the no-data text. The
     * whole body is skipped once hasData is set.
     */
    public void setVisible(int vis){
    	if(!hasData)
    	if(vis == View.VISIBLE){
    		id_shopinfo_pb.setVisibility(View.GONE);
    	}else{
    		id_shopinfo_pb.setVisibility(View.VISIBLE);
    		id_shopinfo_nodata.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Returns the progress bar's visibility, which callers can compare with View constants.
     */
    public int getVisi(){
    	return id_shopinfo_pb.getVisibility();
    }
    
    /**
     * Returns 0 until initView has found the layout; the measured height is only meaningful after
     * a layout pass.
     */
    public int getContentHeight(){
    	
    	if(id_shopinfo_activecontenrl!=null){
    		return id_shopinfo_activecontenrl.getMeasuredHeight();
    	}
    	return 0;
    }
    
    /**
     * 点击事件
     */
    private void setClick() {
    	id_shopinfo_actimg.setOnClickListener(this);
    	id_active_lv.setOnItemClickListener(this);

    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_shopinfo_actimg:
			//点击活动
			if(Common.getInstance().isNotFastClick()){
				// The detail page opens only when Common reports a non-fast click and the first
				// event has both a non-empty url and a non-empty id.
				Intent intent = new Intent(getFuckContext(),ActiveDetailActivity.class);
				Bundle data = new Bundle();
				String url = shopInfo.getEvents().get(0).getUrl();
				String id = shopInfo.getEvents().get(0).getId();
				if(!Common.getInstance().isEmpty(url)&&!Common.getInstance().isEmpty(id)){
					data.putString("url", url);
					data.putString("title", "活动详情");
					data.putString("eventid", id);
					intent.putExtras(data);
					startActivity(intent);
					getFuckContext().overridePendingTransition(R.anim.comm_slide_in_from_right,
							R.anim.comm_scale_out);
				}
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parentl, View view, int position,
			long id) {
		if(Common.getInstance().isNotFastClick()){
			Intent intent = new Intent(getFuckContext(),FindDetailActivity.class);
			Bundle data = new Bundle();
			// position indexes actives directly, so the list rows must match actives in order.
			data.putString("id", actives.get(position).getId());
			intent.putExtras(data);
			startActivity(intent);
			getFuckContext().overridePendingTransition(R.anim.comm_slide_in_from_right,
					R.anim.comm_scale_out);
		}
	}
	
	/**
	 * 获得更多
	 */
	public void getMore(){
		// startTime is taken before the network check so the handler can enforce the one-second
		// minimum display of the progress bar.
		if(!hasData){
			startTime = System.currentTimeMillis();
			if(NetUtils.isHttpConnected(getFuckContext())){
				ThreadUtils.newThread(new LoadActiveRunnable());
			}else{
				ToastUtils.showToast(getFuckContext(), "请检查网络连接");
			}
		}
	}
    
	final void refresh(List<ShopInfoActive> actives){
		if(adapterShopInfoActive==null){
			adapterShopInfoActive = new AdapterShopInfoActive(getFuckContext(), actives);
			id_active_lv.setAdapter(adapterShopInfoActive);
		}else{
			adapterShopInfoActive.refreshData(actives);
		}
	}
	
	
	/**
	 * Bound to the looper of the thread that constructs the fragment, so results posted from
	 * LoadActiveRunnable update the views on that thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 888:
				endTime = System.currentTimeMillis();
    			// The no-data text appears no earlier than one second after the request started; a
    			// reply after 300 ms waits another 700 ms.
    			if(endTime-startTime>1000){
    				id_shopinfo_pb.setVisibility(View.GONE);
    				id_shopinfo_nodata.setVisibility(View.VISIBLE);
    			}else{
    				handler.postDelayed(new Runnable() {
    					@Override
    					public void run() {
    						id_shopinfo_pb.setVisibility(View.GONE);
    						id_shopinfo_nodata.setVisibility(View.VISIBLE);
    					}
    				}, (long) (1000-(endTime-startTime)));
    			}
    			// Marks the list as complete so getMore stops requesting.
    			hasData = true;
				break;
			// On a network or server failure, a toast is shown and the progress bar hidden;
			// hasData stays false, so a later getMore can retry.
			case 999:
				ToastUtils.showToast(getFuckContext(), "无法连接服务器,请稍候尝试重新连接");
				id_shopinfo_pb.setVisibility(View.GONE);
				break;
			case 0:
				//更多
				if(activesPlus!=null||activesPlus.size()>0){
					activesPlus.clear();
				}
				// The page from msg.obj replaces activesPlus, and its size advances offset so the
				// next request continues after the rows already loaded.
				activesPlus = (List<ShopInfoActive>) msg.obj;
				offset +=activesPlus.size();
				actives.addAll(activesPlus);
				
				endTime = System.currentTimeMillis();
    			// The same one-second minimum applies before the new rows are shown.
    			if(endTime-startTime>1000){
    				id_shopinfo_pb.setVisibility(View.GONE);
    				refresh(actives);
    			}else{
    				handler.postDelayed(new Runnable() {
    					@Override
    					public void run() {
    						id_shopinfo_pb.setVisibility(View.GONE);
    						refresh(actives);
    					}
    				}, (long) (1000-(endTime-startTime)));
    			}
    			
				break;
			}
		};  
	};
	
	
	class LoadActiveRunnable implements Runnable{

		@Override
		public void run() {
			try {
				//地址
				String url = "https://api.mall.example/1.1/shops/"+ shopInfo.getId()+"/activities?max=10&offset="+offset;
				//得到返回的
				RestResult result = HttpDownloader.Instance().httpGet(url);
				//消息对象
				Message msg = Message.obtain();
				// Only status 200 is parsed. Any other code and thrown exceptions post 999, which
				// hides the progress bar.
				if(result.getCode()==200){
					// Parsing happens on the worker thread; a non-empty results list goes to the
					// handler as msg.obj with what 0, and an empty one posts 888 instead.
					allShopActive = gson.fromJson(result.getBody(), AllShopActive.class);
					if(allShopActive.getResults().size()>0){
						msg.what = 0;
						msg.obj = allShopActive.getResults();
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(888);
					}
				}else{
					handler.sendEmptyMessage(999);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(999);
			}
		}
		
	}
	
	/**
	 * 点赞、评论数刷新
	 * @param event
	 */
	public void onEventMainThread(ZanRefresh event){
		// Any exception, such as a message with fewer than three parts or a non-numeric count, is
		// caught and ignored.
		try {
			// The message is a comma-separated triple of activity id, "add" or "minus", and "zan"
			// or "pinglun"; "42,add,zan" raises the praise count of activity 42 by one.
			String id = event.getMsg().split(",")[0];
			String isPlus = event.getMsg().split(",")[1];
			String zanOrPingLun = event.getMsg().split(",")[2];
			String zan = ""; 
			String pinglun = "";
			//列表中序号
			int position = 0;
			for(int i=0;i<actives.size();i++){
				if(actives.get(i).getId().equals(id)){
					zan = actives.get(i).getPraiseCount();	
					pinglun = actives.get(i).getCmtCount();
					position= i;
					break;
				}
			}
			
			//是否增加
			if(isPlus.equals("add")){
				//是否是赞+1
				if(zanOrPingLun.equals("zan")){
					zan = Integer.parseInt(zan)+1+"";
					actives.get(position).setPraiseCount(zan);
					actives.get(position).setIsPraised("1");
					adapterShopInfoActive.notifyDataSetChanged();
				}else if(zanOrPingLun.equals("pinglun")){
					pinglun =Integer.parseInt(pinglun)+1+"";
					actives.get(position).setCmtCount(pinglun);
					adapterShopInfoActive.notifyDataSetChanged();
				}
			}else if(isPlus.equals("minus")){
				//是否是赞-1
				if(zanOrPingLun.equals("zan")){
					int zanInt = Integer.parseInt(zan)-1;
					// The decrement is clamped at zero, so a count of 0 stays 0.
					zan =zanInt>=0?zanInt+"":0+"";
					actives.get(position).setPraiseCount(zan);
					actives.get(position).setIsPraised("0");
					adapterShopInfoActive.notifyDataSetChanged();
				}else if(zanOrPingLun.equals("pinglun")){
					int pinglunInt = Integer.parseInt(pinglun)-1;
					pinglun =pinglunInt>=0?pinglunInt+"":0+"";
					actives.get(position).setCmtCount(pinglun);
					adapterShopInfoActive.notifyDataSetChanged();
				}
			}
		}catch (Exception e) {
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	//得到context
	public Activity getFuckContext(){
		return activity;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported to Umeng analytics under the same page name, paired
		// between onResume and onPause.
		MobclickAgent.onPageStart("FragmentActive");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FragmentActive");
	}
	@Override
	public void onDestroyView() {
		// Stops ZanRefresh delivery before the view is torn down.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
	
}
