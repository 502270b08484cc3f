/*
 * Shows a paged list of goods from a shop API, fetched either by tag (when the "from" extra is
 * present) or by category code, 15 items per page. initView reads the intent extras and, if
 * online, starts the first background load. LoadSearchBaobeiRunnable builds the URL from the
 * shared fields from, category and offset, parses the JSON with Gson and posts a message to
 * handler. The handler's message code picks the outcome: replace (0), append (1), empty page (888)
 * or failure (999). Pull-to-refresh and bottom-load set what and offset before each load, and the
 * loading screen and pull indicator stay up at least 800 ms.
 */
package com.pelrira.toomao.square;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.adapter.AdapterSearch;
import com.pelrira.toomao.classes.AllGoodsBycate;
import com.pelrira.toomao.classes.GoodsByCate;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.pull_refresh.RefreshSwipyLayout;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.List;

/**
 * 商品分类列表
 */
public class ActivityGoodsType extends SwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener, RefreshSwipyLayout.OnLoadListener {
	RefreshSwipyLayout id_search_swipe;
	ListView mListView;
	AdapterSearch adapterSearch;

	private Intent passIntent;
	private String titleName;
	private String from = null;

	AllGoodsBycate allGoodsBycate;
	private Gson gson;

	private String category = "";

	private ImageView id_title_back;
	private TextView id_searchitem_titlename;
	private Button id_search_msg;
	RelativeLayout id_nonet_nonet, id_nonet_loading;
	LinearLayout id_searchitem_nonetll, id_searchitem_content;
	private TextView id_nonet_nonettext;
	private ImageView id_nonet_iv;

	private View id_statusbg;
	/**
	 * infos is the list currently shown and is appended to on load-more; infosPlus is the last
	 * load-more page, which onLoad checks to detect a short final page.
	 */
	List<GoodsByCate> infos, infosPlus;
	/**
	 * Count of items already loaded, sent as the offset query parameter; reset to 0 on refresh and
	 * retry.
	 */
	int offset = 0;
	/**
	 * startTime is stamped when a load starts so the handler can hold the loading screen and pull
	 * indicator for at least 800 ms.
	 */
	long startTime, endTime;

