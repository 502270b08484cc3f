/*
 * Shows one product's detail page: it fetches the product on a background thread and fills the
 * views from it, and it handles attention toggling, add to cart, buying, chatting and sharing. The
 * worker Runnables call the HTTP helper and report back by posting numbered messages to the
 * `handler` field, which switches the page between its content, loading and no-network layouts.
 * `goodInfo`, `entries` and `isParaNull` are written by the loader thread and read on the UI
 * thread once message 110 arrives. Three scroll listeners link a top and a bottom scroll view
 * inside a `ScrollViewContainer`, and they decide when the container may page between them. The
 * ShareSDK callbacks are routed through `UIHandler` back into `handleMessage(Message)`.
 */
package com.pelrira.toomao.newsquare;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrira.toomao.LoginActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.PhotoActivity;
import com.pelrira.toomao.R;
import com.pelrira.toomao.ShoppingCarActivity;
import com.pelrira.toomao.classes.GIShop;
import com.pelrira.toomao.classes.NewGoodInfo;
import com.pelrira.toomao.classes.ShopSeries;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.DotView;
import com.pelrira.toomao.custom_widget.MyScrollView;
import com.pelrira.toomao.custom_widget.ScrollViewContainer;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.GoodsRefreshEvent;
import com.pelrira.toomao.eventbus_event.ShoppingCarEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.order.ConfirmOrder2;
import com.pelrira.toomao.pre_lolipop.ActivityTransition;
import com.pelrira.toomao.pre_lolipop.ExitActivityTransition;
import com.pelrira.toomao.share.ShareModel;
import com.pelrira.toomao.share.SharePopupWindow;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.LogUtils;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.mob.tools.utils.UIHandler;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ActivityGoodsInfo extends SwipeBackTitleActivity implements OnClickListener ,PlatformActionListener, Callback{
	/**
	 * Screen metrics taken from the application. Both the header image height and the status-bar
	 * adjustment are derived from `widthPixels`.
	 */
	private DisplayMetrics disPlay=null;
	private RelativeLayout id_shopinfo_toptitle,id_goodsinfo_limitrl;
	private Button id_title_back,id_title_share,id_good_back1,id_title_msg;
	private Intent passIntent;
	/**
	 * The loaded product. It stays null until the loader succeeds, and every action in `onClick`
	 * that needs product data checks it first.
	 */
	private NewGoodInfo goodInfo;
	private TextView id_title_text,id_goodsinfo_title,id_goodsinfo_des,id_goodsinfo_newprice;
	private TextView id_goodsinfo_oldprice,id_goodsinfo_kucun,id_goodsinfo_xiaoliang;
	private TextView id_goodsinfo_add,id_goodsinfo_shopname,id_goodsinfo_addtocar,id_goodsinfo_goumai;
	private TextView id_goodsinfo_limittv;
	private ImageView id_goodsinfo_topbg,id_goodsinfo_shopiv,id_shopinfo_topbg,id_goodsinfo_attimg;
	private RelativeLayout id_good_shoprl,id_goodsinfo_svcontent,id_goodsinfo_botcontent;
	private LinearLayout id_goodsinfo_dibiao,id_goodsinfo_youji,id_goodsinfo_lvse,id_goodsinfo_wugong;
	private LinearLayout id_goodsinfo_contentll,id_goodsinfo_attll,id_goodsinfo_call,id_goodsinfo_addparamll;
	private ScrollViewContainer id_goodsinfo_svco;
	private LinearLayout id_goodsinfo_additem,id_goodsinfo_buyll,id_goodsinfo_toolbarll;
	private LinearLayout id_goodsinfo_goodsinfocontent;
	private MyScrollView id_goodsinfo_topsv,id_goodsinfo_bottomsv;
	private AlphaAnimation alphaAnimation;
	private float curAlpha;
	private WebView id_goodsinfo_wv;
	private SharedPreferencesHelper sp;
	int topBarHeight;
	private RelativeLayout id_nonet_nonet,id_nonet_loading,id_nonet_toprl,id_nonet_loadingrl,id_goodsnoinfo_contentrl;
	private TextView id_nonet_nonettext;
	private ImageView id_nonet_iv,id_goodsinfo_moreiv,id_goodsinfo_yinzhang;
	private TextView id_goodsinfo_tishi;
	/**
	 * `goodId` builds every product endpoint URL. `myShopId` is the user's own shop id from shared
	 * preferences, and the own-product checks compare it with the product's shop id.
	 */
	private String goodId,myShopId,passImg;
	private GIShop shopInfo;
	/**
	 * Set by the loader when the response has a JSON-null `parameters` and the product has no
	 * feature text. `initGoodsInfo` then hides the whole parameter section.
	 */
	private boolean isParaNull;
	private SharePopupWindow share;
	/**
	 * Created in the loader thread before the product is parsed. `AddToCarRunnable` reuses this
	 * instance to serialise the cart request.
	 */
	private Gson gson;
	/**
	 * Key/value pairs of the response's `parameters` object. It stays null when that object is
	 * JSON null, and in that case only the feature row can appear.
	 */
	private Set<Entry<String, JsonElement>> entries;
	private ExitActivityTransition exitTransition;
	/**
	 * Fade-in time, in milliseconds, for the content block when a preview image URL was passed in.
	 */
	private int duration=800;
	/**
	 * Timestamps that throttle attention taps in `onClick`. Taps closer than 1000 ms apart are
	 * rejected.
	 */
	private long curTime=0;
	private long lastTime=0;
	private long	curCarTime=0;
	private long	lastCarTime=0;
	private String from;
	/**
	 * Message code the cart worker sends after the server answers 200.
	 */
	private static final  int ADD_CAR_SUCC=9;
	/**
	 * Runs on the main thread and receives results from the worker Runnables. 110 carries a loaded
	 * product, 111 and 112 report attention on and off, 888 shows the no-more-data toast, 999
	 * shows the no-connection state, and `ADD_CAR_SUCC` confirms the cart update.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			// Any exception while binding the product is turned into message 999, so a malformed
			// product shows the error layout instead of crashing.
			case 110:
				try {
					goodInfo=(NewGoodInfo) msg.obj;
					initGoodsInfo();
					// The loading layout is only visible after a retry through
					// `showLoaddingLayout()`. Only in that case is the content swapped back in and
					// the overlays hidden.
					if(id_nonet_loading.getVisibility()==View.VISIBLE){
						id_nonet_nonet.setVisibility(View.GONE);
						id_nonet_loading.setVisibility(View.GONE);
						id_goodsinfo_svcontent.setVisibility(View.VISIBLE);
						id_goodsinfo_botcontent.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(999);
				}
				break;
			case 888:
				Toast.makeText(ActivityGoodsInfo.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				break;
			// Other listeners get a `GoodsRefreshEvent` so they can reload. The local copy's flag
			// is then flipped to "1", so the next tap sends the uncollect request.
			case 111:
				EventBus.getDefault().post(new GoodsRefreshEvent(""));
				id_goodsinfo_attimg.setImageResource(R.drawable.attention_selected);
				goodInfo.setIsAttention("1");
				Toast.makeText(ActivityGoodsInfo.this, "关注成功", Toast.LENGTH_SHORT).show();
				break;
			case 999:
				// The error layout is switched in only when loading was showing or the error
				// layout was hidden, which avoids redoing it when it is already up. The toast is
				// shown in every case.
				if(id_nonet_loading.getVisibility()==View.VISIBLE||id_nonet_nonet.getVisibility()==View.GONE){
					id_nonet_nonet.setVisibility(View.VISIBLE);
					id_nonet_loading.setVisibility(View.GONE);
					id_goodsinfo_botcontent.setVisibility(View.GONE);
					id_goodsinfo_svcontent.setVisibility(View.GONE);
					noDataView("无法连接服务器", R.drawable.icon_no_net);
				}
				Toast.makeText(ActivityGoodsInfo.this, "无法连接服务器,请稍候尝试重新连接", Toast.LENGTH_SHORT).show();
				break;
			case 112:
				EventBus.getDefault().post(new GoodsRefreshEvent(""));
				id_goodsinfo_attimg.setImageResource(R.drawable.attention_unselected);
				goodInfo.setIsAttention("0");
				Toast.makeText(ActivityGoodsInfo.this, "取消关注成功", Toast.LENGTH_SHORT).show();
				break;
			// Posting a `ShoppingCarEvent` lets other cart screens refresh after a successful add.
			case ADD_CAR_SUCC:
				EventBus.getDefault().post(new ShoppingCarEvent("sdf"));
				ToastUtils.showToast(ActivityGoodsInfo.this,"添加购物车成功!");
				break;
			}
		};
	};
	/**
	 * `initView` must run first because it reads the Intent into `passIntent`, and
	 * `initTopScrollView` needs that value for `goodId`. `setClick` comes last because
	 * `id_goodsinfo_topbg` is only looked up inside `initTopScrollView`.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsinfo_contain);
		ShareSDK.initSDK(this);
		initView();
		initTopScrollView(savedInstanceState);
		setClick();
	}
	/**
	 * Binds the frame views and reads the "from" extra. It ends with `gotHeight()`, which depends
	 * on `disPlay` and on the title and no-network bars found here.
	 */
	private void initView() {
		passIntent=getIntent();
		from= passIntent.getStringExtra("from");
		id_goodsinfo_toolbarll=(LinearLayout) findViewById(R.id.id_goodsinfo_toolbarll);
		id_goodsinfo_tishi=(TextView) findViewById(R.id.id_goodsinfo_tishi);
		id_goodsinfo_yinzhang=(ImageView) findViewById(R.id.id_goodsinfo_yinzhang);
		id_goodsinfo_moreiv=(ImageView) findViewById(R.id.id_goodsinfo_moreiv);
		id_good_back1=(Button) findViewById(R.id.id_good_back1);
		id_nonet_nonet=(RelativeLayout) findViewById(R.id.id_nonet_nonet);
		id_nonet_loading=(RelativeLayout) findViewById(R.id.id_nonet_loading);
		id_nonet_nonettext=(TextView) findViewById(R.id.id_nonet_nonettext);
		id_nonet_iv=(ImageView) findViewById(R.id.id_nonet_iv);
		id_nonet_toprl=(RelativeLayout) findViewById(R.id.id_nonet_toprl);
		id_nonet_loadingrl=(RelativeLayout) findViewById(R.id.id_nonet_loadingrl);
		id_goodsinfo_svcontent=(RelativeLayout) findViewById(R.id.id_goodsinfo_svcontent);
		id_goodsinfo_botcontent=(RelativeLayout) findViewById(R.id.id_goodsinfo_botcontent);
		id_title_back=(Button) findViewById(R.id.id_title_back);
		id_title_share=(Button) findViewById(R.id.id_title_share);
		id_shopinfo_topbg=(ImageView) findViewById(R.id.id_shopinfo_topbg);
		id_title_msg=(Button) findViewById(R.id.id_title_msg);
		id_goodsinfo_buyll=(LinearLayout) findViewById(R.id.id_goodsinfo_buyll);
		id_goodsinfo_limitrl=(RelativeLayout) findViewById(R.id.id_goodsinfo_limitrl);
		id_goodsinfo_limittv=(TextView) findViewById(R.id.id_goodsinfo_limittv);
		disPlay=MyApplication.getApplicationInstance().getDisPlay();
		id_goodsinfo_contentll=(LinearLayout) findViewById(R.id.id_goodsinfo_contentll);
		id_shopinfo_toptitle=(RelativeLayout) findViewById(R.id.id_shopinfo_toptitle);
		id_goodsinfo_svco=(ScrollViewContainer) findViewById(R.id.id_goodsinfo_svco);
		id_goodsinfo_topsv=(MyScrollView) findViewById(R.id.id_goodsinfo_topsv);
		id_goodsinfo_bottomsv=(MyScrollView) findViewById(R.id.id_goodsinfo_bottomsv);
		// When the page is opened with "myShop", the bottom toolbar is hidden and the content is
		// stretched to fill the parent, so no buy or cart actions are offered.
		if(from!=null&&from.equals("myShop")){
			id_goodsinfo_toolbarll.setVisibility(View.GONE);
			LayoutParams  params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			id_goodsinfo_svcontent.setLayoutParams(params);
		}
		id_goodsinfo_attll=(LinearLayout) findViewById(R.id.id_goodsinfo_attll);
		id_goodsinfo_attimg=(ImageView) findViewById(R.id.id_goodsinfo_attimg);
		id_goodsinfo_addtocar=(TextView) findViewById(R.id.id_goodsinfo_addtocar);
		id_goodsinfo_goumai=(TextView) findViewById(R.id.id_goodsinfo_goumai);
		id_goodsinfo_call=(LinearLayout) findViewById(R.id.id_goodsinfo_call);
		id_goodsinfo_wv=(WebView) findViewById(R.id.id_goodsinfo_wv);
		id_goodsnoinfo_contentrl=(RelativeLayout) findViewById(R.id.id_goodsnoinfo_contentrl);
		// The placeholder shown when there is no description page is sized to the full screen
		// height, so the bottom page of the container has a full page to show.
		id_goodsnoinfo_contentrl.getLayoutParams().height=MyApplication.getApplicationInstance().getDisPlay().heightPixels;
		id_goodsinfo_goodsinfocontent=(LinearLayout) findViewById(R.id.id_goodsinfo_goodsinfocontent);
		//获取状态栏高度
		gotHeight();
	}
	/**
	 * Binds the product views and sizes the header image. It shows any preview image passed in,
	 * then either starts the loader or shows the offline layout.
	 */
	private void initTopScrollView(Bundle savedInstanceState) {
		sp=MyApplication.getApplicationInstance().sp;
		myShopId=sp.getValue("shop_id");
		id_goodsinfo_topbg=(ImageView) findViewById(R.id.id_goodsinfo_topbg);
		id_title_text=(TextView) findViewById(R.id.id_title_text);
		id_goodsinfo_title=(TextView) findViewById(R.id.id_goodsinfo_title);
		id_goodsinfo_des=(TextView) findViewById(R.id.id_goodsinfo_des);
		id_goodsinfo_newprice=(TextView) findViewById(R.id.id_goodsinfo_newprice);
		id_goodsinfo_oldprice=(TextView) findViewById(R.id.id_goodsinfo_oldprice);
		id_goodsinfo_kucun=(TextView) findViewById(R.id.id_goodsinfo_kucun);
		id_goodsinfo_xiaoliang=(TextView) findViewById(R.id.id_goodsinfo_xiaoliang);
		id_goodsinfo_add=(TextView) findViewById(R.id.id_goodsinfo_add);
		id_good_shoprl=(RelativeLayout) findViewById(R.id.id_good_shoprl);
		id_goodsinfo_shopiv=(ImageView) findViewById(R.id.id_goodsinfo_shopiv);
		id_goodsinfo_shopname=(TextView) findViewById(R.id.id_goodsinfo_shopname);
		id_goodsinfo_dibiao=(LinearLayout) findViewById(R.id.id_goodsinfo_dibiao);
		id_goodsinfo_youji=(LinearLayout) findViewById(R.id.id_goodsinfo_youji);
		id_goodsinfo_lvse=(LinearLayout) findViewById(R.id.id_goodsinfo_lvse);
		id_goodsinfo_wugong=(LinearLayout) findViewById(R.id.id_goodsinfo_wugong);
		id_goodsinfo_additem=(LinearLayout) findViewById(R.id.id_goodsinfo_additem);
		id_goodsinfo_addparamll=(LinearLayout) findViewById(R.id.id_goodsinfo_addparamll);
		disPlay=MyApplication.getApplicationInstance().getDisPlay();
		// Keeps the header at a 720:450 aspect ratio, the same size that the image URLs are
		// resized to. For example, a 1080 px wide screen gives 1080*450/720 = 675 px.
		id_goodsinfo_topbg.getLayoutParams().height=disPlay.widthPixels*450/720;
		goodId=passIntent.getStringExtra("goodId");
		passImg=passIntent.getStringExtra("imgUrl");
		// With a preview URL from the caller, the image is shown at once and the text block fades
		// in over `duration`. The shared-element transition is started on the header, and
		// `exitTransition` holds its return animation.
		if(passImg!=null){
			String bgUrl=Common.getInstance().resizeUrl(passImg, 720, 450);
			MyApplication.getApplicationInstance().displayImg(bgUrl, id_goodsinfo_topbg);
			AlphaAnimation alphaAnimation=new AlphaAnimation(0, 1);
			alphaAnimation.setDuration(duration);
			alphaAnimation.setFillAfter(true);
			id_goodsinfo_contentll.startAnimation(alphaAnimation);
			 exitTransition = ActivityTransition.with(getIntent())
					.to(findViewById(R.id.id_goodsinfo_topbg)).start(savedInstanceState);
			 alphaAnimation.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
				}
			});
		}
		
		// Offline, the content and bottom bar are hidden and the error layout is made clickable. A
		// tap on it reaches the `id_nonet_nonet` case of `onClick`, which retries the load.
		if(NetUtils.isHttpConnected(this)){
			ThreadUtils.newThread(new LoadGoodInfoRunnable());
		}else{
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			id_goodsinfo_svcontent.setVisibility(View.GONE);
			id_goodsinfo_botcontent.setVisibility(View.GONE);
			id_nonet_nonet.setVisibility(View.VISIBLE);
			noDataView("请检查网络连接", R.drawable.icon_no_net);
			id_nonet_nonet.setClickable(true);
		}
	}
	/**
	 * All buttons share this activity's `onClick`. The two inner scroll views and the container
	 * each get their own listener, and together these coordinate paging.
	 */
	private void setClick() {
		id_good_back1.setOnClickListener(this);
		id_nonet_nonet.setOnClickListener(this);
		id_title_back.setOnClickListener(this);
		id_title_share.setOnClickListener(this);
		id_title_msg.setOnClickListener(this);
		id_goodsinfo_topbg.setOnClickListener(this);
		id_good_shoprl.setOnClickListener(this);
		id_goodsinfo_attll.setOnClickListener(this);
		id_goodsinfo_goumai.setOnClickListener(this);
		id_goodsinfo_topsv.setOnScrollListener(new TopScrollListener());
		id_goodsinfo_bottomsv.setOnScrollListener(new BottomScrollListener());
		id_goodsinfo_addtocar.setOnClickListener(this);
		id_goodsinfo_svco.setOnScrollListener(new ContainerScrollListener());
		id_goodsinfo_call.setOnClickListener(this);
	}
	/**
	 * Cases that start their own activity return early. The other cases may leave an Intent in
	 * `intent`, and the code at the end starts it with the slide-in animation, so each tap
	 * launches at most one screen.
	 */
	@Override
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
		case R.id.id_title_back:
		case R.id.id_good_back1:
			onBackPressed();
			break;
		case R.id.id_title_msg:
			// When logged in, only the Intent is prepared and the shared launch at the end starts
			// it. The login screen is started directly and the method returns.
			if(Common.getInstance().isLogin()){
				intent=new Intent(this,ShoppingCarActivity.class);
			}else{
				intent=new Intent(this,LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				return;
			}
			break;
		// Retry from the error layout. The loading layout is shown before the loader thread
		// starts, so the 110 handler later knows to swap the content back in.
		case R.id.id_nonet_nonet:
			if(!NetUtils.isHttpConnected(this)){
				ToastUtils.showToast(this, "请检查网络连接");
			}else{
				showLoaddingLayout();
				ThreadUtils.newThread(new LoadGoodInfoRunnable());
			}
			break;
		case R.id.id_title_share:
			if(goodInfo==null){
				Toast.makeText(this, "请先尝试刷新获取宝贝信息", Toast.LENGTH_SHORT).show();
				return;
			}
			share = new SharePopupWindow(this);
	        share.setPlatformActionListener(this);
	        ShareModel model=new ShareModel();
	        // The first product image becomes the share image unless it is empty. Text, title and
	        // link come from the product's description, name and product URL.
	        if(!Common.getInstance().isEmpty(goodInfo.getImages().get(0))){
	        	model.setImageUrl(goodInfo.getImages().get(0));
	        }
	        model.setText(goodInfo.getDesc());
	        model.setTitle(goodInfo.getName());
	        model.setUrl(goodInfo.getProductUrl());
	        share.initShareParams(model);
	        share.showShareWindow(this);
	        // 显示窗口 (设置layout在PopupWindow中显示的位置)
	        share.setFocusable(true);
	        // The freshly inflated layout serves only as the anchor for `showAtLocation`, which
	        // places the popup at the bottom centre of the window.
	        View v1 = LayoutInflater.from(this).inflate(R.layout.main_activity,null);
			share.showAtLocation(v1, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.id_good_shoprl:
			if(shopInfo!=null){
				intent=new Intent(this,ActivityNewShopInfo.class);
				intent.putExtra("shopId", shopInfo.getId());
				startActivity(intent);
				overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				return;
			}else{
				Toast.makeText(this, "未获取到商家信息,请重新进入获取", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.id_goodsinfo_attll:
			if(!Common.getInstance().isLogin()){
				intent=new Intent(this,LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				return;
			}
			if(goodInfo==null){
				Toast.makeText(this, "请先尝试刷新获取宝贝信息", Toast.LENGTH_SHORT).show();
				return;
			}
			if(myShopId!=null&&myShopId.equals(goodInfo.getShop().getId())){
				Toast.makeText(this, "请不要关注自己的商品", Toast.LENGTH_SHORT).show();
				return;
			}
			//判断时间
			 curTime=System.currentTimeMillis();
			    // `lastTime` is updated even when a tap is rejected, so steady tapping keeps being
			    // refused. Taps at 0, 600 and 1300 ms all fail, because each gap (600 and 700 ms)
			    // is at most 1000. The `isAttention` flag picks collect or uncollect.
			    if((curTime-lastTime)>1000){
			    	if(goodInfo.getIsAttention().equals("0")){
			    		if(NetUtils.isHttpConnected(ActivityGoodsInfo.this)){
			    			ThreadUtils.newThread(new CollGoodsRunnable());
			    		}else{
			    			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			    		}
					}else{
						if(NetUtils.isHttpConnected(ActivityGoodsInfo.this)){
			    			ThreadUtils.newThread(new UnCollGoodsRunnable());
			    		}else{
			    			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			    		}
					}
			    }else{
			    	ToastUtils.showToast(ActivityGoodsInfo.this,"关注不能太频繁");
			    }
			   lastTime=curTime;
			break;
		case R.id.id_goodsinfo_call:
			if(!Common.getInstance().isLogin()){
				intent=new Intent(this,LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				return;
			}
			if(goodInfo==null){
				Toast.makeText(this, "请先尝试刷新获取宝贝信息", Toast.LENGTH_SHORT).show();
				return;
			}
			if(myShopId!=null&&myShopId.equals(goodInfo.getShop().getId())){
				Toast.makeText(this, "您不能和自己聊天", Toast.LENGTH_SHORT).show();
				return;
			}
			// Opens a chat with the shop. It passes the product's chat id, the shop logo, id and
			// name, and the user's avatar URL and nickname from preferences.
			Common.getInstance().goChat(ActivityGoodsInfo.this, goodInfo.getHxid(), goodInfo.getShop().getLogo(), 
					goodInfo.getShop().getId(), sp.getValue("user_title_pic_url"), 
					sp.getValue("nickname"), goodInfo.getShop().getName());
			break;
		case R.id.id_goodsinfo_addtocar:
			 if(!Common.getInstance().isLogin()){
					intent=new Intent(this,LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
					return;
				}
				if(goodInfo==null){
					Toast.makeText(this, "请先尝试刷新获取宝贝信息", Toast.LENGTH_SHORT).show();
					return;
				}
				if(myShopId!=null&&myShopId.equals(goodInfo.getShop().getId())){
					Toast.makeText(this, "您不能将自己的商品加入购物车", Toast.LENGTH_SHORT).show();
					return;
				}
				// Stock is read from the first series only. A stock of 0 or below stops the
				// request with a toast.
				int	stock=Integer.parseInt(goodInfo.getSeries().get(0).getStock());
				if(stock<=0){
					Toast.makeText(this, "库存不够", Toast.LENGTH_SHORT).show();
					return;
				}
				 if(NetUtils.isHttpConnected(ActivityGoodsInfo.this)){
					 ThreadUtils.newThread(new AddToCarRunnable());
				 }else{
					 Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				 }
			break;
		case R.id.id_goodsinfo_goumai:
			try {
				if(!Common.getInstance().isLogin()){
					intent=new Intent(this,LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
					return;
				}
				if(goodInfo==null){
					Toast.makeText(this, "请先尝试刷新获取宝贝信息", Toast.LENGTH_SHORT).show();
					return;
				}
				if(myShopId!=null&&myShopId.equals(goodInfo.getShop().getId())){
					Toast.makeText(this, "您不能购买自己店铺的商品", Toast.LENGTH_SHORT).show();
					return;
				}
				// `stock` is the local declared in the add-to-cart case, since all switch cases
				// share one scope, and it is assigned here before use. If the text is not a
				// number, the catch below leaves `intent` null and no screen opens.
				stock=Integer.parseInt(goodInfo.getSeries().get(0).getStock());
				if(stock<=0){
					Toast.makeText(this, "库存不够", Toast.LENGTH_SHORT).show();
					return;
				}
				// The whole product is passed as a Serializable extra, and the shared launch after
				// the switch starts the order confirmation screen.
				intent=new Intent(this,ConfirmOrder2.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("goodInfo", goodInfo);
				intent.putExtras(bundle);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			break;
		case R.id.id_goodsinfo_topbg:
			if(goodInfo==null){
				Toast.makeText(this, "请先尝试刷新获取宝贝信息", Toast.LENGTH_SHORT).show();
				return;
			}
			// The full image list goes to the photo viewer, and the common launch below starts it.
			intent=new Intent(ActivityGoodsInfo.this,PhotoActivity.class);
			intent.putStringArrayListExtra("imgList", goodInfo.getImages());
			break;
		}
		if(intent!=null){
			startActivity(intent);
			overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
		}
	}
	/**
	 * Marks the product with a PUT to its collect endpoint and an empty body. A 200 answer posts
	 * 111. A 400 answer does nothing. Any other code posts 888 and shows a failure toast on the UI
	 * thread. Exceptions are only printed.
	 */
	class CollGoodsRunnable implements Runnable{
		@Override
		public void run() {
			try {
				RestResult ret = HttpDownloader.Instance().httpClientPut("https://api.shop.example/1.1/products/"+goodId+"/collect", "",ActivityGoodsInfo.this);
				Message msg=new Message();
				if(ret.getCode() == HttpURLConnection.HTTP_OK){
                    msg.what = 111;
                    handler.sendMessage(msg);
                }
				else if(ret.getCode() != HttpURLConnection.HTTP_BAD_REQUEST){
					handler.sendEmptyMessage(888);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ActivityGoodsInfo.this, "关注失败", Toast.LENGTH_SHORT).show();
						}
					});
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
	}
	/**
	 * Adds one unit of the first series to the cart. For a series id "s1" the body is
	 * {"add":[{"seriesId":"s1","amount":"1"}]}. A 200 answer posts `ADD_CAR_SUCC`. Codes other
	 * than 400 show a failure toast. A 400 answer is silent.
	 */
	class AddToCarRunnable implements Runnable{
		@Override
		public void run() {
			ArrayList<Map<String,String>> addItem=new ArrayList<Map<String,String>>();
			Map<String, String> map=new HashMap<String,String>();
			map.put("seriesId",goodInfo.getSeries().get(0).getId());
			map.put("amount", "1");
			addItem.add(map);
			Map<String , ArrayList<Map<String,String>>> add1=new HashMap< String , ArrayList<Map<String,String>> >();
			add1.put("add", addItem);
			String json=gson.toJson(add1);
			LogUtils.showLog(json.toString());
			RestResult ret = HttpDownloader.Instance().httpClientPost("https://api.shop.example/1.1/cart/update", json,ActivityGoodsInfo.this);
			Message msg=Message.obtain();
			if(ret.getCode() == HttpURLConnection.HTTP_OK){
				msg.what=ADD_CAR_SUCC;
				handler.sendMessage(msg);
			}else if(ret.getCode() != HttpURLConnection.HTTP_BAD_REQUEST){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showToast(ActivityGoodsInfo.this,"添加购物车失败!");
					}
				});
			}
		}
	}
	/**
	 * Mirror of `CollGoodsRunnable` that uses the uncollect endpoint. Success posts 112, which
	 * resets the icon and the flag to "0".
	 */
	class UnCollGoodsRunnable implements Runnable{
		@Override
		public void run() {
			try {
				RestResult ret = HttpDownloader.Instance().httpClientPut("https://api.shop.example/1.1/products/"+goodId+"/uncollect", "",ActivityGoodsInfo.this);
				Message msg=new Message();
				if(ret.getCode() == HttpURLConnection.HTTP_OK){
                    msg.what = 112;
                    handler.sendMessage(msg);
                }
				else if(ret.getCode() != HttpURLConnection.HTTP_BAD_REQUEST){
					handler.sendEmptyMessage(888);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ActivityGoodsInfo.this, "取消关注失败", Toast.LENGTH_SHORT).show();
						}
					});
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
	}
	/**
	 * Posted to the handler so it is also safe to call from a thread other than the UI thread.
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
	 * GETs the product and parses the body twice, once into `NewGoodInfo` and once as a raw tree,
	 * so the dynamic `parameters` keys are kept as entries. A non-200 answer or any exception
	 * posts 999. A null parse result posts 888.
	 */
	class LoadGoodInfoRunnable implements Runnable{
		@Override
		public void run() {
			try {
				RestResult ret = HttpDownloader.Instance().httpGet("https://api.shop.example/1.1/products/"+goodId);
				Message msg=Message.obtain();
				if(ret.getCode()==HttpURLConnection.HTTP_OK){
					gson=new Gson();
					goodInfo=gson.fromJson(ret.getBody(), NewGoodInfo.class);
					//设置映射
					JsonObject json=(JsonObject) new JsonParser().parse(ret.getBody());
					// The body must contain a `parameters` key, which may be JSON null. Without
					// the key, `get` returns null, the call throws, and the catch posts 999. The
					// section counts as empty only when both the parameters and the feature text
					// are missing.
					if(json.get("parameters").isJsonNull()&&goodInfo.getFeature()==null){
						isParaNull=true;
					}else{
						if(!json.get("parameters").isJsonNull()){
							JsonObject parameters=json.getAsJsonObject("parameters");
							entries = parameters.entrySet();
						}
					}
					if(goodInfo!=null){
						msg.what=110;
						msg.obj=goodInfo;
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(888);
					}
				}else{
					handler.sendEmptyMessage(999);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(999);
			}
		}
	}
	/**
	 * Binds a loaded product to the views. It runs on the UI thread from message 110 and reads the
	 * `entries` and `isParaNull` fields that the loader set before posting.
	 */
	public void initGoodsInfo() {
		String url=Common.getInstance().resizeUrl(goodInfo.getImages().get(0), 720, 450);
		MyApplication.getApplicationInstance().displayImg(url, id_goodsinfo_topbg);
		// Only the selected state is set here. Otherwise the icon keeps whatever the layout or an
		// earlier uncollect left.
		if(goodInfo.getIsAttention().equals("1")){
			id_goodsinfo_attimg.setImageResource(R.drawable.attention_selected);
		}
		id_goodsinfo_title.setText(goodInfo.getName());
		id_goodsinfo_des.setText(goodInfo.getDesc());
		id_goodsinfo_newprice.setText("￥"+goodInfo.getPrice());
		if(goodInfo.getOriginal()!=null&&!goodInfo.getOriginal().equals("")){
			id_goodsinfo_oldprice.setText("￥"+goodInfo.getOriginal());
		}else{
			id_goodsinfo_oldprice.setVisibility(View.GONE);
		}
		// The strike-through flag is set on the paint even when the original price is hidden, so
		// the flag is ready if the view is shown again.
		id_goodsinfo_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		id_goodsinfo_kucun.setText("库存:"+goodInfo.getSeries().get(0).getStock());
		id_goodsinfo_xiaoliang.setText("销量:"+goodInfo.getMonthCount());
		id_goodsinfo_add.setText(goodInfo.getPlace());
		shopInfo =goodInfo.getShop();
		// Each of the four certification badges is shown only when its shop field is the string
		// "2". Null or any other value hides it.
		if(shopInfo.getGreen()!=null&&shopInfo.getGreen().equals("2")){
			id_goodsinfo_lvse.setVisibility(View.VISIBLE);
		}else{
			id_goodsinfo_lvse.setVisibility(View.GONE);
		}
		if(shopInfo.getHarmless()!=null&&shopInfo.getHarmless().equals("2")){
			id_goodsinfo_wugong.setVisibility(View.VISIBLE);
		}else{
			id_goodsinfo_wugong.setVisibility(View.GONE);
		}
		if(shopInfo.getOrganic()!=null&&shopInfo.getOrganic().equals("2")){
			id_goodsinfo_youji.setVisibility(View.VISIBLE);
		}else{
			id_goodsinfo_youji.setVisibility(View.GONE);
		}
		if(shopInfo.getGeoind()!=null&&shopInfo.getGeoind().equals("2")){
			id_goodsinfo_dibiao.setVisibility(View.VISIBLE);
		}else{
			id_goodsinfo_dibiao.setVisibility(View.GONE);
		}
		id_goodsinfo_shopname.setText(shopInfo.getName());
		MyApplication.getApplicationInstance().displayImg(shopInfo.getLogo(), id_goodsinfo_shopiv);
		if(isParaNull){
			id_goodsinfo_addparamll.setVisibility(View.GONE);
		}else{
			// Old rows are cleared first, so binding again after a retry does not duplicate the
			// parameter list.
			id_goodsinfo_additem.removeAllViews();
			if(entries!=null){
				// One row is inflated for each entry. Rows with an empty value are built but never
				// added, so three entries with one blank value produce two rows.
				for(int i=0;i<entries.size();++i){
					View v=LayoutInflater.from(this).inflate(R.layout.item_goodsinfo_params, null);
					TextView key=(TextView) v.findViewById(R.id.id_goodsinfo_parakey);
					TextView value=(TextView) v.findViewById(R.id.id_goodsinfo_paravalue);
					Object[] objects=entries.toArray();
					@SuppressWarnings("unchecked")
					Entry<String, JsonElement> map=(Entry<String, JsonElement>)objects[i];
					key.setText(map.getKey());
					value.setText(map.getValue().getAsString());
					if(!map.getValue().getAsString().equals("")){
						id_goodsinfo_additem.addView(v);
					}
				}
			}	
			// The feature text gets its own row, limited to three lines. Its height is chosen
			// after layout, because the line count is only known once the view has been measured.
			if(goodInfo.getFeature()!=null){
				View v=LayoutInflater.from(this).inflate(R.layout.item_goodsinfo_params, null);
				final RelativeLayout id_goodsinfo_teserl =(RelativeLayout) v.findViewById(R.id.id_goodsinfo_teserl);
				final TextView key=(TextView) v.findViewById(R.id.id_goodsinfo_parakey);
				final TextView value=(TextView) v.findViewById(R.id.id_goodsinfo_paravalue);
				key.setText("特色介绍");
				value.setText(goodInfo.getFeature());
				value.setMaxLines(3);
				value.post(new Runnable() {
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
					public void run() {
						// 获取行数
						int lineCount = value.getLineCount();
						// One line gives a fixed 45 dp row. Two lines keep 45 dp and pin key and
						// value to the top, with the value at an 80 dp left margin. Three lines
						// let the row wrap its content and add 5 dp bottom padding.
						LogUtils.showLog("-------------"+lineCount);
						LinearLayout.LayoutParams teseParams=null;
						RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(-2,-2);
						RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(-2,-2);
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						params.setMargins(ConvertUtils.dip2px(ActivityGoodsInfo.this, 12), ConvertUtils.dip2px(ActivityGoodsInfo.this, 5),0, 0);
						params2.setMargins(ConvertUtils.dip2px(ActivityGoodsInfo.this, 80), ConvertUtils.dip2px(ActivityGoodsInfo.this, 5), ConvertUtils.dip2px(ActivityGoodsInfo.this, 12), ConvertUtils.dip2px(ActivityGoodsInfo.this, 5));
						if (lineCount == 1) {
							teseParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ConvertUtils.dip2px(ActivityGoodsInfo.this, 45));
						} else if (lineCount == 2) {
							teseParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ConvertUtils.dip2px(ActivityGoodsInfo.this, 45));
							key.setLayoutParams(params);
							value.setLayoutParams(params2);
						} else if (lineCount == 3) {
							teseParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							key.setLayoutParams(params);
							value.setLayoutParams(params2);
							id_goodsinfo_teserl.setPadding(0, 0, 0, ConvertUtils.dip2px(ActivityGoodsInfo.this, 5));
						}
						id_goodsinfo_teserl.setLayoutParams(teseParams);
					};
				});
				id_goodsinfo_additem.addView(v);
			}
			// With no rows the section is hidden. Otherwise the dot divider inside the last row is
			// hidden, so no divider trails the final item.
			if(id_goodsinfo_additem.getChildCount()<=0){
				id_goodsinfo_addparamll.setVisibility(View.GONE);
			}else{
				DotView dv =(DotView)id_goodsinfo_additem.getChildAt(id_goodsinfo_additem.getChildCount()-1).findViewById(R.id.id_goodsinfo_paradotview);
				dv.setVisibility(View.GONE);
			}
		}
		// Without a description page URL, the web view and its content are hidden and the
		// placeholder is shown. `TopScrollListener` also checks this to block paging to the bottom
		// page.
		if(Common.getInstance().isEmpty(goodInfo.getProductPresentUrl())){
			id_goodsinfo_moreiv.setVisibility(View.GONE);
			id_goodsinfo_yinzhang.setVisibility(View.VISIBLE);
			id_goodsinfo_tishi.setText("");
			id_goodsinfo_wv.setVisibility(View.GONE);
			id_goodsnoinfo_contentrl.setVisibility(View.VISIBLE);
			id_goodsinfo_goodsinfocontent.setVisibility(View.GONE);
		}else{
			initWebView(id_goodsinfo_wv,goodInfo.getProductPresentUrl());
		}
		if(goodInfo.getSeries().get(0).getStock().equals("0")){
			//售罄了
			id_goodsinfo_limittv.setText("该商品已售罄!");
			id_goodsinfo_limitrl.setVisibility(View.VISIBLE);
			id_goodsinfo_addtocar.setClickable(false);
			id_goodsinfo_goumai.setClickable(false);
			id_goodsinfo_addtocar.setBackgroundColor(Color.parseColor("#E3BEB8"));
			id_goodsinfo_goumai.setBackgroundColor(Color.parseColor("#E3BEB8"));
			id_goodsinfo_buyll.setBackgroundColor(Color.parseColor("#E3BEB8"));
		}
		if(goodInfo.getStatus().equals("1")){
			//已下架
			id_goodsinfo_limittv.setText("该商品已下架!");
			id_goodsinfo_limitrl.setVisibility(View.VISIBLE);
			id_goodsinfo_addtocar.setClickable(false);
			id_goodsinfo_goumai.setClickable(false);
			id_goodsinfo_addtocar.setBackgroundColor(Color.parseColor("#E3BEB8"));
			id_goodsinfo_goumai.setBackgroundColor(Color.parseColor("#E3BEB8"));
			id_goodsinfo_buyll.setBackgroundColor(Color.parseColor("#E3BEB8"));
		}
	}
	/**
	 * Fades in the title background and title text in proportion to scroll, reaching alpha 1 at
	 * 250 dp. If 250 dp is 500 px, a scrollY of 250 gives 0.5.
	 */
	class TopScrollListener implements MyScrollView.OnScrollListener{
		public void onScroll(int scrollY) {
			 curAlpha= (float) scrollY/ConvertUtils.dip2px(ActivityGoodsInfo.this, 250);
			 id_shopinfo_topbg.setAlpha(curAlpha);
			 id_title_text.setAlpha(curAlpha);
			// At or past the top view's height, downward paging is allowed only when a description
			// page exists. Otherwise both directions are locked, so the container stays on the top
			// page.
			if(scrollY>=id_goodsinfo_topsv.getLayoutParams().height){
				if(Common.getInstance().isEmpty(goodInfo.getProductPresentUrl())){
					id_goodsinfo_svco.setCanDown(false);
					id_goodsinfo_svco.setCanUp(false);
				}else{
					id_goodsinfo_svco.setCanDown(true);
				}
			}else{
				id_goodsinfo_svco.setCanDown(false);
			}
		};
	}
	/**
	 * Upward paging back to the top page is allowed only while the bottom view is scrolled to its
	 * very top.
	 */
	class BottomScrollListener implements MyScrollView.OnScrollListener{
		@Override
		public void onScroll(int scrollY) {
			if(scrollY<=0){
				id_goodsinfo_svco.setCanUp(true);
			}else{
				id_goodsinfo_svco.setCanUp(false);
			}
		}

	}
	/**
	 * Whenever the container is away from position 0, the title background is set opaque and a
	 * 2000 ms fade-in is restarted, and this happens on every scroll callback.
	 */
	class ContainerScrollListener implements ScrollViewContainer.OnScrollListener{
		@Override
		public void onScroll(int scrollY) {
			if(id_goodsinfo_svco.getPos() == 0){
			}else{
				id_shopinfo_topbg.setAlpha(1f);
				alphaAnimation=new AlphaAnimation(0,1);
				alphaAnimation.setDuration(2000);
				alphaAnimation.setFillAfter(true);
				id_shopinfo_topbg.setAnimation(alphaAnimation);
				alphaAnimation.startNow();
			}
		}
	}
	/**
	 * Appends the app's user agent to the default one and enables JavaScript. Cached content is
	 * used when present and the network otherwise. All links are loaded inside this same view.
	 */
	private void initWebView(WebView webView,String webUrl){
		String  agent=webView.getSettings().getUserAgentString()+MyApplication.getApplicationInstance().getUserAgent();
		webView.getSettings().setUserAgentString(agent);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); 
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setWebViewClient(new MyWebViewClient(ActivityGoodsInfo.this) {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}
			// On a load error, the web content is hidden and the placeholder is shown. Exceptions
			// during the swap are ignored.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				try {
					id_goodsinfo_goodsinfocontent.setVisibility(View.GONE);
					id_goodsnoinfo_contentrl.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
			}
		});
		webView.loadUrl(webUrl);
	}
	/**
	 * Reads the status bar height from the platform "status_bar_height" dimen, or keeps 0 if that
	 * resource is not found.
	 */
	private void gotHeight(){
		topBarHeight = 0;  
		int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");  
		if (resourceId > 0) {  
		    topBarHeight = this.getResources().getDimensionPixelSize(resourceId);
		}  
		int widthHeight=disPlay.widthPixels*450/720;
		// 低于KITKAT或H60-L01机型时，标题栏高度减去状态栏高度
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT && !(android.os.Build.MODEL.equals("H60-L01"))){
			return;
		}
		id_shopinfo_toptitle.getLayoutParams().height=id_shopinfo_toptitle.getLayoutParams().height-topBarHeight;
		id_nonet_toprl.getLayoutParams().height=id_nonet_toprl.getLayoutParams().height-topBarHeight;
		id_nonet_loadingrl.getLayoutParams().height=id_nonet_loadingrl.getLayoutParams().height-topBarHeight;
	}
	/**
	 * Finishes without calling super, so the slide-out-to-right animation replaces the default
	 * exit transition.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}
	/**
	 * Pairs with `ShareSDK.initSDK` in `onCreate`.
	 */
	@Override
	protected void onDestroy() {
		 super.onDestroy();
		 ShareSDK.stopSDK(this);
	}
	/**
	 * The share callbacks may arrive off the main thread, so each one posts a Message through
	 * `UIHandler` to `handleMessage(Message)`. Cancel uses what 0, complete uses what 0 with arg1
	 * set to 1, and error uses what 1.
	 */
	@Override
	public void onCancel(Platform paramPlatform, int paramInt) {
		Message msg = new Message();
        msg.what = 0;
        UIHandler.sendMessage(msg, this);
	}
	@Override
	public void onComplete(Platform plat, int action,HashMap<String, Object> res) {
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
	/**
	 * Only an error (what 1) shows a toast. Every result dismisses the share popup if one was
	 * created. It returns false, reporting the message as not consumed.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what == 1) {
			Toast.makeText(
					this,
					"分享失败,请检查手机是否已安装相关应用",
					Toast.LENGTH_SHORT).show();
		}
		if(share!=null){
			share.dismiss();
		}
		return false;
	}
	/**
	 * Sets the icon and text of the no-network layout. Callers make the layout visible themselves.
	 */
	private void noDataView(String text,int ztDrawable){
		id_nonet_iv.setImageResource(ztDrawable);
		id_nonet_nonettext.setText(text);
	}
}
