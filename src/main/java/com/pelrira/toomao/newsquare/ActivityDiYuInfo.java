/*
 * Shows a shop detail screen with a header image, a two-tab bar and a content area that swaps
 * between a FragmentChoice and a FragmentStory. onCreate calls initView, which sizes the header
 * image from the screen width, measures heights in gotHeight and shows tab 0, and then setClick
 * wires up the listeners. As the scroll view moves, onScroll fades in the title background and
 * moves the tab bar between an inline container and one pinned below the title. Tab clicks scroll
 * to the pinning point and switch fragments by tag. ShareSDK callbacks are turned into Messages
 * for handleMessage, which closes the share popup.
 */
package com.pelrira.toomao.newsquare;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackFragmentActivity;
import com.pelrira.toomao.custom_widget.MyScrollView;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.share.SharePopupWindow;
import com.pelrira.toomao.square.FragmentStory;
import com.pelrira.toomao.tagrelativelayout.TagRelativeLayout;
import com.pelrira.toomao.tools.ToastUtils;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

/**
 * The activity is itself the scroll, click, share-result and handler callback target, so every
 * event listed here lands in one of its own methods.
 */
public class ActivityDiYuInfo extends SwipeBackFragmentActivity implements MyScrollView.OnScrollListener, View.OnClickListener, PlatformActionListener, Handler.Callback {
	private Intent passIntent;

	/**
	 * Fragment管理器
	 */
	private FragmentManager fManager;

	private ImageView id_diyuinfo_topimgbg;

	private TagRelativeLayout id_diyuinfo_topimgrl;

	private RelativeLayout id_diyuinfo_toptitle;
	private Button id_good_back1;
	private TextView id_good_titletxt1;
	private RelativeLayout id_nonet_loading;
	private TextView id_good_titletxt2;
	private RelativeLayout id_nonet_toprl;
	private RelativeLayout id_nonet_loadingrl;
	private RelativeLayout id_diyuinfo_allcontent;
	
	private RelativeLayout id_nonet_nonet;
	
	private ImageView id_diyuinfo_topbg;

	private LinearLayout id_diyuinfo_addtab;
	private LinearLayout id_diyuinfo_search1;
	private LinearLayout id_diyuinfo_search2;

	// 分享
	private Button id_title_share;
	// 返回按钮
	private Button id_title_back;
	
	private SharePopupWindow share;

	/**
	 * 精选或者最新
	 */
	private FragmentChoice fragmentWebView;

	/**
	 * 全部款式
	 */
	private FragmentStory fragmentAllGoods;


	/**
	 * 品牌故事
	 */
	private TextView id_diyuinfo_pinpai;

	/**
	 * 全部款式
	 */
	private TextView id_diyuinfo_allgoods;
	
	
	private RelativeLayout id_diyuinfo_pinpairl;
	private RelativeLayout id_diyuinfo_allgoodsrl;
		
	private View id_diyuinfo_pinpaiview;
	private View id_diyuinfo_allgoodsview;
	
	private MyScrollView myScrollView;

	/**
	 * Indexed by curIndex; the same strings are used as FragmentManager tags, so a fragment added
	 * earlier can be found again instead of being recreated.
	 */
	private String[] fragmentsTag = { "webView", "allGoods" };

	/**
	 * 当前显示的Fragment的索引
	 */
	private int curIndex;

	/**
	 * Last scroll ratio computed in onScroll; changeAlpha reads it to decide whether the header is
	 * already fully opaque.
	 */
	private float curAlpha;

	/**
	 * Scroll offset at which the tab bar pins under the title, set once in gotHeight and used as
	 * the divisor in onScroll.
	 */
	private int searchLayoutTop;
	
	boolean isFirst =true;
	
	int statusBarHeight ;

	int topBarHeight;
	
	/**
	 * Screen height left for the fragment content, handed to each fragment as the "need" argument.
	 */
	private int needHeight;
	private DisplayMetrics disPlay = null;
	private String shopId;
	private int disPlayHeight;
	private long endTime;

