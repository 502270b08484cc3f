/*
 * Shows the user's unpaid orders as a paged list with pull-to-refresh and pull-up-to-load-more.
 * Each request runs on a new background thread through LoadOrderUnPayRunnable, which posts its
 * result to the handler; the handler then switches between the loading panel, the empty or error
 * placeholder and the list. The fields offset, what, from, infos and orderList are shared between
 * the UI thread and the loader thread. A pull-down refresh, a tap on the placeholder or an
 * OrderUnPayEvent reloads from offset 0 with what 0. A pull-up sets what 1 and asks for the next
 * page.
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
import com.pelrira.toomao.adapter.AdapterOrderUnpay;
import com.pelrira.toomao.classes.OrderInfo;
import com.pelrira.toomao.classes.OrderList;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.OrderUnPayEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.pull_refresh.RefreshSwipyLayout;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 未付款订单的fragment
 */
public class FragmentOrderUnPay extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RefreshSwipyLayout.OnLoadListener {
	RelativeLayout id_nonet_nonet, id_nonet_loading;
	private TextView id_nonet_reload;
	private ImageView id_nonet_iv;
	RefreshSwipyLayout id_diss_swipe;
	private View parentView;
	ListView mListView = null;
	AdapterOrderUnpay adapterOrderUnpay;
	private Gson gson = null;
	private Message msg = null;
	/**
	 * Count of orders already shown. It is sent as the request offset, so a refresh must reset it
	 * to 0 before starting the loader.
	 */
	int offset = 0;
	OrderList orderList;
	/**
	 * Message code the loader uses for a non-empty page: 0 replaces the list, 1 appends to it.
	 */
	private int what = 0;
	List<OrderInfo> infos = null, infosPlus;
	private Activity activity;
	/**
	 * Millisecond timestamps taken with System.currentTimeMillis(). They hold the loading panel
	 * and the refresh indicator for at least 800 ms after startTime.
	 */
	float startTime, endTime;
	/**
	 * Runs on the main thread. Background loads post their results here as what 0 (first page), 1
	 * (next page), 888 (empty page) or 999 (HTTP status other than 200, or a failed request), so
	 * every view change stays on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The adapter is created on the first page only; later first-page results go
				// through refreshData.
				infos = (List<OrderInfo>) msg.obj;
				if (adapterOrderUnpay != null) {
					adapterOrderUnpay.refreshData(infos);
				} else {
					adapterOrderUnpay = new AdapterOrderUnpay(getContext(), infos);
					mListView.setAdapter(adapterOrderUnpay);
				}
				endTime = System.currentTimeMillis();
				// Example: if the page arrives 300 ms after startTime, the switch is posted with a
				// 500 ms delay, so the loading panel shows for 800 ms in total.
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
					}, (long) (800 - (endTime - startTime)));
				}
				break;
			case 1:
				infosPlus = (List<OrderInfo>) msg.obj;
				// Appends the page and moves offset past it; for example, offset 10 plus a 10-item
				// page gives 20 for the next request.
				infos.addAll(infosPlus);
				adapterOrderUnpay.notifyDataSetChanged();
				offset += infosPlus.size();
				break;
			case 888:// 没有数据
				// An empty page shows the "no orders" placeholder only if nothing is loaded and
				// either the loading panel is showing or the placeholder is hidden.
				if ((infos == null || infos.size() <= 0) && orderList.getResults().size() <= 0 && (id_nonet_loading.getVisibility() == View.VISIBLE || id_nonet_nonet.getVisibility() == View.GONE)) {
					id_nonet_nonet.setVisibility(View.VISIBLE);
					id_nonet_loading.setVisibility(View.GONE);
					id_diss_swipe.setVisibility(View.GONE);
					noDataView("您还没有订单", R.drawable.icon_nonet_dingdan);
					id_nonet_nonet.setClickable(true);
				}
				// An empty result at offset 0 means the list is now empty, so previously shown
				// orders are cleared. infos is only assigned where the adapter already exists, so
				// the adapter is non-null here.
				if (offset == 0 && orderList.getResults().size() <= 0) {
					if (infos != null) {
						infos.clear();
						adapterOrderUnpay.notifyDataSetChanged();
					}
					if (orderList.getResults().size() <= 0 && (id_nonet_loading.getVisibility() == View.VISIBLE || id_nonet_nonet.getVisibility() == View.GONE)) {
						id_nonet_nonet.setVisibility(View.VISIBLE);
						id_nonet_loading.setVisibility(View.GONE);
						id_diss_swipe.setVisibility(View.GONE);
						noDataView("您还没有订单", R.drawable.icon_nonet_dingdan);
						id_nonet_nonet.setClickable(true);
					}
				}
				// from is non-empty only for event-driven reloads. Then the empty results are
				// pushed into the existing adapter.
				if (!from.equals("") && adapterOrderUnpay != null) {
					infos = orderList.getResults();
					adapterOrderUnpay.refreshData(infos);
				}
				break;
			case 999:// 请求失败
				// The error placeholder replaces the loading panel or the list, but the toast is
				// shown on every failure.
				if ((id_nonet_loading.getVisibility() == View.VISIBLE || id_nonet_nonet.getVisibility() == View.GONE)) {
					id_nonet_nonet.setVisibility(View.VISIBLE);
					id_nonet_loading.setVisibility(View.GONE);
					id_diss_swipe.setVisibility(View.GONE);
					noDataView("无法连接服务器", R.drawable.icon_no_net);
					id_nonet_nonet.setClickable(true);
				}
				Toast.makeText(getContext(), "无法连接服务器,请稍候尝试重新连接", 0).show();
				break;
			default:
				break;

			}
			// Runs after every message, so each load ends the refresh indicator, delayed until 800
			// ms after startTime.
			endTime = System.currentTimeMillis();
			if (endTime - startTime > 800) {
				id_diss_swipe.onRefreshComplete();
			} else {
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
	 * "" for user-driven loads, "frominfo" for reloads triggered by OrderUnPayEvent; it is read in
	 * the 888 branch.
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
		// Views must be looked up before setClick attaches listeners to them.
		initView();
		setClick();
	}

	private void initView() {
		// The fragment registers on every onActivityCreated. It unregisters in onDestroyView.
		EventBus.getDefault().register(this);
		id_nonet_nonet = (RelativeLayout) parentView.findViewById(R.id.id_nonet_nonet);
		id_nonet_loading = (RelativeLayout) parentView.findViewById(R.id.id_nonet_loading);
		id_nonet_reload = (TextView) parentView.findViewById(R.id.id_nonet_reload);
		id_nonet_iv = (ImageView) parentView.findViewById(R.id.id_nonet_iv);
		id_diss_swipe = (RefreshSwipyLayout) parentView.findViewById(R.id.id_diss_swipe);
		mListView = (ListView) parentView.findViewById(R.id.id_diss_lv);
		LayoutAnimationController lac = new LayoutAnimationController(AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in));
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
		mListView.setLayoutAnimation(lac);
		mListView.startLayoutAnimation();
		// When offline, no request is made. The tappable placeholder then lets the user retry.
		if (NetUtils.isHttpConnected(getContext())) {
			startTime = System.currentTimeMillis();
			id_nonet_loading.setVisibility(View.VISIBLE);
			ThreadUtils.newThread(new LoadOrderUnPayRunnable());
		} else {
			id_diss_swipe.setVisibility(View.GONE);
			id_nonet_nonet.setVisibility(View.VISIBLE);
			noDataView("请检查网络连接", R.drawable.icon_no_net);
			id_nonet_nonet.setClickable(true);
			Toast.makeText(getContext(), "请检查网络连接", 0).show();
		}

	}

	private void setClick() {
		// Tapping the placeholder restarts paging from the first page.
		id_nonet_nonet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetUtils.isHttpConnected(getContext())) {
					ToastUtils.showToast(getContext(), "请检查网络连接");
				} else {
					// Posted through the handler, so the panel switch runs on the UI thread after
					// this click returns.
					showLoaddingLayout();
					offset = 0;
					what = 0;
					ThreadUtils.newThread(new LoadOrderUnPayRunnable());
				}
			}
		});
		id_diss_swipe.setOnRefreshListener(this);
		id_diss_swipe.setOnLoadListener(this);
	}

	final void showLoaddingLayout() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				id_nonet_nonet.setVisibility(View.GONE);
				id_nonet_loading.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Fetches one page of up to 10 unpaid orders (status=0) at the current offset. The current
	 * value of what picks the handler branch for a non-empty result. An exception is printed and
	 * reported to the handler as 999.
	 */
	class LoadOrderUnPayRunnable implements Runnable {

