/*
 * Shows keyword search results sorted by sales in a two-column pull-to-refresh grid, six items per
 * request. An EventBus event or a pull-down starts LoadSearchBaobeiRunnable for the first page. A
 * pull-up starts LoadMoreRunnable for the next page at the current offset. Both runnables go
 * through ThreadUtils.newThread, parse the JSON with Gson and report to the handler by message
 * code: 0 first page, 1 more items, 888 empty first page, 777 empty next page, 999 failure. The
 * handler owns goods, the adapter and offset, ends the refresh animation and posts an event that
 * closes the dialog.
 */
package com.pelrira.toomao.square;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.pelrira.toomao.eventbus_event.SearchBaobeiBySaleEvent;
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
import com.pelrira.toomao.tools.LogUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 宝贝 销量
 * **/
public class SearchBaobeiBySaleListFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	private View parentView;

	private PullToRefreshGridView id_goodslist_gv;

	private GridView mGridView;

	/**
	 * List the adapter displays and onItemClick indexes into; a first-page load replaces it with
	 * the parsed list.
	 */
	private List<GoodsByCate> goods;
	/**
	 * The most recently appended page, kept only until it is added to goods.
	 */
	private List<GoodsByCate> goodsPlus;

	private GoodsByCateAdapter goodsByCateAdapter;

	private AllGoodsBycate allGoodsBycate;

	private Gson gson;

	/** 下拉刷新的起始时间(用于保持控件复位至少800ms) */
	private long startTime;
	/** 下拉刷新的结束时间(用于保持控件复位至少800ms) */
	private long endTime;
	/** 加载过一次之后再也不去网络加载了 */
	private boolean isFirst = true;

	private Activity context;

	/** 下标 */
	private int offset = 0;

	/** 描述：搜索商品销量地址字段 **/
	private String sort = "sale";
	private int type;
	private String keyWord;
	/** 标记当手动搜索的时候,goods要情空 */
	private boolean keywordTag;
	
	/**
	 * Starts true; the first empty result (888 without keywordTag, or 777) clears it silently, and
	 * later 888 results then show a toast.
	 */
	private boolean flag = true;

	/**
	 * Runs each message on the looper of the thread that built the fragment, so list, adapter and
	 * offset are only changed there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// The old list is emptied, then swapped for the parsed page with a fresh adapter;
				// after offset was reset to 0, six items leave offset at 6 for the next pull-up.
				goods.clear();
				goods = (List<GoodsByCate>) msg.obj;
				goodsByCateAdapter = new GoodsByCateAdapter(getContext(), goods);
				mGridView.setAdapter(goodsByCateAdapter);
				offset += goods.size();
				break;
			// A further page is appended to the existing list. If no first page was shown yet,
			// the adapter is created here.
			case 1:
				goodsPlus = (List<GoodsByCate>) msg.obj;
				goods.addAll(goodsPlus);
				if (goodsByCateAdapter == null) {
					goodsByCateAdapter = new GoodsByCateAdapter(getContext(), goods);
					mGridView.setAdapter(goodsByCateAdapter);
				} else {
					goodsByCateAdapter.notifyDataSetChanged();
				}
				// Offset grows by the items received, e.g. 6 plus 6 makes the next request use
				// offset=12.
				offset += goodsPlus.size();
				break;
			case 888:
				// After a typed keyword search, an empty result empties the grid instead of
				// keeping the previous keyword's goods.
				if (keywordTag) {
					if (goods != null) {
						goods.clear();
					}
					if (goodsByCateAdapter != null) {
						goodsByCateAdapter.notifyDataSetChanged();
					}
				} else {
					if (flag) {
						flag = flag ? false : true;
					}else{
						Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT)
						.show();	
					}
				}
				break;
			// An empty next page always toasts, and also clears flag.
			case 777:
				if (flag) {
					flag = flag ? false : true;
				}
				Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT)
				.show();	
				break;
			default:
				break;
			}
			
			// Keeps the refresh indicator up at least 800 ms from startTime: a pull at 1000
			// answered at 1300 completes 500 ms later. Event-started loads leave startTime as it
			// was, so the wait is measured from the last pull.
			endTime = System.currentTimeMillis();
			if ((endTime - startTime) > 800) {
				id_goodslist_gv.onRefreshComplete();
			} else {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						id_goodslist_gv.onRefreshComplete();
					}
				}, 800 - (endTime - startTime));
			}
			
			// 关闭Dialog的动画
			EventBus.getDefault().post(new SearchGoodsFragmentEvent("dissDialog",""));
			
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment manager attaches the returned view.
		parentView = inflater.inflate(R.layout.search_fragment_goodslist, null);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without arguments nothing is initialized and the fragment never registers for events or
		// pulls.
		Bundle b = getArguments();
		if (b != null) {
			type = b.getInt("type");
			keyWord = b.getString("keyword");
			initView();
			setClick();
		}
	}

	private void setClick() {
		mGridView.setOnItemClickListener(this);
		// 添加下拉刷新数据的监听
		id_goodslist_gv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridViewWithHeaderAndFooter>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
						// Resetting offset makes the handler count again from the first page.
						if (NetUtils.isHttpConnected(getContext())) {
							offset = 0;
							startTime = System.currentTimeMillis();
							ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
						} else {
							Toast.makeText(getContext(), "请检查网络连接",
									Toast.LENGTH_SHORT).show();
							// Ends the indicator at once because no load will answer.
							id_goodslist_gv.onRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
						// Offset is kept, so the request continues after the items already shown.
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

		// Paired with the unregister in onDestroyView.
		EventBus.getDefault().register(this);

		// Needed by formatDateTime, which must not run before this.
		mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

		goods = new ArrayList<GoodsByCate>();

		gson = new Gson();

		id_goodslist_gv = (PullToRefreshGridView) parentView
				.findViewById(R.id.id_goodslist_gv);

		// BOTH enables pull-down and pull-up, which map to the two listener methods.
		id_goodslist_gv.setMode(PullToRefreshBase.Mode.BOTH);
		mGridView = id_goodslist_gv.getRefreshableView();
		// 两列网格及间距通过代码设置
		mGridView.setNumColumns(2);
		mGridView.setHorizontalSpacing(ConvertUtils.dip2px(getContext(), 10));
		mGridView.setVerticalSpacing(ConvertUtils.dip2px(getContext(), 10));
		
		keywordTag = false;
	}
	
	@SuppressWarnings("unchecked")
	public void onEventMainThread(SearchBaobeiBySaleEvent event){
		if(event.getMsg().equals("first")){
			LogUtils.showLog(event.getMsg());
			if(isFirst){
				if (NetUtils.isHttpConnected(getContext())) {
					ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
				}
				// Cleared even when offline, so a later "first" event never retries the load.
				isFirst = isFirst ? false : true;
			}
		}else{
			if (NetUtils.isHttpConnected(getContext())) {
				// Makes an empty result clear the grid rather than only flag it.
				keywordTag = true;
				offset = 0;
				keyWord = event.getMsg();
				ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
			} else {
				Toast.makeText(getContext(), "请检查网络连接",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getContext(), ActivityGoodsInfo.class);
		// Position is used directly as the index into goods.
		intent.putExtra("goodId", goods.get(position).getId());
		intent.putExtra("imgUrl", goods.get(position).getImage());
		ActivityTransitionLauncher.with(getContext()).from(view).launch(intent);
	}

	// 加载更多
	class LoadMoreRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// Requests six items from the current offset with the sort field; the keyword is
				// URL-encoded as UTF-8.
				RestResult ret = HttpDownloader
						.Instance()
						.httpGet(
								"https://api.shop.example/1.1/search?offset=" + offset
										+ "&max=6&type=0&keyword=" + URLEncoder.encode(keyWord, "UTF-8")
										+ "&sort=" + sort + "&order=");

				android.os.Message msg = new android.os.Message();

				// Any non-200 status sends 999, which the handler only uses to end the refresh and
				// close the dialog.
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
						handler.sendEmptyMessage(777);
					}
				} else {
					handler.sendEmptyMessage(999);
				}

			} catch (Exception e) {
				// Network, encoding and parsing failures all end up as 999.
				e.printStackTrace();
				handler.sendEmptyMessage(999);
			}
		}
	}

	private void setLastUpdateTime() {
		// Shows the current time as the pull-to-refresh last-updated label.
		String text = formatDateTime(System.currentTimeMillis());
		id_goodslist_gv.setLastUpdatedLabel(text);
	}

	private SimpleDateFormat mDateFormat = null;

	private String formatDateTime(long time) {
		// A zero time yields an empty label.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	class LoadSearchBaobeiRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// Always asks for offset 0 sorted by sale, independent of the offset and sort
				// fields.
				RestResult ret = HttpDownloader
						.Instance()
						.httpGet(
								"https://api.shop.example/1.1/search?offset="
										+ "0&max=6&type=0&keyword="
										+ URLEncoder.encode(keyWord, "UTF-8")
										+ "&sort=sale&order=");

				android.os.Message msg = new android.os.Message();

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
						// An empty or unparsable first page is reported as 888.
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
		// Page tracking uses the class name as the page name; onPause closes the same page.
		MobclickAgent.onPageStart("SearchBaobeiBySaleListFragment"); 
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchBaobeiBySaleListFragment");
	}

	@Override
	public void onDestroyView() {
		// Stops event delivery once the views are gone.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for getContext, which the handler, toasts and adapters use.
		this.context = activity;
	}

	/**
	 * Returns the Activity from onAttach, or null before attachment.
	 */
	public Activity getContext() {
		return context;
	}
	
}