	private long startTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diyuguan_twotab);
		ShareSDK.initSDK(this);

		initView();
		setClick();
	}

	private void initView() {
		fManager = getSupportFragmentManager();
		passIntent = getIntent();

		// 获取那个图片的高度
		id_diyuinfo_topimgbg = (ImageView) findViewById(R.id.id_diyuinfo_topimgbg);
		ViewGroup.LayoutParams imgbgParams = id_diyuinfo_topimgbg.getLayoutParams();
		disPlay = MyApplication.getApplicationInstance().getDisPlay();
		// 设置图片播放控件的高度
		imgbgParams.height = disPlay.widthPixels * 450 / 720;

		// The height keeps a 720:450 ratio to the screen width; for example, 1080 px wide gives
		// 1080*450/720 = 675 px, with integer division rounding down.
		id_diyuinfo_topimgbg.setLayoutParams(imgbgParams);

		// scrollView
		myScrollView = (MyScrollView) findViewById(R.id.myScrollView);

		
		//tab
		id_diyuinfo_addtab = (LinearLayout) findViewById(R.id.id_diyuinfo_addtab);
		id_diyuinfo_search1 = (LinearLayout) findViewById(R.id.id_diyuinfo_search1);
		id_diyuinfo_search2 = (LinearLayout) findViewById(R.id.id_diyuinfo_search2);
		
		//顶部图片区域
		id_diyuinfo_topimgrl = (TagRelativeLayout) findViewById(R.id.id_diyuinfo_topimgrl);
		//标题
		id_diyuinfo_toptitle = (RelativeLayout) findViewById(R.id.id_diyuinfo_toptitle);
		
		//顶部标题背景
		id_diyuinfo_topbg = (ImageView) findViewById(R.id.id_diyuinfo_topbg);
		// The title background starts fully transparent; onScroll raises its alpha as the page
		// scrolls up.
		id_diyuinfo_topbg.setAlpha(0.0f);
		
		//没有网络时候显示
		id_nonet_nonet = (RelativeLayout) findViewById(R.id.id_nonet_nonet);
		
		//头部返回按钮跟标题
		id_good_back1 = (Button) findViewById(R.id.id_good_back1);
		id_good_titletxt1 = (TextView) findViewById(R.id.id_good_titletxt1);
		
		//没有网络时候显示
		id_nonet_loading = (RelativeLayout) findViewById(R.id.id_nonet_loading);
		id_good_titletxt2 = (TextView) findViewById(R.id.id_good_titletxt2);
		
		//有网络时候头部
		id_nonet_toprl = (RelativeLayout) findViewById(R.id.id_nonet_toprl);
		
		//有网络时候头部
		id_nonet_loadingrl = (RelativeLayout) findViewById(R.id.id_nonet_loadingrl);
		
		//标题
		id_good_titletxt1.setText("店铺详情");
		id_good_titletxt2.setText("店铺详情");
		
		//全部内容
		id_diyuinfo_allcontent = (RelativeLayout) findViewById(R.id.id_diyuinfo_allcontent);
		
		// 返回按钮
		id_title_back = (Button) findViewById(R.id.id_title_back);
		// 分享
		id_title_share = (Button) findViewById(R.id.id_title_share);

		
		
		//品牌点击  全部商品点击
		id_diyuinfo_pinpairl = (RelativeLayout) findViewById(R.id.id_diyuinfo_pinpairl);
		id_diyuinfo_allgoodsrl = (RelativeLayout) findViewById(R.id.id_diyuinfo_allgoodsrl);
		
		//精选
		id_diyuinfo_pinpai = (TextView) findViewById(R.id.id_diyuinfo_pinpai);
		//最新
		id_diyuinfo_allgoods = (TextView) findViewById(R.id.id_diyuinfo_allgoods);
		
		//精选点击线
		id_diyuinfo_pinpaiview = findViewById(R.id.id_diyuinfo_pinpaiview);
		//最新点击线
		id_diyuinfo_allgoodsview = findViewById(R.id.id_diyuinfo_allgoodsview);
		
		dialog = new ProgressDialog(this);
        dialog.setMessage("努力加载中...");
        dialog.setCancelable(true);
		
        startTime = System.currentTimeMillis();
        

		// gotHeight must run before changeFragment(0), because getFragment copies needHeight into
		// the fragment's arguments when it first creates it.
		gotHeight();
		// 显示默认的Fragment
		changeFragment(0);
	}
	
	private ProgressDialog dialog;

	private void setClick() {
		//顶部图片点击
		id_diyuinfo_topimgrl.setOnClickListener(this);
		// 返回按钮
		id_title_back.setOnClickListener(this);
		// 分享
		id_title_share.setOnClickListener(this);
		myScrollView.setOnScrollListener(this);
		
		id_diyuinfo_pinpairl.setOnClickListener(this);
		id_diyuinfo_allgoodsrl.setOnClickListener(this);
		
		id_good_back1.setOnClickListener(this);
		
		id_nonet_nonet.setOnClickListener(this);
		
	}
	
	// 点击事件
	@Override
	public void onClick(View v) {
		boolean isClick = false;
		Intent intent = null;
		switch (v.getId()) {
		case R.id.id_title_back:
			// The slide-out animation is set right after finish so it plays as this screen leaves.
			finish();
			overridePendingTransition(0, R.anim.comm_slide_out_to_right);
			break;
			
		case R.id.id_nonet_nonet:
			// Only the offline case does anything here; when a connection exists, the click has no
			// further effect.
			if (!NetUtils.isHttpConnected(ActivityDiYuInfo.this)) {
				ToastUtils.showToast(ActivityDiYuInfo.this, "请检查网络连接");
				return;
			}
			break;
			
			
		case R.id.id_diyuinfo_pinpairl:
			// The colours and underline are swapped only when this tab is not already selected
			// (its underline hidden); changeAlpha and changeFragment run on every click anyway.
			if(id_diyuinfo_pinpaiview.getVisibility()==View.GONE){
				id_diyuinfo_allgoods.setTextColor(Color.parseColor("#000000"));
				id_diyuinfo_pinpai.setTextColor(Color.parseColor("#b41800"));
				
				id_diyuinfo_pinpaiview.setVisibility(View.VISIBLE);
				id_diyuinfo_allgoodsview.setVisibility(View.GONE);
			}
			changeAlpha();
			changeFragment(0);
			break;


		case R.id.id_diyuinfo_allgoodsrl:
			if(id_diyuinfo_allgoodsview.getVisibility()==View.GONE){
				id_diyuinfo_allgoods.setTextColor(Color.parseColor("#b41800"));
				id_diyuinfo_pinpai.setTextColor(Color.parseColor("#000000"));
				
				id_diyuinfo_allgoodsview.setVisibility(View.VISIBLE);
				id_diyuinfo_pinpaiview.setVisibility(View.GONE);
			}
			changeAlpha();
			changeFragment(1);
			break;
		// This back button closes the screen without the slide animation used by the other exits.
		case R.id.id_good_back1:
			finish();
			break;
		}
		if (isClick) {
			startActivity(intent);
		}
	}

	private void changeAlpha() {
		if (curAlpha >= 1f) {
			// Jumps straight to the point where the image has scrolled under the title, that is,
			// header height minus title height.
			myScrollView.scrollTo(0, id_diyuinfo_topimgrl.getHeight() - id_diyuinfo_toptitle.getHeight());
			// addView on a view that already has a parent throws, so the tab bar is moved only
			// when it is not already in the pinned container.
			if (id_diyuinfo_addtab.getParent() != id_diyuinfo_search1) {
				// 删除search容器
				id_diyuinfo_search2.removeView(id_diyuinfo_addtab);
				// 要移动到的位置
				id_diyuinfo_search1.addView(id_diyuinfo_addtab);
			}
			id_diyuinfo_topbg.setAlpha(id_diyuinfo_topimgrl.getHeight() - id_diyuinfo_toptitle.getHeight() / searchLayoutTop);
			id_diyuinfo_topbg.setBackgroundColor(Color.parseColor("#b41800"));
			id_diyuinfo_topbg.setAlpha(1f);
		} else {
			// When the header is not yet opaque, the scroll animates to the same pinning point;
			// both branches end with a solid title background.
			myScrollView.smoothScrollTo(0, id_diyuinfo_topimgrl.getHeight() - id_diyuinfo_toptitle.getHeight());
			id_diyuinfo_topbg.setBackgroundColor(Color.parseColor("#b41800"));
			id_diyuinfo_topbg.setAlpha(1f);
		}
	}

	// 滚动变色的监听
	@Override
	public void onScroll(int scrollY) {
		// The alpha grows linearly with scroll; for example, with searchLayoutTop 525, a scrollY
		// of 262 gives about 0.5, and 525 or more gives 1 or above.
		curAlpha = (float) scrollY / searchLayoutTop;
		id_diyuinfo_topbg.setAlpha(curAlpha);
		// Past the pinning offset, the tab bar is moved into the container under the title; below
		// it, the bar is moved back inline and the pinned container is hidden, each only when its
		// parent differs.
		if (scrollY >= searchLayoutTop) {
			if (id_diyuinfo_addtab.getParent() != id_diyuinfo_search1) {
				// 删除search容器
				id_diyuinfo_search2.removeView(id_diyuinfo_addtab);
				// 要移动到的位置
				id_diyuinfo_search1.addView(id_diyuinfo_addtab);
				id_diyuinfo_search1.setVisibility(View.VISIBLE);
			}
		} else {

			if (id_diyuinfo_addtab.getParent() != id_diyuinfo_search2) {
				// 删除search容器
				id_diyuinfo_search1.removeView(id_diyuinfo_addtab);
				// 要移动到的位置
				id_diyuinfo_search2.addView(id_diyuinfo_addtab);
				id_diyuinfo_search1.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fragment的跳转
	 * 
	 * @param nextIndex
	 *            目标Fragment的索引
	 */
	public void changeFragment(int nextIndex) {
		

		FragmentTransaction transaction = fManager.beginTransaction();

		// curFragment：当前显示的Fragment by索引
		String fragmentTag = fragmentsTag[curIndex];
		Fragment preFragment = fManager.findFragmentByTag(fragmentTag);
		if (preFragment != null) {
			// 隐藏当前Fragment
			transaction.hide(preFragment);
		}
		// nextFrqgment：目标Fragment by索引
		curIndex = nextIndex;
		fragmentTag = fragmentsTag[curIndex];
		Fragment curFragment = fManager.findFragmentByTag(fragmentTag);
		// A fragment already known to the manager is only shown again; otherwise it is built or
		// taken from cache and added under its tag.
		if (curFragment == null) {
			curFragment = getFragment(curIndex);
			if (!curFragment.isAdded()) {
				transaction.add(R.id.id_diyuinfo_content, curFragment, fragmentTag);
			}
		}
		// 显示目标Fragment
		transaction.show(curFragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
		transaction.commit();
	}

	/**
	 * 得到相应Fragment的Object
	 * 
	 * @param index
	 *            Fragment的索引
	 */
	private Fragment getFragment(int index) {
		Fragment fragment = null;
		Bundle b = new Bundle();
		switch (index) {
		case 0:
			// Each fragment is created once and cached in a field, so the "need" argument reflects
			// needHeight at first creation only.
			if (fragmentWebView == null) {
				fragmentWebView = new FragmentChoice();
				b.putInt("need", needHeight);
				fragmentWebView.setArguments(b);
			}
			fragment = fragmentWebView;
			break;

		case 1:
			if (fragmentAllGoods == null) {
				fragmentAllGoods = new FragmentStory();
				b.putInt("need", needHeight);
				fragmentAllGoods.setArguments(b);
			}
			fragment = fragmentAllGoods;
			break;
		// Any index other than 0 or 1 returns null.
		default:
			break;
		}

		return fragment;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Closes a share popup still open when the user returns from a share target app.
		if (share != null) {
			share.dismiss();
		}
	}
	
	
   @Override
   protected void onDestroy() {
   	super.onDestroy();
   	 ShareSDK.stopSDK(this);
   }

	/**
	 * 分享取消的方法
	 */
	public void onCancel(Platform arg0, int arg1) {
		// A cancelled share is marked with what 10, which handleMessage treats like any non-error
		// message.
		Message message = new Message();
		message.what = 10;
		UIHandler.sendMessage(message, this);
		
	}

	// 分享成功的方法
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		// what stays at its default of 0; the platform and action are carried along, but
		// handleMessage reads only what.
		Message message = new Message();
		message.arg1 = 1;
		message.arg2 = action;
		message.obj = plat;
		UIHandler.sendMessage(message, this);
	}


	// 分享失败的方法
	public void onError(Platform arg0, int action, Throwable arg2) {
		// what 11 is the one code that handleMessage turns into a failure toast.
		Message message = new Message();
		message.what = 11;
		UIHandler.sendMessage(message, this);
	}

	// 用于分享注册的监听
	@Override
	public boolean handleMessage(Message msg) {
		// Only a failed share shows a toast; every message closes the share popup.
		if (msg.what == 11) {
			Toast.makeText(this, "分享失败,请检查网络或手机是否已安装相关应用", Toast.LENGTH_SHORT)
					.show();
		}
		if (share != null) {
			share.dismiss();
		}
		return false;
	}
	  


		/**
		 * 得到状态栏及顶部控件的高度
		 * 
		 * */
		private void gotHeight() {
			// 获取状态栏高度
			topBarHeight = 0;
			// The status bar height is looked up from the platform's "status_bar_height" dimen and
			// stays 0 if the resource is not found.
			int resourceId = getResources().getIdentifier(
					"status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				topBarHeight = getResources().getDimensionPixelSize(resourceId);
			}
			
			disPlayHeight =disPlay.heightPixels;
			// These two exact reported heights are replaced by larger fixed values before any
			// calculation; every other height is used as reported.
			if (disPlayHeight==1776) {
				disPlayHeight = 1920;
			}else if (disPlayHeight==1184) {
				disPlayHeight = 1280;
			}
			
			// Recomputes the header image height with the same width formula used in initView.
			int topimgHeight = disPlay.widthPixels * 450 / 720;
			
			//要加载图片的长度
			needHeight = disPlayHeight  - id_diyuinfo_search1.getLayoutParams().height - id_diyuinfo_toptitle.getLayoutParams().height;
					
			// Both branches set searchLayoutTop as the image height minus the title height;
			// gotHeight is called only from initView.
			if (isFirst) {
				// Below API 19, the title and both header containers are shrunk by the status bar
				// height, and needHeight also subtracts it. For example, a 150 px title with a 50
				// px status bar becomes 100 px, so a 675 px image gives searchLayoutTop 575.
				if (Build.VERSION.SDK_INT < 19) {
					if (isFirst) {
						//标题头部
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) id_diyuinfo_toptitle.getLayoutParams();
						params.height = params.height - topBarHeight;
						id_diyuinfo_toptitle.setLayoutParams(params);
						
						//标题头部
						RelativeLayout.LayoutParams paramsload = (RelativeLayout.LayoutParams) id_nonet_loadingrl.getLayoutParams();
						paramsload.height = paramsload.height - topBarHeight;
						id_nonet_loadingrl.setLayoutParams(paramsload);
						
						//标题头部
						RelativeLayout.LayoutParams nonetParam = (RelativeLayout.LayoutParams) id_nonet_toprl.getLayoutParams();
						nonetParam.height = nonetParam.height - topBarHeight;
						id_nonet_toprl.setLayoutParams(nonetParam);
						
						isFirst = !isFirst;
					}
					
					needHeight = disPlayHeight  - id_diyuinfo_search1.getLayoutParams().height - id_diyuinfo_toptitle.getLayoutParams().height - topBarHeight;
					searchLayoutTop = topimgHeight - id_diyuinfo_toptitle.getLayoutParams().height;
				} else {
					// From API 19 on, the title keeps its layout height, so a 675 px image and a
					// 150 px title give 525.
					searchLayoutTop = topimgHeight - id_diyuinfo_toptitle.getLayoutParams().height ;
				}
				isFirst = !isFirst;
			}
		}

	@Override
	public void onBackPressed() {
		// The system back key exits with the same slide-out animation as the title back button.
		finish();
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}
	
}