		@Override
		public void run() {
			try {
				// offset is read when the request is built, so it must be set before the thread
				// starts.
				RestResult result = HttpDownloader.Instance().httpGet("https://api.shop.example/1.1/orders/user?status=0&max=10&offset=" + offset);
				if (result.getCode() == 200) {
					gson = new Gson();
					// Stored in a field because the 888 branch reads orderList.getResults() after
					// this thread has finished.
					orderList = gson.fromJson(result.getBody(), OrderList.class);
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
				// With offset 0 only the first page is loaded, so offset takes its size. Example:
				// 7 orders give offset 7, which is below 10, so that was the only page and no
				// request is sent.
				if (offset == 0) {
					offset += infos.size();
					if (offset < 10) {
						id_diss_swipe.onRefreshComplete();
						return;
					}
				} else if (infosPlus != null && infosPlus.size() < 10) {
					id_diss_swipe.onRefreshComplete();
					return;
				}
				// Cleared so that an empty next page does not replace the list with the empty
				// results in the 888 branch.
				from = "";
				ThreadUtils.newThread(new LoadOrderUnPayRunnable());
			} else {
				// No first page yet, so there is nothing to append to; only the indicator is
				// stopped.
				id_diss_swipe.onRefreshComplete();
			}
		} else {
			Toast.makeText(getContext(), "请检查网络连接", 0).show();
			id_diss_swipe.onRefreshComplete();
		}
	}

