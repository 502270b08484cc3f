/*
 * Shows one shop's detail screen. It reads the shop id from the launching intent and fetches the
 * shop's JSON on a worker thread, and handler turns the parsed ShopInfo into the header views and
 * a choice among three tab fragments (brand story web page, all goods, activities). Scroll
 * callbacks from MyScrollView fade in the title bar and move the tab strip between a floating and
 * an inline container; on the activities tab they also ask that fragment for more rows near the
 * bottom. Follow, chat, share and the summary dialog all read the shared shopInfo field, so each
 * click path checks it for null first. gotHeight must run after the views are found and before any
 * fragment is built, because the fragments receive its heights as arguments.
 */
package com.pelrira.toomao.newsquare;

import android.app.Dialog;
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.PhotoActivity;
import com.pelrira.toomao.R;
import com.pelrira.toomao.ShoppingCarActivity;
import com.pelrira.toomao.classes.ShopInfo;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.MyScrollView;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.ShopInfoEvent;
import com.pelrira.toomao.eventbus_event.ShopRefreshEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.share.ShareModel;
import com.pelrira.toomao.share.SharePopupWindow;
import com.pelrira.toomao.tagrelativelayout.TagRelativeLayout;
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
 * Besides the scroll and click listeners, it implements the ShareSDK PlatformActionListener and
 * Handler.Callback, so that share results come back through handleMessage on the UI thread.
 */
public class ActivityNewShopInfo extends SwipeBackFragmentTitleActivity implements MyScrollView.OnScrollListener, View.OnClickListener, PlatformActionListener, Handler.Callback {
	/**
	 * The layout must be set before initView, because initView looks up every view. setClick comes
	 * after initView because it attaches listeners to the fields that initView fills. The ShareSDK
	 * init here is paired with stopSDK in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopinfo_newthreetab);
		ShareSDK.initSDK(this);
		initView();
		setClick();
	}

	/** 屏幕基础类 */
	private DisplayMetrics disPlay = null;
	/** 屏幕高度 */
	private int disPlayHeight;
	/** 顶部状态栏的高度 */
	int statusBarHeight;
	/** 状态栏的高度(通过系统资源获取) */
	int topBarHeight;
	/** 上一次关注(取消关注)的时间 */
	private long lastTime = 0;
	/** 当前的关注(取消关注)的时间 */
	private long curTime = 0;
	/** 第一次加载的高度 */
	private int needHeight;
	/** 一次加载无网络时的高度,没有顶部topBar高度 */
	private int nonetHeight;
	/** 当标题栏不再顶部时,为SearchLayout准备的top值 */
	private int searchLayoutTop;
	/** 当前用户的店铺id,未登录或未开店时为空 */
	private String myShopId;
	/** 对sp文件操作的实例 */
	private SharedPreferencesHelper sp;
	/** 第一次加载是不是无网络的 */
	private boolean netFirst = true;
	// ------------------------------------------------

