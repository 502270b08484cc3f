/*
 * Shows a seller's account transactions, fetched in pages of twenty from a shop-scoped REST
 * endpoint built from the stored shop id. Requests run on worker threads via ThreadUtils. Results
 * and view changes are posted back through one Handler, which either replaces or extends the list
 * and tracks the offset for the next request. Pull-up loads the next page, pull-down only stops
 * the spinner, and an AccountRefresh event reloads the first page. initViews must run before
 * initDatas because it creates the Handler that later steps post to.
 */
package com.pelrira.toomao.getcash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.adapter.AccountDetailAdapter;
import com.pelrira.toomao.classes.CashDetail;
import com.pelrira.toomao.classes.CashDetails;
import com.pelrira.toomao.classes.MyShopInfo;
import com.pelrira.toomao.db.DbUtils;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.AccountRefresh;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.pull_refresh.RefreshSwipyLayout;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.text.MessageFormat;
import java.util.ArrayList;

public class AccountDetailSeller extends SwipeBackActivity {

	ImageView backBt = null;
	ListView pullListView = null;
	ArrayList<CashDetail> listData = null;
	Handler handler = null;
	RelativeLayout noNetLayout = null;
	RelativeLayout loadingLayout = null;
	/**
	 * Number of items already shown, sent as the offset query parameter on the next page request;
	 * reset to the first page's size whenever the list is replaced.
	 */
	int offset = 0;
	Gson gson = null;
	AccountDetailAdapter adapter = null;
	String getCashUrl = null;
	RelativeLayout noDataLayout = null;
	ImageView noDataIcon = null;
	TextView noDataText = null;
	RefreshSwipyLayout swipyLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_detail_seller_activity);
		// Lets onEventMainThread receive AccountRefresh events; paired with the unregister in
		// onDestroy.
		EventBus.getDefault().register(this);
		MyShopInfo myShopInfo = DbUtils.getShopAllInfo(this);
		getCashUrl = "https://api.shop-service.example/1.1/shops/{0}/account";
		// MessageFormat puts the shop id in place of {0}; each request then appends its own offset
		// and max query.
		getCashUrl = MessageFormat.format(getCashUrl, myShopInfo.getId());
		// initViews creates the handler that initDatas and showLoaddingLayout post to, so this
		// order must stay.
		initViews();
		initDatas();
	}

	private void initViews() {
		backBt = (ImageView) findViewById(R.id.back);
		noNetLayout = (RelativeLayout) findViewById(R.id.no_net_layout);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		pullListView = (ListView) findViewById(R.id.account_listview);
		noDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
		noDataIcon = (ImageView) findViewById(R.id.no_data_icon);
		swipyLayout = (RefreshSwipyLayout) findViewById(R.id.swipe_container);
		noDataText = (TextView) findViewById(R.id.no_data_text);
		pullListView.setDivider(null);
		pullListView.setDividerHeight(0);
		gson = new Gson();

		// Pulling down does not refetch anything; it only posts onRefreshComplete so the spinner
		// stops.
		swipyLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loaddingFinish(true);
			}
		});

		swipyLayout.setOnLoadListener(new RefreshSwipyLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				// Without a connection a toast shows and the spinner is stopped after 500 ms;
				// otherwise the next page is fetched off the main thread.
				if (!NetUtils.isHttpConnected(AccountDetailSeller.this)) {
					ToastUtils.showToast(AccountDetailSeller.this, "请检查网络连接");
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							loaddingFinish(true);
						}
					}, 500);
				} else {
					ThreadUtils.newThread(new LoadMoreDataRunnable());
				}
			}
		});

		// what 1: first page replaces the list, what 2: next page is appended
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The first page gets a fresh adapter, and offset becomes the page size, e.g. 20
				// items gives offset 20, so the next load asks for offset=20.
				if (msg.what == 1) {
					ArrayList<CashDetail> items = (ArrayList<CashDetail>) msg.obj;
					listData.clear();
					listData.addAll(items);
					adapter = new AccountDetailAdapter(AccountDetailSeller.this, listData, true);
					pullListView.setAdapter(adapter);
					hideSuggestLayout();
					offset = items.size();
				} else if (msg.what == 2) {
					// Appending reuses the adapter built in the what 1 case, so this relies on a
					// first page having been shown; offset grows, e.g. 20 plus 20 gives 40.
					ArrayList<CashDetail> items = (ArrayList<CashDetail>) msg.obj;
					listData.addAll(items);
					adapter.refreshList(listData);
					offset += items.size();
					// Both branches only post onRefreshComplete, so either way the load spinner
					// stops.
					if (items.size() > 0) {
						loaddingFinish(true);
					} else {
						loaddingFinish(false);
					}
				}
			}
		};
	}

	private void initDatas() {
		noDataIcon.setImageResource(R.drawable.account_detail_no);
		noDataText.setText("您还未产生任何交易");
	    OnButtonClick listener = new OnButtonClick();
		backBt.setOnClickListener(listener);
		// The list must exist before the background load delivers its first message to the
		// handler.
		listData = new ArrayList<CashDetail>();
		showLoaddingLayout();
		ThreadUtils.newThread(new LoadDataRunnable());
	}

	/**
	 * Posting through the handler lets worker threads call this too; it hides the no-network view
	 * and shows the loading view.
	 */
	final void showLoaddingLayout() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				noNetLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Loads the first 20 items. A 200 response with a non-empty body and results sends a what 1
	 * message. Other statuses, an empty body or an exception show the no-network view.
	 */
	class LoadDataRunnable implements Runnable {

		@Override
		public void run() {
			try {
				RestResult result = HttpDownloader.Instance().httpGet(getCashUrl + "?offset=0&max=20");
				String json = result.getBody();
				if (result.getCode() == 200 && !json.equals("")) {
					CashDetails cashDetails = gson.fromJson(json, CashDetails.class);
					// An empty result list means no transactions yet, so the no-data view is shown
					// instead of the no-network view.
					if (cashDetails == null || cashDetails.getResults() == null || cashDetails.getResults().size() <= 0) {
						if (cashDetails.getResults().size() == 0) {
							showSuggestLayout(false);
						} else {
							showSuggestLayout(true);
						}
					} else {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = cashDetails.getResults();
						handler.sendMessage(msg);
					}
				} else {
					showSuggestLayout(true);
				}
			} catch (Exception e) {
				showSuggestLayout(true);
			}
		}
	}

	/**
	 * isNoNet picks which suggestion view shows, and the loading view is hidden in both cases; the
	 * no-network view gets a tap listener that retries the first page only when a connection
	 * exists.
	 */
	private void showSuggestLayout(final boolean isNoNet) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (isNoNet) {
					noNetLayout.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
				} else {
					noNetLayout.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
				loadingLayout.setVisibility(View.GONE);
				noNetLayout.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!NetUtils.isHttpConnected(AccountDetailSeller.this)) {
							ToastUtils.showToast(AccountDetailSeller.this, "请检查网络");
						} else {
							showLoaddingLayout();
							ThreadUtils.newThread(new LoadDataRunnable());
						}

					}
				});
			}
		});
	}

	/**
	 * Called from worker threads and listeners alike; posting keeps onRefreshComplete on the main
	 * thread.
	 */
	final void loaddingFinish(boolean hasMore) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				swipyLayout.onRefreshComplete();
			}
		});
	}

	/**
	 * Runs once the first page is displayed, clearing the loading, no-network and no-data views.
	 */
	final void hideSuggestLayout() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				noNetLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
			}

		});
	}

	class OnButtonClick implements View.OnClickListener {
		public void onClick(View v) {
			if (v == backBt) {
				finish();
				overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			}
		}
	}

	/**
	 * Refetches the first page on a worker thread and replaces the list only on a successful
	 * response with at least one item; failures and empty results leave the current list and views
	 * as they are.
	 */
	public void onEventMainThread(AccountRefresh event) {
		ThreadUtils.newThread(new Runnable() {
			@Override
			public void run() {
				try {
					RestResult result = HttpDownloader.Instance().httpGet(getCashUrl + "?offset=0&max=20");
					String json = result.getBody();
					if (result.isSuccess()) {
						CashDetails cashDetails = gson.fromJson(json, CashDetails.class);
						if (cashDetails != null && cashDetails.getResults() != null && cashDetails.getResults().size() > 0) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = cashDetails.getResults();
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
				}
			}
		});

	}

	/**
	 * Requests the next 20 items from the current offset. A non-empty page is sent as a what 2
	 * message, while an empty page, a non-200 status or an exception only stops the spinner.
	 */
	class LoadMoreDataRunnable implements Runnable {

		@Override
		public void run() {
			try {
			RestResult result = HttpDownloader.Instance().httpGet(getCashUrl + "?offset=" + offset + "&max=20");
			if (result.getCode() == 200) {
				CashDetails cashDetails = gson.fromJson(result.getBody(), CashDetails.class);
				if (cashDetails == null || cashDetails.getResults() == null || cashDetails.getResults().size() <= 0) {
					loaddingFinish(true);
				} else {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = cashDetails.getResults();
					handler.sendMessage(msg);
				}
			} else {
				loaddingFinish(true);
			}
			} catch (Exception e) {
				loaddingFinish(true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate before the activity is torn down.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same exit animation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}
}
