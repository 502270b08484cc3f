/*
 * Shows one theme as a swipeable pager: a cover page, one page per body entry, and a closing shop
 * page with a product card. onCreate binds the outer views and, when online, starts
 * LoadThemeInfoRunnable on a worker thread. That runnable fetches the theme by the themeId extra,
 * parses it with Gson into themeInfo and signals handler with 0, 888 or 999. On 0 the main thread
 * builds the pages first (initViewPagerData), then fills the cover (initData1) and the shop page
 * (initData2), because both read views that exist only after inflation. Click and share callbacks
 * then read themeInfo to build intents and share content.
 */
package com.pelrira.toomao.square;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.adapter.MyThemeAdapter;
import com.pelrira.toomao.classes.ThemeInfo;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.CircleImageView;
import com.pelrira.toomao.custom_widget.JazzyViewPager;
import com.pelrira.toomao.custom_widget.MyScrollView;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.pre_lolipop.ActivityTransitionLauncher;
import com.pelrira.toomao.share.ShareModel;
import com.pelrira.toomao.share.SharePopupWindow;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.LogUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.mob.tools.utils.UIHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主题页详情
 */

public class ActivityThemeVp extends SwipeBackActivity implements
		Handler.Callback, View.OnClickListener, PlatformActionListener {

	private ImageView id_theme1_topbg;
	private TextView id_theme1_midtitle;
	private TextView id_theme1_midcontent;
	private TextView id_theme1_descontent;
	RelativeLayout id_theme1_topbarrl;
	private RelativeLayout id_nonet_toprl;
	private RelativeLayout id_nonet_loadingrl;
	private ImageView id_theme1_titleback;
	private ImageView id_theme1_titleshare;
	RelativeLayout id_nonet_nonet;
	RelativeLayout id_nonet_loading;
	TextView id_nonet_nonettext;
	private ImageView id_nonet_iv;
	private TextView id_good_titletxt1;
	private ImageView id_good_back1;
	/**
	 * Holds the pager pages in order: cover page, one middle page per body entry, then the shop
	 * page, so its size is body size plus 2.
	 */
	private List<View> viewList;
	private Gson gson;
	private Intent passIntent;
	private String themeId;
	/**
	 * Written by the worker thread and read on the main thread only after message 0, so every
	 * click handler assumes a successful load.
	 */
	ThemeInfo themeInfo;
	JazzyViewPager id_theme_vp;
	private LinearLayout.LayoutParams layoutParams;
	private ImageView itemImg;
	private View itemView;
	private TextView id_themevpitem_title;
	private TextView id_themevpitem_price;
	private ImageView id_themevpitem_topimg;
	private RelativeLayout id_themevpitem_content;
	private LinearLayout.LayoutParams alphaParams;
	private int alphaHeight;
	private MyThemeAdapter adapter;
	private LinearLayout id_theme3_botadditem;
	private RelativeLayout id_theme3_bottomrl;
	private LinearLayout id_theme3_additem;
	private LinearLayout id_theme1_botadditem;
	private ImageView id_theme3_firstalpha;
	private ImageView id_theme3_topalpha;
	private View midView;
	private View view1;
	private View view3;
	private MyScrollView id_theme3_sv;
	private CircleImageView id_theme3_headerimg;
	private TextView id_theme3_contenttitle;
	private TextView id_theme3_descontent;
	private DisplayMetrics display;
	private ImageView id_theme3_topbg;
	private View id_theme3_contentrl;
	private LinearLayout id_theme1_goll;
	private LinearLayout id_theme3_goll;
	/**
	 * Screen height left for the shop page's content block after its three fixed-height image and
	 * bottom areas are subtracted.
	 */
	private int contentHeight;
	/**
	 * Status bar height in pixels from the system dimen, or 0 when that resource is not found.
	 */
	int topBarHeight;
	private LayoutInflater inflater;
	/**
	 * Created on each share click; the share result handler dismisses it only when it exists.
	 */
	private SharePopupWindow share;
	private long startTime;
	private long endTime;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_theme_vp);
		initView();
	}

	private void initView1() {
		id_theme1_topbg = (ImageView) view1.findViewById(R.id.id_theme1_topbg);
		id_theme1_midtitle = (TextView) view1
				.findViewById(R.id.id_theme1_midtitle);
		id_theme1_midcontent = (TextView) view1
				.findViewById(R.id.id_theme1_midcontent);
		id_theme1_descontent = (TextView) view1
				.findViewById(R.id.id_theme1_descontent);
		id_theme1_goll = (LinearLayout) view1.findViewById(R.id.id_theme1_goll);
		id_theme1_botadditem = (LinearLayout) view1
				.findViewById(R.id.id_theme1_botadditem);

	}

	private void initView3() {
		id_theme3_contentrl = view3.findViewById(R.id.id_theme3_contentrl);
		// Needs id_theme3_contentrl bound just above, because it resizes that view.
		setContentHeight();
		id_theme3_headerimg = (CircleImageView) view3
				.findViewById(R.id.id_theme3_headerimg);
		id_theme3_contenttitle = (TextView) view3
				.findViewById(R.id.id_theme3_contenttitle);
		id_theme3_descontent = (TextView) view3
				.findViewById(R.id.id_theme3_descontent);
		id_theme3_additem = (LinearLayout) view3
				.findViewById(R.id.id_theme3_additem);
		id_theme3_sv = (MyScrollView) view3.findViewById(R.id.id_theme3_sv);
		id_theme3_goll = (LinearLayout) view3.findViewById(R.id.id_theme3_goll);
		id_theme3_botadditem = (LinearLayout) view3
				.findViewById(R.id.id_theme3_botadditem);
	}

	private void setContentHeight() {
		id_theme3_firstalpha = (ImageView) view3
				.findViewById(R.id.id_theme3_firstalpha);
		id_theme3_topalpha = (ImageView) view3
				.findViewById(R.id.id_theme3_topalpha);
		id_theme3_bottomrl = (RelativeLayout) view3
				.findViewById(R.id.id_theme3_bottomrl);

		// Works only with fixed pixel heights in the layout params; e.g. 1920 screen minus 100,
		// 200 and 150 gives 1470 for the content block.
		contentHeight = display.heightPixels
				- id_theme3_firstalpha.getLayoutParams().height
				- id_theme3_topalpha.getLayoutParams().height
				- id_theme3_bottomrl.getLayoutParams().height;
		id_theme3_contentrl.getLayoutParams().height = contentHeight;

	}

	/**
	 * Runs after the pager pages are inflated, because the go-to-goods rows and the shop header
	 * live inside those pages.
	 */
	private void setClick() {
		id_theme1_goll.setOnClickListener(this);
		id_theme1_titleback.setOnClickListener(this);
		id_theme1_titleshare.setOnClickListener(this);
		id_theme3_goll.setOnClickListener(this);
		id_theme3_headerimg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent mIntent = null;
		switch (v.getId()) {
		case R.id.id_theme1_titleback:
			finishThis();
			break;
		case R.id.id_theme1_titleshare:
			share = new SharePopupWindow(this);
			share.setPlatformActionListener(this);
			ShareModel model = new ShareModel();
			// The image URL is set only when non-empty, while text, title and link are always
			// copied from the cover and theme.
			if(!Common.getInstance().isEmpty(themeInfo.getCover().getImage())){
				model.setImageUrl(themeInfo.getCover().getImage());
			}
			model.setText(themeInfo.getCover().getSubtitle());
			model.setTitle(themeInfo.getCover().getTitle());
			model.setUrl(themeInfo.getUrl());
			share.initShareParams(model);
			share.showShareWindow(this);
			share.setFocusable(true);
			// A fresh root view is inflated only as an anchor, so the popup sits at the bottom
			// centre of the window.
			View rootview = LayoutInflater.from(this).inflate(
					R.layout.main_activity, null);
			share.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.id_nonet_nonet:
			// Retry path from the no-network view: shows the loading layout and fetches again,
			// reaching handler the same way as the first load.
			if (NetUtils.isHttpConnected(this)) {
				showLoaddingLayout();
				ThreadUtils.newThread(new LoadThemeInfoRunnable());
			} else {
				ToastUtils.showToast(this, "请检查网络连接");
			}
			break;
		case R.id.id_good_back1:
			finishThis();
			break;
		case R.id.id_theme1_goll:
			mIntent = new Intent(this, ActivityGoodsInfo.class);
			mIntent.putExtra("goodId", themeInfo.getProduct().getId());
			LogUtils.showLog("===========" + themeInfo.getProduct().getId());
			break;
		case R.id.id_theme3_headerimg:
			mIntent = new Intent(this, ActivityNewShopInfo.class);
			mIntent.putExtra("shopId", themeInfo.getShop().getId());
			break;
		case R.id.id_theme3_goll:
			mIntent = new Intent(this, ActivityGoodsInfo.class);
			mIntent.putExtra("goodId", themeInfo.getProduct().getId());
			break;
		// The product card on the shop page opens goods details with the image URL and a
		// transition from the card's top image.
		case R.id.id_themevpitem_content:
			mIntent = new Intent(this, ActivityGoodsInfo.class);
			mIntent.putExtra("goodId", themeInfo.getProduct().getId());
			mIntent.putExtra("imgUrl", themeInfo.getProduct().getImage());
			ActivityTransitionLauncher.with(this).from(id_themevpitem_topimg)
					.launch(mIntent);
			// Returns early, so this launch skips both the fast-click guard and the slide
			// animation below.
			return;
		}
		// Only cases that built an intent reach here; isNotFastClick drops repeated taps so one
		// tap opens one screen.
		if (mIntent != null && Common.getInstance().isNotFastClick()) {
			startActivity(mIntent);

			overridePendingTransition(R.anim.comm_slide_in_from_right,
					R.anim.comm_scale_out);
		}
	}

	private void showLoaddingLayout() {
		// Posted through handler so the visibility swap runs on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				id_nonet_nonet.setVisibility(View.GONE);
				id_nonet_loading.setVisibility(View.VISIBLE);
			}
		});
	}

	private void finishThis() {
		this.finish();
		// Called after finish so the closing screen slides out to the right; back key, title back
		// and top back all use it.
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}

	@Override
	public void onBackPressed() {
		finishThis();
	}

	private void initView() {
		display = MyApplication.getApplicationInstance().getDisPlay();
		id_theme1_topbarrl = (RelativeLayout) findViewById(R.id.id_theme1_topbarrl);
		id_theme1_titleback = (ImageView) findViewById(R.id.id_theme1_titleback);
		id_theme1_titleshare = (ImageView) findViewById(R.id.id_theme1_titleshare);
		id_nonet_nonet = (RelativeLayout) findViewById(R.id.id_nonet_nonet);
		id_nonet_loading = (RelativeLayout) findViewById(R.id.id_nonet_loading);
		id_nonet_nonettext = (TextView) findViewById(R.id.id_nonet_nonettext);
		id_nonet_iv = (ImageView) findViewById(R.id.id_nonet_iv);
		id_good_titletxt1 = (TextView) findViewById(R.id.id_good_titletxt1);
		id_good_titletxt1.setText("主题馆");
		id_good_back1 = (ImageView) findViewById(R.id.id_good_back1);
		id_nonet_toprl = (RelativeLayout) findViewById(R.id.id_nonet_toprl);
		id_nonet_loadingrl = (RelativeLayout) findViewById(R.id.id_nonet_loadingrl);
		id_good_back1.setOnClickListener(this);
		id_theme_vp = (JazzyViewPager) findViewById(R.id.id_theme_vp);
		id_nonet_nonet.setOnClickListener(this);

		gson = new Gson();
		// The theme id comes only from the launching intent's themeId extra and is appended to the
		// request path.
		passIntent = getIntent();
		/*** 获取主题馆ID */
		themeId = passIntent.getStringExtra("themeId");
		// When offline at start, the top bar and pager are hidden and the no-network view becomes
		// the tap-to-retry target.
		if (NetUtils.isHttpConnected(this)) {
			ThreadUtils.newThread(new LoadThemeInfoRunnable());
		} else {
			id_theme1_topbarrl.setVisibility(View.GONE);
			id_theme_vp.setVisibility(View.GONE);
			id_nonet_nonet.setVisibility(View.VISIBLE);

			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
		}
		inflater = getLayoutInflater();

		inflater = LayoutInflater.from(this);
		// Runs whether or not the load started, so the top bars are sized before any data arrives.
		gotHeight();
	}

	private void gotHeight() {
		topBarHeight = 0;
		// The status bar height is looked up by name from the platform's dimen resources; a zero
		// id leaves topBarHeight at 0.
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			topBarHeight = getResources().getDimensionPixelSize(resourceId);
		}

		int shopImgHeight = display.widthPixels * 450 / 720;

		// From API 19 on, each top bar grows by the application's status bar height, e.g. a 48 px
		// bar becomes 72 px with a 24 px status bar.
		if (Build.VERSION.SDK_INT >= 19) {
			id_theme1_topbarrl.getLayoutParams().height = (id_theme1_topbarrl
					.getLayoutParams().height)
					+ MyApplication.getApplicationInstance()
							.getStatusBarHeight();
			id_nonet_toprl.getLayoutParams().height = (id_nonet_toprl
					.getLayoutParams().height)
					+ MyApplication.getApplicationInstance()
							.getStatusBarHeight();
			id_nonet_loadingrl.getLayoutParams().height = (id_nonet_loadingrl
					.getLayoutParams().height)
					+ MyApplication.getApplicationInstance()
							.getStatusBarHeight();
		}
	}

	/**
	 * 第一个页面的数据
	 */
	final void initData1(ThemeInfo themeInfo1) {

		// These margins are shared with initData2, which reuses layoutParams, so initData1 must
		// run before it.
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(ConvertUtils.dip2px(this, 3), 0,
				ConvertUtils.dip2px(this, 3), 0);

		id_theme1_midtitle.setText(themeInfo1.getCover().getTitle());
		id_theme1_midcontent.setText(themeInfo1.getCover().getSubtitle());
		id_theme1_descontent.setText(themeInfo1.getCover().getNote());

		MyApplication.getApplicationInstance().displayImg(
				themeInfo1.getCover().getImage(), id_theme1_topbg);

		id_theme1_goll.setOnClickListener(this);

		// One indicator dot per page: body size plus cover plus shop page, e.g. 3 body entries
		// give 5 dots, with the first one dark on the cover.
		for (int i = 0; i < themeInfo1.getBody().size() + 2; i++) {
			itemImg = new ImageView(this);
			itemImg.setLayoutParams(layoutParams);
			if (i == 0) {
				itemImg.setImageResource(R.drawable.icon_dianblack);
			} else {
				itemImg.setImageResource(R.drawable.icon_diangrey);
			}
			id_theme1_botadditem.addView(itemImg);
		}
	}

	/*** 第三个页面的数据 */
	final void initData2(ThemeInfo themeInfo1) {
		id_theme3_topbg = (ImageView) view3.findViewById(R.id.id_theme3_topbg);

		// Shop images are loaded only when non-null; the top image is requested resized to 750 by
		// 340.
		if (themeInfo1.getShop().getImage() != null) {
			MyApplication
					.getApplicationInstance()
					.displayImg(
							Common.getInstance().resizeUrl(
									themeInfo1.getShop().getImage(), 750, 340),
							id_theme3_topbg);
		}

		id_theme3_contenttitle.setText(themeInfo1.getShop().getName());
		id_theme3_descontent.setText(themeInfo1.getShop().getDescription());

		if (themeInfo1.getShop().getLogo() != null) {
			MyApplication.getApplicationInstance().displayImg(
					themeInfo1.getShop().getLogo(), id_theme3_headerimg);
		}

		// Exactly one product card is inflated into the shop page, and its fields are kept so the
		// click handler can animate from its image.
		itemView = LayoutInflater.from(this).inflate(
				R.layout.item_theme_shopvpitem, null);
		id_themevpitem_title = (TextView) itemView
				.findViewById(R.id.id_themevpitem_title);
		id_themevpitem_price = (TextView) itemView
				.findViewById(R.id.id_themevpitem_price);
		id_themevpitem_topimg = (ImageView) itemView
				.findViewById(R.id.id_themevpitem_topimg);
		id_themevpitem_content = (RelativeLayout) itemView
				.findViewById(R.id.id_themevpitem_content);
		id_themevpitem_title.setText(themeInfo1.getProduct().getName());
		id_themevpitem_price.setText("￥" + themeInfo1.getProduct().getPrice());

		id_themevpitem_content.setOnClickListener(this);
		MyApplication.getApplicationInstance().displayImg(
				Common.getInstance().resizeUrl(themeInfo1.getProduct().getImage(), 702, 360),
				id_themevpitem_topimg);

		id_theme3_additem.addView(itemView);

		// Same dot count as the cover, but the last dot, index body size plus 1, is dark to mark
		// the final page; 3 entries darken index 4.
		for (int i = 0; i < themeInfo1.getBody().size() + 2; i++) {
			itemImg = new ImageView(this);
			itemImg.setLayoutParams(layoutParams);
			if (i == themeInfo1.getBody().size() + 1) {
				itemImg.setImageResource(R.drawable.icon_dianblack);
			} else {
				itemImg.setImageResource(R.drawable.icon_diangrey);
			}
			id_theme3_botadditem.addView(itemImg);
		}

	}

	final void initViewPagerData(ThemeInfo themeInfo1) {
		// Rebuilt on each successful load; middle pages are inflated empty here and filled by
		// MyThemeAdapter from the body list.
		viewList = new ArrayList<View>();
		view1 = inflater.inflate(R.layout.theme_item1, null);

		viewList.add(view1);
		for (int i = 0; i < themeInfo1.getBody().size(); i++) {
			midView = inflater.inflate(R.layout.theme_item2, null);

			viewList.add(midView);
		}

		view3 = inflater.inflate(R.layout.theme_item3, null);

		viewList.add(view3);
		/**
		 * 设置图片的高度
		 */
		alphaHeight = (int) (display.widthPixels * 0.53333336f);
		alphaParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				alphaHeight);
		adapter = new MyThemeAdapter(this, viewList, alphaParams,
				themeInfo1.getBody(), themeInfo1.getProduct().getId(),
				id_theme_vp);

		// The transition effect is the eighth entry of the jazzy_effects string array, converted
		// by enum name, so that entry must match a TransitionEffect constant.
		setupJazziness(JazzyViewPager.TransitionEffect
				.valueOf(getResources().getStringArray(R.array.jazzy_effects)[7]));

		// Binding the cover and shop page children must follow inflation above and precede
		// setClick, which uses these bound views.
		initView1();
		initView3();
		setClick();
	}

	private void setupJazziness(JazzyViewPager.TransitionEffect effect) {
		id_theme_vp.setTransitionEffect(effect);
		id_theme_vp.setAdapter(adapter);
		// The adapter is attached only here, after the effect is set, with 30 px between pages.
		id_theme_vp.setPageMargin(30);

	}

	class LoadThemeInfoRunnable implements Runnable {

		@Override
		public void run() {
			try {
				RestResult restResult = null;
				// Runs off the main thread; the theme id is appended to the topics path.
				restResult = HttpDownloader.Instance().httpGet(
						"https://api.shop.example/1.1/topics/" + themeId);
				Message msg = Message.obtain();
				// Only a 200 response is parsed; a null parse result sends 888, any other code
				// sends 999.
				if (restResult.getCode() == 200) {
					String result = restResult.getBody();
					themeInfo = gson.fromJson(restResult.getBody(), ThemeInfo.class);
					if (themeInfo != null) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(888);
					}
				} else {
					handler.sendEmptyMessage(999);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				handler.sendEmptyMessage(999);
			}
		}

	}

	/**
	 * Created during construction on the main thread, so its messages from the worker thread are
	 * handled on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message m) {
			switch (m.what) {
			case 0:
				// Order matters: pages are inflated first, then the cover and shop page are
				// filled.
				initViewPagerData(themeInfo);
				initData1(themeInfo);
				initData2(themeInfo);
				// Only a retry shows the loading layout; on the first load the pager is already
				// visible and left as is.
				if (id_nonet_loading.getVisibility() == View.VISIBLE) {
					id_nonet_nonet.setVisibility(View.GONE);
					id_nonet_loading.setVisibility(View.GONE);
					id_theme_vp.setVisibility(View.VISIBLE);
					id_theme1_topbarrl.setVisibility(View.VISIBLE);
				}
				break;
			case 999:
				id_nonet_nonet.setVisibility(View.VISIBLE);
				id_nonet_loading.setVisibility(View.GONE);
				id_theme_vp.setVisibility(View.GONE);
				id_theme1_topbarrl.setVisibility(View.GONE);
				id_nonet_nonettext.setText("无法连接服务器");
				noDataView("无法连接服务器", R.drawable.icon_no_net);
				ToastUtils.showToast(ActivityThemeVp.this, "无法连接服务器,请稍候尝试重新连接");
				break;
			case 888:
				id_nonet_nonet.setVisibility(View.VISIBLE);
				id_nonet_loading.setVisibility(View.GONE);
				id_theme_vp.setVisibility(View.GONE);
				id_theme1_topbarrl.setVisibility(View.GONE);
				noDataView("很抱歉,请尝试刷新数据", R.drawable.icon_nonet_search);
				// After a parse failure the no-data view stops responding to taps, so no retry is
				// offered.
				id_nonet_nonet.setClickable(false);
				ToastUtils.showToast(ActivityThemeVp.this, "数据获取失败,请尝试重新获取");
				break;
			}
		};
	};

	/**
	 * Swaps the icon and message of the shared no-network view to show a different empty state.
	 */
	final void noDataView(String s, int imgId) {
		id_nonet_iv.setImageResource(imgId);
		id_nonet_nonettext.setText(s);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the share library when the screen is destroyed.
		ShareSDK.stopSDK(this);
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		// Cancel sends what 0, so handleMessage only dismisses the popup without a toast.
		Message msg = new Message();
		msg.what = 0;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		Message msg = new Message();
		// Completion leaves what at its default 0 and passes the action and platform in arg2 and
		// obj, which handleMessage does not read.
		msg.arg1 = 1;
		msg.arg2 = arg1;
		msg.obj = arg0;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		Message msg = new Message();
		// Only errors use what 1, the one case that shows the failure toast.
		msg.what = 1;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Runs for every share result; only what 1 shows a toast, then any existing popup is
		// dismissed.
		if (msg.what == 1) {
			Toast.makeText(this, "分享失败,请检查手机是否已安装相关应用",
					Toast.LENGTH_SHORT).show();
		}
		if (share != null)
			share.dismiss();
		// Returning false leaves the message unconsumed by this callback.
		return false;
	}
}
