/*
 * Shows the user's enrollment list. A background thread, started on create, on a retry tap or on
 * pull-to-refresh, fetches and parses the list. It reports to the main-thread handler by message
 * code: 0 carries the results list in obj, 888 means an empty list, and 999 means a bad status or
 * any exception. The handler fills or refreshes the adapter, or swaps in the no-data panel, and
 * always stops the refresh spinner. startTime lets the handler hold the loading screen and spinner
 * for at least 800 ms, so a fast reply does not flicker.
 */
package com.pelrira.toomao.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.classes.AllEnroll;
import com.pelrira.toomao.classes.BaoItem;
import com.pelrira.toomao.classes.EnrollBean;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.pull_refresh.RefreshSwipyLayout;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.List;

/**
 * 
 * 我的报名
 * 
 */
public class ActivityMyBao extends SwipeBackActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		RefreshSwipyLayout.OnLoadListener {
	/**
	 * Parsed response from the latest fetch; hideContent reads its results list, so it must be set
	 * before an 888 message is handled.
	 */
	private Gson gson;
	private AllEnroll allEnroll;
	private EnrollBean enRoll;
	private TextView id_title_text;
	/**
	 * Full-screen panel reused for no network, server error and empty results; noDataView sets its
	 * icon and text.
	 */
	RelativeLayout id_nonet_nonet;
	/**
	 * Its visibility tells the handler whether a first load is still pending, as opposed to a pull
	 * refresh over a shown list.
	 */
	RelativeLayout id_nonet_loading;
	private TextView id_nonet_nonettext;
	private ImageView id_nonet_iv;
	private ImageView id_title_back;
	SwipeRefreshLayout id_mybao_swipe;
	ListView mListView;
	private boolean isPullRefresh = false;
	private boolean isLoadMore = false;
	/**
	 * The adapter is created from the first list delivered and refreshed with every later one.
	 */
	List<EnrollBean> enRolls;
	AdapterBao adapterBao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bao);
		initView();
		setClick();
	}

	private void initView() {

		// 标题栏
		id_title_text = (TextView) findViewById(R.id.id_title_text);
		id_nonet_nonet = (RelativeLayout) findViewById(R.id.id_nonet_nonet);
		id_nonet_loading = (RelativeLayout) findViewById(R.id.id_nonet_loading);
		id_nonet_nonettext = (TextView) findViewById(R.id.id_nonet_reload);
		id_nonet_iv = (ImageView) findViewById(R.id.id_nonet_iv);
		id_title_back = (ImageView) findViewById(R.id.id_title_back);
		id_mybao_swipe = (SwipeRefreshLayout) findViewById(R.id.id_mybao_swipe);
		mListView = (ListView) findViewById(R.id.id_mybao_lv);
		// Online, the loading screen stays up until the handler dismisses it; offline, no fetch
		// starts and the panel shows the offline icon and text.
		if (NetUtils.isHttpConnected(this)) {
			/**
			 * 防止请求时间太短造成界面闪动
			 */
			startTime = System.currentTimeMillis();
			id_nonet_loading.setVisibility(View.VISIBLE);
			ThreadUtils.newThread(new LoadAttGoodRunnable());
		} else {
			id_mybao_swipe.setVisibility(View.GONE);
			id_nonet_nonet.setVisibility(View.VISIBLE);
			noDataView("请检查网络连接", R.drawable.icon_no_net);

		}

	}

	private void setClick() {
		id_title_back.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		id_mybao_swipe.setOnRefreshListener(this);
		id_nonet_nonet.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_back:
			ActivityMyBao.this.onBackPressed();
			break;

		case R.id.id_nonet_nonet:
			// 未连上网络，通过点击文本重新加载网络数据
			if (NetUtils.isHttpConnected(ActivityMyBao.this)) {
				
				showLoaddingLayout();
				ThreadUtils.newThread(new LoadAttGoodRunnable());
			} else {
				ToastUtils.showToast(ActivityMyBao.this, "请检查网络连接");
			}

			break;

		default:
			break;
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}

	/**
	 * 下拉刷新数据
	 */
	@Override
	public void onRefresh() {
		// startTime is reset so the spinner stops no sooner than 800 ms after this pull; offline,
		// it is stopped at once because no reply will arrive.
		if (NetUtils.isHttpConnected(ActivityMyBao.this)) {
			startTime = System.currentTimeMillis();
			ThreadUtils.newThread(new LoadAttGoodRunnable());
		} else {
			Toast.makeText(ActivityMyBao.this, "请检查网络连接", 0).show();
			id_mybao_swipe.setRefreshing(false);
		}

	}

	@Override
	public void onLoad() {

	}

	/**
	 * 访问网络的线程
	 */

	class LoadAttGoodRunnable implements Runnable {

		@Override
		public void run() {
			try {
				// Runs off the main thread, so every outcome goes back as a message and views
				// change only in the handler.
				RestResult result = HttpDownloader
						.Instance()
						.httpGet("https://api.mall.example/1.1/my/offline");
				msg = new Message();
				if (result.getCode() == 200) {// 返回的是Json
					gson = new Gson();
					allEnroll = gson.fromJson(result.getBody(), AllEnroll.class);
					// getResults() must not be null, or the size check throws. The catch below
					// would then print the trace and send 999.
					if (allEnroll.getResults().size() > 0) {
						msg.what = 0;
						msg.obj = allEnroll.getResults();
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

	private Message msg;

	/**
	 * Created during construction on the main thread, so it dispatches there, including the
	 * delayed Runnables it posts.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				enRolls = null;
				enRolls = (List<EnrollBean>) msg.obj;
				if (adapterBao != null) {
					adapterBao.refresh(enRolls);
				} else {
					adapterBao = new AdapterBao(ActivityMyBao.this, enRolls);
					mListView.setAdapter(adapterBao);
				}

				// A reply after 300 ms posts the dismissal with a 500 ms delay (800 - 300). The
				// visibility check skips it on pull refreshes, where the list already shows.
				endTime = System.currentTimeMillis();
				if (endTime - startTime > 800) {
					if (id_nonet_loading.getVisibility() == View.VISIBLE) {
						id_nonet_nonet.setVisibility(View.GONE);
						id_nonet_loading.setVisibility(View.GONE);
						id_mybao_swipe.setVisibility(View.VISIBLE);
					}
				} else {
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (id_nonet_loading.getVisibility() == View.VISIBLE) {
								id_nonet_nonet.setVisibility(View.GONE);
								id_nonet_loading.setVisibility(View.GONE);
								id_mybao_swipe.setVisibility(View.VISIBLE);
							}
						}

					}, 800 - (endTime - startTime));
				}

				break;

			case 888:
				endTime = System.currentTimeMillis();
				if (endTime - startTime > 800) {
					id_mybao_swipe.setRefreshing(false);
					hideContent();
				} else {
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							id_mybao_swipe.setRefreshing(false);
							hideContent();

						}
					}, 800 - (endTime - startTime));
				}

				break;
			case 999:
				// The error panel replaces the list only during a first load or while the panel is
				// hidden, and it is made unclickable, so tapping no longer retries; the toast
				// shows in every case.
				if (id_nonet_loading.getVisibility() == View.VISIBLE
						|| id_nonet_nonet.getVisibility() == View.GONE) {
					id_nonet_nonet.setVisibility(View.VISIBLE);
					id_nonet_loading.setVisibility(View.GONE);
					id_mybao_swipe.setVisibility(View.GONE);
					noDataView("您没有报名任何活动", R.drawable.icon_nonet_bao);
					id_nonet_nonet.setClickable(false);
				}
				Toast.makeText(ActivityMyBao.this, "无法连接服务器,请稍候尝试重新连接", 0)
						.show();
				break;
			}
			// Runs after every case, so the spinner stops on success, empty and error alike.
			endTime = System.currentTimeMillis();
			if (endTime - startTime > 800) {
				id_mybao_swipe.setRefreshing(false);
			} else {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						id_mybao_swipe.setRefreshing(false);

					}
				}, 800 - (endTime - startTime));
			}

		};
	};

	private List<BaoItem> infos;
	private BaoItem info;
	/**
	 * True until the first hideContent call, which stays silent; every later call shows the
	 * no-more-data toast.
	 */
	private boolean flag = true;
	long startTime, endTime;

	/**
	 * 无数据时候提示
	 */
	final void hideContent() {
		// From the 888 case the results are always empty; the panel switches only during a first
		// load or while hidden, otherwise the current list stays.
		if (allEnroll.getResults().size() <= 0
				&& (id_nonet_loading.getVisibility() == View.VISIBLE || id_nonet_nonet
						.getVisibility() == View.GONE)) {
			id_nonet_nonet.setVisibility(View.VISIBLE);
			id_nonet_loading.setVisibility(View.GONE);
			id_mybao_swipe.setVisibility(View.GONE);
			noDataView("当前没有相关的报名", R.drawable.icon_nonet_bao);
			id_nonet_nonet.setClickable(false);
		}
		if (flag) {
			// Reached only while flag is true, so this sets it to false and nothing sets it back.
			flag = flag ? false : true;
			return;
		} else {
			Toast.makeText(ActivityMyBao.this, "没有更多数据", 0).show();
			return;
		}
	}

	@Override
	public void onBackPressed() {
		ActivityMyBao.this.finish();
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}

	/**
	 * 无数据的样式
	 */
	final void noDataView(String string, int shopBrand) {
		id_nonet_iv.setImageResource(shopBrand);
		id_nonet_nonettext.setText(string);
	}
}