	/**
	 * 网络数据请求，更新ui
	 */
	Handler handler = new Handler() {
		// Created as a field initializer, so this handler is bound to the looper of the thread
		// that builds the activity, which is the main thread. That is why LoadShopInfoRunnable can
		// touch views only by sending messages to it.
		public void handleMessage(android.os.Message msg) {
			// Message codes: 0 means the shop loaded, 888 means the body could not be parsed into
			// a shop, and 999 means a non-200 response or a failed request. netFirst is cleared after any message, so
			// the 999 layout change applies only to the first response.
			switch (msg.what) {
			case 0:
				// The loading layout is swapped for the content only while it is showing, which is
				// the case after a retry from the error layout through showLoaddingLayout.
				if (id_nonet_loading.getVisibility() == View.VISIBLE) {
					id_nonet_nonet.setVisibility(View.GONE);
					id_nonet_loading.setVisibility(View.GONE);
					id_shopinfo_allcontent.setVisibility(View.VISIBLE);
				}
				shopInfo = (ShopInfo) msg.obj;
				initShopInfo(shopInfo);
				// Each flag records whether a tab has data. The eight if blocks below cover all
				// eight flag combinations exactly once, so exactly one tab fragment is shown.
				// Example: an empty story URL, some products and some activities give false, true,
				// true, which hides the story tab, marks all goods as selected and shows fragment
				// 1.
				boolean s1 = true;// 品牌故事
				boolean s2 = true;// 全部商品
				boolean s3 = true;// 店铺活动
				if (shopInfo.getShopPresentUrl().equals(""))
					s1 = false;
				if (shopInfo.getEvents().size() == 0 && shopInfo.getActivities().size() == 0)
					s3 = false;
				if (shopInfo.getProducts().size() == 0)
					s2 = false;
				// With no data at all, the tab strip containers are hidden and the web fragment is
				// still shown, with its empty URL.
				if (!s1 && !s2 && !s3) {
					id_shopinfo_search1.setVisibility(View.GONE);
					id_shopinfo_search2.setVisibility(View.GONE);
					changeFragment(0);
				}
				if (s1 && s2 && s3) {
					id_shopinfo_search1.setVisibility(View.VISIBLE);
					id_shopinfo_search2.setVisibility(View.VISIBLE);
					changeFragment(0);
				}
				// When only the activities are missing, their tab is removed, and the story tab
				// stays current.
				if (s1 && s2 && !s3) {
					id_shopinfo_activerl.setVisibility(View.GONE);
					id_shopinfo_search1.setVisibility(View.VISIBLE);
					id_shopinfo_search2.setVisibility(View.VISIBLE);
					changeFragment(0);
				}
				if (s1 && !s2 && s3) {
					id_shopinfo_allgoodsrl.setVisibility(View.GONE);
					id_shopinfo_search1.setVisibility(View.VISIBLE);
					id_shopinfo_search2.setVisibility(View.VISIBLE);
					changeFragment(0);
				}
				if (!s1 && s2 && s3) {
					// The story tab is hidden here, so the goods tab is given the selected colour
					// and underline by hand, and the activities tab stays tappable.
					id_shopinfo_allgoods.setTextColor(Color.parseColor("#b41800"));
					id_shopinfo_pinpai.setTextColor(Color.parseColor("#000000"));
					id_shopinfo_allgoodsrl.setClickable(false);
					id_shopinfo_activerl.setClickable(true);
					id_shopinfo_activeview.setVisibility(View.GONE);
					id_shopinfo_allgoodsview.setVisibility(View.VISIBLE);
					id_shopinfo_pinpairl.setVisibility(View.GONE);
					id_shopinfo_search1.setVisibility(View.VISIBLE);
					id_shopinfo_search2.setVisibility(View.VISIBLE);
					changeFragment(1);
				}
				// With a single tab left, both tab strip containers are hidden. onScroll then
				// replaces searchLayoutTop with otherHeight.
				if (!s1 && !s2 && s3) {
					id_shopinfo_pinpairl.setVisibility(View.GONE);
					id_shopinfo_allgoodsrl.setVisibility(View.GONE);
					id_shopinfo_search1.setVisibility(View.GONE);
					id_shopinfo_search2.setVisibility(View.GONE);
					changeFragment(2);
				}
				if (!s1 && s2 && !s3) {
					id_shopinfo_pinpairl.setVisibility(View.GONE);
					id_shopinfo_activerl.setVisibility(View.GONE);
					id_shopinfo_search1.setVisibility(View.GONE);
					id_shopinfo_search2.setVisibility(View.GONE);
					changeFragment(1);
				}
				if (s1 && !s2 && !s3) {
					id_shopinfo_activerl.setVisibility(View.GONE);
					id_shopinfo_allgoodsrl.setVisibility(View.GONE);
					id_shopinfo_search1.setVisibility(View.GONE);
					id_shopinfo_search2.setVisibility(View.GONE);
					changeFragment(0);
				}
				break;
			case 888:
				Toast.makeText(ActivityNewShopInfo.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				// A 200 response that parsed to null only replaces the loading layout when that
				// layout is showing. The error layout is made non-clickable, so tap-to-retry is
				// offered only in the offline case.
				if (id_nonet_loading.getVisibility() == View.VISIBLE) {
					id_shopinfo_allcontent.setVisibility(View.GONE);
					id_nonet_nonet.setVisibility(View.VISIBLE);
					id_nonet_loading.setVisibility(View.GONE);
					noDataView("很抱歉,请尝试刷新数据", R.drawable.icon_att_shop);
					id_nonet_nonet.setClickable(false);
				}
				break;
			case 999:
				Toast.makeText(ActivityNewShopInfo.this, "无法连接服务器,请稍候尝试重新连接", Toast.LENGTH_SHORT).show();
				// Only the first response can switch the page to the error layout. Later failures,
				// such as a failed retry, just show the toast.
				if (netFirst) {
					id_shopinfo_allcontent.setVisibility(View.GONE);
					id_nonet_nonet.setVisibility(View.VISIBLE);
					id_nonet_loading.setVisibility(View.GONE);
					noDataView("很抱歉,请尝试刷新数据", R.drawable.icon_att_shop);
					id_nonet_nonet.setClickable(false);
				}
				break;
			default:
				break;
			}
			netFirst = false;
		};
	};

	
	/**
	 * Guards the one-time layout adjustment in gotHeight, which shrinks layout params in place and
	 * would shrink them again on a second run.
	 */
	boolean isFirst = true;

	/**
	 * Scroll offset used as searchLayoutTop when both tab strip containers are hidden. It is set
	 * in gotHeight as searchLayoutTop minus the tab strip height.
	 */
	int otherHeight;



	private void initView() {
		sp = MyApplication.getApplicationInstance().sp;
		// Empty or null when the user has no shop. onClick compares it to the loaded shop's id to
		// block chatting with or following one's own shop.
		myShopId = sp.getValue("shop_id");
		// Registered here and unregistered in onDestroy. The only handler,
		// onEventMainThread(ShopInfoEvent), has an empty body.
		EventBus.getDefault().register(this);
		id_shopinfo_topimgbg = (ImageView) findViewById(R.id.id_shopinfo_topimgbg);
		ViewGroup.LayoutParams imgbgParams = id_shopinfo_topimgbg.getLayoutParams();
		disPlay = MyApplication.getApplicationInstance().getDisPlay();
		// The header image height is fixed at 450/720 of the screen width. For example, a 1080 px
		// wide screen gives 1080 * 450 / 720 = 675 px. gotHeight later reads this same height from
		// the layout params.
		imgbgParams.height = disPlay.widthPixels * 450 / 720;
		id_shopinfo_topimgbg.setLayoutParams(imgbgParams);
		fManager = getSupportFragmentManager();
		passIntent = getIntent();
		shopId = passIntent.getStringExtra("shopId");
		myScrollView = (MyScrollView) findViewById(R.id.myScrollView);
		id_shopinfo_addtab = (LinearLayout) findViewById(R.id.id_shopinfo_addtab);
		id_shopinfo_search1 = (LinearLayout) findViewById(R.id.id_shopinfo_search1);
		id_shopinfo_search2 = (LinearLayout) findViewById(R.id.id_shopinfo_search2);
		id_shopinfo_topimgrl = (TagRelativeLayout) findViewById(R.id.id_shopinfo_topimgrl);
		id_shopinfo_toptitle = (RelativeLayout) findViewById(R.id.id_shopinfo_toptitle);
		id_shopinfo_topbg = (ImageView) findViewById(R.id.id_shopinfo_topbg);
		// The coloured bar behind the title starts fully transparent. onScroll raises its alpha as
		// the header scrolls away.
		id_shopinfo_topbg.setAlpha(0f);
		id_nonet_nonet = (RelativeLayout) findViewById(R.id.id_nonet_nonet);
		id_good_back1 = (Button) findViewById(R.id.id_good_back1);
		id_good_titletxt1 = (TextView) findViewById(R.id.id_good_titletxt1);
		id_nonet_loading = (RelativeLayout) findViewById(R.id.id_nonet_loading);
		id_good_titletxt2 = (TextView) findViewById(R.id.id_good_titletxt2);
		id_nonet_toprl = (RelativeLayout) findViewById(R.id.id_nonet_toprl);
		id_nonet_loadingrl = (RelativeLayout) findViewById(R.id.id_nonet_loadingrl);
		id_nonet_iv = (ImageView) findViewById(R.id.id_nonet_iv);
		id_nonet_nonettext = (TextView) findViewById(R.id.id_nonet_nonettext);
		id_good_titletxt1.setText("店铺详情");
		id_good_titletxt2.setText("店铺详情");
		id_shopinfo_allcontent = (RelativeLayout) findViewById(R.id.id_shopinfo_allcontent);
		id_title_msg = (Button) findViewById(R.id.id_title_msg);
		id_title_text = (TextView) findViewById(R.id.id_title_text);
		id_title_back = (Button) findViewById(R.id.id_title_back);
		id_title_share = (Button) findViewById(R.id.id_title_share);
		// ----------------
		id_shopinfo_dibiao = (LinearLayout) findViewById(R.id.id_shopinfo_dibiao);
		id_shopinfo_youji = (LinearLayout) findViewById(R.id.id_shopinfo_youji);
		id_shopinfo_lvse = (LinearLayout) findViewById(R.id.id_shopinfo_lvse);
		id_shopinfo_wugong = (LinearLayout) findViewById(R.id.id_shopinfo_wugong);
		id_shopinfo_shopimg = (ImageView) findViewById(R.id.id_shopinfo_shopimg);
		id_shopinfo_shopname = (TextView) findViewById(R.id.id_shopinfo_shopname);
		id_shopinfo_fansnum = (TextView) findViewById(R.id.id_shopinfo_fansnum);
		id_shopinfo_bottomll = (LinearLayout) findViewById(R.id.id_shopinfo_bottomll);
		id_good_call = (LinearLayout) findViewById(R.id.id_good_call);
		id_shopinfo_test = (LinearLayout) findViewById(R.id.id_shopinfo_test);
		id_shopinfo_colliv = (ImageView) findViewById(R.id.id_shopinfo_colliv);
		id_shopinfo_pinpairl = (RelativeLayout) findViewById(R.id.id_shopinfo_pinpairl);
		id_shopinfo_allgoodsrl = (RelativeLayout) findViewById(R.id.id_shopinfo_allgoodsrl);
		id_shopinfo_activerl = (RelativeLayout) findViewById(R.id.id_shopinfo_activerl);
		// ////////////////////////
		id_shopinfo_pinpai = (TextView) findViewById(R.id.id_shopinfo_pinpai);
		id_shopinfo_allgoods = (TextView) findViewById(R.id.id_shopinfo_allgoods);
		id_shopinfo_activetv = (TextView) findViewById(R.id.id_shopinfo_activetv);
		id_shopinfo_pinpaiview = findViewById(R.id.id_shopinfo_pinpaiview);
		id_shopinfo_allgoodsview = findViewById(R.id.id_shopinfo_allgoodsview);
		id_shopinfo_activeview = findViewById(R.id.id_shopinfo_activeview);
		id_shopinfo_pb = (ProgressBar) findViewById(R.id.id_shopinfo_pb);
		startTime = System.currentTimeMillis();
		// This must follow the resize above and the lookups of search1, bottomll and toptitle,
		// since gotHeight reads their layout params.
		gotHeight();
		// ----------------------
		if (NetUtils.isHttpConnected(ActivityNewShopInfo.this)) {
			ThreadUtils.newThread(new LoadShopInfoRunnable());
		} else {
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			id_shopinfo_allcontent.setVisibility(View.GONE);
			id_nonet_nonet.setVisibility(View.VISIBLE);
			noDataView("请检查网络连接", R.drawable.icon_no_net);
			id_nonet_nonet.setClickable(true);
		}
	}

	/**
	 * 获取必要的高度
	 */
	private void gotHeight() {
		topBarHeight = 0;
		// The system status bar dimension is looked up by name. If the resource is missing,
		// topBarHeight stays 0 and nothing is subtracted below.
		int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			topBarHeight = this.getResources().getDimensionPixelSize(resourceId);
		}
		disPlayHeight = disPlay.heightPixels;
		// Two specific reported screen heights are replaced by larger fixed values before any
		// other height is derived from disPlayHeight.
		if(disPlayHeight==1776){
			disPlayHeight =1920;
		}else if(disPlayHeight==1184){
			disPlayHeight =1280;
		}
		// Uses the same formula as initView, so this equals the header image height.
		int topimgHeight = disPlay.widthPixels * 450 / 720;
		// Height left for content when the title bar is not deducted: screen minus tab strip,
		// bottom bar and header image. For example, a 1920 screen with a 120 tab strip, a 150
		// bottom bar and a 675 header gives 975. It is passed to the web fragment as nonetHeight.
		nonetHeight = disPlayHeight - id_shopinfo_search1.getLayoutParams().height - id_shopinfo_bottomll.getLayoutParams().height
				- id_shopinfo_topimgbg.getLayoutParams().height;
		// Height left below the pinned title bar and tab strip and above the bottom bar. All three
		// fragments receive it as "need".
		needHeight = disPlayHeight - id_shopinfo_search1.getLayoutParams().height - id_shopinfo_toptitle.getLayoutParams().height
				- id_shopinfo_bottomll.getLayoutParams().height;
		if (isFirst) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !Build.MODEL.equals("H60-L01")) {// KitKat(4.4)及以上且非该机型时,标题栏高度已包含状态栏,不需要再扣除
				// searchLayoutTop is the scroll offset at which the inline tab strip reaches the
				// bottom edge of the title bar. For example, a 675 header and a 120 title bar give
				// 555.
				searchLayoutTop = topimgHeight - id_shopinfo_toptitle.getLayoutParams().height;
			} else {
				if (isFirst) {
					// On older releases and on one specific device model, the title bar, the
					// loading area and the top bar are each shortened by the status bar height.
					// needHeight is then recomputed to subtract that height once more.
					android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) id_shopinfo_toptitle.getLayoutParams();
					params.height -= topBarHeight;
					id_shopinfo_toptitle.setLayoutParams(params);
					android.widget.RelativeLayout.LayoutParams paramsload = (android.widget.RelativeLayout.LayoutParams) id_nonet_loadingrl.getLayoutParams();
					paramsload.height -= topBarHeight;
					id_nonet_loadingrl.setLayoutParams(paramsload);
					android.widget.RelativeLayout.LayoutParams paramstop = (android.widget.RelativeLayout.LayoutParams) id_nonet_toprl.getLayoutParams();
					paramstop.height -= topBarHeight;
					id_nonet_toprl.setLayoutParams(paramstop);
					isFirst = !isFirst;
				}
				needHeight = disPlayHeight - id_shopinfo_search1.getLayoutParams().height - id_shopinfo_toptitle.getLayoutParams().height
						- id_shopinfo_bottomll.getLayoutParams().height - topBarHeight;
				searchLayoutTop = topimgHeight - id_shopinfo_toptitle.getLayoutParams().height;
			}
			// Used by onScroll when the shop has only one tab and both tab strip containers are
			// hidden.
			otherHeight = searchLayoutTop - id_shopinfo_search1.getLayoutParams().height;
			isFirst = !isFirst;
		}
	}

	/**
	 * 设置点击事件
	 */
	private void setClick() {
		id_shopinfo_topimgrl.setOnClickListener(this);
		id_shopinfo_shopimg.setOnClickListener(this);
		id_title_msg.setOnClickListener(this);
		id_title_back.setOnClickListener(this);
		id_title_share.setOnClickListener(this);
		id_good_call.setOnClickListener(this);
		id_shopinfo_test.setOnClickListener(this);
		// Every scroll position from MyScrollView arrives in onScroll, which drives the title fade
		// and the tab strip move.
		myScrollView.setOnScrollListener(this);
		id_shopinfo_pinpairl.setOnClickListener(this);
		id_shopinfo_allgoodsrl.setOnClickListener(this);
		id_shopinfo_activerl.setOnClickListener(this);
		// The error layout doubles as a retry button, handled in the id_nonet_nonet case of
		// onClick.
		id_nonet_nonet.setOnClickListener(this);
		id_good_back1.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	public void onClick(View v) {
		// Only the album case assigns intent. It is started, with the slide-in animation, after
		// the switch. Every other case acts directly or returns early.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.id_title_back:
		case R.id.id_good_back1:
			finish();
			overridePendingTransition(0, R.anim.comm_slide_out_to_right);
			break;
		case R.id.id_title_msg:
			// The cart needs a login. Without one, the login screen opens instead, with the same
			// transition.
			if (!Common.getInstance().isLogin()) {
				Intent intent4 = new Intent(this, LoginActivity.class);
				startActivity(intent4);
				overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				return;
			}
			Intent intent2 = new Intent(this, ShoppingCarActivity.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
			return;

		case R.id.id_nonet_nonet:
			// A retry first swaps the error layout for the loading layout, through a posted
			// runnable, and then starts a new load. A successful result reaches handler case 0,
			// which hides the loading layout again.
			if (!NetUtils.isHttpConnected(this)) {
				ToastUtils.showToast(this, "请检查网络连接");
				return;
			} else {
				showLoaddingLayout();
				ThreadUtils.newThread(new LoadShopInfoRunnable());
			}
			break;
		case R.id.id_title_share:
			// Sharing needs a loaded shop. The logo is set as the share image only when it is not
			// empty. The description, name and shop URL are always copied.
			if (shopInfo == null) {
				Toast.makeText(this, "请重新获取数据后操作", Toast.LENGTH_SHORT).show();
				return;
			}
			ShareModel model = new ShareModel();
			if (!Common.getInstance().isEmpty(shopInfo.getLogo())) {
				model.setImageUrl(shopInfo.getLogo());
			}
			model.setText(shopInfo.getDesc());
			model.setTitle(shopInfo.getName());
			model.setUrl(shopInfo.getShopUrl());
			Common.getInstance().showShare(ActivityNewShopInfo.this, model);
			break;
		case R.id.id_good_call:
			// Chat requires a login, a loaded shop, and a shop that is not the user's own. The
			// seller's chat id, logo, id and name are passed together with the user's avatar URL
			// and nickname from preferences.
			if (!Common.getInstance().isLogin()) {
				Intent intent4 = new Intent(this, LoginActivity.class);
				startActivity(intent4);
				overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				return;
			}
			if (shopInfo == null) {
				Toast.makeText(this, "请先尝试刷新获取宝贝信息", Toast.LENGTH_SHORT).show();
				return;
			}
			if (myShopId != null && myShopId.equals(shopInfo.getId())) {
				Toast.makeText(this, "您不能和自己聊天", Toast.LENGTH_SHORT).show();
				return;
			}
			Common.getInstance().goChat(this, shopInfo.getHxid(), shopInfo.getLogo(), shopInfo.getId(), sp.getValue("user_title_pic_url"),
					sp.getValue("nickname"), shopInfo.getName());
			break;
		case R.id.id_shopinfo_test:
			if (!Common.getInstance().isLogin()) {
				Intent intent4 = new Intent(this, LoginActivity.class);
				startActivity(intent4);
				overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				return;
			}
			if (shopInfo == null) {
				Toast.makeText(this, "请重新获取数据后操作", Toast.LENGTH_SHORT).show();
				break;
			}
			if (myShopId != null && myShopId.equals(shopInfo.getId())) {
				Toast.makeText(this, "请不要关注自己的店铺", Toast.LENGTH_SHORT).show();
				return;
			}
			// Taps are throttled to one request per 1000 ms. lastTime is updated even when a tap
			// is rejected, so a burst of taps keeps being refused. Example: taps at 0, 800 and
			// 1900 ms send, refuse (800 is not over 1000) and send (1900 - 800 = 1100).
			curTime = System.currentTimeMillis();
			if ((curTime - lastTime) > 1000) {
				// isCollect "0" sends a follow request, and any other value sends an unfollow.
				// Both runnables flip isCollect when they succeed, so the next tap does the
				// opposite.
				if (shopInfo.getIsCollect().equals("0")) {// 未关注
					ThreadUtils.newThread(new CollShopRunnable());
				} else {
					ThreadUtils.newThread(new UnCollShopRunnable());
				}
			} else {
				ToastUtils.showToast(this, "关注不能太频繁");
			}
			lastTime = curTime;
			break;
		case R.id.id_shopinfo_topimgrl:
			if (shopInfo == null) {
				Toast.makeText(this, "请先尝试刷新获取店铺信息", Toast.LENGTH_SHORT).show();
				return;
			}
			// The full album opens in PhotoActivity. If the album is empty, the tap does nothing.
			if (shopInfo.getAlbum().size() > 0) {
				intent = new Intent(this, PhotoActivity.class);
				intent.putStringArrayListExtra("imgList", shopInfo.getAlbum());
			} else {
				return;
			}
			break;
		case R.id.id_shopinfo_shopimg:
			if (shopInfo == null) {
				Toast.makeText(this, "请重新获取数据后操作", Toast.LENGTH_SHORT).show();
				break;
			}
			// The summary dialog reads shopInfo directly, which is why it is null-checked first.
			showSummary(this);
			break;

		case R.id.id_shopinfo_pinpairl:
			// Restyling happens only when this tab is not already selected. The selected tab is
			// made non-clickable and the other two clickable. changeAlpha then keeps the tab strip
			// pinned if the header is already scrolled away, and changeFragment swaps the content.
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
		case R.id.id_shopinfo_allgoodsrl:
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
		case R.id.id_shopinfo_activerl:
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
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
			overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
		}
	}

	/**
	 * 初始化店铺信息
	 * 
	 * @param shopInfo
	 */
	private void initShopInfo(ShopInfo shopInfo) {
		// The logo is loaded only when non-null and non-empty, so the layout's placeholder stays
		// otherwise. Fans is a String and is shown as is.
		if (shopInfo.getLogo() != null && !"".equals(shopInfo.getLogo())) {
			MyApplication.getApplicationInstance().displayImg(shopInfo.getLogo(), id_shopinfo_shopimg);
		}
		id_shopinfo_shopname.setText(shopInfo.getName());
		id_shopinfo_fansnum.setText(shopInfo.getFans());
		id_title_text.setText(shopInfo.getName());
		// The header shows the first album image, requested at 720 x 450 to match the header's
		// 450/720 ratio. An empty album falls back to the default background drawable.
		if (shopInfo.getAlbum().size() <= 0) {
			id_shopinfo_topimgbg.setImageResource(R.drawable.shopinfo_bg);
		} else {
			String url = Common.getInstance().resizeUrl(shopInfo.getAlbum().get(0), 720, 450);
			MyApplication.getApplicationInstance().displayImg(url, id_shopinfo_topimgbg);
		}
		// Only "1" shows the followed icon. Any other value shows the unfollowed one.
		if (shopInfo.getIsCollect().equals("1")) {
			id_shopinfo_colliv.setImageResource(R.drawable.attention_selected);
		} else {
			id_shopinfo_colliv.setImageResource(R.drawable.attention_unselected);
		}
		// Each quality badge is shown only when its field is exactly "2". null and any other value
		// hide it. showSummary repeats the same rules for the dialog.
		if (shopInfo.getGeoind() != null && shopInfo.getGeoind().equals("2")) {// 地标
			id_shopinfo_dibiao.setVisibility(View.VISIBLE);
		} else {
			id_shopinfo_dibiao.setVisibility(View.GONE);
		}
		if (shopInfo.getGreen() != null && shopInfo.getGreen().equals("2")) {// 绿色
			id_shopinfo_lvse.setVisibility(View.VISIBLE);
		} else {
			id_shopinfo_lvse.setVisibility(View.GONE);
		}
		if (shopInfo.getHarmless() != null && shopInfo.getHarmless().equals("2")) {// 无公
			id_shopinfo_wugong.setVisibility(View.VISIBLE);
		} else {
			id_shopinfo_wugong.setVisibility(View.GONE);
		}
		if (shopInfo.getOrganic() != null && shopInfo.getOrganic().equals("2")) {// 有机
			id_shopinfo_youji.setVisibility(View.VISIBLE);
		} else {
			id_shopinfo_youji.setVisibility(View.GONE);
		}
	}

	// -----------动画处理---------------
	/** 相对滑动区域的透明度 */
	private float curAlpha;

	/***
	 * 改变topbar和topRl的透明度
	 */
	private void changeAlpha() {
		// curAlpha reaches 1 once the header has been scrolled past. In that state a tab switch
		// scrolls to header height minus title height, so the new fragment starts right under the
		// pinned tab strip instead of jumping back to the top.
		if (curAlpha >= 1) {
			myScrollView.scrollTo(0, id_shopinfo_topimgrl.getHeight() - id_shopinfo_toptitle.getHeight());
			// The parent check avoids adding the strip to a container that already holds it. It
			// must be removed from its current parent first, because ViewGroup.addView throws for
			// a child that already has a parent.
			if (id_shopinfo_addtab.getParent() != id_shopinfo_search1) {
				id_shopinfo_search2.removeView(id_shopinfo_addtab);
				id_shopinfo_search1.addView(id_shopinfo_addtab);
			}
			id_shopinfo_topbg.setAlpha(id_shopinfo_topimgrl.getHeight() - id_shopinfo_toptitle.getHeight() / searchLayoutTop);
			// The title background ends up solid in the bar colour at full alpha, matching the
			// fully scrolled state.
			id_shopinfo_topbg.setBackgroundColor(Color.parseColor("#b41800"));
			id_shopinfo_topbg.setAlpha(1f);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onScroll(int scrollY) {
		// Single-tab shops hide both tab strip containers. The threshold then becomes otherHeight,
		// and this assignment overwrites searchLayoutTop for the rest of the activity's life.
		if (id_shopinfo_search1.getVisibility() == View.GONE && id_shopinfo_search2.getVisibility() == View.GONE) {
			searchLayoutTop = otherHeight;
		}
		// The fade is linear in the scroll offset. For example, with searchLayoutTop 555, scrollY
		// 277 gives about 0.5, and 555 or more gives 1 or above. The title text fades with the
		// background.
		curAlpha = (float) scrollY / searchLayoutTop;
		id_shopinfo_topbg.setAlpha(curAlpha);
		id_title_text.setAlpha(curAlpha);
		// Past the threshold the tab strip lives in the floating container search1, and otherwise
		// in the inline container search2. The parent checks make repeated scroll events at the
		// same side no-ops.
		if (scrollY >= searchLayoutTop) {// 显示悬浮搜索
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
		// state is 2 only while the activities tab is current, as set by changeFragment. Only that
		// tab loads more while scrolling.
		if (state == 2) {
			int scrollhe = myScrollView.getMeasuredHeight();
			int topimgrl = id_shopinfo_topimgbg.getMeasuredHeight();
			int search = id_shopinfo_search2.getMeasuredHeight();
			int lvheight = fragmentActive.getContentHeight();
			// gogo approximates the largest scroll offset: fragment content height minus scroll
			// view height, plus header and tab strip heights. For example, content 2000, scroll
			// view 1200, header 675 and tab 120 give 1595, so loading starts once scrollY passes
			// 1395.
			gogo = lvheight - scrollhe + topimgrl + search;
			LogUtils.showLog("滑动的距离" + scrollY + "sv高度" + scrollhe + "----------" + gogo + "顶部" + topimgrl + "tab" + search + "lv" + lvheight);
			if (scrollY > (gogo - 200)) {
				curActTime = System.currentTimeMillis();
				// More items are requested at most once per 1000 ms, and only when
				// fragmentActive.getVisi() returns View.GONE. setVisible(1) is called before
				// getMore().
				if ((curActTime - lastActTime) > 1000) {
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
	 * 切换显示的片段,隐藏当前片段并显示(必要时创建)目标片段
	 * 
	 * @param nextIndex
	 */
	public void changeFragment(int nextIndex) {
		// The current fragment is hidden by its tag, not removed, so each tab keeps its state. The
		// target is found by tag or built by getFragment and added under that tag on first use.
		FragmentTransaction transaction = fManager.beginTransaction();
		String fragmentTag = fragmentsTag[curIndex];
		Fragment preFragment = fManager.findFragmentByTag(fragmentTag);
		if (preFragment != null) {
			transaction.hide(preFragment);
		}
		curIndex = nextIndex;
		fragmentTag = fragmentsTag[curIndex];
		Fragment curFragment = fManager.findFragmentByTag(fragmentTag);
		if (curFragment == null) {
			curFragment = getFragment(curIndex);
			if (!curFragment.isAdded()) {
				transaction.add(R.id.id_shopinfo_content, curFragment, fragmentTag);
			}
		}
		transaction.show(curFragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
		// commitAllowingStateLoss lets the switch go through even if the activity's state has
		// already been saved, where a plain commit would throw.
		transaction.commitAllowingStateLoss();
		// Mirrors curIndex, so that onScroll knows which fragment is showing.
		state = nextIndex;
	}

	/**
	 * Each fragment is built once and cached in its field. Its arguments are filled only on that
	 * first build, so a later reload does not reach a fragment that already exists. It is first
	 * reached from handler case 0, after shopInfo has been set. Only indices 0, 1 and 2 are
	 * mapped.
	 */
	private Fragment getFragment(int index) {
		Fragment fragment = null;
		Bundle bundle = new Bundle();
		switch (index) {
		case 0:
			if (fragmentWebView == null) {
				fragmentWebView = new FragmentWebView();
				// The web fragment gets the story URL plus both heights. The goods and activities
				// fragments get needHeight and the shop object, and the activities fragment also
				// gets the activity list.
				bundle.putString("webUrl", shopInfo.getShopPresentUrl());
				bundle.putInt("need", needHeight);
				bundle.putInt("nonetHeight", nonetHeight);
				fragmentWebView.setArguments(bundle);
			}
			fragment = fragmentWebView;
			break;
		case 1:
			if (fragmentAllGoods == null) {
				fragmentAllGoods = new FragmentAllGoods();
				bundle.putInt("need", needHeight);
				bundle.putParcelable("shopInfo", shopInfo);
				bundle.putString("myShopId", myShopId);
				fragmentAllGoods.setArguments(bundle);
			}
			fragment = fragmentAllGoods;
			break;
		case 2:
			if (fragmentActive == null) {
				fragmentActive = new FragmentActive();
				bundle.putInt("need", needHeight);
				bundle.putParcelable("shopInfo", shopInfo);// ShopInfo要实现parcelable接口，且类成员类型与构造Parcel时writeToParcel里的类型要一致
				bundle.putParcelableArrayList("actives", shopInfo.getActivities());
				fragmentActive.setArguments(bundle);
			}
			fragment = fragmentActive;
			break;
		default:
			break;
		}
		return fragment;
	}

	/** 当前片段的索引 */
	private int curIndex = 0;
	/** 片段tag名称的集合 */
	private String[] fragmentsTag = new String[] { "webView", "allGoods", "active" };
	/** 片段管理 */
	private FragmentManager fManager;
	private long startTime;
	private long endTime;
	/** 品牌故事片段 */
	private FragmentWebView fragmentWebView;
	/** 全部商品片段 */
	private FragmentAllGoods fragmentAllGoods;
	/** 店铺活动的片段 */
	private FragmentActive fragmentActive;
	/**
	 * Scroll offset past which the activities tab asks for more items, recomputed on each scroll
	 * in onScroll.
	 */
	private int gogo;
	/** 当前显示片段的索引,用于判断是否需要加载更多 */
	private int state = 0;
	/** 上次加载更多的时间 */
	private long lastActTime = 0;
	/**
	 * Compared with lastActTime in onScroll to keep load-more requests at least 1000 ms apart.
	 */
	private long curActTime = 0;

	/** Gson管理 */
	private Gson gson;

	/**
	 * 加载店铺信息
	 */
	class LoadShopInfoRunnable implements Runnable {

		@Override
		public void run() {
			try {
				// This runs on a worker thread, and results reach the UI only through handler
				// messages. If an exception is thrown, message 999 is sent.
				String url = "https://api.market.example/1.1/shops/" + shopId + "/detail";
				// Only a 200 response is parsed, and any other status code becomes message 999.
				RestResult ret = HttpDownloader.Instance().httpGet(url);
				Message msg = new Message();
				if (ret.getCode() == 200) {
					gson = new Gson();
					// The shared shopInfo field is assigned on this worker thread before the
					// message is sent. Gson returns null for an empty body, which becomes message
					// 888.
					shopInfo = gson.fromJson(ret.getBody(), ShopInfo.class);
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

	/** 店铺对象 */
	private ShopInfo shopInfo;
	/** 进度条 */
	private ProgressDialog progressDialog;

	/**
	 * 之前页面传递的值
	 */
	private Intent passIntent;

	/**
	 * 店铺ID
	 */
	private String shopId;

	/**
	 * --------------------------控件
	 */
	/** 所有控件的最外部布局 **/
	private RelativeLayout id_shopinfo_allcontent;
	/** 标题栏内容 **/
	private RelativeLayout id_shopinfo_toptitle;
	/** 消息按钮 **/
	private Button id_title_msg;
	/** 标题 **/
	private TextView id_title_text;
	/** 分享按钮 **/
	private Button id_title_share;
	/** 返回按钮 **/
	private Button id_title_back;
	/** 店铺头像 **/
	private ImageView id_shopinfo_shopimg;
	/** 店铺名称 **/
	private TextView id_shopinfo_shopname;
	/** 粉丝数 **/
	private TextView id_shopinfo_fansnum;
	/** 底部栏 **/
	private LinearLayout id_shopinfo_bottomll;
	/** 聊天图标 **/
	private LinearLayout id_good_call;
	/** 关注按钮布局 **/
	private LinearLayout id_shopinfo_test;
	/** 关注按钮 **/
	private ImageView id_shopinfo_colliv;
	/** 顶部店铺背景 **/
	private ImageView id_shopinfo_topimgbg;
	/** 顶部店铺 **/
	private TagRelativeLayout id_shopinfo_topimgrl;
	/** 顶部背景 **/
	private ImageView id_shopinfo_topbg;
	/** 品牌故事 **/
	private RelativeLayout id_shopinfo_pinpairl;
	/** 所有商品 **/
	private RelativeLayout id_shopinfo_allgoodsrl;
	/** 店铺活动 **/
	private RelativeLayout id_shopinfo_activerl;
	/** 标签栏 **/
	private LinearLayout id_shopinfo_addtab;
	/** 滑动布局控件 **/
	private MyScrollView myScrollView;
	/** 品牌故事的字 **/
	private TextView id_shopinfo_pinpai;
	/** 全部商品 **/
	private TextView id_shopinfo_allgoods;
	/** 当前活动 **/
	private TextView id_shopinfo_activetv;
	/** 品牌故事的选中的line **/
	private View id_shopinfo_pinpaiview;
	/** 全部商品的选中line **/
	private View id_shopinfo_allgoodsview;
	/** 当前活动的line **/
	private View id_shopinfo_activeview;
	/** 悬浮搜索 **/
	private LinearLayout id_shopinfo_search1;
	/** 固定搜索 **/
	private LinearLayout id_shopinfo_search2;

	/** 加载中的布局 */
	private RelativeLayout id_nonet_loading;
	/** 无网络或加载异常的提示布局 */
	private RelativeLayout id_nonet_nonet;
	/** 纯色返回键 */
	private Button id_good_back1;
	/** 纯色标题 */
	private TextView id_good_titletxt1;
	/** 彩色标题 */
	private TextView id_good_titletxt2;
	/** 彩色栏 */
	private RelativeLayout id_nonet_toprl;
	/** 彩色栏下的内容 */
	private RelativeLayout id_nonet_loadingrl;
	/** 彩色栏为了空白提示的图片 */
	private ImageView id_nonet_iv;
	/** 彩色栏为了空白提示的文字 */
	private TextView id_nonet_nonettext;

	/** 标签 */
	private LinearLayout id_shopinfo_dibiao;
	private LinearLayout id_shopinfo_lvse;
	private LinearLayout id_shopinfo_wugong;
	private LinearLayout id_shopinfo_youji;
	/** 进度条 */
	private ProgressBar id_shopinfo_pb;
	/** 分享的弹窗 */
	private SharePopupWindow share;
	private LinearLayout id_summ_dibiao, id_summ_lvse, id_summ_wugong, id_summ_youji;
	private ImageView id_summ_eriv, id_summ_shopiv;
	private TextView id_summ_shopname;

	/**
	 * Fills the error layout's icon and text. It is used by the offline, parse-failure and
	 * server-failure paths.
	 */
	private void noDataView(String name, int resource) {
		id_nonet_iv.setImageResource(resource);
		id_nonet_nonettext.setText(name);
	}

	/**
	 * 展示摘要所有信息的对话框
	 */
	public void showSummary(Context context) {
		// A new dialog is built on each call and fills the id_summ_* fields again each time. It
		// shows the logo, the name, the same quality badges as initShopInfo and a QR code for the
		// shop URL.
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		View theView = LayoutInflater.from(context).inflate(R.layout.dialog_layout_summary, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// -------------------------
		id_summ_dibiao = (LinearLayout) theView.findViewById(R.id.id_summ_dibiao);
		id_summ_eriv = (ImageView) theView.findViewById(R.id.id_summ_eriv);
		id_summ_shopname = (TextView) theView.findViewById(R.id.id_summ_shopname);
		id_summ_shopiv = (ImageView) theView.findViewById(R.id.id_summ_shopiv);
		if (!Common.getInstance().isEmpty(shopInfo.getLogo())) {
			MyApplication.getApplicationInstance().displayRoundImg(shopInfo.getLogo(), id_summ_shopiv);
		}
		id_summ_shopname.setText(shopInfo.getName());
		id_summ_lvse = (LinearLayout) theView.findViewById(R.id.id_summ_lvse);
		id_summ_wugong = (LinearLayout) theView.findViewById(R.id.id_summ_wugong);
		id_summ_youji = (LinearLayout) theView.findViewById(R.id.id_summ_youji);
		if (shopInfo.getGeoind() != null && shopInfo.getGeoind().equals("2")) {// 地标
			id_summ_dibiao.setVisibility(View.VISIBLE);
		} else {
			id_summ_dibiao.setVisibility(View.GONE);
		}
		if (shopInfo.getGreen() != null && shopInfo.getGreen().equals("2")) {// 绿色
			id_summ_lvse.setVisibility(View.VISIBLE);
		} else {
			id_summ_lvse.setVisibility(View.GONE);
		}
		if (shopInfo.getHarmless() != null && shopInfo.getHarmless().equals("2")) {// 无公
			id_summ_wugong.setVisibility(View.VISIBLE);
		} else {
			id_summ_wugong.setVisibility(View.GONE);
		}
		if (shopInfo.getOrganic() != null && shopInfo.getOrganic().equals("2")) {// 有机
			id_summ_youji.setVisibility(View.VISIBLE);
		} else {
			id_summ_youji.setVisibility(View.GONE);
		}
		// --------------------
		FileUtils utils = new FileUtils();
		// The QR code embeds the shop logo cached as header<shopId>.jpg. If that file is missing,
		// CreateShopImg downloads it in the background, and this dialog falls back to a plain QR
		// code. A later opening picks up the saved file.
		File file = new File(utils.getShopHeaderImgDir() + "/header" + shopInfo.getId() + ".jpg"); // 利用店铺头像做二维码
		Bitmap bitmap = null;
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		} else {
			ThreadUtils.newThread(new CreateShopImg(shopInfo.getId(), shopInfo.getLogo()));
		}
		Bitmap bm = null;
		if (bitmap != null) {
			bm = QRCodeUtils.createQRCodeWithIcon(shopInfo.getShopUrl(), bitmap, this);
		} else {
			bm = QRCodeUtils.createQRCode(shopInfo.getShopUrl());
		}
		id_summ_eriv.setImageBitmap(bm);

		// --------------------
		dialog.setContentView(theView, params);
		// --------------------
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.show();
			}
		}, 200);
	}

	/**
	 * 显示加载布局
	 */
	private void showLoaddingLayout() {
		// Posting to handler lets this be called from any thread. The swap happens on the next
		// main loop pass, before the new load's result arrives through the same queue.
		handler.post(new Runnable() {
			@Override
			public void run() {
				id_nonet_nonet.setVisibility(View.GONE);
				id_nonet_loading.setVisibility(View.VISIBLE);
			}
		});
	}

	// ------------EventBus-------
	public void onEventMainThread(ShopInfoEvent event) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// A share popup held in share is dismissed on return to the screen.
		if (share != null) {
			share.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the subscriber registered in initView and stops the ShareSDK started in
		// onCreate.
		EventBus.getDefault().unregister(this);
		ShareSDK.stopSDK(this);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// ShareSDK callbacks may arrive off the main thread. UIHandler.sendMessage delivers each
		// message to handleMessage below. Cancel uses what 10, error uses what 11, and complete
		// leaves what at 0 and puts 1 in arg1, the action in arg2 and the platform in obj.
		Message message = new Message();
		message.what = 10;
		UIHandler.sendMessage(message, this);
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		Message message = new Message();
		message.arg1 = 1;
		message.arg2 = action;
		message.obj = plat;
		UIHandler.sendMessage(message, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		Message message = new Message();
		message.what = 11;
		UIHandler.sendMessage(message, this);
	}

	@Override
	public boolean handleMessage(Message message) {
		// Only error code 11 shows a toast. Cancel and completion just fall through to dismissing
		// the share popup. Returning false reports the message as unhandled.
		switch (message.what) {
		case 11:
			// 失败
			Toast.makeText(this, "分享失败,请检查网络或手机是否已安装相关应用", Toast.LENGTH_SHORT).show();
			break;
		}
		if (share != null) {
			share.dismiss();
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Same exit as the back buttons: finish, with the slide-out-to-right animation.
		finish();
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}

	// 下载店铺头像并保存,用于生成二维码
	class CreateShopImg implements Runnable {
		String headerImg = null;
		String shopId = null;

		public CreateShopImg(String shopid, String headimg) {
			this.shopId = shopid;
			this.headerImg = headimg;
		}

		@Override
		public void run() {
			try {
				// The logo is fetched at 200 x 200 and saved as a JPEG at quality 100 under the
				// same path that showSummary checks, so the next dialog embeds it. Any exception,
				// including a failed download, is swallowed and leaves no file.
				Bitmap b = HttpDownloader.Instance().getBitmap(headerImg, 200, 200);
				FileUtils utils = new FileUtils();
				File file = new File(utils.getShopHeaderImgDir() + "/header" + shopId + ".jpg");
				FileOutputStream fos = new FileOutputStream(file);
				b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				QRCodeUtils.createQRCodeWithIcon(shopInfo.getShopUrl(), b, ActivityNewShopInfo.this);
			} catch (Exception e) {
			}
		}
	}

	/** 取消关注店铺 */
	class UnCollShopRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// Sends a PUT to the shop's uncollect endpoint with no body. On 200 the UI changes
				// run on the main thread, a 400 is silent, any other status shows the failure
				// toast, and an exception is only printed.
				RestResult ret = HttpDownloader.Instance().httpClientPut("https://api.market.example/1.1/shops/" + shopInfo.getId() + "/uncollect", null, ActivityNewShopInfo.this);
				if (ret.getCode() == 200) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// ShopRefreshEvent tells other subscribers that the followed shops
							// changed. The fan count is kept as a String, so it is parsed,
							// decremented and turned back into text: "12" becomes "11". isCollect
							// becomes "0", so the next tap follows again.
							EventBus.getDefault().post(new ShopRefreshEvent(""));
							Toast.makeText(ActivityNewShopInfo.this, "取消关注成功", Toast.LENGTH_SHORT).show();
							shopInfo.setFans(Integer.parseInt(shopInfo.getFans()) - 1 + "");
							id_shopinfo_fansnum.setText(shopInfo.getFans());
							id_shopinfo_colliv.setImageResource(R.drawable.attention_unselected);
							shopInfo.setIsCollect("0");
						}
					});

				} else if (ret.getCode() != 400) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ActivityNewShopInfo.this, "取消关注失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Mirror of UnCollShopRunnable. It calls the collect endpoint and, on 200, raises the fan
	 * count by one, shows the followed icon and sets isCollect to "1". A 400 is silent and other
	 * failures show a toast.
	 */
	class CollShopRunnable implements Runnable {
		@Override
		public void run() {
			try {
				RestResult ret = HttpDownloader.Instance().httpClientPut("https://api.market.example/1.1/shops/" + shopInfo.getId() + "/collect", null, ActivityNewShopInfo.this);
				if (ret.getCode() == 200) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							EventBus.getDefault().post(new ShopRefreshEvent(""));
							Toast.makeText(ActivityNewShopInfo.this, "关注成功", Toast.LENGTH_SHORT).show();
							int fans = Integer.parseInt(shopInfo.getFans());
							shopInfo.setFans((fans + 1) + "");
							id_shopinfo_fansnum.setText(shopInfo.getFans());
							id_shopinfo_colliv.setImageResource(R.drawable.attention_selected);
							shopInfo.setIsCollect("1");
						}
					});
				} else if (ret.getCode() != 400) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ActivityNewShopInfo.this, "关注失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
