/*
 * Runs a keyword search over the user's orders on a worker thread and pages through the results
 * ten at a time. Search and pull-to-refresh call load with what 0, which fetches from offset 0 and
 * replaces the list. Load-more calls it with 1, which continues from offset and appends. The
 * worker hands the page back through handler with the same what, so the main thread chooses
 * between replace and append, and offset and lastPageSize change only there.
 */
package com.pelrira.toomao.myorder;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.adapter.SearchOrderAdapter;
import com.pelrira.toomao.classes.OrderInfo;
import com.pelrira.toomao.classes.OrderList;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.SearchAllEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.pull_refresh.PullLoadMoreRecyclerView;
import com.pelrira.toomao.tools.SoftKeyboardUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Search among the user's own orders by a word of a goods or shop name or by the order number,
 * ten orders a page. The rows and their actions are SearchOrderAdapter's; after an action the
 * adapter posts SearchAllEvent and the search runs again.
 */
public class ActivityOrderSearch extends SwipeBackActivity implements
		PullLoadMoreRecyclerView.PullLoadMoreListener {

	private EditText id_ordersearch_et;
	private PullLoadMoreRecyclerView id_ordersearch_list;
	private TextView id_ordersearch_tip;
	private SearchOrderAdapter adapter;
	private List<OrderInfo> infos = new ArrayList<OrderInfo>();
	private Gson gson = new Gson();
	/** Keyword of the search shown; null before the first search. */
	private String keyword = null;
	/**
	 * Number of orders shown, used as the next page's offset; for example, pages of 10 and 10
	 * leave it at 20.
	 */
	private int offset = 0;
	/**
	 * Number of rows in the latest page; below 10 means there are no more pages.
	 */
	private int lastPageSize = 0;

	/** what 0: a first page (obj = orders); 1: a further page; 999: no answer. */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every outcome, so the pull indicator always stops.
			id_ordersearch_list.setPullLoadMoreCompleted();
			switch (msg.what) {
			case 0:
				List<OrderInfo> found = (List<OrderInfo>) msg.obj;
				lastPageSize = found.size();
				// A new first page restarts paging from its own length.
				offset = found.size();
				adapter.refreshData(found);
				infos = found;
				if (found.size() > 0) {
					id_ordersearch_tip.setVisibility(View.GONE);
				} else {
					id_ordersearch_tip.setText("没有找到相关订单");
					id_ordersearch_tip.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				List<OrderInfo> more = (List<OrderInfo>) msg.obj;
				lastPageSize = more.size();
				// Example: a first page of 10, a next page of 10, then a page of 4 move offset to
				// 10, 20 and 24, and lastPageSize 4 stops any further load-more.
				offset += more.size();
				infos.addAll(more);
				adapter.notifyDataSetChanged();
				if (more.size() == 0) {
					ToastUtils.showToast(ActivityOrderSearch.this, "没有更多数据");
				}
				break;
			case 999:
				// The shown list and the paging state stay as they were.
				ToastUtils.showToast(ActivityOrderSearch.this, "无法连接服务器");
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_search);
		id_ordersearch_et = (EditText) findViewById(R.id.id_ordersearch_et);
		id_ordersearch_list = (PullLoadMoreRecyclerView) findViewById(R.id.id_ordersearch_list);
		id_ordersearch_tip = (TextView) findViewById(R.id.id_ordersearch_tip);
		id_ordersearch_list.setLinearLayout();
		id_ordersearch_list.setPullLoadMoreListener(this);
		adapter = new SearchOrderAdapter(this, id_ordersearch_list, infos);
		id_ordersearch_list.setAdapter(adapter);

		((ImageView) findViewById(R.id.id_title_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.id_ordersearch_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		id_ordersearch_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		// Delivers SearchAllEvent to onEventMainThread until onDestroy unregisters.
		EventBus.getDefault().register(this);
	}

	/** Starts a new search for the typed word. */
	final void search() {
		String word = id_ordersearch_et.getText().toString().trim();
		if (word.length() == 0) {
			ToastUtils.showToast(this, "请输入搜索内容");
			return;
		}
		SoftKeyboardUtils.hideSoftKeyBoard(id_ordersearch_et, this);
		// Stored before loading so that refresh, load-more and events reuse this word.
		keyword = word;
		load(0);
	}

	final void load(int what) {
		if (!NetUtils.isHttpConnected(this)) {
			ToastUtils.showToast(this, "请检查网络连接");
			id_ordersearch_list.setPullLoadMoreCompleted();
			return;
		}
		// offset is read here on the main thread when the runnable is built, not later on the
		// worker.
		ThreadUtils.newThread(new SearchRunnable(keyword, what == 0 ? 0 : offset, what));
	}

	@Override
	public void onRefresh() {
		// Before any search there is nothing to refresh, so the pull is simply closed.
		if (keyword == null) {
			id_ordersearch_list.setPullLoadMoreCompleted();
			return;
		}
		load(0);
	}

	/** A page shorter than ten was the last one. */
	@Override
	public void onLoadMore() {
		if (keyword == null || lastPageSize < 10) {
			id_ordersearch_list.setPullLoadMoreCompleted();
			return;
		}
		load(1);
	}

	/** An order was cancelled, paid, deleted, confirmed or refunded: the search runs again. */
	public void onEventMainThread(SearchAllEvent event) {
		if (keyword != null) {
			load(0);
		}
	}

	class SearchRunnable implements Runnable {
		final String word;
		final int from;
		final int what;

		SearchRunnable(String word, int from, int what) {
			// from is 0 for a new search or the current offset for load-more; what comes back
			// unchanged as the message code.
			this.word = word;
			this.from = from;
			this.what = what;
		}

		@Override
		public void run() {
			try {
				// The keyword is URL-encoded as UTF-8 so spaces and non-ASCII text survive the
				// query string; a space becomes "+".
				RestResult result = HttpDownloader.Instance().httpGet(
						"https://api.shop.example/1.1/orders/user?max=10&offset=" + from
								+ "&keyword=" + URLEncoder.encode(word, "UTF-8"));
				// Only exactly 200 counts as success; any other status, including -1 for no
				// answer, reports 999.
				if (result.getCode() == 200) {
					OrderList list = gson.fromJson(result.getBody(), OrderList.class);
					handler.sendMessage(handler.obtainMessage(what, list.getResults()));
				} else {
					handler.sendEmptyMessage(999);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(999);
			}
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		// Slides out to the right with no enter animation for the screen below.
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}
}
