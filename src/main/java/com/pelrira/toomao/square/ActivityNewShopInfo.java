/*
 * Shows one shop's detail page. It loads the shop JSON on a worker thread, hands the parsed
 * ShopInfo to a main-thread handler, and fills the header there. It then picks which of three tab
 * fragments to show: the brand web page, all goods, or activities. Fragments are created lazily
 * and switched by hiding and showing them under fixed tags. The scroll listener fades the title
 * bar in, moves the tab strip between two containers, and asks the activity fragment for more
 * items near the bottom. Clicks cover following the shop, chat, cart, sharing, and a summary
 * dialog with a QR code. Most of these need shopInfo to be loaded first.
 */
package com.pelrira.toomao.square;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.pelrira.toomao.LoginActivity;
import com.pelrira.toomao.MainActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.PhotoActivity;
import com.pelrira.toomao.R;
import com.pelrira.toomao.ShoppingCarActivity;
import com.pelrira.toomao.classes.ShopInfo;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.MyScrollView;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.MainTabChangeEvent;
import com.pelrira.toomao.eventbus_event.ShopRefreshEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.precentlayout.PercentRelativeLayout;
import com.pelrira.toomao.share.ShareModel;
import com.pelrira.toomao.share.SharePopupWindow;
import com.pelrira.toomao.tools.FileUtils;
import com.pelrira.toomao.tools.LogUtils;
import com.pelrira.toomao.tools.QRCodeUtils;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.mob.tools.utils.UIHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Acts as its own click listener, scroll listener and ShareSDK PlatformActionListener. The
 * Handler.Callback implementation receives the share results that are forwarded through UIHandler.
 */
