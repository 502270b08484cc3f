/*
 * Searches goods by keyword over HTTP and shows the results in a pull-to-load-more list, 15 items
 * per request. goSearch, refreshData and the retry tap reset offset and what to 0, then run
 * LoadSearchBaobeiRunnable on a worker thread; onLoadMore sets what to 1 and asks for the page
 * after the items already loaded. The runnable reports back through handler, and the message code
 * picks the branch: 0 replaces the list, 1 appends a page, 888 means an empty reply and 999 a
 * failed one. The fields offset, what, from, isFirst, startTime and allGoodsBycate carry state
 * between the UI thread and the worker.
 */
package com.pelrira.toomao.square;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrira.toomao.BaseActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.adapter.SearchGoodsAdapter;
import com.pelrira.toomao.classes.AllGoodsBycate;
import com.pelrira.toomao.classes.GoodsByCate;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.pull_refresh.PullLoadMoreRecyclerView;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActivitySearch extends BaseActivity implements TextWatcher, OnClickListener, OnEditorActionListener, PullLoadMoreRecyclerView.PullLoadMoreListener {

	/**
	 * Set only by goSearch from the trimmed input; refresh, load-more and retry reuse the last
	 * value.
	 */
	private String keyWord = "";

	private DisplayMetrics displayMetrics;
	private SharedPreferencesHelper prefsHelper;

	private ImageView id_title_back;
	EditText id_search_et;
	PullLoadMoreRecyclerView id_search_pullmore;
	LinearLayout id_searchitem_nonetll;
	RelativeLayout id_nonet_nonet, id_nonet_loading;
	private TextView id_nonet_nonettext;
	private ImageView id_nonet_iv;
	private ImageView id_search_cancelinput;
	private ImageView id_search_msg;

	SearchGoodsAdapter searchGoodsAdapter;
	private Gson gson;
	AllGoodsBycate allGoodsBycate;
	/**
	 * infos is the list given to the adapter; infosPlus is the most recently appended page, and
	 * its size decides whether onLoadMore asks for more.
	 */
	List<GoodsByCate> infos;
	List<GoodsByCate> infosPlus;
	/**
	 * True after a pull-down refresh; the case 0 branch runs the layout animation only when this
	 * is false.
	 */
	boolean isPullDown = true;
	/**
	 * Count of items already loaded, sent as the offset query parameter; a new search, a refresh
	 * or a retry resets it to 0.
	 */
	int offset = 0;
	private LayoutAnimationController layoutAnimation;
	/**
	 * Timestamps that keep the loading view up for at least 1200 ms and the load-more spinner for
	 * at least 800 ms after a request starts.
	 */
	long startTime, endTime;
	/**
	 * Message code the runnable sends with a non-empty result: 0 replaces the list, 1 appends to
	 * it.
	 */
	private int what = 0;
	/**
	 * Cleared at the end of every handled message, so only the first message can skip the 888
	 * branch's toast or list reset.
	 */
	boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_new);
		initView();
		setClick();
	}

	private void initView() {
		displayMetrics = MyApplication.getApplicationInstance().getDisPlay();
		prefsHelper = MyApplication.getApplicationInstance().sp;
		id_title_back = (ImageView) findViewById(R.id.id_title_back);
		id_search_et = (EditText) findViewById(R.id.id_search_et);
		//启动软键盘
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager =
						(InputMethodManager) id_search_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(id_search_et, 0);
			}
		}, 998);
		
		id_search_msg = (ImageView)findViewById(R.id.id_search_msg);
		id_search_cancelinput = (ImageView) findViewById(R.id.id_search_cancelinput);
		id_search_pullmore = (PullLoadMoreRecyclerView) findViewById(R.id.id_search_pullmore);
		id_search_pullmore.setLinearLayout();
		// Pull-down refresh stays off until goSearch turns it on, so there is nothing to refresh
		// before the first search.
		id_search_pullmore
				.setPullRefreshEnable(false);
		// The margin scales with screen width, e.g. 1080 px * 20 / 750 = 28 after integer
		// division.
		id_search_pullmore.setRecMargin(displayMetrics.widthPixels * 20
				/ 750);
		layoutAnimation = new LayoutAnimationController(AnimationUtils.loadAnimation(
				this, R.anim.zoom_in));
		layoutAnimation.setOrder(LayoutAnimationController.ORDER_NORMAL);
		id_search_pullmore.setLayoutAnimation(layoutAnimation);
		
		id_searchitem_nonetll = (LinearLayout) findViewById(R.id.id_searchitem_nonetll);
		id_nonet_nonet = (RelativeLayout) findViewById(R.id.id_nonet_nonet);
		id_nonet_loading = (RelativeLayout) findViewById(R.id.id_nonet_loading);
		id_nonet_nonettext = (TextView) findViewById(R.id.id_nonet_nonettext);
		id_nonet_iv = (ImageView)findViewById(R.id.id_nonet_iv);
		gson = new Gson();

	}

	private void setClick() {
		id_search_et.setOnEditorActionListener(this);
		id_nonet_nonet.setOnClickListener(this);
		id_title_back.setOnClickListener(this);
		id_search_msg.setOnClickListener(this);
		id_search_cancelinput.setOnClickListener(this);
		id_search_et.addTextChangedListener(this);
		id_search_pullmore.setPullLoadMoreListener(this);
	}

	@Override
	public void onRefresh() {
		isPullDown = true;
		refreshData(this,"");
	}

	@Override
	public void onLoadMore() {
		// Decides whether another page exists. While offset is 0, it first adds the first page's
		// size, e.g. 7 items gives offset 7, which is below 10, so loading stops; 15 items gives
		// offset 15 and a request from 15. After that, a last page of fewer than 10 items stops
		// further loading.
		isPullDown = false;
		// 调取下一页数据
		if (NetUtils.isHttpConnected(this)) {
			startTime = System.currentTimeMillis();
			what = 1;
			if (infos!=null) {
				if (offset == 0) {
					offset += infos.size();
					if (offset < 10) {
						id_search_pullmore.setPullLoadMoreCompleted();
						return;
					}
				} else if (infosPlus != null) {
					if (infosPlus.size() < 10) {
						id_search_pullmore.setPullLoadMoreCompleted();
						return;
					}
				}
				// An empty from makes an empty 888 reply show the "no more data" toast.
				from="";
				ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
			} else {
				id_search_pullmore.setPullLoadMoreCompleted();
			}
		} else {
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT)
					.show();
			id_search_pullmore.setPullLoadMoreCompleted();
		}
	}

	/**
	 * Reports to handler: msg.what is the current what for a non-empty result list, 888 for a 200
	 * reply with no results, and 999 for any other status. An exception is printed and also sends
	 * 999.
	 */
	class LoadSearchBaobeiRunnable implements Runnable {
		@Override
		public void run() {
			try {
				HttpDownloader httpDownloader = HttpDownloader.Instance();
				// Keyword is URL-encoded as UTF-8; each request asks for at most 15 items starting
				// at offset.
				RestResult rr = httpDownloader.httpGet("https://api.market.example/1.1/search"
						+ "?offset=" + offset
						+ "&max=15"
						+ "&type=0&keyword="
						+ URLEncoder.encode(keyWord, "UTF-8") + "&sort=&order="
						);
				Message msg = new Message();
				// Any non-200 status, or an exception while fetching or parsing, ends in message
				// 999.
				if (rr.getCode() == 200) {
					allGoodsBycate = gson.fromJson(
							rr.getBody(),
							AllGoodsBycate.class);
					// A 200 reply with a null body object or an empty result list is reported as
					// 888, not as what.
					if (allGoodsBycate!=null&&allGoodsBycate.getResults()!=null&&allGoodsBycate.getResults().size()>0) {
						msg.what = what;
						msg.obj = allGoodsBycate.getResults();
						handler.sendMessage(msg);
					}else{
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
	 * Created with the no-argument constructor, so it is bound to the thread that builds the
	 * activity, and every branch below touches views there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 999:
				// Switches to the error layout only while loading is shown or the error layout is
				// hidden; otherwise only the toast repeats.
				if (id_nonet_loading.getVisibility() == View.VISIBLE
						|| id_nonet_nonet.getVisibility() == View.GONE) {
					id_searchitem_nonetll.setVisibility(View.VISIBLE);
					id_nonet_nonet.setVisibility(View.VISIBLE);
					id_nonet_loading.setVisibility(View.GONE);
					id_search_pullmore.setVisibility(View.GONE);
					noDataView("无法连接服务器", R.drawable.icon_no_net);
				}

				ToastUtils.showToast(ActivitySearch.this, "无法连接服务器,请稍候尝试重新连接");
				break;
			case 888:
				// Reads the reply the worker stored in allGoodsBycate, which is still set from the
				// last parse.
				AllGoodsBycate reply = allGoodsBycate;
				List<GoodsByCate> results = reply != null ? reply.getResults() : null;
				// With items already on screen, the empty view replaces them only for a first-page
				// request (offset 0); an empty later page keeps the list.
				if (infos != null && infos.size() > 0) {
					if (offset == 0&&(results == null || results.size() <= 0)) {
						id_searchitem_nonetll.setVisibility(View.VISIBLE);
						id_nonet_nonet.setVisibility(View.VISIBLE);
						id_nonet_loading.setVisibility(View.GONE);
						id_search_pullmore.setVisibility(View.GONE);
						noDataView("暂时没搜索到宝贝", R.drawable.icon_nonet_search);
						id_nonet_nonet.setClickable(false);
					}
				} else {
					 if (results == null || results.size() <= 0) {
						id_searchitem_nonetll.setVisibility(View.VISIBLE);
						id_nonet_nonet.setVisibility(View.VISIBLE);
						id_nonet_loading.setVisibility(View.GONE);
						id_search_pullmore.setVisibility(View.GONE);
						noDataView("暂时没搜索到宝贝", R.drawable.icon_nonet_search);
						id_nonet_nonet.setClickable(false);
					}
				}
				// The first message after creation skips this; afterwards an empty from shows the
				// toast, and any other from replaces the list with the results, or an empty list
				// if there are none.
				if (!isFirst) {
					if (from.equals("")) {
						ToastUtils.showToast(ActivitySearch.this, "没有更多数据");
					}else{
						if (searchGoodsAdapter != null) {
							infos=results != null ? results : new ArrayList<GoodsByCate>();
							searchGoodsAdapter.refreshData(infos);
						}
					}
				} else {
					isFirst = false;
				}
				break;
			case 0:
				if (id_search_pullmore.getVisibility() == View.GONE) {
					id_search_pullmore.setVisibility(View.VISIBLE);
				}
				// A fresh first page replaces infos; the adapter is built on first use and
				// refreshed after that.
				infos = (List<GoodsByCate>) msg.obj;
				if (searchGoodsAdapter == null) {
					searchGoodsAdapter = new SearchGoodsAdapter(
							ActivitySearch.this, id_search_pullmore, infos);
					id_search_pullmore.setAdapter(searchGoodsAdapter);
				} else {
					searchGoodsAdapter.refreshData(infos);
				}
				if (!isPullDown) {
					id_search_pullmore.startLayoutAnimation();
				}
				endTime = System.currentTimeMillis();
				// Keeps the loading view for at least 1200 ms, e.g. a reply after 500 ms hides it
				// after a further 700 ms delay.
				if ((endTime - startTime) > 1200) {
					if (id_nonet_loading.getVisibility() == View.VISIBLE
							|| id_nonet_nonet.getVisibility() == View.VISIBLE) {
						id_searchitem_nonetll.setVisibility(View.GONE);
						id_nonet_nonet.setVisibility(View.GONE);
						id_nonet_loading.setVisibility(View.GONE);
						id_search_pullmore.setVisibility(View.VISIBLE);
					}
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (id_nonet_loading.getVisibility() == View.VISIBLE
									|| id_nonet_nonet.getVisibility() == View.VISIBLE) {
								id_searchitem_nonetll.setVisibility(View.GONE);
								id_nonet_nonet.setVisibility(View.GONE);
								id_nonet_loading.setVisibility(View.GONE);
								id_search_pullmore.setVisibility(View.VISIBLE);
							}
						}
					}, 1200 - (endTime - startTime));
				}
				break;
			case 1:
				if (id_search_pullmore.getVisibility() == View.GONE) {
					id_search_pullmore.setVisibility(View.VISIBLE);
				}
				infosPlus = (List<GoodsByCate>) msg.obj;
				// Advances offset by the page size, e.g. 15 + 15 = 30, then appends the page to
				// infos before notifying the adapter.
				offset += infosPlus.size();
				infos.addAll(infosPlus);
				searchGoodsAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			// Every message code, including 888 and 999, ends the load-more spinner, delayed so it
			// shows for at least 800 ms after startTime.
			isFirst = false;
			endTime = System.currentTimeMillis();
			if ((endTime - startTime) > 800) {
				id_search_pullmore.setPullLoadMoreCompleted();
			} else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						id_search_pullmore.setPullLoadMoreCompleted();
					}
				}, 800 - (endTime - startTime));
			}
		};
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear button shows only while the trimmed text is non-empty.
		if (!s.toString().trim().equals("")) {
			id_search_cancelinput.setVisibility(View.VISIBLE);
		} else {
			id_search_cancelinput.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// KEYCODE_UNKNOWN is 0, so this matches editor action id 0; returning false leaves the
		// event to default handling.
		if (actionId == KeyEvent.KEYCODE_UNKNOWN) {
			// 隐藏软键盘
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
	 * Enables pull-down refresh even when the keyword turns out empty and no request is made.
	 */
	private void goSearch() {
		id_search_pullmore.setPullRefreshEnable(true);
		keyWord = id_search_et.getText().toString().trim();
		if (!keyWord.equals("")) {
			if (NetUtils.isHttpConnected(this)) {
				what = 0;
				offset = 0;
				startTime = System.currentTimeMillis();
				id_searchitem_nonetll.setVisibility(View.VISIBLE);
				id_nonet_loading.setVisibility(View.VISIBLE);
				// False here so the first page runs the layout animation in the case 0 branch.
				isPullDown = false;
				ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
			} else {
				id_search_pullmore.setVisibility(View.GONE);
				id_searchitem_nonetll.setVisibility(View.VISIBLE);
				id_nonet_nonet.setVisibility(View.VISIBLE);
				// Makes the no-network layout clickable, so tapping it reaches the retry case in
				// onClick.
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
		case R.id.id_nonet_nonet:
			// Retry asks for the first page again with the stored keyWord.
			if (!NetUtils.isHttpConnected(this)) {
				ToastUtils.showToast(this, "请检查网络连接");
			} else {
				showLoaddingLayout();
				what = 0;
				offset = 0;
				ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
			}
			break;
		case R.id.id_search_msg:
			goSearch();
			break;
		case R.id.id_search_cancelinput:
			// Clearing the text also triggers onTextChanged, which hides the clear button too.
			id_search_et.setText("");
			id_search_cancelinput.setVisibility(View.GONE);
			id_search_pullmore.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void showLoaddingLayout() {
		// Posted through handler so the visibility change runs on the handler's thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				id_nonet_nonet.setVisibility(View.GONE);
				id_nonet_loading.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Resets paging to the first page and stores from for the 888 branch to check.
	 */
	private void refreshData(Context context,String from) {
		if (NetUtils.isHttpConnected(context)) {
			offset = 0;
			what = 0;
			startTime = System.currentTimeMillis();
			this.from=from;
			ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
		} else {
			Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
			id_search_pullmore.setPullLoadMoreCompleted();
		}
	}

	@Override
	public void onBackPressed() {
		finishIt();
	}

	private void finishIt() {
		finish();
		// No enter animation; the activity slides out to the right.
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}

	/**
	 * @param text 需要显示的提示文字
	 * @param id 需要显示的提示图片id
	 */
	final void noDataView(String text, int id) {
		id_nonet_iv.setImageResource(id);
		id_nonet_nonettext.setText(text);
	}
	
	/**
	 * Empty for refresh and load-more requests; the 888 branch checks it to choose between the
	 * toast and replacing the list.
	 */
	String from="";
}
