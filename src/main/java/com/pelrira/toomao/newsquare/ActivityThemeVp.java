/*
 * Shows one theme, whose id comes from the "themeId" intent extra, as a swipeable pager of pages:
 * a cover page, one page per body entry, and a closing shop page. A worker thread runs
 * LoadThemeInfoRunnable, which fetches the theme JSON, parses it with Gson into the shared
 * themeInfo field and posts a result code to handler on the main thread. On success, handler calls
 * initViewPagerData, then initData1, then initData2, and that order matters, because each step
 * uses views or layout params the one before it created. Sharing goes through SharePopupWindow;
 * the ShareSDK callbacks return to handleMessage through UIHandler to report failure and close the
 * popup.
 */
package com.pelrira.toomao.newsquare;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.mob.tools.utils.UIHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as click listener for its own views, as the ShareSDK result listener, and as the
 * Handler.Callback that UIHandler delivers share results to.
 */
public class ActivityThemeVp extends SwipeBackActivity implements View.OnClickListener ,PlatformActionListener,Handler.Callback{

	private RelativeLayout id_theme1_topbarrl;

	private JazzyViewPager id_theme_vp;
	private List<View> viewList;
	private MyThemeAdapter adapter;

	private ImageView id_theme1_titlebg;
	private Button id_theme1_titleback;
	private Button id_theme1_titleshare;

	private DisplayMetrics display;
	/**
	 * Pixel height of the cover page's alpha strip, four ninths of the screen height; imgBgHeight
	 * below takes the other five ninths.
	 */
	private int alphaHeight;
	private int imgBgHeight;
	private LinearLayout.LayoutParams alphaParams;
	/**
	 * Created in initData1 and reused by initData2 for its dots, so initData1 has to run first.
	 */
	private LinearLayout.LayoutParams layoutParams;

	private View view1;
	private View midView;
	private View view3;

	private ImageView id_theme1_alpha;
	int topBarHeight;

	private ImageView id_theme3_topbg;
	private RelativeLayout id_nonet_nonet;
	private RelativeLayout id_nonet_loading;
	private TextView id_nonet_nonettext;
	private ImageView id_nonet_iv;

	private TextView id_good_titletxt1;
	private Button id_good_back1;
	private RelativeLayout id_nonet_toprl;
	private RelativeLayout id_nonet_loadingrl;

	/**
	 * Written on the worker thread by LoadThemeInfoRunnable and read on the main thread only after
	 * handler receives code 0.
	 */
	private ThemeInfo themeInfo;
	/**
	 * Appended to the topics URL on every load and retry; it stays null if the intent carries no
	 * such extra.
	 */
	private String themeId;
	private Intent passIntent;
	private Gson gson;

	private LayoutInflater inflater;
	
	private long startTime;
	private long endTime;
	
	private TextView id_themevpitem_title;
	private TextView id_themevpitem_price;
	private ImageView id_themevpitem_topimg;
	private RelativeLayout id_themevpitem_content ;
	
	/**
	 * Kept as a field so handleMessage can dismiss the popup once a share finishes, fails or is
	 * cancelled.
	 */
	private SharePopupWindow share;
	
	private ImageView id_theme3_firstalpha;
	private ImageView id_theme3_topalpha;
	private RelativeLayout id_theme3_bottomrl;
	/**
	 * Screen height left over for the shop page's content block once its three fixed-height strips
	 * are taken away.
	 */
	private int contentHeight;
	private MyScrollView id_theme3_sv;

	private LinearLayout id_theme3_goll;
	private LinearLayout id_theme1_goll;
	
	//指点数
	private ImageView itemImg;
	private LinearLayout id_theme1_botadditem;
	private TextView id_theme1_botnum;	
	private LinearLayout id_theme3_additem;
	private LinearLayout id_theme3_botadditem;
	private TextView id_theme3_botnum;
	
	private TextView id_theme3_contenttitle;	
	private TextView id_theme3_descontent;
	private CircleImageView id_theme3_headerimg;
	private View itemView;
	
