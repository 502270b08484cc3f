/*
 * Shows the user's receiving addresses fetched over HTTP, caches each one in the local database,
 * and lets the user add, delete or, in picker mode, choose one. Network calls run on worker
 * threads and report to the main-thread handler by message code: 0 carries the list, 888 means an
 * empty list and 999 a failure; codes 4 and 10 are handled too, and the handler is passed into
 * RecAddAdapter. allRecAddInfo and infos are shared between the worker and main threads, and
 * startTime is set before each load so the handler keeps loading states visible for at least 800
 * ms. A RecAddEvent received through EventBus triggers a reload, which is how deletes and default
 * changes reach the list.
 */
package com.pelrira.toomao.my;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.classes.AllRecAddInfo;
import com.pelrira.toomao.classes.RecAddInfo;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.db.DbUtils;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.RecAddEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.LogUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 从order跳过来,点击某个item是直接返回了数据的;否则,进入都是list页面
 * 只有add按钮点击,才进入到add页面
 */
public class RecAddActivity extends SwipeBackActivity implements OnRefreshListener,OnClickListener,OnItemClickListener,OnItemLongClickListener{

	private TextView id_title_text;
	private ImageView id_title_back;
	private Button id_recadd_add;
	private AllRecAddInfo allRecAddInfo;
	SwipeRefreshLayout id_recadd_swipe;
	ListView mListView;
	RecAddAdapter adapter;
	List<RecAddInfo> infos;
	private Intent passIntent;
	private Gson gson;
	/**
	 * from selects picker mode when it is "order" or "car_order"; selId is the id of the address
	 * already chosen by the caller, read from the "addrId" extra.
	 */
	String from,selId;
	/**
	 * 刷新开始的时间
	 */
	long startTime;
	/**
	 * 刷新结束的时间
	 */
	long endTime;
	ProgressDialog dialog;
	private boolean	flag=true;
	private SimpleDateFormat mDateFormat = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recadd);
		initView();
		setClick();
	}

	/**
	 * Undoes the EventBus registration made in initView, so events posted after this activity is
	 * gone are not delivered to it.
	 */
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Registers with EventBus, reads the extras and then either starts the first fetch behind the
	 * loading layout or shows the no-network panel.
	 */
	private void initView() {
		dialog=new ProgressDialog(this);
		mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		EventBus.getDefault().register(this);
		id_title_text = (TextView) findViewById(R.id.id_title_text);
		id_title_back = (ImageView) findViewById(R.id.id_title_back);
		id_title_text.setText("我的收货地址");
		passIntent=getIntent();
		from=passIntent.getStringExtra("from");
		selId=passIntent.getStringExtra("addrId");
		
		id_nonet_nonet = (LinearLayout) findViewById(R.id.id_nonet_nonet);
		id_nonet_loading = (RelativeLayout)findViewById(R.id.id_nonet_loading);
		id_nonet_reload = (TextView)findViewById(R.id.id_nonet_reload);
		id_nonet_nodataiv = (ImageView)findViewById(R.id.id_nonet_nodataiv);
		
		id_recadd_swipe = (SwipeRefreshLayout) findViewById(R.id.id_recadd_swipe);
		mListView = (ListView) findViewById(R.id.id_recadd_lv);
		id_recadd_add = (Button) findViewById(R.id.id_recadd_add);
		
		
		passIntent=getIntent();
		if(NetUtils.isHttpConnected(this)){
			// Recorded just before the fetch so the handler can measure elapsed time against its
			// 800 ms minimum.
			startTime=System.currentTimeMillis();
			id_nonet_loading.setVisibility(View.VISIBLE);
			ThreadUtils.newThread(new GetRecAddRunnable());
		}else{
			mListView.setVisibility(View.GONE);
			id_nonet_nonet.setVisibility(View.VISIBLE);
			noDataView("请检查网络连接",R.drawable.icon_no_net);
			// A clickable panel routes taps to the id_nonet_nonet case of onClick, which retries
			// the fetch.
			id_nonet_nonet.setClickable(true);
		}
	}
	/**
	 * Only sets the icon and message of the shared empty/no-network panel; callers decide its
	 * visibility.
	 */
	final void noDataView(String str,int icon){
		id_nonet_nodataiv.setImageResource(icon);
		id_nonet_reload.setText(str);
	}
	private void setClick() {
		id_recadd_swipe.setOnRefreshListener(this);
		id_title_back.setOnClickListener(this);
		id_recadd_add.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		id_nonet_nonet.setOnClickListener(this);
	}
	/**
	 * Swipe-to-refresh reload; the loading layout is not shown here, so the swipe spinner is the
	 * indicator until the handler's shared tail stops it.
	 */
	@Override
	public void onRefresh() {
		startTime = System.currentTimeMillis();
		if(NetUtils.isHttpConnected(this)){
			startTime=System.currentTimeMillis();
			ThreadUtils.newThread(new GetRecAddRunnable());
		}else{
			mListView.setVisibility(View.GONE);
			id_nonet_nonet.setVisibility(View.VISIBLE);
			noDataView("请检查网络连接",R.drawable.icon_no_net);
			id_nonet_nonet.setClickable(true);
		}
	}
	LinearLayout id_nonet_nonet;
	RelativeLayout id_nonet_loading;
	private TextView id_nonet_reload;
	private ImageView id_nonet_nodataiv;
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.id_title_back:
			onBackPressed();
			break;
			// Swaps the panel for the loading layout before fetching, so the success branch, which
			// only acts while loading is visible, reveals the list.
			case R.id.id_nonet_nonet:
				boolean connected = NetUtils.isHttpConnected(this);
				if(connected){
					showLoaddingLayout();
					ThreadUtils.newThread(new GetRecAddRunnable());
				}else{
					ToastUtils.showToast(this, "请检查网络连接");
				}
			break;
		case R.id.id_recadd_add:
			intent = new Intent(this,EditRecAddActivity.class);
			intent.putExtra("type", "insert");
			break;

		default:
			break;
		}
		// Only the add button builds an intent; isNotFastClick stops a double tap from opening the
		// editor twice.
		if (null != intent) {
			if (Common.getInstance().isNotFastClick()) {
				startActivity(intent);
				overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
			}
		}
	}
	/**
	 * Posted through the handler so the visibility change runs on the main thread.
	 */
	private void showLoaddingLayout(){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				id_nonet_nonet.setVisibility(View.GONE);
				id_nonet_loading.setVisibility(View.VISIBLE);
			}
		});
	}
	/**
	 * A long press asks for delete confirmation; returning true keeps the press from also counting
	 * as an item click.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// position indexes infos, the list most recently delivered by message 0 and also given to
		// the adapter.
		RecAddInfo item=infos.get(position);
		delAdd(item.getId());
		return true;
	}
	/**
	 *  删除地址
	 */
	private void delAdd(final String delId){
		// Reuses the layout_call dialog layout, replacing its texts, at a fixed 260 by 110 dp
		// converted to pixels.
		final Dialog	dialog= new Dialog(this, R.style.CustomDialog);
		View	call=LayoutInflater.from(this).inflate(R.layout.layout_call, null);
		dialog.setContentView(call, new ViewGroup.LayoutParams(ConvertUtils.dip2px(this, 260), ConvertUtils.dip2px(this, 110)));
		dialog.show();
		TextView id_call_num=(TextView) call.findViewById(R.id.id_call_num);
		id_call_num.setText("确认要删除该地址吗?");
		TextView id_call_cancel=(TextView) call.findViewById(R.id.id_call_cancel);
		TextView id_call_con=(TextView) call.findViewById(R.id.id_call_con);
		id_call_con.setText("确认");
		id_call_con.setTextColor(Color.RED);
		id_call_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		id_call_con.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Connectivity is checked at confirm time, and the delete request runs on a worker
				// thread.
				if(NetUtils.isHttpConnected(RecAddActivity.this)){
					ThreadUtils.newThread(new DelRecAddRunnable(delId));
				}else{
					Toast.makeText(RecAddActivity.this, "请检查网络连接", 0).show();
				}
			}
		});
	}
	/**
	 * Called for an empty result (message 888); shows the no-address panel and leaves it
	 * unclickable, unlike the no-network panel.
	 */
	final	void hideContent(){
		if(allRecAddInfo.getResults().size()<=0){
			// Only switches when loading is showing or the panel is hidden, so a panel already on
			// screen is not rewritten.
			if(id_nonet_loading.getVisibility()==View.VISIBLE||id_nonet_nonet.getVisibility()==View.GONE){
				id_nonet_nonet.setVisibility(View.VISIBLE);
				id_nonet_loading.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				noDataView("您还没有设置收货地址", R.drawable.icon_nonet_dingdan);
				id_nonet_nonet.setClickable(false);
			}
		}
		if(flag){
			flag=false;
		}
	}
	/**
	 * Fired by the RecAddEvent that this class posts after a delete succeeds and after a default
	 * change (message 4).
	 */
	public void onEventMainThread(RecAddEvent event) {
		refresh();
	}
	/**
	 * Hides the panel without showing the loading layout; on success message 0 makes the list
	 * visible directly.
	 */
	private void refresh(){
		if(NetUtils.isHttpConnected(this)){
			startTime=System.currentTimeMillis();
			id_nonet_nonet.setVisibility(View.GONE);
			ThreadUtils.newThread(new GetRecAddRunnable());
		}else{
			mListView.setVisibility(View.GONE);
			id_nonet_nonet.setVisibility(View.VISIBLE);
			noDataView("请检查网络连接",R.drawable.icon_no_net);
			id_nonet_nonet.setClickable(true);
		}
	}
	/**
	 * In picker mode a tap returns that address as the serializable "info" extra with result code
	 * 0 and closes; in other modes a tap has no effect.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(from.equals("order")||from.equals("car_order")){
			Intent intent = new Intent();
			Bundle bundle=new Bundle();
			bundle.putSerializable("info", infos.get(position));
			intent.putExtras(bundle);
			setResult(0,intent);
			finish();
			overridePendingTransition(0, R.anim.comm_slide_out_to_right);
		}else {
			if(Common.getInstance().isNotFastClick()){
			}
		}
	}
	
	/**
	 * In picker mode a result is always set before closing, so the caller gets a reply even when
	 * nothing was tapped.
	 */
	@Override
	public void onBackPressed() {
		if(from.equals("order")||from.equals("car_order")){
			Intent intent = new Intent();
			Bundle bundle=new Bundle();
			// 地址尚未加载成功时按无地址处理
			if(allRecAddInfo==null||allRecAddInfo.getResults().size()<=0){
				intent.putExtras(bundle);
				setResult(0,intent);
			}else {
				// Fallback order: with no selId, or with a selId missing from the database, the
				// first fetched address is returned. Example: selId "42" not cached gives
				// getResults().get(0).
				if(Common.getInstance().isEmpty(selId)){
					bundle.putSerializable("info", (Serializable) allRecAddInfo.getResults().get(0));
				}else {
					// The lookup can find fetched addresses because message 0 saves each of them
					// to the database.
					RecAddInfo info=DbUtils.getRecvAddr(this, selId);
					if(info!=null){
						bundle.putSerializable("info", info);
					}else {
						bundle.putSerializable("info", (Serializable) allRecAddInfo.getResults().get(0));
					}
				}
			
				intent.putExtras(bundle);
				setResult(0,intent);
			}
		}
		finish();
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}
	/**
	 * HttpGet的形式提交请求
	 */
	class GetRecAddRunnable implements Runnable {
		/**
		 * Runs on a worker thread and reports to handler by message: 0 with the list, 888 for an
		 * empty list, 999 for a non-200 code or an exception.
		 */
		public void run() {
			try {
				// Blocking GET, which is why this runs off the main thread.
				RestResult result = HttpDownloader.Instance().httpGet("https://api.mall.example/1.1/my/addresses");
				Message msg=new Message();
				if (result.getCode() == 200) {
					gson = new Gson();
					// allRecAddInfo is written here on the worker thread and later read on the
					// main thread by hideContent and onBackPressed.
					allRecAddInfo=gson.fromJson(result.getBody(), AllRecAddInfo.class);
					if(allRecAddInfo.getResults().size()>0){
						msg.what=0;
						msg.obj=allRecAddInfo.getResults();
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
	 * Deletes one address by id; on 200 the cached copy is removed and a RecAddEvent is posted,
	 * which reloads the list via onEventMainThread.
	 */
	class DelRecAddRunnable implements Runnable {
		String	delId;
		public DelRecAddRunnable(String delId) {
			this.delId=delId;
		}
		public void run() {
			try {
				// The address id is appended to the collection path to form the delete URL.
				RestResult result = HttpDownloader.Instance().httpClientDelete("https://api.mall.example/1.1/my/addresses/"+delId, RecAddActivity.this);
				if (result.getCode() == 200) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(RecAddActivity.this, "删除成功", 0).show();
							DbUtils.deleteRecvAddr(RecAddActivity.this, delId);
							
							EventBus.getDefault().post(new RecAddEvent("update"));
						}
					});
				}else if (result.getCode() == 400) {
					
				}else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(RecAddActivity.this, "无法连接服务器,请稍候尝试重新连接", 0).show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * and every postDelayed runnable run on the main thread.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				infos=(List<RecAddInfo>) msg.obj;
				//入库
				for (RecAddInfo item : infos) {
					// Each address is deleted by id and then saved, so the cached row is rewritten
					// from the server copy.
					DbUtils.deleteRecvAddr(RecAddActivity.this, item.getId());
					DbUtils.saveReceiveAddr(RecAddActivity.this, item);
				}
				mListView.setVisibility(View.VISIBLE);
				if(adapter!=null){
					adapter.refreshData(infos);
					adapter.notifyDataSetChanged();
				}else {
					// The adapter is built once; picker mode passes selId and true, and the
					// handler is passed in so the adapter can post messages here.
					if(from.equals("order")||from.equals("car_order")){
						LogUtils.showLog("===============from order");
						adapter = new RecAddAdapter(infos, RecAddActivity.this, selId,true,handler);
					}else {
						adapter = new RecAddAdapter(infos, RecAddActivity.this, null,false,handler);
					}
					mListView.setAdapter(adapter);
				} 
				endTime = System.currentTimeMillis();
				// Enforces an 800 ms minimum loading display: a reply after 300 ms hides loading
				// 500 ms later, while one after 1000 ms hides it at once.
				if (endTime - startTime > 800L) {
					if(id_nonet_loading.getVisibility()==View.VISIBLE){
						id_nonet_nonet.setVisibility(View.GONE);
						id_nonet_loading.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(id_nonet_loading.getVisibility()==View.VISIBLE){
								id_nonet_nonet.setVisibility(View.GONE);
								id_nonet_loading.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
							}
						}
					},800L - (endTime - startTime));
				}
				break;
			// obj is the address id; marks it default in the database and posts an update, then
			// returns, skipping the shared tail that stops the spinner.
			case 4:
				Toast.makeText(RecAddActivity.this, "修改默认成功",0).show();
				DbUtils.setRecvAddrAsDefault(RecAddActivity.this, (String)msg.obj);
				EventBus.getDefault().post(new RecAddEvent("update"));
				return;
			case 888:
				endTime = System.currentTimeMillis();
				if (endTime - startTime > 800L) {
					id_recadd_swipe.setRefreshing(false);
					hideContent();
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							id_recadd_swipe.setRefreshing(false);
							hideContent();
						}
					},800L - (endTime - startTime));
				}
				break;
			// Shows the clickable no-network panel so a tap retries; the toast is shown even when
			// the panel was already visible.
			case 999:
				if(id_nonet_loading.getVisibility()==View.VISIBLE||id_nonet_nonet.getVisibility()==View.GONE){
					id_nonet_nonet.setVisibility(View.VISIBLE);
					id_nonet_loading.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					noDataView("无法连接服务器", R.drawable.icon_no_net);
					id_nonet_nonet.setClickable(true);
				}
				Toast.makeText(RecAddActivity.this, "无法连接服务器,请稍候尝试重新连接", 0).show();
				
				break;
			// Same delayed reveal of the list as message 0, without changing data; there is no
			// break, so it falls through to default and then the shared tail.
			case 10:
				endTime = System.currentTimeMillis();
				if (endTime - startTime > 800L) {
					if(id_nonet_loading.getVisibility()==View.VISIBLE){
						id_nonet_nonet.setVisibility(View.GONE);
						id_nonet_loading.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(id_nonet_loading.getVisibility()==View.VISIBLE){
								id_nonet_nonet.setVisibility(View.GONE);
								id_nonet_loading.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
							}
						}
					},800L - (endTime - startTime));
				}
			default:
				break;
			}
			// Shared tail for every code except 4: stops the swipe spinner and dismisses the
			// progress dialog, again after at least 800 ms from startTime.
			endTime = System.currentTimeMillis();
			if (endTime - startTime > 800L) {
				id_recadd_swipe.setRefreshing(false);
				dialog.dismiss();
			} else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						id_recadd_swipe.setRefreshing(false);
						dialog.dismiss();
					}
				},800L - (endTime - startTime));
			}
		};
	};
	/**
	 * 格式化时间
	 */
	@SuppressLint("SimpleDateFormat")
	private String formatDateTime(long time) {
		// A time of 0 means no value, so an empty string is returned.
		if (time == 0) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
}
