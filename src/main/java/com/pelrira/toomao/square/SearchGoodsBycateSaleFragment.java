/*
 * Shows search results as a two-column pull-to-refresh grid of goods sorted by sales, fetched six
 * at a time. If `from` is set, the tag endpoint is used; otherwise the category endpoint is used
 * with `keyWord`. The two runnables do the request and Gson parsing on a worker thread. They
 * report back to `handler` with a message code: 0 replaces the list, 1 appends to it, 888 means
 * the result was empty and 999 means the request failed. `offset` is the state they share. It is
 * reset to 0 before each fresh load and grows by the size of every page received. The handler also
 * ends the refresh animation and posts a "dissDialog" event so the host can close its dialog.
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
import com.pelrira.toomao.eventbus_event.GoodsTypeEvent;
import com.pelrira.toomao.eventbus_event.SearchBaobeiBySaleEvent;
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

public class SearchGoodsBycateSaleFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Kept from onCreateView so initView can look up the grid inside it.
	 */
	private View parentView;
	private PullToRefreshGridView id_goodslist_gv;
	private GridView mGridView;
	/**
	 * Cleared by the first initView, so the initial load and EventBus registration happen once;
	 * onDestroy unregisters only when it was cleared.
	 */
	private boolean isFirst = true;
	/**
	 * Count of items already shown, sent as the request offset; e.g. after a first page of 6 and
	 * one more page of 6 it is 12.
	 */
	private int offset = 0;
	private String sort = "";
	private int type;
	private String keyWord;
	/**
	 * Set when a pull starts; the initial load leaves it at 0, so that load's refresh completes at
	 * once because elapsed time is far above 800.
	 */
	private long startTime;
	private long endTime;
	private AllGoodsBycate allGoodsBycate;
	private GoodsByCateAdapter goodsByCateAdapter;
	/**
	 * True until the first empty result, which is silent; every later empty result shows the
	 * toast.
	 */
	private boolean flag = true;
	/**
	 * Backs the adapter and is indexed directly by onItemClick, so it must stay in the adapter's
	 * order.
	 */
	private List<GoodsByCate> goods;
	private List<GoodsByCate> goodsPlus;
	/**
	 * Runs on the looper of the thread that builds the fragment; every grid, adapter and offset
	 * change happens here, not on the worker threads.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Fresh page: a new adapter is built, and since offset was reset to 0 it becomes
				// the page size, e.g. 6.
				goods.clear();
				goods = (List<GoodsByCate>) msg.obj;
				goodsByCateAdapter = new GoodsByCateAdapter(getContext(), goods);
				mGridView.setAdapter(goodsByCateAdapter);
				offset = offset + goods.size();
				break;
			case 1:
				goodsPlus = (List<GoodsByCate>) msg.obj;
				// Appends in place; the adapter is created here if no first page set one.
				goods.addAll(goodsPlus);
				if (goodsByCateAdapter == null) {
					goodsByCateAdapter = new GoodsByCateAdapter(getContext(), goods);
					mGridView.setAdapter(goodsByCateAdapter);
				}
				goodsByCateAdapter.notifyDataSetChanged();
				// e.g. offset 6 plus an appended page of 6 gives 12, so the next pull-up continues
				// after them.
				offset = offset + goodsPlus.size();
				break;
			case 888:
				// A fresh load (offset 0) that finds nothing empties the grid instead of leaving
				// older results on screen.
				if (offset == 0 && goodsByCateAdapter != null) {
					goods.clear();
					goodsByCateAdapter.notifyDataSetChanged();
				}
				// the first empty result stays silent
				if (flag) {
					flag = !flag;
				} else {
					Toast.makeText(getContext(), "没有更多数据!",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			// Reached for every code, including 999, so the spinner always stops; e.g. a reply
			// after 300 ms delays completion by the remaining 500 ms.
			endTime = System.currentTimeMillis();
			if ((endTime - startTime) > 800) {
				id_goodslist_gv.onRefreshComplete();
			} else {
				handler.postDelayed(new Runnable() {
					public void run() {
						id_goodslist_gv.onRefreshComplete();
					}
				}, 800 - (endTime - startTime));
			}
			// Sent on every reply, so the host's loading dialog closes whether the load succeeded,
			// was empty or failed.
			EventBus.getDefault().post(new GoodsTypeEvent("dissDialog"));
		};
	};
	private SimpleDateFormat mDateFormat = null;
	private Gson gson;
	private Activity context;
	private String from;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the container only positions the returned view.
		parentView = inflater.inflate(R.layout.search_fragment_goodslist, null);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle b = this.getArguments();
		// Without arguments nothing is set up: no load, no listeners, no EventBus registration.
		if (b != null) {
			type = b.getInt("type");
			keyWord = b.getString("code");
			from = b.getString("from");
			initView();
			setClick();
		}
	}

	private void initView() {
		mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		goods = new ArrayList<GoodsByCate>();
		gson = new Gson();
		id_goodslist_gv = (PullToRefreshGridView) parentView
				.findViewById(R.id.id_goodslist_gv);
		// Pull-down reloads from offset 0; pull-up requests the next page from the current offset.
		id_goodslist_gv.setMode(PullToRefreshBase.Mode.BOTH);// 设置可以上拉还是下拉
		mGridView = id_goodslist_gv.getRefreshableView();
		mGridView.setNumColumns(2);// 设置列表展示类型
		mGridView.setHorizontalSpacing(ConvertUtils.dip2px(getContext(),
				10.0F));
		mGridView.setVerticalSpacing(ConvertUtils.dip2px(getContext(),
				10.0F));
		if (isFirst) {// 判断是否为第一次加载
			if (NetUtils.isHttpConnected(getContext())) {
				ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
			} else {
				// With no network no load starts, so the dismissal event is posted right away.
				EventBus.getDefault().post(new GoodsTypeEvent("dissDialog"));
			}
			EventBus.getDefault().register(this);// 注册eventbus
			isFirst = !isFirst;
		}
	}

	private void setClick() {
		mGridView.setOnItemClickListener(this);// 设置点击Item的监听事件
		id_goodslist_gv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridViewWithHeaderAndFooter>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
						if (NetUtils.isHttpConnected(getContext())) {
							// Reset before the thread starts so the request asks for the first
							// page and its reply replaces the list.
							offset = 0;
							startTime = System.currentTimeMillis();
							ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
						} else {
							Toast.makeText(getContext(), "请检查网络连接",
									Toast.LENGTH_SHORT).show();
							id_goodslist_gv.onRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
						if (NetUtils.isHttpConnected(getContext())) {
							startTime = System.currentTimeMillis();
							// Offset is not reset here, so the request continues after the items
							// already loaded.
							ThreadUtils.newThread(new LoadMoreRunnable());
						} else {
							Toast.makeText(getContext(), "请检查网络连接",
									Toast.LENGTH_SHORT).show();
							id_goodslist_gv.onRefreshComplete();
						}
					}
				});
	}

	/**
	 * Called for a SearchBaobeiBySaleEvent while registered; the event's message becomes the
	 * category keyword and loading restarts from offset 0.
	 */
	public void onEventMainThread(SearchBaobeiBySaleEvent event) {
		if (NetUtils.isHttpConnected(getContext())) {
			offset = 0;
			this.keyWord = event.getMsg();
			ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
		} else {
			Toast.makeText(getContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, long id) {
		Intent intent = new Intent(getContext(), ActivityGoodsInfo.class);
		// The clicked position indexes `goods`, so the adapter must show the same list.
		intent.putExtra("goodId", goods.get(position).getId());
		intent.putExtra("imgUrl", goods.get(position).getImage());
		ActivityTransitionLauncher.with(getContext()).from(view)
				.launch(intent);
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		id_goodslist_gv.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label.
		return (0 == time) ? "" : mDateFormat.format(new Date(time));
	}

	/**
	 * Requests up to 6 items from the current offset and answers with code 1, so its results are
	 * appended.
	 */
	class LoadMoreRunnable implements Runnable {
		@Override
		public void run() {
			try {
				RestResult ret;
				// A non-null tag id takes precedence over the keyword.
				if (from != null) {
					ret = HttpDownloader.Instance().httpGet(
							"https://api.shop.example/1.1/"
									+ "productsByTag?tagid="
									+ from
									+ "&max="
									+ 6
									+ "&offset="
									+ offset
									+ "&order="
									+ ""
									+ "&sort="
									+ "sale");
				} else {
					ret = HttpDownloader.Instance().httpGet(
							"https://api.shop.example/1.1/"
									+ "productsByCategory?category="
									+ keyWord
									+ "&max="
									+ 6
									+ "&offset="
									+ offset
									+ "&order="
									+ ""
									+ "&sort="
									+ "sale");
				}
				Message msg = new Message();
				// A non-200 status gives 999; a 200 with a missing or empty result list gives 888.
				if (ret.getCode() == 200) {
					allGoodsBycate = gson.fromJson(ret.getBody(),
							AllGoodsBycate.class);
					if (allGoodsBycate != null
							&& allGoodsBycate.getResults() != null
							&& allGoodsBycate.getResults().size() > 0) {
						msg.what = 1;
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
	 * Same request as LoadMoreRunnable, but it answers with code 0, so its results replace the
	 * list.
	 */
	class LoadSearchBaobeiRunnable implements Runnable {
		@Override
		public void run() {
			try {
				RestResult ret;
				if (from != null) {
					ret = HttpDownloader.Instance().httpGet(
							"https://api.shop.example/1.1/"
									+ "productsByTag?tagid="
									+ from
									+ "&max="
									+ 6
									+ "&offset="
									+ offset
									+ "&order="
									+ ""
									+ "&sort="
									+ "sale");
				} else {
					ret = HttpDownloader.Instance().httpGet(
							"https://api.shop.example/1.1/"
									+ "productsByCategory?category="
									+ keyWord
									+ "&max="
									+ 6
									+ "&offset="
									+ offset
									+ "&order="
									+ ""
									+ "&sort="
									+ "sale");
				}
				Message msg = new Message();
				if (ret.getCode() == 200) {
					allGoodsBycate = gson.fromJson(ret.getBody(),
							AllGoodsBycate.class);
					if (allGoodsBycate != null
							&& allGoodsBycate.getResults() != null
							&& allGoodsBycate.getResults().size() > 0) {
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

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchGoodsBycateSaleFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchGoodsBycateSaleFragment"); // 统计页面
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only when initView registered, which it marks by clearing isFirst.
		if (!isFirst) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so getContext returns the attached activity.
		this.context = activity;
	}

	public Activity getContext() {
		return context;
	}
}
