/*
 * Builds a shop home screen from four feeds: an advert carousel, a row of top categories, theme
 * banners and a hot-goods list. Each feed is fetched on its own worker thread, parsed with Gson
 * and cached in shared preferences when non-empty. The worker then posts a code to one main-thread
 * Handler: 0 to 4 carry data, 888 means an empty list and 999 a failed request. The Handler
 * switches between a loading layout, a no-network layout and the pull-to-refresh scroll view,
 * keeping the loading layout and the refresh spinner up for at least 800 ms after startTime. A
 * pull-down or a tap on the no-network layout restarts the same four workers.
 */
package com.pelrira.toomao.newsquare;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrira.toomao.LoginActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.adapter.AdapterSquareGoods;
import com.pelrira.toomao.adapter.AdvPagerAdapter;
import com.pelrira.toomao.chat.ActivityChatList;
import com.pelrira.toomao.classes.Advertisement;
import com.pelrira.toomao.classes.AdvertisementData;
import com.pelrira.toomao.classes.AllCategories;
import com.pelrira.toomao.classes.AllMingPin;
import com.pelrira.toomao.classes.AllThemes;
import com.pelrira.toomao.classes.Categories;
import com.pelrira.toomao.classes.MingPin;
import com.pelrira.toomao.classes.Theme;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.AutoScrollViewPager;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.AddShopEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.pre_lolipop.ActivityTransitionLauncher;
import com.pelrira.toomao.pull_refresh.PullToRefreshBase;
import com.pelrira.toomao.pull_refresh.PullToRefreshScrollView;
import com.pelrira.toomao.square.ActivityCitySel;
import com.pelrira.toomao.square.ActivityGoodsInfo;
import com.pelrira.toomao.square.ActivityGoodsType;
import com.pelrira.toomao.square.ActivitySearch;
import com.pelrira.toomao.square.ActivityThemeVp;
import com.pelrira.toomao.square.SelectSortActivity;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.pelrira.toomao.waterdrop.CoverManager;
import com.pelrira.toomao.waterdrop.DropCover;
import com.pelrira.toomao.waterdrop.WaterDrop;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own listener for view clicks, pull-to-refresh, hot-goods item taps and
 * carousel page changes, so setClick registers this for all of them.
 */
public class FragmentNewSquare extends Fragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ScrollView>, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {
	/**
	 * Inflated in onCreateView; every findViewById in initView goes through it, so it must exist
	 * before onActivityCreated runs.
	 */
	private View parentView;
	private WaterDrop id_square_drop;
	private DisplayMetrics display;
	private ImageView id_square_citybt, id_square_cart;
	private TextView id_squaremain_searchtv;
	private LinearLayout id_square_titlell;
	private LinearLayout id_squaremain_searchll, id_square_topllfack;
	private AutoScrollViewPager id_square_vp;
	private RelativeLayout adview;
	private LinearLayout poingLayout;

	private Gson gson;
	private SharedPreferencesHelper sp;

	/**
	 * Stays null until showAdv parses a reply; initAdvPager and onPageSelected read its size.
	 */
	private ArrayList<Advertisement> advList = null;
	private AdvPagerAdapter advAdapter;
	private String adUrl = "https://api.market.example/1.1/adverts";// 广告地址

	private RecyclerView id_square_assort = null;
	private LinearLayoutManager linearLayoutManager = null;
	private LinearLayout id_square_addiv = null;
	private ImageView addIv = null;
	/**
	 * One LayoutParams instance shared by every theme banner that addIvs creates, sized by
	 * midItemHeight with a 12 dp bottom margin.
	 */
	private LinearLayout.LayoutParams params = null;
	/**
	 * Banner height is 0.5277778 of the screen width, so a 720 px wide screen gives 380 px.
	 */
	private int midItemHeight;
	private List<Theme> themes;
	private List<Categories> titles;
	private AllThemes allThemes;
	private AllMingPin allMingPin;
	private AllCategories allCategories;