public class ActivityNewShopInfo extends SwipeBackFragmentTitleActivity implements
		Handler.Callback, View.OnClickListener, PlatformActionListener, MyScrollView.OnScrollListener {

	/**
	 * Index into fragmentsTag of the fragment now shown. changeFragment hides the fragment under
	 * this tag before switching, and the index starts at 0.
	 */
	private int curIndex;// 点击tab栏序号 0-2
	/**
	 * Copy of the last index passed to changeFragment or addFragment; onScroll runs its load-more
	 * check only while it is 2.
	 */
	private int state = 0;
	/**
	 * Scroll offset at which the bottom of the activity list reaches the bottom of the scroll
	 * view, recomputed on each onScroll while state is 2.
	 */
	private int gogo;

	/**
	 * Null until a load succeeds. The loader thread writes it first and the handler writes it
	 * again from msg.obj, and most click handlers check it for null before use.
	 */
	ShopInfo shopInfo;

	/**
	 * The tab strip id_shopinfo_addtab goes into this container once the scroll passes
	 * searchLayoutTop.
	 */
	LinearLayout id_shopinfo_search1;

	/**
	 * Holds the tab strip while the scroll is above searchLayoutTop.
	 */
	LinearLayout id_shopinfo_search2;

	private LinearLayout id_shopinfo_addtab;

	private ImageView id_shopinfo_topimgbg;

	private DisplayMetrics disPlay = null;// 屏幕参数
	private MyScrollView myScrollView;
	/**
	 * searchLayoutTop minus the height of search1; onScroll switches to it as the fade distance
	 * when both search containers are hidden.
	 */
	int otherHeight;
	private PercentRelativeLayout id_shopinfo_topimgrl;
	private RelativeLayout id_shopinfo_toptitle;
	private ImageView id_shopinfo_topbg;
	RelativeLayout id_nonet_nonet;
	private ImageView id_good_back1;
	private TextView id_good_titletxt1;
	private LinearLayout id_shopinfo_dibiao;
	private LinearLayout id_shopinfo_youji;
	private LinearLayout id_shopinfo_lvse;
	private LinearLayout id_shopinfo_wugong;
	private ImageView id_shopinfo_shopimg;
	private TextView id_shopinfo_shopname;
	TextView id_shopinfo_fansnum;
	TextView id_shopinfo_guanzhu;
	private LinearLayout id_shopinfo_bottomll;
	private LinearLayout id_good_call;
	private LinearLayout id_shopinfo_test;
	ImageView id_shopinfo_colliv;
	private LinearLayout id_shopinfo_gocar;
	RelativeLayout id_shopinfo_pinpairl;
	RelativeLayout id_shopinfo_allgoodsrl;
	RelativeLayout id_shopinfo_activerl;
	TextView id_shopinfo_pinpai;
	TextView id_shopinfo_allgoods;
	private TextView id_shopinfo_activetv;
	private View id_shopinfo_pinpaiview;
	View id_shopinfo_allgoodsview;
	View id_shopinfo_activeview;
	RelativeLayout id_nonet_loading;

	private TextView id_good_titletxt2;

	RelativeLayout id_shopinfo_allcontent;

	private View id_shopinfo_statusbg;

	private ProgressBar id_shopinfo_pb;// 进度条

	private TextView id_title_text;

	private ImageView id_title_back;
	private ImageView id_title_back2;

	private ImageView id_title_share1;

	private ImageView id_title_share;

	private RelativeLayout id_nonet_loadingrl;

	private ImageView id_nonet_iv;

	private TextView id_nonet_nonettext;

	private ImageView id_title_msg1;

	private ImageView id_title_msg;

	private RelativeLayout id_nonet_toprl;

	/**
	 * Follow clicks are allowed only when more than 1000 ms have passed since the previous click,
	 * accepted or not.
	 */
	private long lastTime = 0;// 记录上次点击关注的时间
	private long curTime = 0;// 记录当前点击关注的时间

	private Intent passIntent;

	private SharePopupWindow share;

	private String shopId;

	/**
	 * System status bar height taken from the platform dimen resource, or 0 when that resource is
	 * not found.
	 */
	int topBarHeight;// 状态栏高度
	/**
	 * Scroll distance over which the title bar fades from transparent to opaque: header image
	 * height minus title bar height.
	 */
	private int searchLayoutTop;
	private SharedPreferencesHelper sp;
	private String myShopId;
	private int disPlayHeight;
	private ProgressDialog progressDialog;
	private long startTime;
	private long endTime;
	/**
	 * Cleared after the handler has processed any message.
	 */
	boolean netFirst = true;

	/**
	 * Created during instance initialisation on the main thread, so it runs there. Messages: 0
	 * carries a parsed ShopInfo, 888 means the body parsed to null, and 999 means a non-200 status
	 * or an exception.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// The loading view is only visible on the first load or after a retry tap, so
				// content is swapped in only then.
				if (id_nonet_loading.getVisibility() == View.VISIBLE) {
					id_nonet_nonet.setVisibility(View.GONE);
					id_nonet_loading.setVisibility(View.GONE);
					id_shopinfo_allcontent.setVisibility(View.VISIBLE);
				}

				shopInfo = (ShopInfo) msg.obj;
				initShopInfo(shopInfo);

				boolean isNeed1 = false;
				boolean isNeed2 = false;
				boolean isNeed3 = false;

				// The brand tab is needed only when the shop presentation URL is non-empty.
				if (shopInfo.getShopPresentUrl().equals("")) {// 判断品牌是否为空
					isNeed1 = false;
				} else {
					isNeed1 = true;
				}

				// The activity tab is needed if either the events list or the activities list has
				// entries.
				if (shopInfo.getEvents().size() == 0
						&& shopInfo.getActivities().size() == 0) {// 判断活动是否为空
					isNeed2 = false;
				} else {
					isNeed2 = true;
				}

				if (shopInfo.getProducts().size() == 0) {// 判断所有商品是否为空
					isNeed3 = false;
				} else {
					isNeed3 = true;
				}

				// All eight combinations are covered. Tabs without content are hidden and the
				// first remaining tab in order brand, goods, activities is shown. Both search
				// containers stay visible only when at least two tabs remain. For example, no
				// brand URL, some products and no events or activities leads to the goods-only
				// branch: brand and activity tabs are hidden, search is hidden, and
				// changeFragment(1) runs.
				if (!isNeed1 && !isNeed3 && !isNeed2) {// 三个都不需要
					id_shopinfo_search1.setVisibility(View.GONE);
					id_shopinfo_search2.setVisibility(View.GONE);
					changeFragment(0);
				} else if (isNeed1 && isNeed3 && isNeed2) {// 全都需要
					id_shopinfo_search1.setVisibility(View.VISIBLE);
					id_shopinfo_search2.setVisibility(View.VISIBLE);
					changeFragment(0);
				} else if (isNeed1 && isNeed3 && !isNeed2) {// 不需要活动
					// 隐藏活动
					id_shopinfo_activerl.setVisibility(View.GONE);
					id_shopinfo_search1.setVisibility(View.VISIBLE);
					id_shopinfo_search2.setVisibility(View.VISIBLE);
					changeFragment(0);
				} else if (isNeed1 && !isNeed3 && isNeed2) {// 不需要商品
					// 隐藏所有商品
					id_shopinfo_allgoodsrl.setVisibility(View.GONE);
					id_shopinfo_search1.setVisibility(View.VISIBLE);
					id_shopinfo_search2.setVisibility(View.VISIBLE);
					changeFragment(0);
				} else if (!isNeed1 && isNeed3 && isNeed2) {// 不需要品牌
					// 点亮所有商品
					id_shopinfo_allgoods.setTextColor(Color.parseColor("#b41800"));
					id_shopinfo_pinpai.setTextColor(Color.parseColor("#000000"));
					// 设置点击状态
					id_shopinfo_allgoodsrl.setClickable(false);
					id_shopinfo_activerl.setClickable(true);
					id_shopinfo_activeview.setVisibility(View.GONE);
					id_shopinfo_allgoodsview.setVisibility(View.VISIBLE);
					// 隐藏品牌
					id_shopinfo_pinpairl.setVisibility(View.GONE);
					// 显示搜索
					id_shopinfo_search1.setVisibility(View.VISIBLE);
					id_shopinfo_search2.setVisibility(View.VISIBLE);

					changeFragment(1);
				} else if (!isNeed1 && !isNeed3 && isNeed2) {// 只需要活动
					// 隐藏品牌
					id_shopinfo_pinpairl.setVisibility(View.GONE);
					// 隐藏所以商品
					id_shopinfo_allgoodsrl.setVisibility(View.GONE);
					// 隐藏搜索
					id_shopinfo_search1.setVisibility(View.GONE);
					id_shopinfo_search2.setVisibility(View.GONE);
					// Passing 2 sets state to 2, which turns on the load-more check in onScroll.
					changeFragment(2);
				} else if (!isNeed1 && isNeed3 && !isNeed2) {// 只需要商品
					// 隐藏品牌
					id_shopinfo_pinpairl.setVisibility(View.GONE);
					// 隐藏活动
					id_shopinfo_activerl.setVisibility(View.GONE);
					// 隐藏搜索
					id_shopinfo_search1.setVisibility(View.GONE);
					id_shopinfo_search2.setVisibility(View.GONE);
					changeFragment(1);
				} else if (isNeed1 && !isNeed3 && !isNeed2) {// 只需要品牌
					// 隐藏活动
					id_shopinfo_activerl.setVisibility(View.GONE);
					// 隐藏所有商品
					id_shopinfo_allgoodsrl.setVisibility(View.GONE);
					// 隐藏搜索
					id_shopinfo_search1.setVisibility(View.GONE);
					id_shopinfo_search2.setVisibility(View.GONE);

					changeFragment(0);
				}
				break;
			case 888:
				Toast.makeText(ActivityNewShopInfo.this,
						"没有更多数据了", Toast.LENGTH_SHORT).show();
				// As with 999, the error view replaces the loading view only when loading was on
				// screen. Here it is left non-clickable, so tapping does not retry.
				if (id_nonet_loading.getVisibility() == View.VISIBLE) {
					id_shopinfo_allcontent.setVisibility(View.GONE);
					id_nonet_nonet.setVisibility(View.VISIBLE);
					id_nonet_loading.setVisibility(View.GONE);
					noDataView("很抱歉,请尝试刷新数据",
							R.drawable.icon_att_shop);
					id_nonet_nonet.setClickable(false);
				}
				break;
			case 999:
				Toast.makeText(ActivityNewShopInfo.this,
						"无法连接服务器,请稍候尝试重新连接", Toast.LENGTH_SHORT).show();

				// The error view is shown only while the loading view is still on screen, and
				// tapping it retries the load.
				if (id_nonet_loading.getVisibility() == View.VISIBLE) {
					id_shopinfo_allcontent.setVisibility(View.GONE);
					id_nonet_nonet.setVisibility(View.VISIBLE);
					id_nonet_loading.setVisibility(View.GONE);
					noDataView("很抱歉,请尝试刷新数据",
							R.drawable.icon_att_shop);
					id_nonet_nonet.setClickable(true);
				}
				break;
			}
			// Runs after every message code, including ones with no case.
			netFirst = false;
		};
	};

	/**
	 * Guards the one-time layout changes in gotHeight. On API 19 and up these add the status bar
	 * height to layout params, so repeating them would add it twice.
	 */
	boolean isFirst = true;

	private FragmentManager fManager;
	/**
	 * The position in this array is the index used by changeFragment, getFragment and state: 0 is
	 * the brand web page, 1 all goods, 2 activities.
	 */
	private String[] fragmentsTag = new String[] { "webView", "allGoods",
			"active" };

	private FragmentWebView fragmentWebView;
	private FragmentAllGoods fragmentAllGoods;
	private FragmentActive fragmentActive;

	/**
	 * Throttle for the load-more request in onScroll, at most one per 1000 ms.
	 */
	private long lastActTime = 0;// 记录上次加载更多活动的时间
	private long curActTime = 0;// 记录当前加载更多活动的时间
	private LinearLayout id_summ_dibiao;
	private ImageView id_summ_eriv;
	private TextView id_summ_shopname;
	private ImageView id_summ_shopiv;
	private LinearLayout id_summ_lvse;
	private LinearLayout id_summ_wugong;
	private LinearLayout id_summ_youji;
	private Gson gson;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up views, and initView must run before
		// setClick because setClick uses the fields it fills.
		setContentView(R.layout.activity_shopinfo_newthreetab);
		ShareSDK.initSDK(this);
		initView();
		setClick();

	}

	private void initView() {
		LogUtils.showLog("===========看看有没有进入");
		sp = MyApplication.getApplicationInstance().sp;
		// The user's own shop id, compared with shopInfo.getId() to block chatting with or
		// following one's own shop.
		myShopId = sp.getValue("shop_id");

		id_shopinfo_topimgbg = (ImageView) findViewById(R.id.id_shopinfo_topimgbg);
		ViewGroup.LayoutParams para = id_shopinfo_topimgbg.getLayoutParams();
		disPlay = MyApplication.getApplicationInstance().getDisPlay();
		// Keeps the header at a 750:420 aspect. For example, widthPixels 1080 gives 1080*420/750 =
		// 604 after integer division.
		para.height = (disPlay.widthPixels * 420) / 750;
		id_shopinfo_topimgbg.setLayoutParams(para);

		fManager = getFragmentManager();
		passIntent = this.getIntent();
		shopId = passIntent.getStringExtra("shopId");
		myScrollView = (MyScrollView) findViewById(R.id.myScrollView);

		id_shopinfo_addtab = (LinearLayout) findViewById(R.id.id_shopinfo_addtab);

		id_shopinfo_search1 = (LinearLayout) findViewById(R.id.id_shopinfo_search1);
		id_shopinfo_search2 = (LinearLayout) findViewById(R.id.id_shopinfo_search2);

		id_shopinfo_topimgrl = (PercentRelativeLayout) findViewById(R.id.id_shopinfo_topimgrl);

		id_shopinfo_toptitle = (RelativeLayout) findViewById(R.id.id_shopinfo_toptitle);

		id_shopinfo_topbg = (ImageView) findViewById(R.id.id_shopinfo_topbg);

		// Starts fully transparent; onScroll raises its alpha as the user scrolls.
		id_shopinfo_topbg.setAlpha(0f);

		// 网络不好的时候显示的布局
		id_nonet_nonet = (RelativeLayout) findViewById(R.id.id_nonet_nonet);
		id_good_back1 = (ImageView) findViewById(R.id.id_good_back1);
		id_good_titletxt1 = (TextView) findViewById(R.id.id_good_titletxt1);

		id_nonet_loading = (RelativeLayout) findViewById(R.id.id_nonet_loading);

		// 把头显示的内容包括后退都显示的布局
		id_good_titletxt2 = (TextView) findViewById(R.id.id_good_titletxt2);
		id_nonet_toprl = (RelativeLayout) findViewById(R.id.id_nonet_toprl);
		id_nonet_loadingrl = (RelativeLayout) findViewById(R.id.id_nonet_loadingrl);

		id_nonet_iv = (ImageView) findViewById(R.id.id_nonet_iv);
		id_nonet_nonettext = (TextView) findViewById(R.id.id_nonet_nonettext);

		id_good_titletxt1.setText("店铺详情");
		id_good_titletxt2.setText("店铺详情");

		id_shopinfo_allcontent = (RelativeLayout) findViewById(R.id.id_shopinfo_allcontent);

		id_shopinfo_statusbg = (View) findViewById(R.id.id_shopinfo_statusbg);

		id_title_msg1 = (ImageView) findViewById(R.id.id_title_msg1);
		id_title_back2 = (ImageView) findViewById(R.id.id_title_back2);
		id_title_share1 = (ImageView) findViewById(R.id.id_title_share1);
		id_title_msg = (ImageView) findViewById(R.id.id_title_msg);
		id_title_text = (TextView) findViewById(R.id.id_title_text);
		id_title_back = (ImageView) findViewById(R.id.id_title_back);
		id_title_share = (ImageView) findViewById(R.id.id_title_share);

		id_shopinfo_dibiao = (LinearLayout) findViewById(R.id.id_shopinfo_dibiao);
		id_shopinfo_youji = (LinearLayout) findViewById(R.id.id_shopinfo_youji);
		id_shopinfo_lvse = (LinearLayout) findViewById(R.id.id_shopinfo_lvse);
		id_shopinfo_wugong = (LinearLayout) findViewById(R.id.id_shopinfo_wugong);

		id_shopinfo_shopimg = (ImageView) findViewById(R.id.id_shopinfo_shopimg);
		id_shopinfo_shopname = (TextView) findViewById(R.id.id_shopinfo_shopname);
		id_shopinfo_fansnum = (TextView) findViewById(R.id.id_shopinfo_fansnum);
		id_shopinfo_guanzhu = (TextView) findViewById(R.id.id_shopinfo_guanzhu);

		id_shopinfo_bottomll = (LinearLayout) findViewById(R.id.id_shopinfo_bottomll);
		id_good_call = (LinearLayout) findViewById(R.id.id_good_call);
		id_shopinfo_test = (LinearLayout) findViewById(R.id.id_shopinfo_test);
		id_shopinfo_colliv = (ImageView) findViewById(R.id.id_shopinfo_colliv);
		id_shopinfo_gocar = (LinearLayout) findViewById(R.id.id_shopinfo_gocar);

		id_shopinfo_pinpairl = (RelativeLayout) findViewById(R.id.id_shopinfo_pinpairl);
		id_shopinfo_allgoodsrl = (RelativeLayout) findViewById(R.id.id_shopinfo_allgoodsrl);
		id_shopinfo_activerl = (RelativeLayout) findViewById(R.id.id_shopinfo_activerl);
		id_shopinfo_pinpai = (TextView) findViewById(R.id.id_shopinfo_pinpai);
		id_shopinfo_allgoods = (TextView) findViewById(R.id.id_shopinfo_allgoods);
		id_shopinfo_activetv = (TextView) findViewById(R.id.id_shopinfo_activetv);

		id_shopinfo_pinpaiview = findViewById(R.id.id_shopinfo_pinpaiview);
		id_shopinfo_allgoodsview = findViewById(R.id.id_shopinfo_allgoodsview);
		id_shopinfo_activeview = findViewById(R.id.id_shopinfo_activeview);

		id_shopinfo_pb = (ProgressBar) findViewById(R.id.id_shopinfo_pb);
		startTime = System.currentTimeMillis();
		// Reads the layout params of views found above, so it must come after the lookups.
		gotHeight();

		// When offline, no load is started. The no-network view is made clickable, and onClick on
		// id_nonet_nonet retries.
		if (NetUtils.isHttpConnected(this)) {
			ThreadUtils.newThread(new LoadShopInfoRunnable());
		} else {
			Toast.makeText(this, "请检查网络连接", 0).show();
			id_shopinfo_allcontent.setVisibility(View.GONE);
			id_nonet_nonet.setVisibility(View.VISIBLE);
			noDataView("请检查网络连接", R.drawable.icon_no_net);
			id_nonet_nonet.setClickable(true);
		}
	}

	int statusBarHeight;
	private int nonetHeight;
	private int needHeight;

	private void gotHeight() {
		topBarHeight = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			topBarHeight = getResources().getDimensionPixelSize(resourceId);
		}

		disPlayHeight = disPlay.heightPixels;

		// These two screen heights are replaced before the derived heights below are computed.
		if (disPlayHeight == 1776) {// 保留1.5分屏低分率
			disPlayHeight = 1920;
		} else if (disPlayHeight == 1184) {// 保留1.5分屏高分率
			disPlayHeight = 1280;
		}

		// Same header height formula as in initView.
		int needtopHeight = (disPlay.widthPixels * 420) / 750;

		// Height passed as "nonetHeight" to the web fragment: screen height minus search bar,
		// bottom bar and header image heights, taken from their layout params.
		nonetHeight = disPlayHeight - id_shopinfo_search1.getLayoutParams().height
				- id_shopinfo_bottomll.getLayoutParams().height
				- id_shopinfo_topimgbg.getLayoutParams().height;

		// Height passed as "need" to all three fragments: screen height minus search bar, title
		// bar and bottom bar heights.
		needHeight = disPlayHeight - id_shopinfo_search1.getLayoutParams().height
				- id_shopinfo_toptitle.getLayoutParams().height
				- id_shopinfo_bottomll.getLayoutParams().height;

		if (isFirst) {
			int sdkVersion = Build.VERSION.SDK_INT;
			// Below API 19 the status bar view is hidden and the status bar height is also taken
			// off needHeight. From 19 up, the status bar height is instead added to the title bar
			// and to both no-network top bars, so their contents sit below it.
			if (sdkVersion < 19) {// 4.4以下不使用透明状态栏

				if (isFirst)
					isFirst = !isFirst;

				id_shopinfo_statusbg.setVisibility(View.GONE);

				needHeight = disPlayHeight - id_shopinfo_search1.getLayoutParams().height
						- id_shopinfo_toptitle.getLayoutParams().height
						- id_shopinfo_bottomll.getLayoutParams().height
						- topBarHeight;
				// For example, a 604 px header and a 144 px title bar give a fade distance of 460
				// px.
				searchLayoutTop = needtopHeight - id_shopinfo_toptitle.getLayoutParams().height;
			} else {
				id_shopinfo_statusbg.getLayoutParams().height = MyApplication
						.getApplicationInstance().getStatusBarHeight();
				id_shopinfo_toptitle.getLayoutParams().height = id_shopinfo_toptitle.getLayoutParams().height
						+ MyApplication.getApplicationInstance()
								.getStatusBarHeight();
				id_nonet_loadingrl.getLayoutParams().height = id_nonet_loadingrl.getLayoutParams().height
						+ MyApplication.getApplicationInstance()
								.getStatusBarHeight();
				id_nonet_toprl.getLayoutParams().height = id_nonet_toprl.getLayoutParams().height
						+ MyApplication.getApplicationInstance()
								.getStatusBarHeight();

				searchLayoutTop = needtopHeight - id_shopinfo_toptitle.getLayoutParams().height;
			}

			// With the 460 px example and a 120 px search bar, otherHeight is 340.
			otherHeight = searchLayoutTop - id_shopinfo_search1.getLayoutParams().height;

			// On API 19 and up this leaves isFirst false. Below 19 the flip at the top of the
			// branch already made it false, so this line sets it back to true.
			isFirst = isFirst ? false : true;
		}

	}

	private void setClick() {
		// 商店简介
		id_shopinfo_topimgrl.setOnClickListener(this);
		id_shopinfo_shopimg.setOnClickListener(this);

		id_title_msg.setOnClickListener(this);
		id_title_back.setOnClickListener(this);
		id_title_share.setOnClickListener(this);

		// 底部操作
		id_good_call.setOnClickListener(this);
		id_shopinfo_test.setOnClickListener(this);
		id_shopinfo_gocar.setOnClickListener(this);
		// 滚动监听
		myScrollView.setOnScrollListener(this);
		// tab切换
		id_shopinfo_pinpairl.setOnClickListener(this);
		id_shopinfo_allgoodsrl.setOnClickListener(this);
		id_shopinfo_activerl.setOnClickListener(this);

		id_nonet_nonet.setOnClickListener(this);

		id_good_back1.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Only the album case sets this; the intent is started after the switch, behind a
		// fast-click check.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.id_title_back:// 后退
		case R.id.id_good_back1:// 后退
			finish();
			this.overridePendingTransition(0, R.anim.comm_slide_out_to_right);
			break;
		// Retry checks connectivity again, then shows the loading view through the handler and
		// restarts the detail load.
		case R.id.id_nonet_nonet:
			if (!NetUtils.isHttpConnected(this)) {
				ToastUtils.showToast(this, "请检查网络连接");
				break;
			}
			showLoaddingLayout();
			ThreadUtils.newThread(new LoadShopInfoRunnable());

			break;
		case R.id.id_title_share:
			// Share needs loaded data; the logo is added as the share image only when it is
			// non-empty.
			if (shopInfo == null) {
				Toast.makeText(this, "请重新获取数据后操作", Toast.LENGTH_SHORT).show();
				break;
			}

			ShareModel shareModel = new ShareModel();
			if (!Common.getInstance().isEmpty(shopInfo.getLogo()))
				shareModel.setImageUrl(shopInfo.getLogo());

			shareModel.setText(shopInfo.getDesc());

			shareModel.setTitle(shopInfo.getName());

			shareModel.setUrl(shopInfo.getShopUrl());

			Common.getInstance().showShare(ActivityNewShopInfo.this, shareModel);
			break;
		case R.id.id_title_msg:
			// Marks the source and posts a tab-change event with index 1, then brings MainActivity
			// forward. FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing MainActivity in
			// the task, and this page finishes itself as well.
			Common.getInstance().setWhere("shopInfo");
			EventBus.getDefault().post(new MainTabChangeEvent(1));
			Intent i = new Intent(this, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			this.overridePendingTransition(R.anim.comm_scale_in,
					R.anim.comm_slide_out_to_right);
			break;
		case R.id.id_title_msg1:
			Common.getInstance().setWhere("shopInfo");
			EventBus.getDefault().post(new MainTabChangeEvent(1));
			Intent intent1 = new Intent(this, MainActivity.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			finish();
			this.overridePendingTransition(R.anim.comm_scale_in,
					R.anim.comm_slide_out_to_right);
			break;
		case R.id.id_shopinfo_topimgrl:
			if (shopInfo == null) {
				Toast.makeText(this, "请先尝试刷新获取店铺信息",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Only a non-empty album sets the intent that opens PhotoActivity with the image list;
			// an empty album does nothing.
			if (shopInfo.getAlbum().size() > 0) {
				intent = new Intent(this, PhotoActivity.class);
				intent.putStringArrayListExtra("imgList", shopInfo.getAlbum());
			} else {
				break;
			}
			break;
		case R.id.id_shopinfo_shopimg:
			if (shopInfo == null) {
				Toast.makeText(this, "请重新获取数据后操作", Toast.LENGTH_SHORT).show();
				break;
			}
			showSummary(this);
			break;
		// The styling is changed only when this tab's underline is hidden, meaning it is not
		// already selected. changeAlpha and changeFragment run on every click.
		case R.id.id_shopinfo_pinpairl:// 点击品牌简介
			if (id_shopinfo_pinpaiview.getVisibility() == View.GONE) {
				id_shopinfo_allgoods.setTextColor(Color.parseColor("#000000"));
				id_shopinfo_pinpai.setTextColor(Color.parseColor("#b41800"));
				id_shopinfo_activetv.setTextColor(Color.parseColor("#000000"));

				id_shopinfo_allgoodsrl.setClickable(true);
				id_shopinfo_pinpairl.setClickable(false);
				id_shopinfo_activerl.setClickable(true);

				id_shopinfo_pinpaiview.setVisibility(View.VISIBLE);
				id_shopinfo_allgoodsview.setVisibility(View.GONE);
				id_shopinfo_activeview.setVisibility(View.GONE);
			}
			changeAlpha();
			changeFragment(0);
			break;
		case R.id.id_shopinfo_allgoodsrl:// 点击所有商品
			if (id_shopinfo_allgoodsview.getVisibility() == View.GONE) {
				id_shopinfo_allgoods.setTextColor(Color.parseColor("#b41800"));
				id_shopinfo_pinpai.setTextColor(Color.parseColor("#000000"));
				id_shopinfo_activetv.setTextColor(Color.parseColor("#000000"));

				id_shopinfo_allgoodsrl.setClickable(false);
				id_shopinfo_pinpairl.setClickable(true);
				id_shopinfo_activerl.setClickable(true);

				id_shopinfo_allgoodsview.setVisibility(View.VISIBLE);
				id_shopinfo_pinpaiview.setVisibility(View.GONE);
				id_shopinfo_activeview.setVisibility(View.GONE);
			}
			changeAlpha();
			changeFragment(1);
			break;
		case R.id.id_shopinfo_activerl:// 点击活动
			if (id_shopinfo_activeview.getVisibility() == View.GONE) {
				id_shopinfo_activetv.setTextColor(Color.parseColor("#b41800"));
				id_shopinfo_allgoods.setTextColor(Color.parseColor("#000000"));
				id_shopinfo_pinpai.setTextColor(Color.parseColor("#000000"));

				id_shopinfo_allgoodsrl.setClickable(true);
				id_shopinfo_pinpairl.setClickable(true);
				id_shopinfo_activerl.setClickable(false);

				id_shopinfo_activeview.setVisibility(View.VISIBLE);
				id_shopinfo_pinpaiview.setVisibility(View.GONE);
				id_shopinfo_allgoodsview.setVisibility(View.GONE);
			}
			changeAlpha();
			changeFragment(2);
			break;
		case R.id.id_shopinfo_gocar:// 进入购物车
			// The login screen opens only when the user is not logged in and the click passes
			// isNotFastClick. Otherwise the cart is opened behind a second fast-click check.
			if (!Common.getInstance().isLogin()
					&& Common.getInstance().isNotFastClick()) {
				startActivity(new Intent(this, LoginActivity.class));
				this.overridePendingTransition(R.anim.comm_slide_in_from_right,
						R.anim.comm_scale_out);

				break;
			}

			if (Common.getInstance().isNotFastClick()) {
				intent = new Intent(this, ShoppingCarActivity.class);
				startActivity(intent);
				this.overridePendingTransition(R.anim.comm_slide_in_from_right,
						R.anim.comm_scale_out);
			}
			break;
		case R.id.id_good_call:// 呼叫掌柜;
			if (!Common.getInstance().isLogin()
					&& Common.getInstance().isNotFastClick()) {
				startActivity(new Intent(this, LoginActivity.class));
				this.overridePendingTransition(R.anim.comm_slide_in_from_right,
						R.anim.comm_scale_out);

				break;
			}

			if (shopInfo == null) {
				Toast.makeText(this, "请先尝试刷新获取宝贝信息",
						Toast.LENGTH_SHORT).show();
				break;
			}

			// Chat is refused when the stored own shop id equals this shop's id.
			if (myShopId != null && myShopId.equals(shopInfo.getId())) {
				Toast.makeText(this, "您不能和自己聊天", Toast.LENGTH_SHORT).show();
				break;
			}

			if (Common.getInstance().isNotFastClick()) {
				try {
					// 进入聊天页面
					Common.getInstance().goChat(this, shopInfo.getHxid(),
							shopInfo.getLogo(), shopInfo.getId(),
							sp.getValue("user_title_pic_url"),
							sp.getValue("nickname"), shopInfo.getName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.id_shopinfo_test:// 关注店铺
			if (!Common.getInstance().isLogin()
					&& Common.getInstance().isNotFastClick()) {
				startActivity(new Intent(this, LoginActivity.class));
				this.overridePendingTransition(R.anim.comm_slide_in_from_right,
						R.anim.comm_scale_out);

				break;
			}

			if (shopInfo == null) {
				Toast.makeText(this, "请重新获取数据后操作", Toast.LENGTH_SHORT).show();
				break;
			}

			if (myShopId != null && myShopId.equals(shopInfo.getId())) {
				Toast.makeText(this, "请不要关注自己的店铺", Toast.LENGTH_SHORT).show();
				break;
			}

			// lastTime is updated even when the click is rejected. Taps 800 ms and then 900 ms
			// apart are both refused, because each gap is at most 1000 ms.
			curTime = System.currentTimeMillis();
			if (curTime - lastTime > 1000) {
				// An isCollect of "0" starts a follow request; any other value starts an unfollow
				// request.
				if (shopInfo.getIsCollect().equals("0")) {
					ThreadUtils.newThread(new CollShopRunnable());
				} else {
					ThreadUtils.newThread(new UnCollShopRunnable());
				}
			} else {
				ToastUtils.showToast(this, "关注不能太频繁");
			}
			lastTime = curTime;
			break;
		}

		// Shared launch path for cases that leave an intent, with the same slide-in animation.
		if (intent != null && Common.getInstance().isNotFastClick()) {
			startActivity(intent);
			this.overridePendingTransition(R.anim.comm_slide_in_from_right,
					R.anim.comm_scale_out);
		}
	}

	@SuppressLint("NewApi")
	final void initShopInfo(ShopInfo shopInfo) {

		if (shopInfo.getLogo() != null && !"".equals(shopInfo.getLogo())) {
			MyApplication.getApplicationInstance().displayImg(
					shopInfo.getLogo(), id_shopinfo_shopimg);
		}

		id_shopinfo_shopname.setText(shopInfo.getName());
		id_shopinfo_fansnum.setText(shopInfo.getFans());
		id_title_text.setText(shopInfo.getName());

		// An empty album uses a bundled background. Otherwise the first album URL is resized to
		// 750x420, the header's aspect ratio.
		if (shopInfo.getAlbum().size() <= 0) {
			id_shopinfo_topimgbg.setImageResource(R.drawable.shopinfo_bg);
		} else {
			String imgTopUrl = Common.getInstance().resizeUrl(
					shopInfo.getAlbum().get(0), 750, 420);
			MyApplication.getApplicationInstance().displayImg(imgTopUrl,
					id_shopinfo_topimgbg);
		}

		// Only the followed state sets the label text; otherwise just the icon changes and the
		// label keeps its layout text.
		if (shopInfo.getIsCollect().equals("1")) {
			id_shopinfo_guanzhu.setText("已关注");
			id_shopinfo_colliv.setImageResource(R.drawable.attention_selected);
		} else {
			id_shopinfo_colliv.setImageResource(R.drawable.icon_att_black);
		}

		// Each of the four badges is shown only when its field equals "2"; null or any other value
		// hides it. showSummary applies the same rule to the dialog.
		if (shopInfo.getGeoind() != null) {// 地标
			if (shopInfo.getGeoind().equals("2")) {
				id_shopinfo_dibiao.setVisibility(View.VISIBLE);
			} else {
				id_shopinfo_dibiao.setVisibility(View.GONE);
			}
		} else {
			id_shopinfo_dibiao.setVisibility(View.GONE);
		}
		if (shopInfo.getGreen() != null) {// 绿色
			if (shopInfo.getGreen().equals("2")) {
				id_shopinfo_lvse.setVisibility(View.VISIBLE);
			} else {
				id_shopinfo_lvse.setVisibility(View.GONE);
			}
		} else {
			id_shopinfo_lvse.setVisibility(View.GONE);
		}
		if (shopInfo.getHarmless() != null) {// 无公害
			if (shopInfo.getHarmless().equals("2")) {
				id_shopinfo_wugong.setVisibility(View.VISIBLE);
			} else {
				id_shopinfo_wugong.setVisibility(View.GONE);
			}
		} else {
			id_shopinfo_wugong.setVisibility(View.GONE);
		}
		if (shopInfo.getOrganic() != null) {// 有机
			if (shopInfo.getOrganic().equals("2")) {
				id_shopinfo_youji.setVisibility(View.VISIBLE);
			} else {
				id_shopinfo_youji.setVisibility(View.GONE);
			}
		} else {
			id_shopinfo_youji.setVisibility(View.GONE);
		}

	}

	@SuppressLint("NewApi")
	private void changeAlpha() {
		if (curAlpha >= 1) {
			myScrollView
					.scrollTo(
							0,
							id_shopinfo_topimgrl.getHeight()
									- id_shopinfo_toptitle.getHeight());
			if (id_shopinfo_addtab.getParent() != id_shopinfo_search1) {
				id_shopinfo_search2.removeView(id_shopinfo_addtab);
				id_shopinfo_search1.addView(id_shopinfo_addtab);
			}
			// The second call sets alpha to 1, so the value passed here does not remain.
			id_shopinfo_topbg.setAlpha(id_shopinfo_topimgrl.getHeight()
					- id_shopinfo_toptitle.getHeight() / searchLayoutTop);
			id_shopinfo_topbg.setAlpha(1f);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	private float curAlpha;

	@SuppressLint("NewApi")
	@Override
	public void onScroll(int scrollY) {
		// Once both search containers are hidden, searchLayoutTop is overwritten with otherHeight
		// and keeps that value for later calls.
		if (id_shopinfo_search1.getVisibility() == View.GONE
				&& id_shopinfo_search2.getVisibility() == View.GONE) {
			searchLayoutTop = otherHeight;
		}
		curAlpha = (float) scrollY / searchLayoutTop;
		id_title_back.setAlpha(1 - curAlpha);
		id_title_back2.setAlpha(curAlpha);
		id_title_share.setAlpha(1 - curAlpha);
		id_title_share1.setAlpha(curAlpha);
		id_title_msg.setAlpha(1 - curAlpha);
		id_title_msg1.setAlpha(curAlpha);
		id_shopinfo_statusbg.setAlpha(curAlpha);
		id_shopinfo_topbg.setAlpha(curAlpha);
		id_title_text.setAlpha(curAlpha);

		// The parent is checked before moving because addView throws when the view still has a
		// parent, and the move should happen only on crossing the threshold.
		if (scrollY >= searchLayoutTop) {
			if (id_shopinfo_addtab.getParent() != id_shopinfo_search1) {
				id_shopinfo_search2.removeView(id_shopinfo_addtab);
				id_shopinfo_search1.addView(id_shopinfo_addtab);
			}
		} else {
			if (id_shopinfo_addtab.getParent() != id_shopinfo_search2) {
				id_shopinfo_search1.removeView(id_shopinfo_addtab);
				id_shopinfo_search2.addView(id_shopinfo_addtab);
			}
		}
		LogUtils.showLog("-------------" + scrollY + "###" + state);
		// h5 is the activity content height minus the scroll view height, plus the header image
		// and search bar heights. For example, 3000 - 1700 + 604 + 120 = 2024, so any scrollY
		// above 1824 asks for more, at most once per 1000 ms.
		if (state == 2) {
			int h1 = myScrollView.getMeasuredHeight();
			int h2 = id_shopinfo_topimgbg.getMeasuredHeight();
			int h3 = id_shopinfo_search2.getMeasuredHeight();
			int h4 = fragmentActive.getContentHeight();
			int h5 = h4 - h1 + h2 + h3;
			gogo = h5;
			// 接近活动列表底部时加载更多
			if (scrollY > gogo - 200) {
				curActTime = System.currentTimeMillis();
				if (curActTime - lastActTime > 1000) {
					// getMore is called only while the fragment's getVisi() returns GONE, and
					// setVisible(1) is called first.
					if (fragmentActive.getVisi() == View.GONE) {
						fragmentActive.setVisible(1);
						fragmentActive.getMore();
					}
					lastActTime = curActTime;
				}
			}
		}
	}

	/**
	 * Hides the fragment at curIndex and shows the one for index, each looked up by its tag. A
	 * missing fragment is built by getFragment, which reads shopInfo, so this needs loaded data
	 * the first time each index is shown. commitAllowingStateLoss lets it run from the handler
	 * even after the activity state is saved.
	 */
	public void changeFragment(int index) {
		FragmentTransaction fragmentTransaction = fManager.beginTransaction();
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);

		// 先隐藏掉当前的
		String hideTag = fragmentsTag[curIndex];
		Fragment hideFragment = fManager.findFragmentByTag(hideTag);
		if (hideFragment != null) {
			fragmentTransaction.hide(hideFragment);
		}

		// 在显示需要显示的
		curIndex = index;

		String showString = (String) fragmentsTag[curIndex];
		Fragment showFragment = (Fragment) fManager.findFragmentByTag(showString);
		if (showFragment == null) {
			showFragment = getFragment(curIndex);
			if (!showFragment.isAdded()) {
				fragmentTransaction.add(R.id.id_shopinfo_content,
						showFragment, showString);
			}
		}
		fragmentTransaction.show(showFragment);
		fragmentTransaction.commitAllowingStateLoss();
		state = index;
	}

	/**
	 * Replaces the content area with the given fragment for state 0, 1 or 2 and commits with
	 * commit(). Any other state skips the replace but is still stored.
	 */
	private void addFragment(Fragment fragment, int state) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		if (state == 0) {
			fragmentTransaction.replace(R.id.id_shopinfo_content, fragment)
					.commit();
		} else if (state == 1) {
			fragmentTransaction.replace(R.id.id_shopinfo_content, fragment)
					.commit();
		} else if (state == 2) {
			fragmentTransaction.replace(R.id.id_shopinfo_content, fragment)
					.commit();
		}

		this.state = state;

	}

	/***
	 * 根据索引返回对应的fragment
	 * 
	 * @param i
	 * @return
	 */
	private Fragment getFragment(int i) {
		// Each fragment is created once and kept in a field, so its arguments come from shopInfo
		// as it was at first creation. Later changes to shopInfo, such as the fan count, are not
		// passed on.
		Fragment fragment = null;
		Bundle b;
		switch (i) {
		case 0:
			if (fragmentWebView == null) {
				fragmentWebView = new FragmentWebView();
				b = new Bundle();
				b.putString("webUrl", shopInfo.getShopPresentUrl());
				b.putInt("need", needHeight);
				b.putInt("nonetHeight", nonetHeight);
				fragmentWebView.setArguments(b);
			}
			fragment = fragmentWebView;
			break;
		case 1:
			if (fragmentAllGoods == null) {
				fragmentAllGoods = new FragmentAllGoods();
				b = new Bundle();
				b.putInt("need", needHeight);
				b.putParcelable("shopInfo", shopInfo);
				b.putString("myShopId",myShopId);
				fragmentAllGoods.setArguments(b);
			}
			fragment = fragmentAllGoods;
			break;
		case 2:
			if (fragmentActive == null) {
				fragmentActive = new FragmentActive();
				b = new Bundle();
				b.putInt("need", needHeight);
				b.putParcelable("shopInfo", shopInfo);
				b.putParcelableArrayList("actives", shopInfo.getActivities());
				fragmentActive.setArguments(b);
			}
			fragment = fragmentActive;
			break;
		}
		return fragment;
	}

	/**
	 * Builds the shop summary dialog: logo, name, the same four badges, and a QR code for the shop
	 * URL. It needs shopInfo non-null; its only caller in this class checks that first.
	 */
	public void showSummary(Context mContext) {
		final Dialog dialog = new Dialog(mContext, R.style.CustomDialog);
		View dialogView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_layout_summary, null);
		LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		id_summ_dibiao = (LinearLayout) dialogView
				.findViewById(R.id.id_summ_dibiao);
		id_summ_eriv = (ImageView) dialogView.findViewById(R.id.id_summ_eriv);

		id_summ_shopname = (TextView) dialogView
				.findViewById(R.id.id_summ_shopname);
		id_summ_shopiv = (ImageView) dialogView
				.findViewById(R.id.id_summ_shopiv);
		if (!Common.getInstance().isEmpty(shopInfo.getLogo()))
			MyApplication.getApplicationInstance().displayRoundImg(
					shopInfo.getLogo(), id_summ_shopiv);
		id_summ_shopname.setText(shopInfo.getName());

		id_summ_lvse = (LinearLayout) dialogView.findViewById(R.id.id_summ_lvse);
		id_summ_wugong = (LinearLayout) dialogView
				.findViewById(R.id.id_summ_wugong);
		id_summ_youji = (LinearLayout) dialogView
				.findViewById(R.id.id_summ_youji);

		if (shopInfo.getGeoind() != null) {// 地标
			if (shopInfo.getGeoind().equals("2")) {
				id_summ_dibiao.setVisibility(View.VISIBLE);
			} else {
				id_summ_dibiao.setVisibility(View.GONE);
			}
		} else {
			id_summ_dibiao.setVisibility(View.GONE);
		}
		if (shopInfo.getGreen() != null) {// 绿色
			if (shopInfo.getGreen().equals("2")) {
				id_summ_lvse.setVisibility(View.VISIBLE);
			} else {
				id_summ_lvse.setVisibility(View.GONE);
			}
		} else {
			id_summ_lvse.setVisibility(View.GONE);
		}
		if (shopInfo.getHarmless() != null) {// 无公害
			if (shopInfo.getHarmless().equals("2")) {
				id_summ_wugong.setVisibility(View.VISIBLE);
			} else {
				id_summ_wugong.setVisibility(View.GONE);
			}
		} else {
			id_summ_wugong.setVisibility(View.GONE);
		}
		if (shopInfo.getOrganic() != null) {// 有机
			if (shopInfo.getOrganic().equals("2")) {
				id_summ_youji.setVisibility(View.VISIBLE);
			} else {
				id_summ_youji.setVisibility(View.GONE);
			}
		} else {
			id_summ_youji.setVisibility(View.GONE);
		}

		// The logo is cached as header<id>.jpg in the shop header image directory. If the file
		// exists, it is embedded in the QR code. If not, CreateShopImg is started to write it for
		// the next time, and a plain QR code is used now.
		FileUtils f = new FileUtils();
		File qRCodeIcon = new File(f.getShopHeaderImgDir() + "/header"
				+ shopInfo.getId() + ".jpg");
		Bitmap bm = null;
		if (qRCodeIcon.exists()) {
			bm = BitmapFactory.decodeFile(qRCodeIcon.getAbsolutePath());
		} else {
			ThreadUtils.newThread(new CreateShopImg(shopInfo.getId(), shopInfo
					.getLogo()));
		}
		Bitmap e;
		if (bm != null) {
			e = QRCodeUtils.createQRCodeWithIcon(shopInfo.getShopUrl(), bm,
					this);
		} else {
			e = QRCodeUtils.createQRCode(shopInfo.getShopUrl());
		}

		id_summ_eriv.setImageBitmap(e);

		dialog.setContentView(dialogView, dialogParams);
		// The dialog is shown 200 ms later through the handler rather than right away.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dialog.show();
			}
		}, 200);
	}

	/**
	 * Posts to the main-thread handler, so it can be called from any thread.
	 */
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
	 * Downloads the shop logo at 200x200 and writes it as a JPEG at quality 100 to the cache path
	 * showSummary reads. Any exception is swallowed, which leaves no file, and the next summary
	 * falls back to a plain QR code.
	 */
	class CreateShopImg implements Runnable {
		String shopId;
		String headerImg = null;

		public CreateShopImg(String shopId, String header) {
			this.shopId = shopId;
			headerImg = header;

		}

		@Override
		public void run() {
			try {
				Bitmap bm = HttpDownloader.Instance().getBitmap(headerImg, 200,
						200);

				FileUtils f = new FileUtils();
				File qRCodeIcon = new File(f.getShopHeaderImgDir()
						+ "/header" + shopId + ".jpg");
				FileOutputStream fos = new FileOutputStream(qRCodeIcon);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();

				QRCodeUtils.createQRCodeWithIcon(shopInfo.getShopUrl(), bm,
						ActivityNewShopInfo.this);

			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Dismisses a share popup still open when the page returns to the foreground.
		if (share != null) {
			share.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the initSDK call in onCreate.
		ShareSDK.stopSDK(this);
	}

	/**
	 * The ShareSDK callbacks forward a Message to UIHandler with this activity as the callback, so
	 * handleMessage(Message) below receives it. Cancel uses what 10, error uses 11, and complete
	 * leaves what at 0 with arg1 set to 1.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.what = 10;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		Message msg = new Message();
		msg.what = 11;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only the error code shows a toast; every result dismisses the share popup if one exists.
		if (msg.what == 11) {
			Toast.makeText(this, "分享失败,请检查网络或手机是否已安装相关应用", 0).show();
		}
		if (share != null) {
			share.dismiss();
		}
		return false;
	}

	// 取消关注店铺
	class UnCollShopRunnable implements Runnable {

		@Override
		public void run() {
			try {
				String shopUrl = "https://api.mall.example/1.1/shops/"
						+ shopInfo.getId() + "/uncollect";
				RestResult result = HttpDownloader.Instance()
						.httpClientPut(shopUrl, null,
								ActivityNewShopInfo.this);
				if (result.getCode() == 200) {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							EventBus.getDefault().post(
									new ShopRefreshEvent(""));
							Toast.makeText(ActivityNewShopInfo.this, "取消关注成功",
									Toast.LENGTH_SHORT).show();
							id_shopinfo_guanzhu.setText("关注店铺");
							int fans = Integer.parseInt(shopInfo.getFans()) - 1;
							shopInfo.setFans("" + fans);
							id_shopinfo_fansnum.setText(shopInfo.getFans());
							Common.getInstance().setAttAnimation(
									R.drawable.icon_att_black,
									id_shopinfo_colliv);
							shopInfo.setIsCollect("0");
						}
					});
				} else if (result.getCode() != 400) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Common.getInstance().setAttAnimation(
									R.drawable.attention_selected,
									id_shopinfo_colliv);
							id_shopinfo_guanzhu.setText("已关注");

							Toast.makeText(ActivityNewShopInfo.this, "取消关注失败",
									Toast.LENGTH_SHORT).show();

						}
					});

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// 加关注店铺
	class CollShopRunnable implements Runnable {

		@Override
		public void run() {
			try {
				String shopUrl = "https://api.mall.example/1.1/shops/"
						+ shopInfo.getId() + "/collect";
				RestResult result = HttpDownloader.Instance()
						.httpClientPut(shopUrl, null,
								ActivityNewShopInfo.this);
				if (result.getCode() == 200) {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							EventBus.getDefault().post(
									new ShopRefreshEvent(""));
							Toast.makeText(ActivityNewShopInfo.this, "关注成功",
									Toast.LENGTH_SHORT).show();
							id_shopinfo_guanzhu.setText("已关注");
							int fans = Integer.parseInt(shopInfo.getFans()) + 1;
							shopInfo.setFans("" + fans);
							id_shopinfo_fansnum.setText(shopInfo.getFans());
							Common.getInstance().setAttAnimation(
									R.drawable.attention_selected,
									id_shopinfo_colliv);
							shopInfo.setIsCollect("1");
						}
					});
				} else if (result.getCode() != 400) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							id_shopinfo_guanzhu.setText("关注店铺");
							Common.getInstance().setAttAnimation(
									R.drawable.icon_att_black,
									id_shopinfo_colliv);
							Toast.makeText(ActivityNewShopInfo.this, "关注失败",
									Toast.LENGTH_SHORT).show();

						}
					});

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// 获取店铺信息
	class LoadShopInfoRunnable implements Runnable {

		@Override
		public void run() {
			try {
				String shopUrl = "https://api.mall.example/1.1/shops/" + shopId
						+ "/detail";
				RestResult result = HttpDownloader.Instance().httpGet(shopUrl);
				Message msg = new Message();
				// Any status other than 200 is reported as 999. A null parse result is reported as
				// 888. An exception is also reported as 999.
				if (result.getCode() == 200) {
					gson = new Gson();
					// The field is set on this worker thread before the message is sent; the
					// handler then sets it again from msg.obj on the main thread.
					shopInfo = gson.fromJson(result.getBody(), ShopInfo.class);
					if (shopInfo != null) {
						msg.what = 0;
						msg.obj = shopInfo;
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

	@Override
	public void onBackPressed() {
		finish();
		this.overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}

	/**
	 * Sets the image and text of the no-network or error view; callers decide its visibility and
	 * whether it can be clicked.
	 */
	final void noDataView(String msg, int pic) {
		id_nonet_iv.setImageResource(pic);
		id_nonet_nonettext.setText(msg);
	}

}
