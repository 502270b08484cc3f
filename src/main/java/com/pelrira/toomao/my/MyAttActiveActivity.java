/*
 * Shows the user's followed activities in a pull-to-refresh list inside a fragment. A load runs
 * LoadAttActiveRunnable on a worker thread, which fetches JSON over HTTP, parses it with Gson and
 * reports a result code to the main-thread handler. The handler swaps in the list or switches
 * between the loading overlay, the error or empty panel and the list. Loads start from initView, a
 * tap on the error panel, a swipe refresh or an ActiveRefreshEvent from EventBus. The shared
 * startTime and endTime keep the loading overlay and refresh spinner up for at least 800 ms.
 */
package com.pelrira.toomao.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrira.toomao.ActiveDetailActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.AllAttActive;
import com.pelrira.toomao.classes.AttActive;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.ActiveRefreshEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.List;

public class MyAttActiveActivity extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,AdapterView.OnItemClickListener {
	SwipeRefreshLayout id_diss_swipe;
	ListView mListView;
	LinearLayout id_nonet_nonet;//无网络断线

	private TextView id_nonet_reload ;
	private ImageView	id_nonet_nodataiv;
	RelativeLayout id_nonet_loading ;//正在加载
	/**
	 * startTime is set when a load starts and endTime when its message arrives; their difference
	 * decides how long to delay hiding the indicators.
	 */
	long startTime,endTime;

