/*
 * Shows the user's orders as a list with pull-to-refresh and load-more paging. Each fetch runs
 * LoadOrderAllRunnable on a worker thread, which asks for 10 rows from the current offset. It
 * reports back to the handler with the code held in what (0 to replace, 1 to append), or with 888
 * or 999. The handler switches between the loading, empty/error and list views and ends the
 * refresh spinner no sooner than 800 ms after startTime. The offset, what and from fields are set
 * on the main thread before each fetch and read by the worker, and an OrderAllEvent restarts from
 * the first page.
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
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrira.toomao.R;
import com.pelrira.toomao.adapter.AdapterOrderAll;
import com.pelrira.toomao.classes.OrderInfo;
import com.pelrira.toomao.classes.OrderList;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.OrderAllEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.pull_refresh.RefreshSwipyLayout;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class FragmentOrderAll extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RefreshSwipyLayout.OnLoadListener {

	ListView mListView = null;
	RelativeLayout id_nonet_nonet;
	RelativeLayout id_nonet_loading;
	private TextView id_nonet_reload;
	private ImageView id_nonet_iv;
	RefreshSwipyLayout id_diss_swipe;
	AdapterOrderAll adapterOrderAll;
	private View parentView;
	/**
	 * Cleared after the first handled message; until then an empty reply does not reset the
	 * adapter.
	 */
	boolean isFirst = true;
	private Message msg = null;
	OrderList orderList;
	long startTime;
	long endTime;
	private Gson gson = null;
	/**
	 * The count of rows already shown, used as the query offset; it stays 0 until the first
	 * load-more.
	 */
	int offset = 0;
	/**
	 * The message code that the next fetch reports its rows with: 0 replaces the list, 1 appends
	 * to it.
	 */
	int what = 0;
	List<OrderInfo> infos = null;
	List<OrderInfo> infosPlus;
	private Activity activity;

	/**
	 * Message codes: 0 replaces the list with the first page, 1 appends a further page, 888 means
	 * the server returned no rows, and 999 means a non-200 reply or a failed request.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A first page replaces the shown rows, and the adapter is created only on the first
			// non-empty result.
			case 0:
				infos = (List<OrderInfo>) msg.obj;
				if (adapterOrderAll != null) {
					adapterOrderAll.refreshData(infos);
				} else {
					adapterOrderAll = new AdapterOrderAll(getContext(), infos);
					mListView.setAdapter(adapterOrderAll);
				}
				endTime = System.currentTimeMillis();
				// The loading view stays up for at least 800 ms; for example, a reply after 300 ms
				// hides it 500 ms later.
				if (endTime - startTime > 800) {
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
			case 1:
				infosPlus = (List<OrderInfo>) msg.obj;
				// An appended page also advances offset by its size, so a second full page moves
				// it from 10 to 20.
				infos.addAll(infosPlus);
				adapterOrderAll.notifyDataSetChanged();
				offset += infosPlus.size();
				break;
			case 888:
				// The "no orders" view appears only when nothing is shown yet.
				if (infos == null || infos.size() <= 0) {
					if (orderList.getResults().size() <= 0) {
						if (id_nonet_loading.getVisibility() == View.VISIBLE || id_nonet_nonet.getVisibility() == View.GONE) {
							id_nonet_nonet.setVisibility(View.VISIBLE);
							id_nonet_loading.setVisibility(View.GONE);
							id_diss_swipe.setVisibility(View.GONE);
							noDataView("您还没有订单", R.drawable.icon_nonet_dingdan);
							id_nonet_nonet.setClickable(true);
						}
					}
				}
				// offset 0 means this was a first-page request, so an empty reply clears any stale
				// rows still shown.
				if (offset == 0) {
					if (orderList.getResults().size() <= 0) {
						if (infos != null) {
							infos.clear();
							adapterOrderAll.notifyDataSetChanged();
						}
						if (orderList.getResults().size() <= 0) {
							if (id_nonet_loading.getVisibility() == View.VISIBLE || id_nonet_nonet.getVisibility() == View.GONE) {
								id_nonet_nonet.setVisibility(View.VISIBLE);
								id_nonet_loading.setVisibility(View.GONE);
								id_diss_swipe.setVisibility(View.GONE);
								noDataView("您还没有订单", R.drawable.icon_nonet_dingdan);
								id_nonet_nonet.setClickable(true);
							}
						}
					}
				}
				// After the first message, an empty reply to a reload with a non-empty from, such
				// as an event reload, resets the adapter to the empty result list.
				if (!isFirst) {
					if (!from.equals("")) {
						if (adapterOrderAll != null) {
							infos = orderList.getResults();
							adapterOrderAll.refreshData(infos);
						}
					}
				} else {
					isFirst = false;
				}
				break;
			case 999:
				// The error view replaces the list only if loading is showing or the empty view is
				// hidden, but the toast shows on every failure.
				if (id_nonet_loading.getVisibility() == View.VISIBLE || id_nonet_nonet.getVisibility() == View.GONE) {
					id_nonet_nonet.setVisibility(View.VISIBLE);
					id_nonet_loading.setVisibility(View.GONE);
					id_diss_swipe.setVisibility(View.GONE);
					noDataView("无法连接服务器", R.drawable.icon_no_net);
					id_nonet_nonet.setClickable(true);
				}
				Toast.makeText(getContext(), "无法连接服务器,请稍候尝试重新连接", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// Each message, whatever its code, ends the spinner under the same 800 ms minimum.
			isFirst = false;
			endTime = System.currentTimeMillis();
			if (endTime - startTime > 800) {
				id_diss_swipe.onRefreshComplete();
			} else {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						id_diss_swipe.onRefreshComplete();
					}
				}, 800 - (endTime - startTime));
			}
		}
	};
	/**
	 * "" for loads the user starts, "frominfo" for reloads from OrderAllEvent; only the 888 branch
	 * reads it.
	 */
	String from = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_order_unpay, null);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		// The fragment registers here on each onActivityCreated and unregisters in
		// onDestroyView.
		EventBus.getDefault().register(this);
		id_nonet_nonet = (RelativeLayout) parentView.findViewById(R.id.id_nonet_nonet);
		id_nonet_loading = (RelativeLayout) parentView.findViewById(R.id.id_nonet_loading);
		id_nonet_reload = (TextView) parentView.findViewById(R.id.id_nonet_reload);
		id_nonet_iv = (ImageView) parentView.findViewById(R.id.id_nonet_iv);
		id_diss_swipe = (RefreshSwipyLayout) parentView.findViewById(R.id.id_diss_swipe);
		mListView = (ListView) parentView.findViewById(R.id.id_diss_lv);
		id_diss_swipe.setOnRefreshListener(this);
		id_diss_swipe.setOnLoadListener(this);
		LayoutAnimationController lac = new LayoutAnimationController(AnimationUtils.loadAnimation(getContext(),
				R.anim.zoom_in));
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
		mListView.setLayoutAnimation(lac);
		mListView.startLayoutAnimation();
		// Starts the first fetch with offset 0 and what 0, or shows the no-network view.
		if (NetUtils.isHttpConnected(getContext())) {
			startTime = System.currentTimeMillis();
			id_nonet_loading.setVisibility(View.VISIBLE);
			ThreadUtils.newThread(new LoadOrderAllRunnable());
		} else {
			id_diss_swipe.setVisibility(View.GONE);
			id_nonet_nonet.setVisibility(View.VISIBLE);
			noDataView("请检查网络连接", R.drawable.icon_no_net);
			id_nonet_nonet.setClickable(true);
		}
		// Tapping the empty or error view retries from the first page.
		id_nonet_nonet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetUtils.isHttpConnected(getContext())) {
					showLoaddingLayout();
					offset = 0;
					what = 0;
					startTime = System.currentTimeMillis();
					ThreadUtils.newThread(new LoadOrderAllRunnable());
				} else {
					ToastUtils.showToast(getContext(), "请检查网络连接");
				}
			}
		});
	}

	class LoadOrderAllRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// The page size of 10 matches the "< 10" checks in onLoad that detect the last
				// page.
				RestResult result = HttpDownloader.Instance().httpGet("https://api.store.example/1.1/orders/user?" + "max=10" + "&offset=" + offset);
				if (result.getCode() == 200) {
					gson = new Gson();
					orderList = gson.fromJson(result.getBody(), OrderList.class);
					// An empty result goes to 888 even for a load-more request.
					if (orderList.getResults().size() > 0) {
						msg = Message.obtain();
						msg.what = what;
						msg.obj = orderList.getResults();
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

	final void showLoaddingLayout() {
		// Posting through the handler applies the visibility change on the main thread.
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
		refreshData(getContext(), "");
	}

	@Override
	public void onLoad() {
		if (NetUtils.isHttpConnected(getContext())) {
			startTime = System.currentTimeMillis();
			what = 1;
			if (infos != null) {
				// For example, a first page of 7 rows makes offset 7, which is under 10, so no
				// request is made; a full page of 10 makes offset 10 and fetches with what 1.
				if (offset == 0) {
					offset += infos.size();
					if (offset < 10) {
						id_diss_swipe.onRefreshComplete();
						return;
					}
				} else {
					// After the first load-more, case 1 has already advanced offset, so only a
					// last page shorter than 10 stops further requests.
					if (infosPlus != null) {
						if (infosPlus.size() < 10) {
							id_diss_swipe.onRefreshComplete();
							return;
						}
					}
				}
				// from is cleared so that an empty load-more reply does not reset the list.
				from = "";
				ThreadUtils.newThread(new LoadOrderAllRunnable());
			} else {
				id_diss_swipe.onRefreshComplete();
			}
		} else {
			Toast.makeText(getContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
			id_diss_swipe.onRefreshComplete();
		}
	}

	/**
	 * The from parameter shadows the field and is stored in it for the 888 branch to read.
	 */
	private void refreshData(Context context, String from) {
		if (NetUtils.isHttpConnected(context)) {
			offset = 0;
			what = 0;
			startTime = System.currentTimeMillis();
			this.from = from;
			ThreadUtils.newThread(new LoadOrderAllRunnable());
		} else {
			Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
			id_diss_swipe.onRefreshComplete();
		}
	}

	/**
	 * The OrderAllEvent handler runs on the main thread and reloads from the first page, tagged
	 * "frominfo".
	 */
	public void onEventMainThread(OrderAllEvent event) {
		try {
			refreshData(getContext(), "frominfo");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void noDataView(String str, int id) {
		id_nonet_iv.setImageResource(id);
		id_nonet_reload.setText(str);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The context is stored so that getContext returns it as an Activity; the cast expects the
		// fragment to be hosted by an Activity.
		activity = (Activity) context;
	}

	@Override
	public Activity getContext() {
		return activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FragmentOrderAll");//页面统计开始
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FragmentOrderAll");//页面统计结束
	}

	@Override
	public void onDestroyView() {
		// Matches the register call in initView, so events stop reaching a fragment whose views
		// are gone.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
	
	
}
