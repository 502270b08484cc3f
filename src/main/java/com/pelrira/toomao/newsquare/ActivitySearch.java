/*
 * Shows a product search screen: the typed keyword is sent to a search endpoint in pages of 15,
 * and the results fill a pull-to-refresh list. Searching, pulling down, pulling up and retrying
 * set the shared fields offset, what, from and startTime, then start LoadSearchBaobeiRunnable off
 * the UI thread. The runnable turns the HTTP result into a handler message: the value of what for
 * data, 888 for an empty result, 999 for a failure. The handler then updates the list, the loading
 * and no-network overlay and the refresh indicator on the UI thread, so those fields must be set
 * before the runnable starts.
 */
package com.pelrira.toomao.newsquare;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrira.toomao.BaseActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.adapter.AdapterSearch;
import com.pelrira.toomao.classes.AllGoodsBycate;
import com.pelrira.toomao.classes.GoodsByCate;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.pull_refresh.PullToRefreshBase;
import com.pelrira.toomao.pull_refresh.PullToRefreshBase.Mode;
import com.pelrira.toomao.pull_refresh.PullToRefreshBase.OnRefreshListener2;
import com.pelrira.toomao.pull_refresh.PullToRefreshListView;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ActivitySearch extends BaseActivity implements OnClickListener,OnRefreshListener2<ListView>,
		OnEditorActionListener, TextWatcher {
	private PullToRefreshListView id_search_lv;
	private ListView mListView;
	private RelativeLayout id_nonet_loading,id_nonet_nonet;
	private SharedPreferencesHelper sp;
	private Button id_title_back;
	private EditText id_search_et;
	private ImageView id_search_msg, id_search_cancelinput;
	private LayoutAnimationController lac;
	private LinearLayout id_searchitem_nonetll;
	private TextView id_nonet_nonettext;
	private ImageView id_nonet_iv;
	private String keyWord = "";

	/**
	 * True for pull-down refreshes, which skip the list's layout animation when data arrives;
	 * searches set it false so the animation plays.
	 */
	private boolean isPullDown = true;
	private AdapterSearch adapterSearch;
	private List<GoodsByCate> infos;// 第一次加载数据请求接口存放数据集合；
	private List<GoodsByCate> infosPlus;// 上拉加载更多的时候存放数据的集合；
	/**
	 * Number of items already loaded, sent as the request's offset so that a page continues after
	 * them.
	 */
	private int offset = 0;
	private AllGoodsBycate allGoodsBycate;// 第一次加载数据和上拉加载更多的属性集合；
	private Gson gson;
	private int what = 0; // 请求成功后发送的消息类型；
	private boolean isFirst = true;// 首次返回空数据时不提示没有更多数据；
	private long startTime, endTime;// 用于控制加载界面和刷新状态的最短显示时间；

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_new);
		initView();
		setClick();
	}

	private void initView() {
		// Pull-to-refresh stays disabled until the first search; goSearch switches it to both
		// directions.
		sp = MyApplication.getApplicationInstance().sp;
		id_title_back = (Button) findViewById(R.id.id_title_back);
		id_search_et = (EditText) findViewById(R.id.id_search_et);
		id_search_msg = (ImageView) findViewById(R.id.id_search_msg);
		id_search_cancelinput = (ImageView) findViewById(R.id.id_search_cancelinput);
		id_search_lv = (PullToRefreshListView) findViewById(R.id.id_search_lv);
		id_search_lv.setMode(Mode.DISABLED);
		mListView = id_search_lv.getRefreshableView();
		// Each list row zooms in when the layout animation is started, which the handler does for
		// searches but not for pull-down refreshes.
		lac = new LayoutAnimationController(AnimationUtils.loadAnimation(ActivitySearch.this, R.anim.zoom_in)); 
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
		mListView.setLayoutAnimation(lac);
		mListView.startLayoutAnimation();
		id_searchitem_nonetll = (LinearLayout) findViewById(R.id.id_searchitem_nonetll);
		id_nonet_nonet = (RelativeLayout) findViewById(R.id.id_nonet_nonet);
		id_nonet_loading = (RelativeLayout) findViewById(R.id.id_nonet_loading);
		id_nonet_nonettext = (TextView) findViewById(R.id.id_nonet_nonettext);
		id_nonet_iv = (ImageView) findViewById(R.id.id_nonet_iv);
		gson = new Gson();
	}

	private void setClick() {
		id_search_et.setOnEditorActionListener(ActivitySearch.this);
		id_nonet_nonet.setOnClickListener(ActivitySearch.this);
		id_title_back.setOnClickListener(ActivitySearch.this);
		id_search_msg.setOnClickListener(ActivitySearch.this);
		id_search_cancelinput.setOnClickListener(ActivitySearch.this);
		id_search_et.addTextChangedListener(ActivitySearch.this);
		id_search_lv.setOnRefreshListener(this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		isPullDown = true;
		refreshData(ActivitySearch.this, "");
	}

	/**
	 * Loads the next page and uses what = 1 so the handler appends to infos instead of replacing
	 * it. A page shorter than 10 items is taken as the last one. For example, a first page of 8
	 * items makes offset 8, which is under 10, so no request is sent. A full first page of 15
	 * makes offset 15, and the next request asks for items from 15 onward.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		isPullDown = false;
		if (NetUtils.isHttpConnected(ActivitySearch.this)) {
			startTime = System.currentTimeMillis();
			what = 1;
			if (infos != null) {
				if (offset == 0) {
					offset += infos.size();
					if (offset < 10) {
						id_search_lv.onRefreshComplete();
						return;
					}
				} else {
					if (infosPlus != null && infosPlus.size() < 10) {
						id_search_lv.onRefreshComplete();
						return;
					}
				}
				// An empty from makes an empty result show the "no more data" toast in the
				// handler.
				from = "";
				ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
			} else {
				id_search_lv.onRefreshComplete();
			}
		} else {
			Toast.makeText(ActivitySearch.this, "请检查网络连接", Toast.LENGTH_SHORT)
					.show();
			id_search_lv.onRefreshComplete();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Action id 0 is reported for an unspecified editor action, such as Enter. Returning false
		// lets the editor keep its default handling.
		if (actionId == 0) {
			InputMethodManager imm = (InputMethodManager) id_search_et
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			goSearch();
		}
		return false;
	}

	/**
	 * Starts a fresh search from the trimmed text. It resets offset and what so the handler
	 * replaces the list, and it shows the loading overlay that the handler hides later. An empty
	 * keyword only shows a toast. With no connection, the overlay is shown as a clickable retry
	 * view.
	 */
	private void goSearch() {
		id_search_lv.setMode(Mode.BOTH);
		InputMethodManager imm = (InputMethodManager) id_search_et.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		keyWord = id_search_et.getText().toString().trim();
		if (!keyWord.equals("")) {
			if (NetUtils.isHttpConnected(ActivitySearch.this)) {
				what = 0;
				offset = 0;
				startTime = System.currentTimeMillis();
				id_searchitem_nonetll.setVisibility(View.VISIBLE);
				id_nonet_loading.setVisibility(View.VISIBLE);
				isPullDown = false;
				ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
			} else {
				id_search_lv.setVisibility(View.GONE);
				id_searchitem_nonetll.setVisibility(View.VISIBLE);
				id_nonet_nonet.setVisibility(View.VISIBLE);
				id_nonet_nonet.setClickable(true);
				noDataView("请检查网络连接", R.drawable.icon_no_net);
				ToastUtils.showToast(ActivitySearch.this, "请检查网络连接");
			}
		} else {
			ToastUtils.showToast(ActivitySearch.this, "请输入搜索内容");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_back:
			finishIt();
			break;
		// The retry view re-runs the last keyword from the first page; showLoaddingLayout swaps
		// the no-network view for the loading view through the handler.
		case R.id.id_nonet_nonet:
			if (NetUtils.isHttpConnected(ActivitySearch.this)) {
				showLoaddingLayout();
				what = 0;
				offset = 0;
				ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
			} else {
				ToastUtils.showToast(ActivitySearch.this, "请检查网络连接");
			}
			break;
		case R.id.id_search_msg:
			goSearch();
			break;
		// Clearing the text also hides the results list. The list stays hidden until the handler
		// shows it again when data arrives.
		case R.id.id_search_cancelinput:
			id_search_et.setText("");
			id_search_cancelinput.setVisibility(View.GONE);
			id_search_lv.setVisibility(View.GONE);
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

	/**
	 * Pull-down refresh reloads the first page. The second argument is stored in from, which
	 * decides whether an empty result shows a toast or reloads the adapter.
	 */
	private void refreshData(Context context, String fuck) {
		if (NetUtils.isHttpConnected(context)) {
			offset = 0;
			what = 0;
			startTime = System.currentTimeMillis();
			from = fuck;
			ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
		} else {
			Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
			id_search_lv.onRefreshComplete();
		}
	}

	@Override
	public void onBackPressed() {
		finishIt();
	}

	/**
	 * Both the back key and the title back button close the screen with a slide-out-to-the-right
	 * animation.
	 */
	private void finishIt() {
		this.finish();
		this.overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Shows the clear-input button only while the text has non-blank content.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!s.toString().trim().equals("")) {
			id_search_cancelinput.setVisibility(View.VISIBLE);
		} else {
			id_search_cancelinput.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Runs off the UI thread and reads offset, keyWord and what when it starts, so callers set
	 * them before starting it. The keyword is URL-encoded as UTF-8, and each request asks for at
	 * most 15 items. Results are only handed to the handler, never touched here.
	 */
	class LoadSearchBaobeiRunnable implements Runnable {
		@Override
		public void run() {
			try {
				RestResult ret = HttpDownloader.Instance().httpGet(
						"https://api.shop.example/1.1/search?offset=" + offset
								+ "&max=15&type=0&keyword="
								+ URLEncoder.encode(keyWord, "UTF-8")
								+ "&sort=&order=");
				Message msg = new Message();
				if (ret.getCode() == 200) {
					allGoodsBycate = gson.fromJson(ret.getBody(),
							AllGoodsBycate.class);
					// A null parse result or an empty results list both become message 888. Only a
					// non-empty list is sent with the caller's message type.
					if (allGoodsBycate == null
							|| allGoodsBycate.getResults() == null
							|| allGoodsBycate.getResults().size() <= 0) {
						handler.sendEmptyMessage(888);
					} else {
						msg.what = what;
						msg.obj = allGoodsBycate.getResults();
						handler.sendMessage(msg);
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

	private String from = "";

	/**
	 * Created without an explicit looper, so it runs handleMessage on the thread that builds the
	 * activity. This is where all view and adapter changes from background results happen.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (id_search_lv.getVisibility() == View.GONE) {
					id_search_lv.setVisibility(View.VISIBLE);
				}
				// Message 0 replaces the whole list with the first page. The adapter is created
				// once and refreshed afterwards.
				infos = (List<GoodsByCate>) msg.obj;
				if (adapterSearch == null) {
					adapterSearch = new AdapterSearch(ActivitySearch.this,
							infos);
					mListView.setAdapter(adapterSearch);
				} else {
					adapterSearch.refreshData(infos);
				}
				if (!isPullDown) {
					mListView.startLayoutAnimation();
				}
				endTime = System.currentTimeMillis();
				// Keeps the loading overlay visible for at least 1200 ms after startTime. For
				// example, a reply after 300 ms hides it 900 ms later, while a reply after 1500 ms
				// hides it at once.
				if (endTime - startTime <= 1200) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (id_nonet_loading.getVisibility() == View.VISIBLE
									|| id_nonet_nonet.getVisibility() == View.VISIBLE) {
								id_searchitem_nonetll.setVisibility(View.GONE);
								id_nonet_nonet.setVisibility(View.GONE);
								id_nonet_loading.setVisibility(View.GONE);
								id_search_lv.setVisibility(View.VISIBLE);
							}
						}
					}, 1200 - (endTime - startTime));
				} else {
					if (id_nonet_loading.getVisibility() == View.VISIBLE
							|| id_nonet_nonet.getVisibility() == View.VISIBLE) {
						id_searchitem_nonetll.setVisibility(View.GONE);
						id_nonet_nonet.setVisibility(View.GONE);
						id_nonet_loading.setVisibility(View.GONE);
						id_search_lv.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 1:// 上拉加载更多
				if (id_search_lv.getVisibility() == View.GONE) {
					id_search_lv.setVisibility(View.VISIBLE);
				}
				// Appends the new page and advances offset by its size. For example, an offset of
				// 15 plus a page of 15 gives 30 for the next pull-up. This assumes an adapter and
				// infos already exist from message 0.
				infosPlus = (List<GoodsByCate>) msg.obj;
				offset += infosPlus.size();
				infos.addAll(infosPlus);
				adapterSearch.notifyDataSetChanged();
				break;
			case 888:// 空数据加载的提醒；
				// With nothing loaded yet, the overlay shows a non-clickable "no results" message
				// instead of a retry view.
				if (infos == null || infos.size() <= 0) {
					if (allGoodsBycate == null || allGoodsBycate.getResults() == null
							|| allGoodsBycate.getResults().size() <= 0) {
						id_searchitem_nonetll.setVisibility(View.VISIBLE);
						id_nonet_nonet.setVisibility(View.VISIBLE);
						id_nonet_loading.setVisibility(View.GONE);
						id_search_lv.setVisibility(View.GONE);
						noDataView("暂时没搜索到宝贝", R.drawable.icon_nonet_search);
						id_nonet_nonet.setClickable(false);
					}
				} else {
					if (offset == 0) {
						if (allGoodsBycate == null || allGoodsBycate.getResults() == null
								|| allGoodsBycate.getResults().size() <= 0) {
							id_searchitem_nonetll.setVisibility(View.VISIBLE);
							id_nonet_nonet.setVisibility(View.VISIBLE);
							id_nonet_loading.setVisibility(View.GONE);
							id_search_lv.setVisibility(View.GONE);
							noDataView("暂时没搜索到宝贝", R.drawable.icon_nonet_search);
							id_nonet_nonet.setClickable(false);
						}
					}
				}
				// isFirst suppresses the toast for the very first message the handler receives.
				// After that, an empty result shows "no more data" when from is empty, or
				// otherwise resets the adapter to the latest results.
				if (!isFirst) {
					if (from.equals("")) {
						ToastUtils.showToast(ActivitySearch.this, "没有更多数据");
					} else {
						if (adapterSearch != null) {
							infos = (allGoodsBycate != null && allGoodsBycate.getResults() != null)
									? allGoodsBycate.getResults() : new ArrayList<GoodsByCate>();
							adapterSearch.refreshData(infos);
						}
					}
				}
				break;
			case 999:// 请求返回错误码，无法连接服务器
				// The error overlay replaces either a visible loading view or a hidden overlay.
				// The toast is shown in every case.
				if (id_nonet_loading.getVisibility() == View.VISIBLE
						|| id_nonet_nonet.getVisibility() == View.GONE) {
					id_searchitem_nonetll.setVisibility(View.VISIBLE);
					id_nonet_nonet.setVisibility(View.VISIBLE);
					id_nonet_loading.setVisibility(View.GONE);
					id_search_lv.setVisibility(View.GONE);
					noDataView("无法连接服务器", R.drawable.icon_no_net);
				}
				ToastUtils.showToast(ActivitySearch.this, "无法连接服务器,请稍候尝试重新连接");
				break;
			}
			// The refresh indicator completes at least 800 ms after startTime. For example, a
			// reply at 500 ms completes it 300 ms later.
			isFirst = false;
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
		};
	};

	/**
	 * Sets the icon and text of the shared overlay, which is used for the no-network, no-results
	 * and server-error states.
	 */
	private void noDataView(String name, int resource) {
		id_nonet_iv.setImageResource(resource);
		id_nonet_nonettext.setText(name);
	}
}