	/**
	 * Restarts paging at the first page in replace mode; string becomes from.
	 */
	private void refreshData(Context context, String string) {
		if (NetUtils.isHttpConnected(context)) {
			offset = 0;
			what = 0;
			startTime = System.currentTimeMillis();
			from = string;
			ThreadUtils.newThread(new LoadOrderUnPayRunnable());
		} else {
			Toast.makeText(context, "请检查网络连接", 0).show();
			id_diss_swipe.onRefreshComplete();
		}
	}

	/**
	 * Reloads the first page when an OrderUnPayEvent arrives, tagging the load so that an empty
	 * result also empties the adapter.
	 */
	public void onEventMainThread(OrderUnPayEvent event) {
		try {
			refreshData(getContext(), "frominfo");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the shared placeholder with the given icon and message; the caller sets its
	 * visibility.
	 */
	final void noDataView(String nodataText, int resid) {
		id_nonet_iv.setImageResource(resid);
		id_nonet_reload.setText(nodataText);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The host context is cast to Activity, so attaching to a non-Activity context throws
		// ClassCastException. getContext returns this cached reference.
		this.activity = (Activity) activity;
	}

	@Override
	public Activity getContext() {
		return activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so each visible period is reported as one page view.
		MobclickAgent.onPageStart("FragmentOrderUnPay");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FragmentOrderUnPay");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Balances the register call in initView, so each view creation has one matching
		// unregister.
		EventBus.getDefault().unregister(this);
	}
}
