/*
 * Shows the user's followed shops in a pull-to-refresh list inside a fragment. A load can start
 * from initView, a swipe refresh, a tap on the error page, or a ShopRefreshEvent. Each start
 * checks connectivity, records startTime and runs LoadAttShopRunnable on a new thread. The
 * runnable parses the response into AllAttShops and sends a code to handler, which swaps in the
 * list, switches between the loading, error/empty and list views, and stops the refresh spinner,
 * holding each state for at least 800 ms after startTime. Tapping a row opens the shop detail
 * screen for that shop id.
 */
package com.pelrira.toomao.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.AllAttShops;
import com.pelrira.toomao.classes.AttShop;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.ShopRefreshEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.square.ActivityNewShopInfo;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * A support-library Fragment that serves as its own view-click and item-click listener; setClick
 * wires both.
 */
public class MyAttShopActivity extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	SwipeRefreshLayout id_diss_swipe;
	ListView mListView;
	/**
	 * The list the adapter reads. Handler case 0 replaces it by reference, so the adapter sees new
	 * rows after notifyDataSetChanged. It stays null until the first non-empty result arrives.
	 */
	List<AttShop> attShops;
	Myadapter adapter;
	// 默认无网络页面
	LinearLayout id_nonet_nonet;
	// 网络加载页面
	RelativeLayout id_nonet_loading;
	private ImageView id_nonet_nodataiv;
	Activity activity = null;
	View v = null;
	private SharedPreferencesHelper sp;
	/**
	 * Set just before each load. The handler measures from it so the loading view and the spinner
	 * stay up for at least 800 ms.
	 */
	long startTime;
	long endTime;
	private Message msg;
	private AllAttShops allAttShops;
	private Gson gson;
	private TextView id_nonet_reload;
	private SimpleDateFormat mDateFormat = null;
	/**
	 * True until hideContent first runs. That first empty result shows no toast, and every later
	 * call does.
	 */
	private boolean flag = true;
	/**
	 * Scratch slot for the row that getView is binding; it is only read inside getView.
	 */
	private AttShop attShop;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for context, toasts and starting screens. onAttach runs before onActivityCreated,
		// so activity is already set when initView uses it.
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in v because initView looks up every child view from this root.
		v = inflater.inflate(R.layout.activity_disseminate, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first, because setClick attaches listeners to the views that initView
		// finds.
		initView();
		setClick();
	}

	@Override
	public void onDestroyView() {
		// Balances the register in initView, so ShopRefreshEvent no longer reaches this fragment
		// once its views are gone.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		EventBus.getDefault().register(this);
		sp = MyApplication.getApplicationInstance().sp;
		mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		id_diss_swipe = (SwipeRefreshLayout) v.findViewById(R.id.id_diss_swipe);
		mListView = (ListView) v.findViewById(R.id.id_diss_lv);
		// Rows zoom in one after another, in list order, when the list is laid out.
		LayoutAnimationController controller = new LayoutAnimationController(
				AnimationUtils.loadAnimation(activity, R.anim.zoom_in));
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		mListView.setLayoutAnimation(controller);
		mListView.startLayoutAnimation();
		id_nonet_nonet = (LinearLayout) v.findViewById(R.id.id_nonet_nonet);
		id_nonet_loading = (RelativeLayout) v
				.findViewById(R.id.id_nonet_loading);
		id_nonet_reload = (TextView) v.findViewById(R.id.id_nonet_reload);
		id_nonet_nodataiv = (ImageView) v.findViewById(R.id.id_nonet_nodataiv);
		// 如果有网络连接
		if (NetUtils.isHttpConnected(activity)) {
			// The loading view stays until handler case 0 or 999 hides it; for an empty result,
			// case 888 replaces it with the empty page through hideContent.
			startTime = System.currentTimeMillis();
			// 显示正在加载动画
			id_nonet_loading.setVisibility(View.VISIBLE);
			// 加载数据
			ThreadUtils.newThread(new LoadAttShopRunnable());
		} else {
			// 隐藏下拉控件
			id_diss_swipe.setVisibility(View.GONE);
			// 显示无网络页面
			id_nonet_nonet.setVisibility(View.VISIBLE);
			// No load starts here; a tap on this page retries through onClick, using the listener
			// added in setClick.
			noDataView("请检查网络连接", R.drawable.icon_no_net);
		}
	}

	/**
	 * 添加按钮的点击监听
	 */
	private void setClick() {
		id_nonet_nonet.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		// A pull-to-refresh keeps the list on screen. On success, case 0 leaves the layout alone
		// because the loading view is hidden, and only the spinner stops.
		id_diss_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (NetUtils.isHttpConnected(activity)) {
					startTime = System.currentTimeMillis();
					ThreadUtils.newThread(new LoadAttShopRunnable());
				} else {
					Toast.makeText(activity, "请检查网络连接", Toast.LENGTH_SHORT)
							.show();
					// No load was started, so the handler never hears of this attempt and the
					// spinner must be stopped here.
					id_diss_swipe.setRefreshing(false);
				}
			}
		});
	}

	/**
	 * Runs on a worker thread and reports only through handler messages: 0 carries a non-empty
	 * shop list, 888 means the list is empty, 999 means any non-200 status or a failed load. It writes the shared
	 * msg, gson and allAttShops fields, so two overlapping loads can overwrite each other's
	 * result.
	 */
	class LoadAttShopRunnable implements Runnable {

		@Override
		public void run() {
			try {
				RestResult result = HttpDownloader
						.Instance()
						.httpGet(
								"https://api.app.example/1.1/my/favShops");
				msg = new Message();
				if (result.getCode() == 200) {
					gson = new Gson();
					allAttShops = gson.fromJson(result.getBody(),
							AllAttShops.class);
					// If Gson parses the body to null, or the results list is null, this line
					// throws and the catch sends 999.
					if (allAttShops.getResults().size() > 0) {
						msg.what = 0;
						msg.obj = allAttShops.getResults();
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
	 * A Handler built with no Looper binds to the thread that constructs the fragment, and
	 * handleMessage runs there; the view changes below depend on that being the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 加载数据
				// msg.obj is the list from allAttShops.getResults(), set in
				// LoadAttShopRunnable.run.
				attShops = (List<AttShop>) msg.obj;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					adapter = new Myadapter();
					mListView.setAdapter(adapter);
				}
				endTime = System.currentTimeMillis();
				// Example: a load that took 300 ms switches views after another 800 - 300 = 500
				// ms, while a load that took 1000 ms switches at once.
				if ((endTime - startTime) > 800) {
					// Only a first load, an event reload or a retry shows the loading view; after
					// a pull-to-refresh this block changes nothing.
					if (id_nonet_loading.getVisibility() == View.VISIBLE) {
						id_nonet_nonet.setVisibility(View.GONE);
						id_nonet_loading.setVisibility(View.GONE);
						id_diss_swipe.setVisibility(View.VISIBLE);
					}
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (id_nonet_loading.getVisibility() == View.VISIBLE) {
								id_nonet_nonet.setVisibility(View.GONE);
								id_nonet_loading.setVisibility(View.GONE);
								id_diss_swipe.setVisibility(View.VISIBLE);
							}
						}
					}, 800 - (endTime - startTime));
				}
				break;
			case 999:// 无法连接服务器
				// The error page appears only when the loading view is up or the page is hidden.
				// It is made clickable so a tap retries through onClick. The toast below shows in
				// every case.
				if (id_nonet_loading.getVisibility() == View.VISIBLE
						|| id_nonet_nonet.getVisibility() == View.GONE) {
					id_nonet_nonet.setVisibility(View.VISIBLE);
					id_nonet_loading.setVisibility(View.GONE);
					id_diss_swipe.setVisibility(View.GONE);
					noDataView("无法连接服务器", R.drawable.icon_no_net);
					id_nonet_nonet.setClickable(true);
				}
				Toast.makeText(activity, "无法连接服务器,请稍候尝试重新连接",
						Toast.LENGTH_SHORT).show();
				break;
			case 888:
				// An empty result waits for the same 800 ms minimum as case 0 before hideContent
				// runs.
				endTime = System.currentTimeMillis();
				if ((endTime - startTime) > 800) {
					id_diss_swipe.setRefreshing(false);
					hideContent();
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							id_diss_swipe.setRefreshing(false);
							hideContent();
						}
					}, 800 - (endTime - startTime));
				}
				break;
			}
			// Runs after every code, so the spinner stops for 0, 999 and 888 alike, again no
			// sooner than 800 ms after startTime. Case 888 also stops it inside its own branch.
			endTime = System.currentTimeMillis();
			if ((endTime - startTime) > 800)
				id_diss_swipe.setRefreshing(false);
			else
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						id_diss_swipe.setRefreshing(false);
					}
				}, 800 - (endTime - startTime));
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 快速点击控制
		if (Common.getInstance().isNotFastClick()) {
			Intent intent = new Intent(activity, ActivityNewShopInfo.class);
			// position indexes attShops, the same list the adapter renders, so the row and the
			// shop id match.
			intent.putExtra("shopId", attShops.get(position).getShopId());
			startActivity(intent);
			activity.overridePendingTransition(R.anim.comm_slide_in_from_right,
					R.anim.comm_scale_out);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.id_nonet_nonet:// 重新加载
			// An offline retry only shows a toast, and the error page stays.
			if (!NetUtils.isHttpConnected(activity)) {
				ToastUtils.showToast(activity, "请检查网络连接");
				break;
			}
			// This call is queued on handler before the load thread starts, so it runs before that
			// load's result. Cases 0 and 999 then find the loading view visible and act on it.
			showLoaddingLayout();
			ThreadUtils.newThread(new LoadAttShopRunnable());
			break;
		}
		if (null != intent && Common.getInstance().isNotFastClick()) {
			startActivity(intent);
			activity.overridePendingTransition(R.anim.comm_slide_in_from_right,
					R.anim.comm_scale_out);
		}
	}

	/**
	 * 显示加载中页面
	 */
	private void showLoaddingLayout() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				id_nonet_nonet.setVisibility(View.GONE);
				id_nonet_loading.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Only case 888 calls this, so allAttShops holds the empty result of the last load. The empty
	 * page uses icon_att_shop and is made not clickable, so a tap does not retry.
	 */
	final void hideContent() {
		// 当数据为空时
		if (allAttShops.getResults().size() <= 0) {
			if (id_nonet_loading.getVisibility() == View.VISIBLE
					|| id_nonet_nonet.getVisibility() == View.GONE) {
				id_nonet_nonet.setVisibility(View.VISIBLE);
				id_nonet_loading.setVisibility(View.GONE);
				id_diss_swipe.setVisibility(View.GONE);
				noDataView("您没有关注任何店铺", R.drawable.icon_att_shop);
				id_nonet_nonet.setClickable(false);
			}
		}
		if (flag) {
			// The first call only clears flag, which suppresses the toast for that first empty
			// result.
			flag = flag ? false : true;
		} else {
			Toast.makeText(activity, "没有更多数据", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 设置无数据时的提示
	 * 
	 * @param value
	 * @param resId
	 */
	final void noDataView(String value, int resId) {
		// Shared by the no-network, server-error and empty cases, which all reuse the same page
		// with a different icon and message.
		id_nonet_nodataiv.setImageResource(resId);
		id_nonet_reload.setText(value);
	}

	// 页面刷新
	/**
	 * 在收到事件后进行处理
	 * @param event
	 */
	public void onEventMainThread(ShopRefreshEvent event) {
		// 如果有网络连接
		if (NetUtils.isHttpConnected(activity)) {
			// Repeats the network branch of initView, so an event resets to the loading view and
			// reloads, and the handler then shows the list, the error page or the empty page.
			startTime = System.currentTimeMillis();
			// 显示正在加载动画
			id_nonet_loading.setVisibility(View.VISIBLE);
			// 加载数据
			ThreadUtils.newThread(new LoadAttShopRunnable());
		} else {
			// 隐藏下拉控件
			id_diss_swipe.setVisibility(View.GONE);
			// 显示无网络页面
			id_nonet_nonet.setVisibility(View.VISIBLE);
			noDataView("请检查网络连接", R.drawable.icon_no_net);
		}
	}
	/**
	 * Reads attShops directly on every call, so it must be attached only after attShops is set, as
	 * handler case 0 does.
	 */
	class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return attShops.size();
		}

		@Override
		public Object getItem(int position) {
			return attShops.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row already holds its ViewHolder in its tag, so findViewById runs only
			// for newly inflated rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.lv_item_atteentionshop, null);
				holder = new ViewHolder();
				holder.id_info_shopimg = (ImageView) convertView
						.findViewById(R.id.id_info_shopimg);
				holder.shopName = (TextView) convertView
						.findViewById(R.id.id_info_shopname);
				holder.add = (TextView) convertView
						.findViewById(R.id.id_info_add);
				holder.id_info_xuan=(TextView) convertView
						.findViewById(R.id.id_info_xuan);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			attShop = attShops.get(position);
			// 设置列表控件显示数据
			MyApplication.getApplicationInstance().displayRoundImg(
					attShop.getLogo(), holder.id_info_shopimg);
			// id_info_xuan is hidden on every row of this list.
			holder.id_info_xuan	.setVisibility(View.GONE);
			holder.shopName.setText(attShop.getName());
			holder.add.setText(attShop.getAddress());
			return convertView;
		}

		/**
		 * Caches the four child views of one row layout.
		 */
		class ViewHolder {
			ImageView id_info_shopimg;
			TextView shopName;
			TextView add;
			TextView   id_info_xuan;
		}
	}
}