	private RelativeLayout id_square_zhutirl;
	private RelativeLayout id_square_mprl;
	private ListView id_square_hotgoodslv;
	
	
	private AdapterSquareGoods adapterSquareGoods;
	private List<MingPin> mingPins;

	private RelativeLayout id_nonet_nonet;
	private RelativeLayout id_nonet_loading;
	private TextView id_nonet_nonettext;

	private FrameLayout id_square_topcatefl;

	private ImageView id_nonet_iv;

	private PullToRefreshScrollView id_square_sv;

	private Theme theme;

	/**
	 * Status bar height in pixels set by gotHeight; 0 when the system dimen is not found.
	 */
	int topBarHeight;

	private Categories title;

	private AdapterSortRecView sortAdapter;

	/**
	 * startTime marks when a load begins and endTime when a reply is handled; their difference
	 * sets how long the loading layout and the refresh spinner still stay up.
	 */
	private float endTime;

	private float startTime;


	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the fragment; workers send messages here so all view changes happen on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// The first category reply creates the adapter and later replies refresh it;
					// the click listener is set again each time so it reads the latest titles.
					titles = (List<Categories>) msg.obj;
					if (sortAdapter == null) {
						sortAdapter = new AdapterSortRecView(getActivity(), titles);
						id_square_assort.setAdapter(sortAdapter);
					} else {
						sortAdapter.refreshView(titles);
					}
					sortAdapter.setOnItemClickLitener(new TitleOnitemClickListener());
					endTime = System.currentTimeMillis();
					// Example: a reply 300 ms after startTime hides the loading layout 500 ms
					// later, while a reply at 900 ms hides it at once. The visibility check means
					// only the first reply to arrive changes the layout.
					if (endTime - startTime > 800) {
						if (id_nonet_loading.getVisibility() == View.VISIBLE) {
							id_nonet_nonet.setVisibility(View.GONE);
							id_nonet_loading.setVisibility(View.GONE);
							id_square_sv.setVisibility(View.VISIBLE);
						}
					} else {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (id_nonet_loading.getVisibility() == View.VISIBLE) {
									id_nonet_nonet.setVisibility(View.GONE);
									id_nonet_loading.setVisibility(View.GONE);
									id_square_sv.setVisibility(View.VISIBLE);
								}
							}
						}, (long) (800 - (endTime - startTime)));

					}

					break;
				case 1:
					// Rebuilds the whole theme banner column from the new list.
					themes = (List<Theme>) msg.obj;
					addIvs(themes);
					break;
				case 2:
					// Same create-once-then-refresh pattern as the category adapter; mingPins is
					// also what onItemClick indexes.
					mingPins = (List<MingPin>) msg.obj;
					if (adapterSquareGoods == null) {
						adapterSquareGoods = new AdapterSquareGoods(getActivity(), mingPins);
						id_square_hotgoodslv.setAdapter(adapterSquareGoods);
					} else {
						adapterSquareGoods.refreshData(mingPins);
					}
					break;
				case 3:
					// arg1 and arg2 hold the first advert image's width and height from showAdv;
					// initAdvPager scales the pager to screen width from them.
					int w = msg.arg1;
					int h = msg.arg2;
					initAdvPager(w, h);
					if (advList.size() > 0) {
						// The placeholder top block is hidden once there is at least one advert.
						id_square_topllfack.setVisibility(View.GONE);
					}
					break;
				case 4:
					// Sent by showAdv when the reply has no adverts or does not parse to an
					// object.
					id_square_vp.setVisibility(View.GONE);
					break;
				case 888:// 表示没有更多数据
					// Any of the three list loaders can send 888. Each check reads that loader's
					// stored parsed result, so a section is hidden only after its own reply parsed
					// empty. The toast appears once per empty loader.
					if (allThemes != null && allThemes.getResults().size() <= 0) {
						id_square_zhutirl.setVisibility(View.GONE);
					}
					if (allMingPin != null && allMingPin.getResults().size() <= 0) {
						id_square_mprl.setVisibility(View.GONE);
					}
					// Empty categories end the first load as a category reply would.
					if (allCategories != null && allCategories.getResults().size() <= 0) {
						id_nonet_loading.setVisibility(View.GONE);
						id_square_sv.setVisibility(View.VISIBLE);
					}
					ToastUtils.showToast(getActivity(), "没有更多数据");
					break;
				case 999:// 连接服务器失败
					// Shows the no-network layout when a load is still showing or the error layout
					// is not visible yet; the toast is guarded because getActivity is null once
					// the fragment is detached.
					if ((id_nonet_loading.getVisibility() == View.VISIBLE) || id_nonet_nonet.getVisibility() == View.GONE) {
						id_nonet_nonet.setVisibility(View.VISIBLE);
						id_nonet_loading.setVisibility(View.GONE);
						id_square_sv.setVisibility(View.GONE);
						noDataView("无法连接服务器", R.drawable.icon_no_net);
					}
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "无法连接服务器,请稍候尝试重新连接", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
			// keep the refresh indicator visible for at least 800 ms
			endTime = System.currentTimeMillis();
			// This runs after every message code, including 888 and 999, so each reply ends the
			// pull-to-refresh using the same delay arithmetic as case 0.
			if (endTime - startTime > 800) {
				id_square_sv.onRefreshComplete();
			} else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						id_square_sv.onRefreshComplete();
					}
				}, (long) (800 - (endTime - startTime)));
			}
		};
	};

	/**
	 * Timestamps that debounce the city button: a tap within 800 ms of the last accepted tap is
	 * ignored.
	 */
	private long selCur = 0;
	private long selLast = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_new_square, null);
		// The drag cover is set up before any view is shown, with both its max drag distance and
		// explosion time set to 500.
		CoverManager.getInstance().init(getActivity());
		CoverManager.getInstance().setMaxDragDistance(500);
		CoverManager.getInstance().setExplosionTime(500);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must come first because setClick registers listeners on the fields it assigns;
		// the reverse order would dereference null views.
		initView();
		setClick();
	}

	private void initView() {
		display = MyApplication.getApplicationInstance().getDisPlay();
		// Posted on every initView, before any network work starts.
		EventBus.getDefault().post(new AddShopEvent("changecolor"));

		sp = MyApplication.getApplicationInstance().sp;
		gson = new Gson();

		id_nonet_nonet = (RelativeLayout) parentView.findViewById(R.id.id_nonet_nonet);
		id_nonet_loading = (RelativeLayout) parentView.findViewById(R.id.id_nonet_loading);
		id_nonet_nonettext = (TextView) parentView.findViewById(R.id.id_nonet_nonettext);
		id_nonet_iv = (ImageView) parentView.findViewById(R.id.id_nonet_iv);

		id_squaremain_searchtv = (TextView) parentView.findViewById(R.id.id_squaremain_searchtv);

		id_square_drop = (WaterDrop) parentView.findViewById(R.id.id_square_drop);
		// The drop badge is hidden only when the stored "AllReaded" value is exactly "true"; any
		// other value shows it, and dropVis can change it later.
		if(sp.getValue("AllReaded").equals("true")){
			id_square_drop.setVisibility(View.GONE);
		}else{
			id_square_drop.setVisibility(View.VISIBLE);
		}

		id_square_citybt = (ImageView) parentView.findViewById(R.id.id_square_citybt);
		id_square_cart = (ImageView) parentView.findViewById(R.id.id_square_cart);
		id_square_titlell = (LinearLayout) parentView.findViewById(R.id.id_square_titlell);
		id_squaremain_searchll = (LinearLayout) parentView.findViewById(R.id.id_squaremain_searchll);
		id_square_topllfack = (LinearLayout) parentView.findViewById(R.id.id_square_topllfack);

		id_square_vp = (AutoScrollViewPager) parentView.findViewById(R.id.id_square_vp);
		adview = (RelativeLayout) parentView.findViewById(R.id.adview);
		poingLayout = (LinearLayout) parentView.findViewById(R.id.poingLayout);

		id_square_zhutirl = (RelativeLayout) parentView.findViewById(R.id.id_square_zhutirl);
		id_square_addiv = (LinearLayout) parentView.findViewById(R.id.id_square_addiv);
		id_square_mprl = (RelativeLayout) parentView.findViewById(R.id.id_square_mprl);
		id_square_hotgoodslv = (ListView) parentView.findViewById(R.id.id_square_hotgoodslv);
		// Keeps the list inside the scroll view from taking focus.
		id_square_hotgoodslv.setFocusable(false);

		id_square_sv = (PullToRefreshScrollView) parentView.findViewById(R.id.id_square_sv);
		// Only pull-down refresh is enabled; the pull-up callback has no body.
		id_square_sv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		id_square_topcatefl = (FrameLayout) parentView.findViewById(R.id.id_square_topcatefl);
		// The category bar is 0.20833333 of the screen width tall: 150 px on a 720 px screen.
		id_square_topcatefl.getLayoutParams().height = (int) (display.widthPixels * 0.20833333f);

		id_square_assort = (RecyclerView) parentView.findViewById(R.id.id_square_assort);
		linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		// Categories scroll sideways in one row.
		id_square_assort.setLayoutManager(linearLayoutManager);

		id_square_vp = (AutoScrollViewPager) parentView.findViewById(R.id.id_square_vp);
		// The carousel cycles every 4000 ms and pauses while touched; the direction value 1 is
		// passed as is to the widget.
		id_square_vp.setCycle(true);
		id_square_vp.setDirection(1);
		id_square_vp.setInterval(4000);
		id_square_vp.setStopScrollWhenTouch(true);
		poingLayout = (LinearLayout) parentView.findViewById(R.id.poingLayout);
		adview = (RelativeLayout) parentView.findViewById(R.id.adview);

		midItemHeight = (int) (display.widthPixels * 0.5277778f);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, midItemHeight);
		params.setMargins(0, 0, 0, ConvertUtils.dip2px(getActivity(), 12f));

		// When online, startTime is recorded and the four loaders start at once, so their replies
		// can reach the Handler in any order. When offline, the no-network layout shows right
		// away. gotHeight runs in both cases.
		if (NetUtils.isHttpConnected(getActivity())) {
			startTime = System.currentTimeMillis();
			id_nonet_loading.setVisibility(View.VISIBLE);
			ThreadUtils.newThread(new AdvRunnable());
			ThreadUtils.newThread(new LoadCateTopRunnable());
			ThreadUtils.newThread(new LoadThemeRunnable());
			ThreadUtils.newThread(new LoadHotGoodsRunnable());
		} else {
			id_nonet_loading.setVisibility(View.GONE);
			id_square_sv.setVisibility(View.GONE);
			id_nonet_nonet.setVisibility(View.VISIBLE);
			Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();
		}
		gotHeight();
	}

	private void addIvs(List<Theme> themes) {
		try {
			// Clears old banners so a refresh replaces them instead of adding duplicates.
			id_square_addiv.removeAllViews();
			for (int i = 0; i < themes.size(); i++) {
				addIv = new ImageView(getActivity());
				addIv.setLayoutParams(params);
				// A placeholder drawable shows until displayImg loads the theme image.
				addIv.setImageResource(R.drawable.shopinfo_bg);
				theme = themes.get(i);
				MyApplication.getApplicationInstance().displayImg(theme.getImage(), addIv);
				// The theme id is stored as the view tag; the click handler casts it back to
				// String for the "themeId" extra.
				addIv.setTag(themes.get(i).getId());
				addIv.setScaleType(ImageView.ScaleType.FIT_XY);
				addIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ActivityThemeVp.class);
						String themeId = (String) v.getTag();
						intent.putExtra("themeId", themeId);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
					}
				});
				id_square_addiv.addView(addIv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setClick() {
		id_square_vp.setOnPageChangeListener(this);		
		id_squaremain_searchll.setOnClickListener(this);
		id_square_citybt.setOnClickListener(this);
		id_square_cart.setOnClickListener(this);
		id_square_sv.setOnRefreshListener(this);// 刷新监听
		id_square_hotgoodslv.setOnItemClickListener(this);
		id_nonet_nonet.setOnClickListener(this);
		id_square_drop.setOnDragCompeteListener(new DropCover.OnDragCompeteListener() {
			@Override
			public void onDrag() {
				Toast.makeText(getActivity(), "remove:", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), ActivityGoodsInfo.class);
		// position indexes mingPins directly, the list last delivered by message 2, which is also
		// the adapter's data.
		intent.putExtra("goodId", mingPins.get(position).getId());
		intent.putExtra("imgUrl", mingPins.get(position).getImage());

		// Launches the goods screen with a transition that starts from the tapped row's view.
		ActivityTransitionLauncher.with(getActivity())
				.from(view)
				.launch(intent);
	}


	@Override
	public void onClick(View v) {
		// intent stays null for paths that must not navigate, such as a debounced city tap or an
		// unknown id, so the tail skips startActivity.
		Intent intent = null;
		switch (v.getId()) {
			case R.id.id_nonet_nonet:
				// A retry from the no-network layout checks the connection first, then shows the
				// loading layout and restarts the same four loaders.
				if (!NetUtils.isHttpConnected(getActivity())) {
					ToastUtils.showToast(getActivity(), "请检查网络连接");
					return;
				}
				showLoaddingLayout();
				ThreadUtils.newThread(new AdvRunnable());
				ThreadUtils.newThread(new LoadCateTopRunnable());
				ThreadUtils.newThread(new LoadThemeRunnable());
				ThreadUtils.newThread(new LoadHotGoodsRunnable());
				break;

			case R.id.id_square_citybt:
				MobclickAgent.onEvent(getActivity(), "square_left_corner_map");

				selCur = System.currentTimeMillis();
				// Example: taps at 1000 ms and 1500 ms open the screen once, because selLast stays
				// at 1000; a tap at 1900 ms is accepted again.
				if (selCur - selLast > 800) {
					intent = new Intent(getActivity(), ActivityCitySel.class);
					intent.putExtra("from", "square");// 表示从%s页面来的
					selLast = selCur;
				}
				break;
			case R.id.id_squaremain_searchll:
				intent = new Intent(getActivity(), ActivitySearch.class);
				intent.putExtra("keyword", "");  //  跳转到搜索页手动输入关键词
				intent.putExtra("type", 0);  //  跳转到搜索页手动输入关键词
				break;
			case R.id.id_square_cart:
				MobclickAgent.onEvent(getActivity(), "square_message");
				// A user who is not logged in is sent to the login screen, and the early return
				// skips the chat list.
				if (!Common.getInstance().isLogin()) {
					Intent intent1 = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent1);
					getActivity().overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
					return;
				}
				intent = new Intent(getActivity(), ActivityChatList.class);
				break;

			default:
				break;
		}
		if (intent != null) {
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
		}
	}

	private void showLoaddingLayout() {
		// Posted through the handler, so the visibility change runs on the handler's thread even
		// if the caller is elsewhere.
		handler.post(new Runnable() {
			@Override
			public void run() {
				id_nonet_nonet.setVisibility(View.GONE);
				id_nonet_loading.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 初始化头部大广告
	 */
	private void initAdvPager(int w, int h) {
		try {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) id_square_vp.getLayoutParams();
			int sw = MyApplication.getApplicationInstance().getDisPlay().widthPixels;
			// Integer arithmetic: a 720x285 image on a 1080 px wide screen gives 1080*285/720 =
			// 427 px. A width of 0 throws and lands in the catch.
			int sh = sw * h / w;
			params.width = sw;// 位置固定，不能改变
			params.height = sh;
			id_square_vp.setLayoutParams(params);

			// Each call builds a new adapter for the current advList and fades the advert area in
			// over 500 ms.
			if (advList.size() > 0) {
				AdvPagerAdapter advAdapter = new AdvPagerAdapter(getActivity(), advList);
				id_square_vp.setAdapter(advAdapter);
				id_square_vp.setVisibility(View.VISIBLE);
				AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(500);
				adview.startAnimation(anim);

				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ConvertUtils.dip2px(getActivity(), 10),
						ConvertUtils.dip2px(getActivity(), 10));// 设置轮播简介点
				poingLayout.removeAllViews();

				// With two or more adverts, auto-scroll starts and one dot per advert is added
				// with the first lit; with one advert, scrolling stops and no dots are added.
				if (advList.size() > 1) {// 表示大于1个
					id_square_vp.startAutoScroll();
					id_square_vp.startAutoScroll(2 * 1000);
					for (int i = 0; i < advList.size(); i++) // 添加轮播点
					{
						ImageView imgV = new ImageView(getActivity());
						imgV.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						if (i == 0)
							imgV.setImageResource(R.drawable.point_light);
						else
							imgV.setImageResource(R.drawable.point);
						poingLayout.addView(imgV, p);
					}
				} else {// 只有一个
					id_square_vp.stopAutoScroll();
				}
			} else {
				handler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(0);
		}

	}

	private void showAdv(String advJson) {
		try {
			// Runs on the AdvRunnable worker thread, so the blocking size lookup below stays off
			// the main thread.
			AdvertisementData adv = gson.fromJson(advJson, AdvertisementData.class);
			if (adv != null) {
				advList = adv.getResults();
				if (advList != null && advList.size() > 0) {
					// The raw JSON is cached only when it holds at least one advert.
					sp.putValue("advJson", advJson);
					HashMap<String, Object> map = HttpDownloader.Instance().getBitmapSize(
							advList.get(0).getImage(), 720, 285);

					// The map values are cast to String and parsed; any failure here falls to the
					// catch below, which only prints and sends no message.
					int w = Integer.parseInt((String) map.get("width"));
					int h = Integer.parseInt((String) map.get("height"));
					Message msg = new Message();
					msg.what = 3;
					msg.arg1 = w;
					msg.arg2 = h;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(4);
				}
			} else {
				handler.sendEmptyMessage(4);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class AdvRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// Only a 200 reply reaches showAdv; any other code or an exception sends no
				// message, so the carousel keeps its prior state.
				RestResult ret = HttpDownloader.Instance().httpGet(adUrl + "?place=square");
				if (ret.getCode() == 200) {
					showAdv(ret.getBody());
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Resets startTime so the 800 ms minimum counts from this pull; when offline, the refresh
		// is ended at once because no reply will arrive.
		if (NetUtils.isHttpConnected(getActivity())) {
			startTime = System.currentTimeMillis();
			ThreadUtils.newThread(new AdvRunnable());
			ThreadUtils.newThread(new LoadCateTopRunnable());
			ThreadUtils.newThread(new LoadThemeRunnable());
			ThreadUtils.newThread(new LoadHotGoodsRunnable());
		} else {
			Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();
			id_square_sv.onRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

	}

	/**
	 * Reads the platform "status_bar_height" dimen when it exists and leaves topBarHeight at 0
	 * when it does not.
	 */
	private void gotHeight(){
		topBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            topBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        int i = display.widthPixels * 450 / 720;
	}
	
	class LoadCateTopRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// On a 200 reply the JSON is parsed into allCategories, which the 888 branch of
				// the Handler also reads.
				String url = "https://api.market.example/1.1/categories/top";
				RestResult ret = HttpDownloader.Instance().httpGet(url);
				Message msg = Message.obtain();
				if (ret.getCode() == 200) {
					allCategories = gson.fromJson(ret.getBody(), AllCategories.class);
					// The results are cached in prefs only when non-empty. An empty list sends 888
					// instead of 0, which hides the loading layout too.
					if (allCategories.getResults().size() > 0) {
						sp.putValue("titles", ret.getBody());

						msg.what = 0;
						msg.obj = allCategories.getResults();
						handler.sendMessage(msg);
					} else {// 表示数据为空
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

	class TitleOnitemClickListener implements AdapterSortRecView.OnItemClickLitener {

		@Override
		public void onItemClick(View view, int position) {
			try {
				Intent intent = null;
				// The last position opens the sort-selection screen; every other one passes its
				// code and name. With 6 categories, positions 0 to 4 open the type screen and 5
				// opens sort.
				if (position == titles.size() - 1) {
					intent = new Intent(getActivity(), SelectSortActivity.class);
				} else {
					intent = new Intent(getActivity(), ActivityGoodsType.class);
					intent.putExtra("code", titles.get(position).getCode());
					intent.putExtra("titleName", titles.get(position).getName());
				}
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same pattern as the category loader: cached under "themes", delivered as message 1, with 888
	 * for an empty list and 999 for a non-200 code; exceptions are only printed.
	 */
	class LoadThemeRunnable implements Runnable {
		@Override
		public void run() {
			try {
				String url = "https://api.market.example/1.1/topics/square";
				RestResult ret = HttpDownloader.Instance().httpGet(url);
				Message msg = Message.obtain();
				if (ret.getCode() == 200) {
					allThemes = gson.fromJson(ret.getBody(), AllThemes.class);
					if (allThemes.getResults().size() > 0) {
						sp.putValue("themes", ret.getBody());

						msg.what = 1;
						msg.obj = allThemes.getResults();
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(888);
					}
				} else {
					handler.sendEmptyMessage(999);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same pattern for hot goods: cached under "mingpin", delivered as message 2 for the list
	 * adapter; exceptions are only printed.
	 */
	class LoadHotGoodsRunnable implements Runnable {
		@Override
		public void run() {
			try {
				String url = "https://api.market.example/1.1/adviceproducts";
				RestResult ret = HttpDownloader.Instance().httpGet(url);
				Message msg = Message.obtain();
				if (ret.getCode() == 200) {
					allMingPin = gson.fromJson(ret.getBody(), AllMingPin.class);
					if (allMingPin.getResults().size() > 0) {
						sp.putValue("mingpin", ret.getBody());
						msg.what = 2;
						msg.obj = allMingPin.getResults();
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(888);
					}
				} else {
					handler.sendEmptyMessage(999);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		try {
			// The modulo maps a cycling pager position back to an advert index, e.g. position 7
			// with 3 adverts lights dot 1; a null advList is caught.
			if (advList.size() > 1) {
				changeAdvPoint(position % advList.size());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Rebuilds every 10 dp dot instead of changing one, lighting only the one at index.
	 */
	private void changeAdvPoint(int index) {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ConvertUtils.dip2px(getActivity(), 10),
				ConvertUtils.dip2px(getActivity(), 10));// 设置轮播简介点
		poingLayout.removeAllViews();
		for (int i = 0; i < advList.size(); i++) {
			ImageView imgV = new ImageView(getActivity());
			imgV.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			if (i == index)
				imgV.setImageResource(R.drawable.point_light);
			else
				imgV.setImageResource(R.drawable.point);
			poingLayout.addView(imgV, p);
		}
	}
	
	/**
	 * Public switch for the drop badge; it needs initView to have run so id_square_drop is
	 * assigned.
	 */
	public void dropVis(boolean isVis){
		if(isVis){
			id_square_drop.setVisibility(View.VISIBLE);
		}else{
			id_square_drop.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets the icon and message of the no-network layout; the 999 branch uses it for the
	 * cannot-connect state.
	 */
	private void noDataView(String name, int resource) {
		id_nonet_iv.setImageResource(resource);
		id_nonet_nonettext.setText(name);
	
	}

}
