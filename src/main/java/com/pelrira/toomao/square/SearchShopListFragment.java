/*
 * Shows shop search results in a pull-to-refresh list that loads pages of up to six shops from a
 * search endpoint. Background runnables build each request from the shared offset, keyword and
 * sort fields, parse the JSON body with Gson and send a coded Message to the handler. The handler
 * binds or appends the results, shows toasts for empty or failed loads and ends the refresh
 * animation. The first initView, a pull down and each SearchShopListEvent reload from offset zero;
 * a pull up appends from the current offset. Tapping a row opens that shop's detail activity.
 */
package com.pelrira.toomao.square;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.AllSearchShopInfo;
import com.pelrira.toomao.classes.SearchShopInfo;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.SearchShopFragmentEvent;
import com.pelrira.toomao.eventbus_event.SearchShopListEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.square.ActivityNewShopInfo;
import com.pelrira.toomao.pull_refresh.PullToRefreshBase;
import com.pelrira.toomao.pull_refresh.PullToRefreshListView;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SearchShopListFragment extends Fragment implements AdapterView.OnItemClickListener{

	private View parentView;
	private Activity context;
	/**
	 * Read from the "type" argument; 1 sorts results by popularity, and 0 changes which
	 * empty-result toasts appear.
	 */
	private int type;
	private String keyWord;// 关键字
	/**
	 * True until the first initView, which runs the initial load and registers with EventBus;
	 * onDestroy unregisters only once this is false.
	 */
	private boolean isFirst = true;

	private boolean keywordTag; // true:为关键字搜索

	private PullToRefreshListView id_goodslist_lv;
	private ListView mListView;

	private long endTime;
	private long startTime;
	/**
	 * Count of shops already fetched, sent as the request offset. It is reset to 0 before each
	 * fresh load and advanced by each page's size, e.g. 0, then 6 after a full first page of six.
	 */
	private int offset = 0;

	private AllSearchShopInfo allSearchShopInfo; // 获取到的店铺列表

	private Gson gson;

	private SearchShopListAdapter shopListAdapter; // 店铺列表adapter

	private List<SearchShopInfo> shops; // 店铺list

	private List<SearchShopInfo> shopsPlus; // 附加的店铺list

	/**
	 * Stays empty unless type is 1, which sets it to hot; nothing resets it afterwards.
	 */
	private String sort = "";

	private boolean flag = true; // 为true时跳过一次“没有更多数据”提示

	/**
	 * Created on the thread that builds the fragment, so results from the loader threads are
	 * handled here and can touch views. Codes: 0 is a fresh page, 1 a next page, 777 an empty next
	 * page, 888 an empty fresh load, 999 a failed request.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A fresh page replaces the list; offset was set to 0 before the request, so
				// afterwards it equals this page's size.
				shops = (List<SearchShopInfo>) msg.obj;
				if (shopListAdapter == null) {
					shopListAdapter = new SearchShopListAdapter(
							getContext(), shops);
					mListView.setAdapter(shopListAdapter);
				} else {
					shopListAdapter.refresh(shops);
				}
				offset += shops.size();
				break;
			case 1:
				shopsPlus = (List<SearchShopInfo>) msg.obj; // 上拉加载更多
				// With no first page shown yet, this page becomes the list and the adapter is set
				// here.
				if (shopListAdapter == null) {
					shops = shopsPlus;
					shopListAdapter = new SearchShopListAdapter(getContext(), shops);
					mListView.setAdapter(shopListAdapter);
				} else {
					shops.addAll(shopsPlus); // 附加到当前List
					shopListAdapter.notifyDataSetChanged();
				}
				offset += shopsPlus.size();
				break;
			case 777: // 获取数据为空

				// The first empty result after creation is silent and clears flag; later ones show
				// the toast.
				if (flag) {
					flag = flag ? false : true;
				} else {
					Toast.makeText(getContext(),
							"没有更多数据", Toast.LENGTH_SHORT).show();
				}
				break;
			case 888:
				// For a keyword search an empty result clears the shown shops; when type is 0 a
				// toast also says the keyword has no data.
				if (type == 0) {
					if (keywordTag == true) {
						if (shops != null) {
							shops.clear();
						}
						if (shopListAdapter != null) {
							shopListAdapter.notifyDataSetChanged(); // 通知，刷新一次adapter
						}
						Toast.makeText(
								getContext(),
								"您搜索的关键字没有相应的数据",
								Toast.LENGTH_SHORT).show();
						break;
					}
					// For type 0 without a keyword the toast always shows; flag is only cleared.
					if (flag) {
						flag = flag ? false : true;
					}
					Toast.makeText(getContext(),
							"没有更多数据", Toast.LENGTH_SHORT).show();
				} else {
					if (keywordTag == true) {
						if (shops != null) {
							shops.clear();
						}
						if (shopListAdapter != null) {
							shopListAdapter.notifyDataSetChanged(); // 通知，刷新一次adapter
						}
						break;
					}
					if (flag) {
						flag = flag ? false : true;
					} else {
						Toast.makeText(getContext(),
								"没有更多数据", Toast.LENGTH_SHORT).show();
					}

				}

				break;
			case 999:
				Toast.makeText(getContext(),
						"无法连接服务器,请稍候尝试重新连接", Toast.LENGTH_SHORT).show();
				break;
			}

			// Keeps the refresh indicator up for at least 800 ms: a response 300 ms after
			// startTime posts the completion with a 500 ms delay. The initial load leaves
			// startTime at 0, so the difference is large and completion is immediate.
			endTime = System.currentTimeMillis();
			if (endTime - startTime > 800) {
				id_goodslist_lv.onRefreshComplete();
			} else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						id_goodslist_lv.onRefreshComplete();
					}
				}, 800 - (endTime - startTime));
			}
			EventBus.getDefault().post(new SearchShopFragmentEvent("dissDialog")); // 发送 diss Dialog消息
		}
	};

	private SimpleDateFormat mDateFormat = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.search_fragment_shoplist, null);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle b = getArguments();
		// Without arguments, initView and setClick do not run, so the list views and listeners
		// stay unset.
		if (b != null) {
			type = b.getInt("type");
			keyWord = b.getString("keyword");
			initView();
			setClick();
		}
	}

	/**
	 * 点击方法
	 */
	private void setClick() {
		// 条目点击事件
		mListView.setOnItemClickListener(this);
		// 上拉和下拉刷新监听
		id_goodslist_lv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull down restarts from offset 0 and records startTime for the handler's
						// minimum refresh time.
						if (NetUtils.isHttpConnected(getContext())) {
							offset = 0;
							startTime = System.currentTimeMillis();
							ThreadUtils.newThread(new LoadSearchShopRunnable());
						} else {
							Toast.makeText(getContext(),
									"请检查网络连接", Toast.LENGTH_SHORT).show();
							// With no request started, the handler will not end the refresh, so it
							// is ended here.
							id_goodslist_lv.onRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull up keeps offset, so the next page starts after the shops already
						// shown.
						if (NetUtils.isHttpConnected(getContext())) {
							startTime = System.currentTimeMillis();
							ThreadUtils.newThread(new LoadMoreRunnable());
						} else {
							Toast.makeText(getContext(),
									"请检查网络连接", Toast.LENGTH_SHORT).show();
							id_goodslist_lv.onRefreshComplete();
						}

					}
				});
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// Must be set before formatDateTime is called.
		mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		id_goodslist_lv = (PullToRefreshListView) parentView
				.findViewById(R.id.id_goodslist_lv);
		id_goodslist_lv.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = id_goodslist_lv.getRefreshableView();
		mListView.setCacheColorHint(Color.TRANSPARENT);
		 mListView.setDivider(null);
		 mListView.setDividerHeight(ConvertUtils.dip2px(getContext(), 12));
		LayoutAnimationController lac = new LayoutAnimationController(
				AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in));
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
		mListView.setLayoutAnimation(lac);
		mListView.startLayoutAnimation();
		// The initial load is not a keyword search, even though it uses the keyword from the
		// arguments.
		keywordTag = false;
		if (isFirst) {
			if (NetUtils.isHttpConnected(getContext())) {
				ThreadUtils.newThread(new LoadSearchShopRunnable());
			} else {
				Toast.makeText(getContext(), "请检查网络连接", Toast.LENGTH_SHORT)
						.show();
			}
			EventBus.getDefault().register(this);
			// Always sets false, so the initial load and EventBus registration do not repeat if
			// initView runs again.
			isFirst = isFirst ? false : true;
		}
	}

	/**
	 * 设置最后刷新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		id_goodslist_lv.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time yields an empty label instead of a formatted date.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	/**
	 * Handles SearchShopListEvent posts from the EventBus registered in initView. The event
	 * message becomes the keyword, and the search restarts from offset 0 with keywordTag set, so
	 * an empty result clears the list. startTime is not updated here.
	 */
	public void onEventMainThread(SearchShopListEvent event) {
		if (NetUtils.isHttpConnected(getContext())) {
			keywordTag = true;
			offset = 0;
			keyWord = event.getMsg();
			ThreadUtils.newThread(new LoadSearchShopRunnable());
		} else {
			Toast.makeText(getContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchShopListFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchShopListFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!isFirst) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * 从头获取数据
	 */
	class LoadSearchShopRunnable implements Runnable {
		@SuppressWarnings("unchecked")
		public void run() {
			try {
				RestResult ret = null;
				// Only type 1 changes sort; any other type keeps the value already in sort.
				switch (type) {
				case 1: // 类型1按人气排序
					sort = "hot";
					break;
				default:
					break;
				}
				ret = HttpDownloader.Instance().httpGet(
						"https://api.shop-search.example/1.1/search?offset=" + offset
								+ "&max=" + 6 + "&type=" + 1 + "&keyword="
								+ URLEncoder.encode(keyWord, "UTF-8") + "&sort=" + sort + "&order=");
				Message msg = new Message();

				// Only HTTP 200 with a non-empty results list yields data; an empty or missing
				// list sends 888, and any other status sends 999.
				if (ret.getCode() == 200) {
					gson = new Gson();
					allSearchShopInfo = gson.fromJson(ret.getBody(),
							AllSearchShopInfo.class);
					if (allSearchShopInfo != null
							&& allSearchShopInfo.getResults() != null
							&& allSearchShopInfo.getResults().size() > 0) {
						msg.what = 0;
						msg.obj = allSearchShopInfo.getResults();
						handler.sendMessage(msg);
					} else {
						msg.what = 888;
						handler.sendMessage(msg);
					}
				} else {
					msg.what = 999;
					handler.sendMessage(msg);
				}

			} catch (Exception e) {
				// Any exception, including a parse failure, is sent to the handler as 999, so the
				// refresh still ends.
				e.printStackTrace();
				handler.sendEmptyMessage(999);
			}
		}
	}

	/**
	 * 上拉加载更多
	 */
	class LoadMoreRunnable implements Runnable {
		@SuppressWarnings("unchecked")
		public void run() {
			try {
				RestResult ret = null;

				ret = HttpDownloader.Instance().httpGet(
						"https://api.shop-search.example/1.1/search?offset=" + offset
								+ "&max=" + 6 + "&type=" + 1 + "&keyword="
								+ (keyWord == null ? null : URLEncoder.encode(keyWord, "UTF-8"))
								+ "&sort=" + sort + "&order=");
				Message msg = Message.obtain();

				// Same checks as the fresh load, but an empty page sends 777, which the handler
				// treats as the end of the list.
				if (ret.getCode() == 200) {
					gson = new Gson();
					allSearchShopInfo = gson.fromJson(ret.getBody(),
							AllSearchShopInfo.class);
					if (allSearchShopInfo != null
							&& allSearchShopInfo.getResults() != null
							&& allSearchShopInfo.getResults().size() > 0) {
						msg.what = 1;
						msg.obj = allSearchShopInfo.getResults();
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(777); // 没有更多数据
					}
				} else {
					handler.sendEmptyMessage(999); // 无法连接服务器
				}

			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(999);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so getContext returns the hosting activity for toasts, the adapter and intents.
		context = activity;
	}

	public Activity getContext() {
		return context;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getContext(),
				ActivityNewShopInfo.class);
		// Subtracts one from position because list rows sit one place after their index in shops;
		// the shop id is passed as the shopId extra.
		intent.putExtra("shopId", shops.get(position-1).getId());
		startActivity(intent);
		getContext().overridePendingTransition(R.anim.comm_slide_in_from_right,
				R.anim.comm_scale_out);
	}

}