	private SharedPreferencesHelper sp;
	private AllAttActive allAttActive;
	private AttActive attActive;
	Myadapter adapter;
	/**
	 * Replaced as a whole by handler case 0 and read directly by the adapter and onItemClick, so
	 * it stays null until the first successful load.
	 */
	List<AttActive> attActives;
	/**
	 * Saved in onAttach and used as the Context for inflating, toasts, network checks and starting
	 * activities.
	 */
	Activity activity=null;
	private Gson gson;
	/**
	 * Root view from onCreateView; initView looks up every child view through it, so it must run
	 * after onCreateView.
	 */
	View v=null;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity=activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.activity_disseminate, container,false);
		return v;
	}

	@Override
	public void onDestroyView() {
		// Matches the register call in initView, so each created view registers once and
		// unregisters once.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must come first, because setClick attaches listeners to the views that initView
		// looks up.
		initView();
		setClick();
	}

	private void initView() {
		EventBus.getDefault().register(this);
		sp= MyApplication.getApplicationInstance().sp;
		id_diss_swipe = (SwipeRefreshLayout)v.findViewById(R.id.id_diss_swipe);
		mListView = (ListView)v.findViewById(R.id.id_diss_lv);

		LayoutAnimationController controller = new LayoutAnimationController(AnimationUtils.loadAnimation(activity, R.anim.zoom_in));
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		mListView.setLayoutAnimation(controller);
		mListView.startLayoutAnimation();
		
		id_nonet_nonet = (LinearLayout)v.findViewById(R.id.id_nonet_nonet);
		id_nonet_loading = (RelativeLayout)v.findViewById(R.id.id_nonet_loading);
		id_nonet_reload = (TextView)v.findViewById(R.id.id_nonet_reload);
		id_nonet_nodataiv = (ImageView)v.findViewById(R.id.id_nonet_nodataiv);
		id_diss_swipe.setOnRefreshListener(this);
		// With a connection it shows the loading overlay and starts a fetch. Without one it hides
		// the list and shows a clickable no-network panel, and onClick retries from that panel.
		if(NetUtils.isHttpConnected(activity)) {
			startTime= System.currentTimeMillis();
			id_nonet_loading.setVisibility(View.VISIBLE);
			ThreadUtils.newThread(new LoadAttActiveRunnable());
		}else {
			id_diss_swipe.setVisibility(View.GONE);
			id_nonet_nonet.setVisibility(View.VISIBLE);
			noDataView("请检查网络连接", R.drawable.icon_no_net);
			id_nonet_nonet.setClickable(true);
		}
	}
	private void setClick() {
		mListView.setOnItemClickListener(this);
		id_nonet_nonet.setOnClickListener(this);
	}
	public void onClick(View v) {
		Intent intent = null;
		// Only the panel case is handled, and it leaves intent null, so the launch block below
		// does nothing for it.
		switch (v.getId()) {
		case R.id.id_nonet_nonet:
			if(NetUtils.isHttpConnected(activity)) {
				showLoaddingLayout();
				ThreadUtils.newThread(new LoadAttActiveRunnable());
			}else {
				ToastUtils.showToast(activity, "请检查网络连接");
			}
			break;

		}
		if (intent!=null && Common.getInstance().isNotFastClick()) {
			startActivity(intent);
			activity.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
		}
	}
	private void showLoaddingLayout() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				id_nonet_nonet.setVisibility(View.GONE);
				id_nonet_loading.setVisibility(View.VISIBLE);
			}
		});
	}
	@Override
	public void onRefresh() {
		// Without a connection no message will come back to stop the spinner, so it is stopped
		// here.
		if(NetUtils.isHttpConnected(activity)) {
			startTime= System.currentTimeMillis();
			ThreadUtils.newThread(new LoadAttActiveRunnable());
		}else {
			Toast.makeText(activity, "请检查网络连接", Toast.LENGTH_SHORT).show();
			id_diss_swipe.setRefreshing(false);
		}
	}
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(Common.getInstance().isNotFastClick()) {
			Intent intent = new Intent(activity, ActiveDetailActivity.class);
			Bundle bundle = new Bundle();
			// position indexes attActives, the same list the adapter draws, so the clicked row and
			// its detail data match.
			bundle.putString("url", attActives.get(position).getUrl());
			bundle.putString("title", "活动详情");
			bundle.putString("eventid", attActives.get(position).getId());
			intent.putExtras(bundle);
			startActivity(intent);
			activity.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
		}
	}
	/**
	 * Reads the attActives field on every call, so replacing the field and calling
	 * notifyDataSetChanged is enough to show new data.
	 */
	class Myadapter extends BaseAdapter {
		public int getCount() {
			return attActives.size();
		}

		public Object getItem(int position) {
			return attActives.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, so the child lookups run only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.lv_item_active, null);
				holder = new ViewHolder();
				holder.id_info_moretitle = (TextView)convertView.findViewById(R.id.id_info_moretitle);
				holder.id_info_moretype = (TextView)convertView.findViewById(R.id.id_info_moretype);
				holder.id_info_moreadd = (TextView)convertView.findViewById(R.id.id_info_moreadd);
				holder.id_info_moreiv = (ImageView)convertView.findViewById(R.id.id_info_moreiv);

				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// The attActive field is overwritten for every row bound and so holds only the last
			// row drawn.
			attActive =attActives.get(position);
			holder.id_info_moretitle.setText(attActive.getTitle());
			holder.id_info_moretype.setText(attActive.getType());
			holder.id_info_moreadd.setText(attActive.getAddress());
			MyApplication.getApplicationInstance().displayRoundImg(attActive.getImage(), holder.id_info_moreiv);

			return convertView;
		}
		class ViewHolder {
			TextView id_info_moretitle;
			TextView id_info_moretype;
			TextView id_info_moreadd;
			ImageView id_info_moreiv;
		}
	}
	private Message msg;
	/**
	 * Handler() binds to the looper of the thread that creates the fragment, and every branch here
	 * touches views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				attActives = (List<AttActive>) msg.obj;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					adapter = new Myadapter();
					mListView.setAdapter(adapter);
				}
				endTime= System.currentTimeMillis();
				// For example, a load that took 300 ms hides the overlay after a further 500 ms,
				// 800 ms in all. The visibility check means a swipe refresh, which has no overlay
				// showing, only updates the list.
				if(endTime-startTime>800) {
					if(id_nonet_loading.getVisibility()==View.VISIBLE){
						id_nonet_nonet.setVisibility(View.GONE);
						id_nonet_loading.setVisibility(View.GONE);
						id_diss_swipe.setVisibility(View.VISIBLE);
					}
				}else {
					handler.postDelayed(new Runnable() {
						public void run() {
							if(id_nonet_loading.getVisibility()==View.VISIBLE){
								id_nonet_nonet.setVisibility(View.GONE);
								id_nonet_loading.setVisibility(View.GONE);
								id_diss_swipe.setVisibility(View.VISIBLE);
							}
						}
					}, 800-(endTime-startTime));
				}
				break;
			case -1:
			case 403:
			case 999:

				// The error panel is shown unless it is already visible with the loading overlay
				// hidden. The toast shows in both cases.
				if(id_nonet_loading.getVisibility()==View.VISIBLE||id_nonet_nonet.getVisibility()==View.GONE){
					id_nonet_nonet.setVisibility(View.VISIBLE);
					id_nonet_loading.setVisibility(View.GONE);
					id_diss_swipe.setVisibility(View.GONE);
					noDataView("无法连接服务器", R.drawable.icon_no_net);
					id_nonet_nonet.setClickable(true);
				}
				Toast.makeText(activity, "无法连接服务器,请稍候尝试重新连接", Toast.LENGTH_SHORT).show();
				break;
			// 888 means the request succeeded with no results; after the same 800 ms rule,
			// hideContent decides what to show.
			case 888:
				endTime= System.currentTimeMillis();
				if(endTime-startTime>800) {
					id_diss_swipe.setRefreshing(false);
					hideContent();
				}else {
					handler.postDelayed(new Runnable() {
						public void run() {
							id_diss_swipe.setRefreshing(false);
							hideContent();
						}
					}, 800-(endTime-startTime));
				}
				break;
			}
			// Runs after every message, failures included, so the swipe spinner is always cleared,
			// and never sooner than 800 ms after startTime.
			endTime= System.currentTimeMillis();
			if(endTime-startTime>800) {
				id_diss_swipe.setRefreshing(false);
			}else {
				handler.postDelayed(new Runnable() {
					public void run() {
						id_diss_swipe.setRefreshing(false);
					}
				}, 800-(endTime-startTime));
			}
		}
	};
	final void hideContent() {
		// Reads allAttActive, which the worker assigns before it sends 888. The empty panel is
		// made non-clickable, so tapping it does not start another load.
		if(allAttActive.getResults().size() <= 0 ){
			if(id_nonet_loading.getVisibility()==View.VISIBLE||id_nonet_nonet.getVisibility()==View.GONE){
				id_nonet_nonet.setVisibility(View.VISIBLE);
				id_nonet_loading.setVisibility(View.GONE);
				id_diss_swipe.setVisibility(View.GONE);
				noDataView("您没有关注任何活动", R.drawable.icon_att_active);
				id_nonet_nonet.setClickable(false);
			}
		}
		// flag starts true. The first empty result only sets it to false with no toast, and every
		// empty result after that shows the no-more-data toast.
		if(flag){
			flag=flag?false:true;
		}else {
			Toast.makeText(activity, "没有更多数据", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Puts an icon and message on the shared panel; the same panel is used for no network, server
	 * errors and an empty list.
	 */
	final void noDataView(String tv,int image){
		id_nonet_nodataiv.setImageResource(image);
		id_nonet_reload.setText(tv);
	}
	class LoadAttActiveRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// The response code and body drive the branches below; the body is parsed only
				// when the code is 200.
				RestResult result = HttpDownloader.Instance().httpGet("https://api.shop.example/1.1/my/favEvents");
				// A fresh Message is needed each run, because a Message already sent cannot be
				// sent again.
				msg = new Message();
				// Code 200 with results sends 0 and the list, and 200 with no results sends 888.
				// -1 and 403 pass their code through, and any other code sends 999. The handler
				// treats -1 and 403 as it treats 999.
				if (result.getCode() == 200) {
					gson=new Gson();
					allAttActive=gson.fromJson(result.getBody(), AllAttActive.class);
					if(allAttActive.getResults().size()>0){
						msg.what = 0;
						msg.obj = allAttActive.getResults();
						handler.sendMessage(msg);
					}else {
						handler.sendEmptyMessage(888);
					}
				}else if (result.getCode() == -1) {
					handler.sendEmptyMessage(-1);
				}else if (result.getCode()==403){
					handler.sendEmptyMessage(403);
				}else {
					handler.sendEmptyMessage(999);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(999);
			}
		}
	}
	private boolean flag=true;

	/**
	 * EventBus calls this on the main thread when an ActiveRefreshEvent is posted. It starts a
	 * load the same way initView does and resets startTime for the 800 ms rule.
	 */
	public void onEventMainThread(ActiveRefreshEvent e){
		if(NetUtils.isHttpConnected(activity)) {
			startTime= System.currentTimeMillis();
			id_nonet_loading.setVisibility(View.VISIBLE);
			ThreadUtils.newThread(new LoadAttActiveRunnable());
		}else {
			id_diss_swipe.setVisibility(View.GONE);
			id_nonet_nonet.setVisibility(View.VISIBLE);
			noDataView("请检查网络连接", R.drawable.icon_no_net);
			id_nonet_nonet.setClickable(true);
		}
	}

}