	/**
	 * Read by the worker thread when it posts its message, so it must be set before the thread
	 * starts.
	 */
	private int what = 0;// 0 为刷新，1 为加载更多

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodstype_new);
		initView();
		setClick();

	}

	private void initView() {
		id_title_back = (ImageView) findViewById(R.id.id_title_back);
		id_searchitem_titlename = (TextView) findViewById(R.id.id_searchitem_titlename);
		id_search_msg = (Button) findViewById(R.id.id_search_msg);
		id_search_swipe = (RefreshSwipyLayout) findViewById(R.id.id_search_swipe);
		mListView = (ListView) findViewById(R.id.id_search_lv);
		id_searchitem_nonetll = (LinearLayout) findViewById(R.id.id_searchitem_nonetll);
		id_nonet_nonet = (RelativeLayout) findViewById(R.id.id_nonet_nonet);
		id_nonet_loading = (RelativeLayout) findViewById(R.id.id_nonet_loading);
		id_nonet_nonettext = (TextView) findViewById(R.id.id_nonet_nonettext);
		id_searchitem_content = (LinearLayout) findViewById(R.id.id_searchitem_content);
		id_nonet_iv = (ImageView) findViewById(R.id.id_nonet_iv);

		gson = new Gson();
		passIntent = getIntent();
		from = passIntent.getStringExtra("from");
		category = passIntent.getStringExtra("code");
		titleName = passIntent.getStringExtra("titleName");
		id_searchitem_titlename.setText(titleName);

		// Online: show the loading overlay and start the first load; offline: show the no-network
		// panel instead.
		if (NetUtils.isHttpConnected(this)) {
			startTime = System.currentTimeMillis();
			id_searchitem_nonetll.setVisibility(View.VISIBLE);
			id_nonet_loading.setVisibility(View.VISIBLE);
			ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
		} else {
			id_searchitem_nonetll.setVisibility(View.VISIBLE);
			id_searchitem_content.setVisibility(View.GONE);
			id_nonet_nonet.setVisibility(View.VISIBLE);
			noDataView("请检查网络连接", R.drawable.icon_no_net);
			// Clickable so that onClick's id_nonet_nonet case can retry the load.
			id_nonet_nonet.setClickable(true);
			ToastUtils.showToast(this, "请检查网络连接");
		}

	}

	private void setClick() {
		id_nonet_nonet.setOnClickListener(this);
		id_title_back.setOnClickListener(this);
		id_search_msg.setOnClickListener(this);
		id_search_swipe.setOnRefreshListener(this);
		id_search_swipe.setOnLoadListener(this);
	}

	/**
	 * Created on the main thread as a field initializer, so every message and posted Runnable here
	 * runs on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// A fresh first page replaces the list; the adapter is only created on the first
				// result.
				infos = (List<GoodsByCate>) msg.obj;
				if (adapterSearch == null) {
					adapterSearch = new AdapterSearch(ActivityGoodsType.this, infos);
					mListView.setAdapter(adapterSearch);
				} else {
					adapterSearch.refreshData(infos);
				}
				endTime = System.currentTimeMillis();
				// Example: a reply after 300 ms hides the loading overlay 500 ms later, so it is
				// seen for 800 ms. Nothing changes if the overlay is already hidden, as during a
				// pull-to-refresh.
				if ((endTime - startTime) > 800) {
					if (id_nonet_loading.getVisibility() == View.VISIBLE) {
						id_searchitem_nonetll.setVisibility(View.GONE);
						id_nonet_nonet.setVisibility(View.GONE);
						id_nonet_loading.setVisibility(View.GONE);
						id_searchitem_content.setVisibility(View.VISIBLE);
					}
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (id_nonet_loading.getVisibility() == View.VISIBLE) {
								id_searchitem_nonetll.setVisibility(View.GONE);
								id_nonet_nonet.setVisibility(View.GONE);
								id_nonet_loading.setVisibility(View.GONE);
								id_searchitem_content.setVisibility(View.VISIBLE);
							}
						}
					}, 800 - (endTime - startTime));
				}
				break;
			case 1:
				infosPlus = (List<GoodsByCate>) msg.obj;

				// Example: onLoad set offset to 15 before requesting; a page of 15 then brings it
				// to 30.
				offset += infosPlus.size();
				infos.addAll(infosPlus);
				adapterSearch.notifyDataSetChanged();
				break;
			// Server returned an empty page. With no list or an empty list, the "no goods in this
			// category" panel replaces the content; otherwise only a toast. In the null branch,
			// allGoodsBycate holds that empty reply, so its size check leads to the empty panel.
			case 888:
				if (infos != null) {
					if (infos.size() <= 0) {
						id_searchitem_nonetll.setVisibility(View.VISIBLE);
						id_nonet_nonet.setVisibility(View.VISIBLE);
						id_nonet_loading.setVisibility(View.GONE);
						id_searchitem_content.setVisibility(View.GONE);
						noDataView("暂时没有该类别下的宝贝", R.drawable.icon_nonet_search);
						// Tapping the empty-category panel does not start a reload.
						id_nonet_nonet.setClickable(false);
					} else {
						ToastUtils.showToast(ActivityGoodsType.this, "没有更多数据了");
					}
				} else {
					if (allGoodsBycate.getResults().size() <= 0) {
						id_searchitem_nonetll.setVisibility(View.VISIBLE);
						id_nonet_nonet.setVisibility(View.VISIBLE);
						id_nonet_loading.setVisibility(View.GONE);
						id_searchitem_content.setVisibility(View.GONE);
						noDataView("暂时没有该类别下的宝贝", R.drawable.icon_nonet_search);
						id_nonet_nonet.setClickable(false);
					} else {
						ToastUtils.showToast(ActivityGoodsType.this, "没有更多数据");
					}
				}
				break;
			case 999:
				// The error panel replaces the screen only while loading or when the panel is
				// hidden; the toast always appears.
				if ((id_nonet_loading.getVisibility() == View.VISIBLE) || (id_nonet_nonet.getVisibility() == View.GONE)) {
					id_searchitem_nonetll.setVisibility(View.VISIBLE);
					id_nonet_nonet.setVisibility(View.VISIBLE);
					id_nonet_loading.setVisibility(View.GONE);
					id_searchitem_content.setVisibility(View.GONE);
					noDataView("无法连接服务器", R.drawable.icon_no_net);
				}
				ToastUtils.showToast(ActivityGoodsType.this, "无法连接服务器,请稍候尝试重新连接");
				break;
			default:
				break;
			}
			// After every message the pull indicator is stopped, delayed if needed to meet the
			// same 800 ms minimum.
			endTime = System.currentTimeMillis();
			if ((endTime - startTime) > 800) {
				id_search_swipe.onRefreshComplete();
			} else {

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						id_search_swipe.onRefreshComplete();
					}
				}, 800 - (endTime - startTime));
			}
		};
	};

	@Override
	public void onRefresh() {
		// Setting what to 0 and offset to 0 makes the result replace the list from the first page.
		if (NetUtils.isHttpConnected(this)) {
			startTime = System.currentTimeMillis();
			what = 0;
			offset = 0;
			ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
		} else {
			ToastUtils.showToast(this, "请检查网络连接");
			id_search_swipe.onRefreshComplete();
		}
	}

	@Override
	public void onLoad() {
		// Setting what to 1 makes the result append. On the first load-more after a refresh,
		// offset takes the current list size; a list shorter than 15 was the final page, so no
		// request is made. Example: pages of 15 then 7 give offsets 15 and 22; the next call sees
		// infosPlus of size 7 and stops.
		if (NetUtils.isHttpConnected(this)) {
			what = 1;
			if (infos != null) {
				if (offset == 0) {
					offset += infos.size();
					if (infos.size() < 15) {
						ToastUtils.showToast(this, "没有更多数据");
						id_search_swipe.onRefreshComplete();
						return;
					}
				} else {
					if (infosPlus != null && (infosPlus.size() < 15)) {
						ToastUtils.showToast(this, "没有更多数据");
						id_search_swipe.onRefreshComplete();
						return;
					}
				}
				startTime = System.currentTimeMillis();
				ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
			} else {
				// No list has loaded yet, so there is nothing to page; the indicator is just
				// stopped.
				id_search_swipe.onRefreshComplete();
			}
		} else {
			ToastUtils.showToast(this, "请检查网络连接");
			id_search_swipe.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_back:
			finishIt();
			break;

		// Retry from the no-network or error panel reloads from the first page behind the loading
		// overlay.
		case R.id.id_nonet_nonet:
			if (!NetUtils.isHttpConnected(this)) {
				ToastUtils.showToast(this, "请检查网络连接");
				return;
			}
			showLoaddingLayout();
			what = 0;
			offset = 0;
			ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
			break;
		default:
			break;
		}

	}

	private void showLoaddingLayout() {
		// Posted through handler so the visibility changes run on the UI thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				id_nonet_nonet.setVisibility(View.GONE);
				id_nonet_loading.setVisibility(View.VISIBLE);
			}
		});

	}

	@Override
	public void onBackPressed() {
		finishIt();
	}

	private void finishIt() {
		finish();
		// No enter animation; the leaving screen slides out to the right.
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}

	/**
	 * Fills the shared empty/error panel with the given message and icon.
	 */
	final void noDataView(String noshowtext, int imageRes) {
		id_nonet_iv.setImageResource(imageRes);
		id_nonet_nonettext.setText(noshowtext);
	}

	/**
	 * Started on a background thread by ThreadUtils.newThread; it reads from, category, offset and
	 * what as they are when it runs.
	 */
	class LoadSearchBaobeiRunnable implements Runnable {

		@Override
		public void run() {
			try {
				RestResult result = null;
				// A non-null from selects the tag listing. max=15 matches the 15-item threshold in
				// onLoad.
				if (from != null) {
					result = HttpDownloader.Instance().httpGet(
							"https://api.shop.example/1.1/productsByTag?tagid=" + from + "&max=15&offset=" + offset);
				} else {
					result = HttpDownloader.Instance().httpGet(
							"https://api.shop.example/1.1/productsByCategory?category=" + category + "&max=15&offset="
									+ offset);
				}
				Message msg = new Message();
				// Non-200 responses and exceptions post 999, which shows the server-error screen
				// and stops the indicator.
				if (result.getCode() == 200) {
					// Kept in a field because the 888 case reads its results on the UI thread.
					allGoodsBycate = gson.fromJson(result.getBody(), AllGoodsBycate.class);

					// Only a non-empty page is delivered under what; an empty one becomes 888.
					if (allGoodsBycate.getResults().size() > 0) {
						msg.what = what;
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
}
