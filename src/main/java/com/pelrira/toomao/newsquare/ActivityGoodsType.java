/*
 * Shows a paged list of goods for one tag or category, 15 items per request, with pull-down to
 * reload and pull-up to append. Each load runs on a worker thread, which reads the shared what and
 * offset fields and reports back only through handler messages. The handler swaps between the
 * list, a loading layout and a no-network or empty layout, and keeps the loading layout and
 * refresh spinner up for at least 800 ms after startTime. offset counts items already shown and is
 * reset to 0 on every reload.
 */
package com.pelrira.toomao.newsquare;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.pelrira.toomao.pull_refresh.PullToRefreshBase;
import com.pelrira.toomao.pull_refresh.PullToRefreshListView;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.List;

public class ActivityGoodsType extends SwipeBackActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private Button id_title_back;// 标题左上角返回按钮
	private TextView id_searchitem_titlename;// 标题控件
	private Button id_search_msg;
	private PullToRefreshListView id_search_lv;
	private ListView mListView;
	private AdapterSearch adapterSearch;
	private Intent passIntent;
	/**
	 * A non-null value is sent as the tag id of the request; when null, category is used instead.
	 */
	private String from = null;// 判断是转到标签搜索还是类别搜索
	/**
	 * Filled from the "code" intent extra and used only when from is null.
	 */
	private String category = "";
	private LinearLayout id_searchitem_nonetll;// 无网络视图
	private RelativeLayout id_nonet_nonet;// 无网络布局
	private RelativeLayout id_nonet_loading;// 加载中布局
	private TextView id_nonet_nonettext;// 无网络提示文字
	private ImageView id_nonet_iv;// 无网络图片
	private Gson gson;
	private String titleName;// 标题文字
	private AllGoodsBycate allGoodsBycate;
	/**
	 * Start index sent with each request; grows by the size of each appended page.
	 */
	private int offset = 0;// 偏移量
	/**
	 * List most recently given to the adapter; null until the first page arrives.
	 */
	private List<GoodsByCate> infos;
	/**
	 * Last appended page; its size decides whether another pull-up can still find data.
	 */
	private List<GoodsByCate> infosPlus;
	/**
	 * Taken just before a load starts, so the handler can make the loading state last at least 800
	 * ms.
	 */
	private long startTime;
	private long endTime;
	/**
	 * Message code the worker posts on success: 0 replaces the list, 1 appends to it.
	 */
	private int what = 0;
	private LinearLayout id_searchitem_content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodstype_new);
		initView();
		setClick();
	}

	private void initView() {
		id_title_back = (Button) findViewById(R.id.id_title_back);
		id_searchitem_titlename = (TextView) findViewById(R.id.id_searchitem_titlename);
		id_search_msg = (Button) findViewById(R.id.id_search_msg);
		id_search_lv = (PullToRefreshListView) findViewById(R.id.id_search_lv);
		// BOTH enables pull-down and pull-up, which call the two OnRefreshListener2 methods below.
		id_search_lv.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = id_search_lv.getRefreshableView();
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
		// 检查是否有网络
		if (NetUtils.isHttpConnected(this)) {
			startTime = System.currentTimeMillis();
			// The loading layout stays up until handler case 0 hides it, or 888 or 999 replaces
			// it.
			id_searchitem_nonetll.setVisibility(View.VISIBLE);
			id_nonet_loading.setVisibility(View.VISIBLE);
			ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
		} else {
			id_searchitem_nonetll.setVisibility(View.VISIBLE);
			id_searchitem_content.setVisibility(View.GONE);
			id_nonet_nonet.setVisibility(View.VISIBLE);
			noDataView("请检查网络连接", R.drawable.icon_no_net);
			// Makes the no-network layout a retry button handled in onClick.
			id_nonet_nonet.setClickable(true);
			ToastUtils.showToast(ActivityGoodsType.this, "请检查网络连接");
		}
	}

	private void setClick() {
		id_nonet_nonet.setOnClickListener(this);
		id_title_back.setOnClickListener(this);
		id_search_msg.setOnClickListener(this);
		id_search_lv.setOnRefreshListener(this);
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
			if (NetUtils.isHttpConnected(this)) {
				startTime = System.currentTimeMillis();
				// Reset so the next result replaces the list from the first item.
				what = 0;
				offset = 0;
				ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
			} else {
				ToastUtils.showToast(this, "请检查网络连接");
				id_search_lv.onRefreshComplete();
			}
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		if (NetUtils.isHttpConnected(this)) {
			what = 1;
			// With no first page loaded there is nothing to page from, so only the spinner is
			// stopped.
			if (infos != null) {
				// Offset is still 0 after the first page, so it is moved past that page here: 15
				// items shown gives offset 15, and the next request asks from 15.
				if (offset == 0) {
					offset = offset + infos.size();
					// Each request asks for at most 15 items, so a shorter page means the end was
					// reached.
					if (infos.size()<15) {
						ToastUtils.showToast(this, "没有更多数据");
						id_search_lv.onRefreshComplete();
						return;
					}
				}else{
					// After an append, a last page smaller than 15 means nothing is left.
					if (infosPlus!=null&&infosPlus.size()<15) {
						ToastUtils.showToast(this, "没有更多数据");
						id_search_lv.onRefreshComplete();
						return;
					}
				}
				startTime = System.currentTimeMillis();
				ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
			}else{
				id_search_lv.onRefreshComplete();
			}
		} else {
			ToastUtils.showToast(this, "请检查网络连接");
			id_search_lv.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_back:
			finishIt();
			break;
		case R.id.id_nonet_nonet:// 点击加载网络
			if (NetUtils.isHttpConnected(this)) {
				// Hides the retry layout and shows the loading one before the worker starts.
				showLoaddingLayout();
				what = 0;
				offset = 0;
				ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
			} else {
				ToastUtils.showToast(this, "请检查网络连接");
			}
			break;
		default:
			break;
		}
	}

	private void showLoaddingLayout() {
		// Posted through handler so the view changes run on the handler's thread.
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

	private void finishIt(){
		finish();
		// Called right after finish so the closing activity slides out to the right.
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}

	/**
	 * Runs off the UI thread and reports back only through handler. what is 0 for a replace and 1
	 * for an append, 888 means an empty result and 999 means a non-200 status. The current what
	 * and offset fields are read when the request is built. If an exception is thrown, 999 is
	 * posted, the same as for a non-200 status.
	 */
	class LoadSearchBaobeiRunnable implements Runnable {
		@Override
		public void run() {
			try {
				RestResult ret;
				// Both requests ask for max=15, the page size that the pull-up checks compare
				// against.
				if (from != null) {
					ret = HttpDownloader
							.Instance()
							.httpGet(
									"https://api.shop.example/1.1/productsByTag?tagid="
											+ from + "&max=15&offset=" + offset);
				} else {
					ret = HttpDownloader
							.Instance()
							.httpGet(
									"https://api.shop.example/1.1/productsByCategory?category="
											+ category + "&max=15&offset="
											+ offset);
				}
				Message msg = new Message();
				if (ret.getCode() == 200) {
					allGoodsBycate = gson.fromJson(ret.getBody(),
							AllGoodsBycate.class);
					// An empty result list is reported as 888 rather than as an empty message 0 or
					// 1.
					if (allGoodsBycate.getResults().size() > 0) {
						msg.what = what;
						msg.obj = allGoodsBycate.getResults();
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(888);
					}
				} else {
					//服务器问题
					handler.sendEmptyMessage(999);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(999);
			}
		}
	}

	// 定义Handler对象
	Handler handler = new Handler() {
		// 当有消息发送出来的时候就执行Handler的这个方法
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// 处理UI
			switch (msg.what) {
			case 0:// 获取数据
				// Replaces the list; the adapter is built once and later refreshed with the new
				// list.
				infos = (List<GoodsByCate>) msg.obj;
				if (adapterSearch == null) {
					adapterSearch = new AdapterSearch(ActivityGoodsType.this,
							infos);
					mListView.setAdapter(adapterSearch);
				} else {
					adapterSearch.refreshData(infos);
				}
				endTime = System.currentTimeMillis();
				// Example: if the response came 300 ms after startTime, the layout swap is posted
				// 500 ms later instead.
				if (endTime - startTime > 800) {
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
							// Rechecked on the delayed run, since a later message may have changed
							// the layouts meanwhile.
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
			case 1:// 获取更多数据
				infosPlus = (List<GoodsByCate>) msg.obj;
				// Adds the appended page to offset: offset 15 plus 15 new items gives 30 for the
				// next pull-up.
				offset = offset + infosPlus.size();
				// Appends into the list object handed to the adapter in case 0, then notifies it.
				infos.addAll(infosPlus);
				adapterSearch.notifyDataSetChanged();
				break;
			case 888:// 没有获取到数据
				// An empty first load shows the empty layout; an empty reply when items are
				// already listed only shows a toast and keeps them.
				if (infos != null) {
					if (infos.size() <= 0) {
						id_searchitem_nonetll.setVisibility(View.VISIBLE);
						id_nonet_nonet.setVisibility(View.VISIBLE);
						id_nonet_loading.setVisibility(View.GONE);
						id_searchitem_content.setVisibility(View.GONE);
						noDataView("暂时没有该类别下的宝贝", R.drawable.icon_nonet_search);
						// Not clickable here, so tapping the empty layout does not retry.
						id_nonet_nonet.setClickable(false);
					} else {
						ToastUtils.showToast(ActivityGoodsType.this, "没有更多数据了");
					}
				} else {
					// Reached when no page has been shown yet; the stored result was empty, so the
					// empty layout is shown.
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
			case 999:// 服务器无法连接
				// Covers a failed first load and a failure while the list is showing, when the
				// retry layout is hidden; either way the error layout takes over.
				if (id_nonet_loading.getVisibility() == View.VISIBLE||id_nonet_nonet.getVisibility()==View.GONE) {
					id_searchitem_nonetll.setVisibility(View.VISIBLE);
					id_nonet_nonet.setVisibility(View.VISIBLE);
					id_nonet_loading.setVisibility(View.GONE);
					id_searchitem_content.setVisibility(View.GONE);
					noDataView("无法连接服务器", R.drawable.icon_no_net);
				}
				ToastUtils.showToast(ActivityGoodsType.this, "无法连接服务器,请稍候尝试重新连接");
				break;

			}
			// Runs after every message, so the pull-to-refresh spinner also stays at least 800 ms
			// from startTime.
			endTime = System.currentTimeMillis();
			if (endTime - startTime > 800) {
				id_search_lv.onRefreshComplete();
			} else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						id_search_lv.onRefreshComplete();
					}

				}, 800 - (endTime - startTime));
			}
		}
	};

	/**
	 * Sets the image and text of the shared no-network layout, which serves for no network, no
	 * server and no data.
	 */
	private void noDataView(String name, int resource) {
		id_nonet_iv.setImageResource(resource);
		id_nonet_nonettext.setText(name);
	}
}