	private TextView id_theme1_midtitle;
	private TextView id_theme1_midcontent;
	private TextView id_theme1_descontent;
	private ImageView id_theme1_topbg;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_vp);
		initView();		
	}


	/**
	 * Binds the cover page's views and applies the heights computed in initViewPagerData, so it
	 * only works after view1, id_theme1_alpha, alphaParams and imgBgHeight are set.
	 */
	private void initView1() {

		
		id_theme1_topbg = (ImageView) view1.findViewById(R.id.id_theme1_topbg);
		id_theme1_midtitle = (TextView) view1.findViewById(R.id.id_theme1_midtitle);
		id_theme1_midcontent = (TextView) view1.findViewById(R.id.id_theme1_midcontent);
		id_theme1_descontent = (TextView) view1.findViewById(R.id.id_theme1_descontent);
		id_theme1_goll = (LinearLayout) view1.findViewById(R.id.id_theme1_goll);
		id_theme1_alpha.setLayoutParams(alphaParams);
		id_theme1_topbg.getLayoutParams().height=imgBgHeight;
		
		//点
		id_theme1_botadditem=(LinearLayout) view1.findViewById(R.id.id_theme1_botadditem);		
		id_theme1_botnum = (TextView) view1.findViewById(R.id.id_theme1_botnum);

	}

	/**
	 * Binds the shop page's views from view3; setContentHeight runs first so the content block is
	 * sized before the rest is bound.
	 */
	private void initView3() {
		id_theme3_contentrl = view3.findViewById(R.id.id_theme3_contentrl);
		setContentHeight();
		id_theme3_headerimg = (CircleImageView) view3.findViewById(R.id.id_theme3_headerimg);
		id_theme3_contenttitle = (TextView) view3.findViewById(R.id.id_theme3_contenttitle);
		id_theme3_descontent = (TextView) view3.findViewById(R.id.id_theme3_descontent);
		id_theme3_additem=(LinearLayout) view3.findViewById(R.id.id_theme3_additem);
		id_theme3_sv = (MyScrollView) view3.findViewById(R.id.id_theme3_sv);
		//点
		id_theme3_goll = (LinearLayout) view3.findViewById(R.id.id_theme3_goll);
		id_theme3_botnum=(TextView) view3.findViewById(R.id.id_theme3_botnum);
		id_theme3_botadditem=(LinearLayout) view3.findViewById(R.id.id_theme3_botadditem);		

	}

	private View id_theme3_contentrl;
	private void setContentHeight() {
		id_theme3_firstalpha = (ImageView) view3.findViewById(R.id.id_theme3_firstalpha);
		id_theme3_topalpha = (ImageView) view3.findViewById(R.id.id_theme3_topalpha);
		id_theme3_bottomrl = (RelativeLayout) view3.findViewById(R.id.id_theme3_bottomrl);
		
		// For example, a 1920 px screen with strips of 100, 200 and 150 px gives 1920 - 100 - 200
		// - 150 = 1470 px. This relies on the three strips having explicit pixel heights in the
		// layout.
		contentHeight = display.heightPixels - id_theme3_firstalpha.getLayoutParams().height - id_theme3_topalpha.getLayoutParams().height - id_theme3_bottomrl.getLayoutParams().height;
		id_theme3_contentrl.getLayoutParams().height = contentHeight;
	}

	
	/**
	 * Called only from initViewPagerData once a theme has loaded, so these click handlers can read
	 * themeInfo without it being null.
	 */
	private void setClick(){
		id_theme1_goll.setOnClickListener(this);
		id_theme1_titleback.setOnClickListener(this);
		id_theme1_titleshare.setOnClickListener(this);
		id_theme3_goll.setOnClickListener(this);
		id_theme3_headerimg.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {

		// This local shadows the passIntent field; only the cases that set it reach the shared
		// startActivity call at the bottom.
		Intent passIntent = null;

		switch (v.getId()) {
		// Retry tap on the no-network panel: it re-checks connectivity, swaps in the loading
		// layout and starts a new load.
		case R.id.id_nonet_nonet:
			if (!NetUtils.isHttpConnected(ActivityThemeVp.this)) {
				ToastUtils.showToast(ActivityThemeVp.this, "请检查网络连接");
				return;
			}
			
			showLoaddingLayout();
			ThreadUtils.newThread(new LoadThemeInfoRunnable());
			break;
		case R.id.id_theme1_titleback:
			finishThis();
			break;
		case R.id.id_theme1_titleshare:
			
			share = new SharePopupWindow(ActivityThemeVp.this);
			share.setPlatformActionListener(ActivityThemeVp.this);
			
			ShareModel model = new ShareModel();
			
			// The share image URL is only set when the cover has a non-empty image; text, title
			// and link are always taken from the theme.
			if (!Common.getInstance().isEmpty(themeInfo.getCover().getImage())) {
				model.setImageUrl(themeInfo.getCover().getImage());
			}
			model.setText(themeInfo.getCover().getSubtitle());
			model.setTitle(themeInfo.getCover().getTitle());
			model.setUrl(themeInfo.getUrl());
			share.initShareParams(model);
			share.showShareWindow(ActivityThemeVp.this);
			share.setFocusable(true);
			// A freshly inflated view is used only as the anchor token that showAtLocation needs
			// to place the popup at the bottom.
			View v1 = LayoutInflater.from(this).inflate(R.layout.main_activity,null);
			share.showAtLocation(v1, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.id_good_back1:
			finishThis();
			break;

		// The product card opens through ActivityTransitionLauncher with its image as the shared
		// element, and returns early so the slide animation below is not applied on top.
		case R.id.id_themevpitem_content:
			
			passIntent = new Intent(ActivityThemeVp.this, ActivityGoodsInfo.class);
			passIntent.putExtra("goodId", themeInfo.getProduct().getId());
			passIntent.putExtra("imgUrl", themeInfo.getProduct().getImage());
			ActivityTransitionLauncher.with(ActivityThemeVp.this)
			.from(id_themevpitem_topimg)
			.launch(passIntent);
			return;

		case R.id.id_theme1_goll:
			passIntent = new Intent(ActivityThemeVp.this, ActivityGoodsInfo.class);
			passIntent.putExtra("goodId", themeInfo.getProduct().getId());
		
			break;
		case R.id.id_theme3_headerimg:
			passIntent = new Intent(ActivityThemeVp.this, ActivityNewShopInfo.class);
			passIntent.putExtra("shopId", themeInfo.getShop().getId());
			break;
		case R.id.id_theme3_goll:
			passIntent = new Intent(ActivityThemeVp.this, ActivityGoodsInfo.class);
			passIntent.putExtra("goodId", themeInfo.getProduct().getId());
			
			break;
		}
		
		// Cases that set no intent, such as retry, back and share, skip the launch.
		if (passIntent != null) {
			startActivity(passIntent);
			overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
		}
	}

	/**
	 * Posted through handler so the visibility change runs on the main thread whichever thread
	 * calls it.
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
	 * Every exit, including the back key, goes through here so the page always leaves with the
	 * slide-out-to-right animation.
	 */
	private void finishThis() {
		finish();
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}

	@Override
	public void onBackPressed() {
		finishThis();
	}

	/**
	 * Binds the activity-level views and starts the first load if the network is up; otherwise it
	 * hides the pager and top bar and shows the no-network panel. inflater is assigned after the
	 * thread starts, but handler only processes the result after onCreate returns, so
	 * initViewPagerData still finds it set.
	 */
	private void initView() {
		display = MyApplication.getApplicationInstance().getDisPlay();
		id_theme1_topbarrl = (RelativeLayout) findViewById(R.id.id_theme1_topbarrl);
		id_theme1_titlebg = (ImageView) findViewById(R.id.id_theme1_titlebg);
		id_theme1_titleback = (Button) findViewById(R.id.id_theme1_titleback);
		id_theme1_titleshare = (Button) findViewById(R.id.id_theme1_titleshare);
		id_nonet_nonet = (RelativeLayout) findViewById(R.id.id_nonet_nonet);
		id_nonet_loading = (RelativeLayout) findViewById(R.id.id_nonet_loading);
		id_nonet_nonettext = (TextView) findViewById(R.id.id_nonet_nonettext);
		id_nonet_iv = (ImageView) findViewById(R.id.id_nonet_iv);
		id_good_titletxt1 = (TextView) findViewById(R.id.id_good_titletxt1);
		id_good_titletxt1.setText("主题馆");
		id_good_back1 = (Button) findViewById(R.id.id_good_back1);
		id_nonet_toprl = (RelativeLayout) findViewById(R.id.id_nonet_toprl);
		id_nonet_loadingrl = (RelativeLayout) findViewById(R.id.id_nonet_loadingrl);
		id_good_back1.setOnClickListener(this);
		
		
		
		
		id_theme_vp = (JazzyViewPager) findViewById(R.id.id_theme_vp);

		id_nonet_nonet.setOnClickListener(this);
		gson = new Gson();

		passIntent = getIntent();
		themeId = passIntent.getStringExtra("themeId");

		if (NetUtils.isHttpConnected(this)) {
			ThreadUtils.newThread(new LoadThemeInfoRunnable());
		} else {
			id_theme1_topbarrl.setVisibility(View.GONE);
			id_theme_vp.setVisibility(View.GONE);
			id_nonet_nonet.setVisibility(View.VISIBLE);
			Toast.makeText(ActivityThemeVp.this, "请检查网络连接", 0).show();
		}

		getLayoutInflater();
		inflater = LayoutInflater.from(this);

		gotHeight();
	}

	/**
	 * Reads the status bar height from the system "status_bar_height" dimension, falling back to 0
	 * if it isn't found.
	 */
	private void gotHeight() {
		//获取状态栏高度
		topBarHeight = 0;
		int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) 
		{
			topBarHeight = getResources().getDimensionPixelSize(resId);
			
		}
		
		int idTopHeight = (display.widthPixels *450/720);
		
		// Below KitKat, the top bar, the no-network bar and the loading bar are each made shorter
		// by the status bar height.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			id_theme1_topbarrl.getLayoutParams().height = id_theme1_topbarrl.getLayoutParams().height-topBarHeight;
			id_nonet_toprl.getLayoutParams().height = id_nonet_toprl.getLayoutParams().height-topBarHeight;
			id_nonet_loadingrl.getLayoutParams().height = id_nonet_loadingrl.getLayoutParams().height-topBarHeight;
		}
	}

	/**
	 * Fills the cover page and builds its page dots; it creates layoutParams, which initData2
	 * reuses.
	 */
	private void initData1(ThemeInfo themeInfo) {//详情item1
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(ConvertUtils.dip2px(ActivityThemeVp.this, 3), 0, ConvertUtils.dip2px(ActivityThemeVp.this, 3), 0);

		id_theme1_midtitle.setText(themeInfo.getCover().getTitle());
		id_theme1_midcontent.setText(themeInfo.getCover().getSubtitle());
		id_theme1_descontent.setText(themeInfo.getCover().getNote());
		MyApplication.getApplicationInstance().displayImg(themeInfo.getCover().getImage(), id_theme1_topbg);
		id_theme1_goll.setOnClickListener(this);
		// 点
		id_theme1_botnum.setText("1/" + (themeInfo.getBody().size() + 2));
		for (int i = 0; i < themeInfo.getBody().size() + 2; i++) {
			itemImg = new ImageView(ActivityThemeVp.this);
			itemImg.setLayoutParams(layoutParams);
			if (i == 0) {
				itemImg.setImageResource(R.drawable.icon_dianblack);
			} else {
				itemImg.setImageResource(R.drawable.icon_diangrey);
			}
			id_theme1_botadditem.addView(itemImg);
		}	
	}

	/**
	 * Fills the shop page: shop banner, name, description and logo, plus one inflated product card
	 * whose click opens the product detail.
	 */
	private void initData2(ThemeInfo themeInfo) {
		id_theme3_topbg=(ImageView) view3.findViewById(R.id.id_theme3_topbg);	
		// Banner and logo images are only requested when their URLs are non-null.
		if(themeInfo.getShop().getImage()!=null){
			MyApplication.getApplicationInstance().displayImg(themeInfo.getShop().getImage(), id_theme3_topbg);
		}
		id_theme3_contenttitle.setText(themeInfo.getShop().getName());
		id_theme3_descontent.setText(themeInfo.getShop().getDescription());
		if(themeInfo.getShop().getLogo()!=null){
			MyApplication.getApplicationInstance().displayImg(themeInfo.getShop().getLogo(), id_theme3_headerimg);
		}
		
		itemView = LayoutInflater.from(ActivityThemeVp.this).inflate(R.layout.item_theme_shopvpitem, null);
		id_themevpitem_title=(TextView) itemView.findViewById(R.id.id_themevpitem_title);
		id_themevpitem_price=(TextView) itemView.findViewById(R.id.id_themevpitem_price);
		id_themevpitem_topimg=(ImageView) itemView.findViewById(R.id.id_themevpitem_topimg);
		id_themevpitem_content = (RelativeLayout) itemView.findViewById(R.id.id_themevpitem_content);
		
		id_themevpitem_title.setText(themeInfo.getProduct().getName());
		id_themevpitem_price.setText("￥" + themeInfo.getProduct().getPrice());
		id_themevpitem_content.setOnClickListener(this);
		MyApplication.getApplicationInstance().displayImg(themeInfo.getProduct().getImage(), id_themevpitem_topimg);
		id_theme3_additem.addView(itemView);
		
		//点
		id_theme3_botnum.setText((themeInfo.getBody().size() + 2) + "/" + (themeInfo.getBody().size() + 2));
		for (int i = 0; i < themeInfo.getBody().size() + 2; i++) {
			itemImg = new ImageView(ActivityThemeVp.this);
			itemImg.setLayoutParams(layoutParams);
			if (i == themeInfo.getBody().size() + 1) {
				itemImg.setImageResource(R.drawable.icon_dianblack);
			} else {
				itemImg.setImageResource(R.drawable.icon_diangrey);
			}
			id_theme3_botadditem.addView(itemImg);
		}	
	}

	/**
	 * Builds the page list in order: the cover view1, one theme_item2 view per body entry, then
	 * view3 last. MyThemeAdapter takes this list as its pages.
	 */
	private void initViewPagerData(ThemeInfo themeInfo) {
		viewList = new ArrayList<View>();
		view1 = inflater.inflate(R.layout.theme_item1, null);
		viewList.add(view1);
		for (int i = 0; i < themeInfo.getBody().size(); i++) {
			midView = inflater.inflate(R.layout.theme_item2, null);
			viewList.add(midView);
		}
		view3 = inflater.inflate(R.layout.theme_item3, null);
		viewList.add(view3);

		// Integer division runs first: on a 1920 px screen, 1920 / 9 = 213, giving 852 and 1065,
		// which is 3 px short of the full height.
		alphaHeight = display.heightPixels / 9 * 4;
		imgBgHeight = display.heightPixels / 9 * 5;

		id_theme1_alpha = (ImageView) view1.findViewById(R.id.id_theme1_alpha);
		alphaParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, alphaHeight);

		
		adapter = new MyThemeAdapter(this, viewList, imgBgHeight,
				alphaParams, themeInfo.getBody(),
				themeInfo.getProduct().getId(),id_theme_vp);
		// The effect is the eighth name in the jazzy_effects string array, and valueOf needs it to
		// match a TransitionEffect constant exactly.
		JazzyViewPager.TransitionEffect effect = JazzyViewPager.TransitionEffect.valueOf(getResources()
				.getStringArray(R.array.jazzy_effects)[7]);

		setupJazziness(effect);
		
		// These three calls depend on view1, view3, alphaParams and imgBgHeight having been set
		// above.
		initView1();
		initView3(); 
		setClick();

	}

	/**
	 * Sets the transition effect, attaches the adapter and leaves a 30 px gap between pages.
	 */
	private void setupJazziness(JazzyViewPager.TransitionEffect effect) {
		
		id_theme_vp.setTransitionEffect(effect);
		id_theme_vp.setAdapter(adapter);
		id_theme_vp.setPageMargin(30);
	}

	/**
	 * Fetches the theme off the main thread and reports one code to handler: 0 when parsing gives
	 * a ThemeInfo, 888 when Gson returns null, and 999 for a non-200 status or any exception.
	 */
	class LoadThemeInfoRunnable implements Runnable {

		@Override
		public void run() {
			try {
				RestResult ret = HttpDownloader.Instance().httpGet("https://api.shop.example/1.1/topics/" + themeId);
				Message msg = Message.obtain();
				
				if (ret.getCode() == 200) {
					String body = (String) ret.getBody();
					themeInfo = (ThemeInfo) gson.fromJson(ret.getBody(), ThemeInfo.class);
					if (themeInfo != null) {
						handler.sendEmptyMessage(0);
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
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
		
	};
	
	@Override
	public void onCancel(Platform arg0, int arg1) {
		Message msg = new Message();
		msg.what = 0;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		Message msg = new Message();
		msg.what = 1;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what == 1){
			Toast.makeText(this, "分享失败,请检查手机是否已安装相关应用", Toast.LENGTH_SHORT).show();
		}
		
		if(share!=null){
			share.dismiss();
		}
		return false;
	}

	/**
	 * Built on the main thread while the activity is being constructed, so its messages are
	 * handled on the main looper where views can be changed.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Builds and fills the pages in the order they need. Running again after a retry
				// builds a fresh set of views.
				initViewPagerData(themeInfo);
				initData1(themeInfo);
				initData2(themeInfo);
				// The views only switch over when a retry has put the loading layout up; on a
				// first load they keep the visibility they already have.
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
				// After a parse failure the no-network panel can no longer be tapped, so the retry
				// in onClick stops working.
				id_nonet_nonet.setClickable(false);
				ToastUtils.showToast(ActivityThemeVp.this, "数据获取失败,请尝试重新获取");
				break;

			}
		}

	};
	
	/**
	 * Puts the given icon and message on the shared no-data panel.
	 */
	private void noDataView(String name,int resource) {
		id_nonet_iv.setImageResource(resource);
		id_nonet_nonettext.setText(name);
	}
}
