/*
 * Shows a two-column pull-to-refresh grid of goods that match a keyword, sorted by price in the
 * current order. Background runnables GET the search endpoint six items at a time, parse the body
 * with Gson and post a result code to the main-thread handler. The handler replaces the list on a
 * first page (0), appends on a load-more page (1), and handles empty pages (777, 888) and failures
 * (999). Every outcome ends the refresh animation and posts a "dissDialog" event. The offset field
 * is shared by the threads and the handler: it is reset to 0 before a new search and advanced by
 * each page's size.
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
import com.pelrira.toomao.eventbus_event.SearchBaobeiByPriceEvent;
import com.pelrira.toomao.eventbus_event.SearchGoodsFragmentEvent;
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

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchBaobeiByPriceListFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	private Activity context;
	private ScrollView id_goodslist_sv;

	private PullToRefreshGridView id_goodslist_gv;
	private ListView id_chat_lv;
	/**
	 * Lets only the first "first" event start a load; later ones are ignored.
	 */
	private boolean isFirst = true;
	/**
	 * Next load-more start index, e.g. after a 6-item first page it is 6, so load-more requests
	 * offset=6.
	 */
	private int offset = 0;
	private int type;
	private String sort = "";
	private String order = "asc";
	private String keyWord;
	private AllGoodsBycate allGoodsBycate;
	private List<GoodsByCate> goods;
	private List<GoodsByCate> goodsPlus;
	private long endTime, startTime;
	private Gson gson;
	private View parentView;
	private boolean flag = true;
	/**
	 * Runs on the thread that created the fragment, so list and adapter changes from the runnables
	 * happen there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 下拉刷新

				// Empties the old list object before swapping in the new one, so the old adapter
				// also sees no items.
				goods.clear();
				goods = (List<GoodsByCate>) msg.obj;

				goodsByCateAdapter = new GoodsByCateAdapter(getContext(), goods);
				mGridView.setAdapter(goodsByCateAdapter);
				// Refresh and keyword searches reset offset to 0 first, so this usually leaves
				// offset equal to the first page's size.
				offset = offset + goods.size();
				break;
			case 777:
				// The first empty load-more only flips flag to false; the toast below shows on
				// every empty load-more.
				if (flag) {
					flag = (flag ? false : true);
				}
				Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
				break;
			case 1:// 上拉加载更多
				goodsPlus = (List<GoodsByCate>) msg.obj;
				// Load-more appends to the list the adapter holds, or creates the adapter if no
				// first page set one; a page-0 result in case 0 swaps in a new list and a new
				// adapter instead.
				goods.addAll(goodsPlus);
				if (goodsByCateAdapter == null) {
					goodsByCateAdapter = new GoodsByCateAdapter(getContext(), goods);
					mGridView.setAdapter(goodsByCateAdapter);
				} else {
					goodsByCateAdapter.notifyDataSetChanged();
				}
				offset = offset + goodsPlus.size();

				break;
			case 888:
				// After a keyword search an empty first page clears the grid. Otherwise the first
				// empty result only flips flag, and later ones show the no-more-data toast.
				if (keywordTag) {
					if (goods != null) {
						goods.clear();
					}
					if (goodsByCateAdapter != null) {
						goodsByCateAdapter.notifyDataSetChanged();
					}

				} else {
					if (flag) {
						flag = (flag ? false : true);
					} else {
						Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
					}
				}

				break;
			default:
				break;
			}

			// Keeps the refresh indicator visible for at least 800 ms, e.g. start 1000 and end
			// 1300 gives a 500 ms delay. Event-started loads don't set startTime, so while it is
			// still 0 they complete at once.
			endTime = System.currentTimeMillis();
			if ((endTime - startTime) > 800) {
				id_goodslist_gv.onRefreshComplete();
			} else {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						id_goodslist_gv.onRefreshComplete();
					}
				}, (800) - (endTime - startTime));
			}
			EventBus.getDefault().post(
					new SearchGoodsFragmentEvent("dissDialog", ""));
		}
	};
	private GoodsByCateAdapter goodsByCateAdapter;
	/**
	 * True once any keyword search has run, which changes how an empty first page is handled in
	 * case 888.
	 */
	private boolean keywordTag;
	private GridView mGridView;
	private SimpleDateFormat mDateFormat = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.search_fragment_goodslist, null);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments no views are found or listeners set, and onDestroyView skips
		// unregistering to match.
		if (bundle != null) {
			type = bundle.getInt("type");
			keyWord = bundle.getString("keyword");
			initView();
			setClick();
		}
	}

	private void setClick() {
		mGridView.setOnItemClickListener(this);
		id_goodslist_gv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridViewWithHeaderAndFooter>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
						if (NetUtils.isHttpConnected(getContext())) {
							// Resets paging so the handler's case 0 counts offset from the fresh
							// first page.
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
							ThreadUtils.newThread(new LoadMoreRunnable());
						} else {
							Toast.makeText(getContext(), "请检查网络连接",
									Toast.LENGTH_SHORT).show();
							id_goodslist_gv.onRefreshComplete();
						}
					}
				});
	}

	private void initView() {
		// Registration is paired with the unregister in onDestroyView.
		EventBus.getDefault().register(this);
		mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		goods = new ArrayList<GoodsByCate>();
		gson = new Gson();
		id_goodslist_gv = (PullToRefreshGridView) parentView
				.findViewById(R.id.id_goodslist_gv);
		// BOTH enables pull-down (first page) and pull-up (next page) in the listener set in
		// setClick.
		id_goodslist_gv.setMode(PullToRefreshBase.Mode.BOTH);
		mGridView = id_goodslist_gv.getRefreshableView();
		mGridView.setNumColumns(2);
		mGridView.setHorizontalSpacing(ConvertUtils.dip2px(getContext(), 10));
		mGridView.setVerticalSpacing(ConvertUtils.dip2px(getContext(), 10));
		keywordTag = false;

	}

	/**
	 * A message of "first" triggers the initial load once. Any other message is taken as the new
	 * keyword and restarts paging at 0, keeping the previous order unless the event carries one.
	 */
	public void onEventMainThread(SearchBaobeiByPriceEvent event) {
		if (event.getMsg().equals("first")) {
			if (isFirst) {
				if (NetUtils.isHttpConnected(getContext())) {
					ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
				}
				// isFirst flips even when offline, so no initial load is retried later.
				isFirst = (isFirst ? false : true);
			}
		} else {
			// Offline keyword searches still post "dissDialog" so the caller's dialog is
			// dismissed.
			if (NetUtils.isHttpConnected(getContext())) {
				keywordTag = true;
				if (event.getOrder() != null) {
					order = event.getOrder();
				}
				offset = 0;
				keyWord = event.getMsg();
				ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
			} else {
				Toast.makeText(getContext(), "请检查网络连接", Toast.LENGTH_SHORT)
						.show();
				EventBus.getDefault().post(
						new SearchGoodsFragmentEvent("dissDialog", ""));
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final Intent intent = new Intent(getContext(),
				ActivityGoodsInfo.class);
		// position indexes goods, the list the current adapter was built on or appended to.
		intent.putExtra("goodId", goods.get(position).getId());
		intent.putExtra("imgUrl", goods.get(position).getImage());
		ActivityTransitionLauncher.with(getContext())
				.from(view).launch(intent);
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		id_goodslist_gv.setLastUpdatedLabel(text);
	}

	/**
	 * Returns an empty string for 0, otherwise a "MM-dd HH:mm" stamp from mDateFormat, which
	 * initView must have created.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchBaobeiByPriceListFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchBaobeiByPriceListFragment");
	}

	@Override
	public void onDestroyView() {
		if (getArguments() != null) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	/**
	 * Returns the Activity stored in onAttach, which the handler and listeners use for toasts and
	 * adapters.
	 */
	public Activity getContext() {
		return context;
	}

	/** 加载下一页的商品线程 **/
	class LoadMoreRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// Requests six items from the current offset. URLEncoder.encode throws on a null
				// keyword, which lands in the catch and sends 999.
				RestResult ret = HttpDownloader.Instance().httpGet(
						"https://api.market.example/1.1/search?offset=" + offset
								+ "&max=" + 6 + "&type=" + 0 + "&keyword="
								+ URLEncoder.encode(keyWord, "UTF-8")
								+ "&sort=price" + "&order=" + order);

				Message msg = new Message();
				// A 200 with no results sends 777 instead of an empty page, so offset stays
				// unchanged.
				if (ret.getCode() == 200) {
					allGoodsBycate = (AllGoodsBycate) gson.fromJson(
							ret.getBody(), AllGoodsBycate.class);
					if (allGoodsBycate != null && allGoodsBycate.getResults() != null && allGoodsBycate.getResults().size() > 0) {
						msg.what = 1;
						msg.obj = allGoodsBycate.getResults();
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(777);
						return;
					}

				} else {
					// 999 has no case in the handler, but the handler still ends the refresh and
					// posts "dissDialog".
					handler.sendEmptyMessage(999);
				}

			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(999);
			}

		}

	}

	/** 加载最新的商品线程 **/
	class LoadSearchBaobeiRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// Always starts at offset 0; the handler's case 0 then replaces the whole list.
				RestResult ret = HttpDownloader.Instance().httpGet(
						"https://api.market.example/1.1/search?offset=" + 0
								+ "&max=" + 6 + "&type=" + 0 + "&keyword="
								+ URLEncoder.encode(keyWord, "UTF-8")
								+ "&sort=price" + "&order=" + order);

				Message msg = new Message();
				if (ret.getCode() == 200) {
					allGoodsBycate = (AllGoodsBycate) gson.fromJson(
							ret.getBody(), AllGoodsBycate.class);
					// An empty first page sends 888, which clears the grid only after a keyword
					// search.
					if (allGoodsBycate != null && allGoodsBycate.getResults() != null && allGoodsBycate.getResults().size() > 0) {
						msg.what = 0;
						msg.obj = allGoodsBycate.getResults();
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(888);
						return;
					}

				} else {
					handler.sendEmptyMessage(999);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Failures are reported as 999, so the refresh still completes on the main thread.
				handler.sendEmptyMessage(999);
			}

		}

	}

}
