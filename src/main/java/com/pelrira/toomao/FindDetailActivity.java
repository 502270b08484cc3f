/*
 * Shows the detail of one activity whose id comes from the intent extra "id". onCreate shows the
 * loading layout and starts LoadDataRunnable on a worker thread, which fetches the JSON;
 * jsonParser flattens it into dataMap. The handler's message 0 then runs initData on the main
 * thread, which fills the header view and builds a MergeAdapter of that header plus the comment
 * rows. Zan taps send a praise or unpraise PUT on worker threads, update dataMap and report back
 * through handler codes 2 to 5; successes also post ZanRefresh events that onEventMainThread
 * consumes for the pinglun count. onDestroy unregisters from EventBus and evicts the loaded images
 * from the memory cache.
 */
package com.pelrira.toomao;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.ZanRefresh;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.mergeadapter.MergeAdapter;
import com.pelrira.toomao.share.ShareModel;
import com.pelrira.toomao.square.ActivityGoodsInfo;
import com.pelrira.toomao.square.ActivityNewShopInfo;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every exit path (the two back icons and the hardware back key) calls finish with the same
 * scale-in and slide-out transition.
 */
public class FindDetailActivity extends SwipeBackActivity {
	
	ListView listV = null;	
	LayoutInflater inflater = null;
	View topView = null;
	/**
	 * Rebuilt by each initData call, with topView as its first row and the comment adapter after
	 * it.
	 */
	MergeAdapter mergeAdapter = null;
	/**
	 * Lives inside topView, not the activity layout; initData appends one inflated view per item
	 * here.
	 */
	LinearLayout container = null;
	RelativeLayout titleLayout = null;
	RelativeLayout titleLayout2 = null;
	
	/**
	 * The "lastComment" list from dataMap; FindDetailAdapter reads it directly, so it must be set
	 * before the adapter is attached.
	 */
	ArrayList<HashMap<String, String>> listData = null;
	
	/**
	 * Read from the intent in onCreate and used to build every request URL and every ZanRefresh
	 * message.
	 */
	String activeId = null;
	ImageView topImgV = null;
	ImageView titleImgV = null;
	TextView shopNameText = null;
	TextView titleText = null;
	TextView noteText = null;
	TextView addrText = null;
	
	RelativeLayout loaddingLayout = null;
	RelativeLayout suggestLayout = null;
	/**
	 * Created in initView on the main thread, so the worker threads use it to get their results
	 * back onto the UI thread.
	 */
	Handler handler = null;
	RelativeLayout outSuggestLayout = null;
	
	/**
	 * Shared by every getView call to turn comment timestamps into month and day; it is only
	 * touched on the main thread.
	 */
	Calendar calendar = null;
	ImageView back = null;
	ImageView back1 = null;
	
	/**
	 * Built by jsonParser on the worker thread. It holds String values, except "items" and
	 * "lastComment", which are lists of string maps. Zan threads update "praiseCount" and
	 * "isPraised" in place.
	 */
	HashMap<String, Object> dataMap = null;
	
	RelativeLayout zanLayout = null;
	RelativeLayout pinglunLayout = null;
	Button zanBt = null;
	Button pinglunBt = null;
	
	ImageView shareImgV = null;
	/**
	 * White copies of the back and share icons. The scroll listener fades them opposite to the
	 * dark ones.
	 */
	ImageView backWhite = null;
	ImageView shareWhite = null;
		
	/**
	 * initView must run before the load starts, because it creates the handler and finds the views
	 * that the worker's messages will touch.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_detail_activity);
		// Registration here is paired with unregister in onDestroy, so ZanRefresh events reach
		// onEventMainThread only while the activity is alive.
		EventBus.getDefault().register(this);
		initView();
		activeId = getIntent().getStringExtra("id");
		loaddingLayout.setVisibility(View.VISIBLE);
		ThreadUtils.newThread(new LoadDataRunnable());
	}

	private void initView() {
		inflater = LayoutInflater.from(this);
		// Inflated with no parent, so the header is not attached anywhere until initData adds it
		// to the MergeAdapter.
		topView = inflater.inflate(R.layout.find_detail_top_view, null);
		titleLayout = (RelativeLayout)findViewById(R.id.title_layout);
		titleLayout2 = (RelativeLayout)findViewById(R.id.title_layout2);
		container = (LinearLayout)topView.findViewById(R.id.img_layout);		
		listV = (ListView)findViewById(R.id.listv);
		loaddingLayout = (RelativeLayout)findViewById(R.id.loading_layout);
		suggestLayout = (RelativeLayout)findViewById(R.id.no_net_layout);
		outSuggestLayout = (RelativeLayout)findViewById(R.id.out_suggest_layout);
		//top view init
		topImgV = (ImageView)topView.findViewById(R.id.topImgV);	
		shareImgV = (ImageView)findViewById(R.id.share_bt);
		titleImgV = (ImageView)topView.findViewById(R.id.title_img);
		shopNameText = (TextView)topView.findViewById(R.id.shop_name);
		titleText = (TextView)topView.findViewById(R.id.title_text);
		noteText = (TextView)topView.findViewById(R.id.find_detail_text);
		addrText = (TextView)topView.findViewById(R.id.addr_text);
		//top view init  end
		zanLayout = (RelativeLayout)findViewById(R.id.zanLayout);
		zanBt = (Button)findViewById(R.id.dianzanBt);
		pinglunLayout = (RelativeLayout)findViewById(R.id.pinglun_layout);
		pinglunBt = (Button)findViewById(R.id.pinglunBt);
		backWhite = (ImageView)findViewById(R.id.back_white);
		shareWhite = (ImageView)findViewById(R.id.share_bt_white);
		OnButtonClick click = new OnButtonClick();
		back = (ImageView)findViewById(R.id.back);
		back1 = (ImageView)findViewById(R.id.back2);
		back.setOnClickListener(click);
		back1.setOnClickListener(click);
		suggestLayout.setOnClickListener(click);
		zanLayout.setOnClickListener(click);
		pinglunLayout.setOnClickListener(click);
		zanBt.setOnClickListener(click);
		pinglunBt.setOnClickListener(click);
		titleImgV.setOnClickListener(click);
		topImgV.setOnClickListener(click);
		shareImgV.setOnClickListener(click);
		// A single instance, reused by the comment adapter rather than created for each row.
		calendar = Calendar.getInstance();
		
		// fade the title bar in as the list scrolls
		listV.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Offset estimate: it treats every row above as having the height of the current
				// first child.
				View child = view.getChildAt(0);
				int top = 0;
				int firstVisiblePosition = listV.getFirstVisiblePosition();
				if(child != null){
					// For example, at position 0 with a child top of -100, top is 100. At position
					// 2, with a child height of 300 and a top of -50, top is 50 + 600 = 650.
					top = -child.getTop() + firstVisiblePosition * child.getHeight() ;
				} else{
					top = 0;
				}
				// The scroll offset scales into an alpha value: top 100 gives 140, and top 650
				// gives 910, which is clamped to fully opaque (255).
				int alpha = (int) (top * 1.4);
				if(alpha > 255){
					alpha = 255;
				}
				int color = Color.argb(alpha, 255, 255, 255);
				titleLayout.setBackgroundColor(color);		
				// The dark icons fade in as the white ones fade out.
				back.setAlpha(alpha / 255f);
				// The white icons use (255 - alpha) / 256, so they sit near 0.996 at the top of
				// the list and reach 0 once alpha hits 255.
				backWhite.setAlpha((float)(255 - alpha) /256);
				
				shareImgV.setAlpha(alpha / 255f);
				
				shareWhite.setAlpha((float)(255 - alpha) /256);
				// On API 19 and up, both title bars are resized to 48dp plus the status bar height
				// on every scroll callback. They share the same LayoutParams object.
				if(Build.VERSION.SDK_INT >= 19){
					RelativeLayout.LayoutParams  lp = (RelativeLayout.LayoutParams)titleLayout.getLayoutParams();
					lp.height = ConvertUtils.dip2px(FindDetailActivity.this, 48) + MyApplication.getApplicationInstance().getStatusBarHeight();
					titleLayout.setLayoutParams(lp);
					titleLayout2.setLayoutParams(lp);
				}
			}
		});
		
		
		// Codes: 0 load succeeded, 1 load failed, 2 and 3 praise or unpraise succeeded, 4 and 5
		// those requests failed.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				int code = msg.what ;
				//load data success , and jsonParser success
				if(code == 0){
					initData();
					// Hides every overlay so the list built by initData shows.
					outSuggestLayout.setVisibility(View.GONE);
					loaddingLayout.setVisibility(View.GONE);
					suggestLayout.setVisibility(View.GONE);
				} else if(code == 1){   //load data or jsonParser fail
					// Shows the outer suggestion layer and the tappable retry layout. Tapping it
					// restarts LoadDataRunnable.
					outSuggestLayout.setVisibility(View.VISIBLE);
					loaddingLayout.setVisibility(View.GONE);
					suggestLayout.setVisibility(View.VISIBLE);			
				} else if(code == 2){   //zan success
					// The worker has already incremented praiseCount in dataMap before sending
					// code 2, so this shows the new total.
					zanBt.setText("点赞(" + dataMap.get("praiseCount") + ")");
					Drawable dra = getResources().getDrawable(R.drawable.dianzanhou);
                    // setCompoundDrawables draws nothing without bounds, so the bounds are taken
                    // from the decoded bitmap's pixel size.
                    Bitmap dz = BitmapFactory.decodeResource(getResources(), R.drawable.dianzanhou);
                    dra.setBounds(0, 0,     dz.getWidth(), dz.getHeight());
                    zanBt.setCompoundDrawables(dra, null, null, null);					
					// The message uses the three comma-separated fields (id, action, target) that
					// onEventMainThread splits apart.
					EventBus.getDefault().post(new ZanRefresh(activeId + ",add,zan"));
				} else if(code == 3){   //取消赞
					zanBt.setText("点赞(" + dataMap.get("praiseCount") + ")");
					Drawable dra = getResources().getDrawable(R.drawable.dianzan);
                    Bitmap dz = BitmapFactory.decodeResource(getResources(), R.drawable.dianzan);
                    dra.setBounds(0, 0,     dz.getWidth(), dz.getHeight());
                    zanBt.setCompoundDrawables(dra, null, null, null);
                    EventBus.getDefault().post(new ZanRefresh(activeId + ",minus,zan"));
				} else if(code == 4){
					// Connectivity is checked when the message is handled, which picks the text
					// for a failure with or without network.
					if(NetUtils.isHttpConnected(FindDetailActivity.this)){
						ToastUtils.showToast(FindDetailActivity.this, "点赞失败");
					} else{
						ToastUtils.showToast(FindDetailActivity.this, "点赞失败, 请检查网络");
					}
				} else if(code == 5){
					if(NetUtils.isHttpConnected(FindDetailActivity.this)){
						ToastUtils.showToast(FindDetailActivity.this, "取消点赞失败");
					} else{
						ToastUtils.showToast(FindDetailActivity.this, "取消点赞失败, 请检查网络");
					}
				}
			}
			
		};		
	}
	
	/**
	 * Guarded by isNotFastClick. It sends a logged-out user to LoginActivity; otherwise it opens
	 * DongtaiCommentActivity with the activity id. It is shared by the pinglun buttons and every
	 * comment row.
	 */
	final void goCommentActivity(){
		if(Common.getInstance().isNotFastClick()){
			if(Common.getInstance().isLogin() == false){
				Intent i = new Intent(FindDetailActivity.this, LoginActivity.class);
			    startActivity(i);
			    overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
			} else{
				Intent i = new Intent(FindDetailActivity.this, DongtaiCommentActivity.class);
				Bundle b = new Bundle();
				b.putString("id", activeId);
				i.putExtras(b);
				startActivity(i);
				overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
			}
		}
	}
	
	/**
	 * A single listener instance serves all these views; onClick tells the source apart by
	 * comparing the clicked view against the fields.
	 */
	class OnButtonClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(v == back || v == back1){
				finish();
				overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			} else if(v == suggestLayout){
				// Retry: the same runnable as onCreate. Its handler message hides the loading
				// layout again.
				loaddingLayout.setVisibility(View.VISIBLE);
				ThreadUtils.newThread(new LoadDataRunnable());
			} else if(v == titleImgV){
				if(Common.getInstance().isNotFastClick()){
					Intent i = new Intent(FindDetailActivity.this, ActivityNewShopInfo.class);
					// Passes the shopId that jsonParser stored in dataMap.
					i.putExtra("shopId", (String)dataMap.get("shopId"));
					startActivity(i);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				}
			} else if(v == topImgV){
				if(Common.getInstance().isNotFastClick()){
					ArrayList<String> imgList = new ArrayList<String>();
					String url = (String)dataMap.get("image");
					// With no "image" in the detail, the tap does nothing.
					if(url != null){
						imgList.add(url);
						Intent i = new Intent(FindDetailActivity.this, PhotoActivity.class);
						i.putStringArrayListExtra("imgList", imgList);
						startActivity(i);
						overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
					}
				}
			} else if(v == zanLayout || v == zanBt){
				// Connectivity is checked before login, so an offline, logged-out user sees the
				// network toast and not the login screen.
				if(!NetUtils.isHttpConnected(FindDetailActivity.this)){
					ToastUtils.showToast(FindDetailActivity.this, "请检查网络连接");
					return;
				}
				if(!Common.getInstance().isLogin()){
					Intent intent = new Intent(FindDetailActivity.this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
					return;
				}	
				// isPraised must be exactly "0" or "1" to take an action. A missing value, a detail
				// that is not loaded, or any other value makes the tap do nothing.
				final HashMap<String, Object> map = dataMap;
				String isPraised = map == null ? null : (String)map.get("isPraised");
				if("0".equals(isPraised)){
					ThreadUtils.newThread(new Runnable() {						
						@Override
						public void run() {
							String url = MessageFormat.format("https://api.appservice.example/1.1/activities/{0}/praise", activeId);
							// The count is read before the request. The worker adds to this value,
							// not to a value re-read after the call.
							String praiseCount = (String)map.get("praiseCount");
							RestResult res = HttpDownloader.Instance().httpClientPut(url, null, FindDetailActivity.this);
							String code = "" + res.getCode();
							// Any status whose decimal text starts with "2" counts as success, for
							// example 200 or 204.
							if(code.startsWith("2")){
								// Example: "12" becomes 13; a missing count becomes 1. A
								// non-numeric count throws inside this thread.
								int count = (praiseCount == null ? 0 : Integer.parseInt(praiseCount)) + 1;
								map.put("praiseCount", "" + count);
								map.put("isPraised", "1");
								handler.sendEmptyMessage(2);
							} else if(res.getCode() != 400){
								handler.sendEmptyMessage(4);
							}
						}	
					});
				} else if("1".equals(isPraised)){
					ThreadUtils.newThread(new Runnable() {						
						@Override
						public void run() {
							String url = MessageFormat.format("https://api.appservice.example/1.1/activities/{0}/unpraise", activeId);
							String praiseCount = (String)map.get("praiseCount");
							RestResult res = HttpDownloader.Instance().httpClientPut(url, null, FindDetailActivity.this);
							String code = "" + res.getCode();
							if(code.startsWith("2")){
								// Example: "12" becomes 11. A count of "0" would go to -1, and the
								// clamp below holds it at 0.
								int count = (praiseCount == null ? 0 : Integer.parseInt(praiseCount)) - 1;
								if(count < 0){
									count = 0;
								}
								map.put("praiseCount", "" + count);
								map.put("isPraised", "0");
								handler.sendEmptyMessage(3);
							} else if(res.getCode() != 400){
								handler.sendEmptyMessage(5);
							}
						}	
					});
				}
			} else if(v == pinglunLayout || v == pinglunBt){
				goCommentActivity();
			} else if(v == shareImgV){			
				// Sharing requires login. Before the detail loads, dataMap is null and a logged-in
				// tap does nothing.
				if(Common.getInstance().isLogin() == false){
					Intent intent = new Intent(FindDetailActivity.this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				} else if(dataMap != null){
					ShareModel shareModel = new ShareModel();
					// Only the first item provides the share image. Image items keep it under
					// "url" and product items under "image". An empty items list shares no image.
					ArrayList<HashMap<String, String>> als = (ArrayList<HashMap<String, String>>)dataMap.get("items");
					if(!als.isEmpty() && "image".equals(als.get(0).get("type"))){
						shareModel.setImageUrl(Common.getInstance().resizeUrl((String)als.get(0).get("url"), 250, 250));
					} else if(!als.isEmpty()){
						shareModel.setImageUrl(Common.getInstance().resizeUrl((String)als.get(0).get("image"), 250, 250));
					}	
					// Text, title and link come straight from the parsed detail; a missing key
					// passes null to the model.
					shareModel.setText((String)dataMap.get("note"));
					shareModel.setTitle((String)dataMap.get("title"));
					shareModel.setUrl((String)dataMap.get("url"));
					Common.getInstance().showShare(FindDetailActivity.this, shareModel);
				}
			}
		}
		
	}
	
	/**
	 * Runs off the main thread. Only a 200 response with a non-empty body goes on to parsing and
	 * message 0; anything else sends message 1.
	 */
	class LoadDataRunnable implements Runnable{
		@Override
		public void run() {
			String url = "https://api.appservice.example/1.1/activities/" + activeId;
			RestResult res = HttpDownloader.Instance().httpGet(url);
			if(res.getCode() == 200){
				String body = res.getBody();
				if(body == null || "".equals(body)){
					handler.sendEmptyMessage(1);
				} else{
					// jsonParser replaces dataMap as a side effect; its return value is not used
					// here.
					jsonParser(body);
					handler.sendEmptyMessage(0);
				}
			} else{
				handler.sendEmptyMessage(1);
			}
			
		}
	}
	
	/**
	 * Called on the main thread from handler message 0. The whole body is inside one try, so the
	 * first exception silently stops filling the remaining views.
	 */
	final void initData(){
		try{
			if(dataMap.get("image") != null){
				String url = (String)dataMap.get("image");
				if(url != null){
					MyApplication.getApplicationInstance().displayImg(Common.getInstance().resizeUrl(url, 720, 450), topImgV);
					LinearLayout.LayoutParams  lp = (LinearLayout.LayoutParams)topImgV.getLayoutParams();
					lp.width = MyApplication.getApplicationInstance().getDisPlay().widthPixels;
					// Keeps a 720:450 ratio at full screen width. For example, a width of 1080
					// gives a height of 675.
					lp.height = lp.width * 450 / 720;
					topImgV.setLayoutParams(lp);
				}				
			}		
			
			String shopLogo = (String)dataMap.get("shopLogo");
			if(shopLogo != null){
				MyApplication.getApplicationInstance().displayImg(Common.getInstance().resizeUrl(shopLogo, 200, 200), titleImgV);
			}
			
			String shopName = (String)dataMap.get("shopName");
			if(shopName != null){
				shopNameText.setText(shopName);
			}
			
			String title = (String)dataMap.get("title");
			if(title != null){
				titleText.setText(title);
			}
			
			String praiseCount = (String)dataMap.get("praiseCount");
			if(praiseCount != null){
				zanBt.setText("点赞(" + praiseCount + ")");
			}
			
			String isPraised = (String)dataMap.get("isPraised");
			// Only the liked state changes the icon; otherwise the zan button keeps the icon from
			// its layout.
			if(isPraised != null && isPraised.equals("1")){
				Drawable dra = getResources().getDrawable(R.drawable.dianzanhou);
                Bitmap dz = BitmapFactory.decodeResource(getResources(), R.drawable.dianzanhou);
                dra.setBounds(0, 0,     dz.getWidth(), dz.getHeight());
                zanBt.setCompoundDrawables(dra, null, null, null);
			}
			
			Drawable dra = getResources().getDrawable(R.drawable.pinglun);
            Bitmap dz = BitmapFactory.decodeResource(getResources(), R.drawable.pinglun);
            dra.setBounds(0, 0,     dz.getWidth(), dz.getHeight());
            pinglunBt.setCompoundDrawables(dra, null, null, null);
			
			String cmtCount = (String)dataMap.get("cmtCount");
			if(cmtCount != null){
				pinglunBt.setText("评论(" + cmtCount + ")");
			}
			
			String note = (String)dataMap.get("note");
			if(note != null){
				noteText.setText(note);
			}
			String addr = (String)dataMap.get("location");
			// Location is set without a null check, so a missing "location" passes null to
			// setText.
			addrText.setText(addr);
			
			ArrayList<HashMap<String, String>> items = (ArrayList<HashMap<String, String>>)dataMap.get("items");
			// Each item gets a freshly inflated view appended to container, in the server's order.
			for(int i = 0 ; i < items.size() ; i++){
				HashMap<String, String> item = items.get(i);
				View iview = inflater.inflate(R.layout.find_detail_image_item, null);
				RelativeLayout lay = (RelativeLayout)iview.findViewById(R.id.itm_layout);
				// Screen width minus 18dp, with the same 720:450 ratio. For example, 1080 px at
				// density 3 gives 1026 wide and 1026 * 450 / 720 = 641 high (integer division).
				int mWidth = MyApplication.getApplicationInstance().getDisPlay().widthPixels - ConvertUtils.dip2px(this, 18);
				int mHeight = mWidth * 450 / 720;
				RelativeLayout.LayoutParams  lp = (RelativeLayout.LayoutParams)lay.getLayoutParams();
				lp.width = mWidth;
				lp.height = mHeight;
				lay.setLayoutParams(lp);
				container.addView(iview);	
				TextView desc = (TextView)iview.findViewById(R.id.desc);
				TextView money = (TextView)iview.findViewById(R.id.money_text);
				RelativeLayout zhezhaoLayout = (RelativeLayout)iview.findViewById(R.id.item_gray_layout);
				ImageView itemImg = (ImageView)iview.findViewById(R.id.item_img);
				// Item maps for an unknown type are empty, so type is null, neither branch runs,
				// and the view stays with its layout defaults and no click handling.
				String type = item.get("type");
				if("image".equals(type)){
					zhezhaoLayout.setVisibility(View.GONE);
					MyApplication.getApplicationInstance().displayImg(Common.getInstance().resizeUrl((String)item.get("url"), 720, 450), itemImg);
					money.setVisibility(View.GONE);
					// The URL is kept on the view so the click listener reads it back through
					// getTag instead of capturing the loop variable.
					lay.setTag(item.get("url"));
					lay.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							if(Common.getInstance().isNotFastClick()){
								ArrayList<String> imgList = new ArrayList<String>();
								imgList.add((String)v.getTag());
								Intent i = new Intent(FindDetailActivity.this, PhotoActivity.class);
								i.putStringArrayListExtra("imgList", imgList);
								startActivity(i);
								overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
							}
						}
					});
				} else if("product".equals(type)){
					// Product items show the gray overlay and the price; image items hide both.
					zhezhaoLayout.setVisibility(View.VISIBLE);
					MyApplication.getApplicationInstance().displayImg(Common.getInstance().resizeUrl((String)item.get("image"), 720, 450), itemImg);
					money.setVisibility(View.VISIBLE);
					desc.setText(item.get("name"));
					// The tag holds the product id, which the listener passes to ActivityGoodsInfo
					// as "goodId".
					lay.setTag(item.get("id"));
					money.setText("￥" + item.get("price"));
					lay.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							if(Common.getInstance().isNotFastClick()){
								Intent i = new Intent(FindDetailActivity.this, ActivityGoodsInfo.class);
								i.putExtra("goodId", (String)v.getTag());
								startActivity(i);
								overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
							}
						}
					});
				}					
			}
			
			mergeAdapter = new MergeAdapter();
			// listData must be assigned before setAdapter, because the adapter's getCount reads it
			// as soon as the list binds.
			listData = (ArrayList<HashMap<String, String>>)dataMap.get("lastComment");
			FindDetailAdapter itemShowAdapter = new FindDetailAdapter();
			// Order matters: the header goes in first, so the comment rows appear below it in the
			// same scrolling list.
			mergeAdapter.addView(topView);
			mergeAdapter.addAdapter(itemShowAdapter);
			listV.setAdapter(mergeAdapter);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Returns the new map, or null on any exception. dataMap is replaced first, so after a failure
	 * it holds only the keys put before the error. Numeric JSON values are stored in their string
	 * form, for example 12 becomes "12".
	 */
	private HashMap<String, Object> jsonParser(String result) {
		try {
			dataMap = new HashMap<String, Object>();
			JSONObject jsonObject = new JSONObject(result);
			if (!jsonObject.isNull("image")) {
				String image = jsonObject.getString("image");
				dataMap.put("image", image);
			}
			if(!jsonObject.isNull("location")){
				String location = jsonObject.getString("location");
				dataMap.put("location", location);
			}
			
			if(!jsonObject.isNull("shopId")){
				String shopId = jsonObject.getString("shopId");
				dataMap.put("shopId", shopId);
			}
			
			// "items" is always stored, empty when the JSON lacks or nulls the field, so readers
			// can iterate without a null check after a full parse.
			ArrayList<HashMap<String, String>> imgList = new ArrayList<HashMap<String, String>>();
			if(!jsonObject.isNull("items")){
				JSONArray imgArray = jsonObject.getJSONArray("items");
				for(int i = 0 ; i < imgArray.length() ; i++){
					HashMap<String, String> imgMap = new HashMap<String, String>();
					JSONObject imgJson = imgArray.getJSONObject(i);
					// Every item must have a "type". getString throws when it is missing, which
					// aborts the whole parse.
					String type = imgJson.getString("type");
					if(type.equals("image")){
						String url = imgJson.getString("url");
						imgMap.put("type", "image");
						imgMap.put("url", url);
					} else if(type.equals("product")){
						String id = imgJson.getString("id");
						imgMap.put("type", "product");
						imgMap.put("id", id);
						imgMap.put("image", imgJson.getString("image"));
						imgMap.put("price", imgJson.getString("price"));
						imgMap.put("name", imgJson.getString("name"));
					}
					// Items of another type are still added, as empty maps, so list positions
					// match the JSON array.
					imgList.add(imgMap);
				}				
			}
			dataMap.put("items", imgList);
			
			if(!jsonObject.isNull("shopLogo")){
				String shopLogo = jsonObject.getString("shopLogo");
				dataMap.put("shopLogo", shopLogo);
			}
			
			if(!jsonObject.isNull("shopName")){
				String shopName = jsonObject.getString("shopName");
				dataMap.put("shopName", shopName);
			}
			
			if(!jsonObject.isNull("title")){
				String title = jsonObject.getString("title");
				dataMap.put("title", title);
			}
			
			if(!jsonObject.isNull("note")){
				String note = jsonObject.getString("note");
				dataMap.put("note", note);
			}
			
			if(!jsonObject.isNull("url")){
				String url = jsonObject.getString("url");
				dataMap.put("url", url);
			}
			
			if(!jsonObject.isNull("praiseCount")){
				String praiseCount = jsonObject.getString("praiseCount");
				dataMap.put("praiseCount", praiseCount);
			}
			
			if(!jsonObject.isNull("isPraised")){
				String isPraised = jsonObject.getString("isPraised");
				dataMap.put("isPraised", isPraised);
			}
			
			if(!jsonObject.isNull("cmtCount")){
				String cmtCount = jsonObject.getString("cmtCount");
				dataMap.put("cmtCount", cmtCount);
			}
			
			// Like "items", "lastComment" is always stored. Each comment map holds only the keys
			// that were present and non-null.
			ArrayList<HashMap<String, String>> commentList = new ArrayList<HashMap<String, String>>();
			if(!jsonObject.isNull("lastComment")){
				JSONArray imgArray = jsonObject.getJSONArray("lastComment");
				for(int i = 0 ; i < imgArray.length() ; i++){
					HashMap<String, String> commentMap = new HashMap<String, String>();
					JSONObject commentJson = imgArray.getJSONObject(i);					
					if(!commentJson.isNull("id")){
						String id = commentJson.getString("id");
						commentMap.put("id", id);
					}
					if(!commentJson.isNull("date")){
						String date = commentJson.getString("date");
						commentMap.put("date", date);
					}
					if(!commentJson.isNull("head")){
						String head = commentJson.getString("head");
						commentMap.put("head", head);
					}
					if(!commentJson.isNull("nickname")){
						String nickname = commentJson.getString("nickname");
						commentMap.put("nickname", nickname);
					}
					if(!commentJson.isNull("content")){
						String content = commentJson.getString("content");
						commentMap.put("content", content);
					}
					if(!commentJson.isNull("isMyCmt")){
						String isMyCmt = commentJson.getString("isMyCmt");
						commentMap.put("isMyCmt", isMyCmt);
					}					
					commentList.add(commentMap);
				}				
			}
			dataMap.put("lastComment", commentList);
			
			return dataMap;
		} catch (Exception e) {
		    String s = e.toString();
		    long l = System.currentTimeMillis();
		    return null;
		}
	}
	
	/**
	 * Left-pads a one-character string with "0": "5" becomes "05", "12" is unchanged, and an empty
	 * string becomes "0".
	 */
	private String dealTime(String src){
		if(src.length() < 2){
			src = "0" + src;
		}
		return src;
	}
	
	/**
	 * Supplies the comment rows behind the header in the MergeAdapter. It reads listData directly,
	 * and item ids are list positions.
	 */
	class FindDetailAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return listData.size();
		}
		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// The row views are looked up once and kept in a ViewHolder on the recycled view, so
			// reuse skips findViewById.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.comment_list_item, null);
				holder.headerV = (ImageView)convertView.findViewById(R.id.header);
				holder.titleText = (TextView)convertView.findViewById(R.id.userName);
				holder.timeText = (TextView)convertView.findViewById(R.id.comment_time);
				holder.descText = (TextView)convertView.findViewById(R.id.comment_content);
				holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.itemLayout);			
				convertView.setTag(holder);
			} else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			HashMap<String, String> map = listData.get(position);
			String avatar = map.get("head");
			if(avatar != null){
				MyApplication.getApplicationInstance().displayImg(Common.getInstance().resizeUrl(avatar, 200, 200), holder.headerV);
			}
			
			String nickName = map.get("nickname");
			if(nickName != null){
				holder.titleText.setText(nickName);
			}
			
			String content = map.get("content");
			if(content != null){
				holder.descText.setText(content);
			}
			
			String date = map.get("date");
			if(date != null){
				// "date" is read as epoch milliseconds. A non-numeric value throws out of getView.
				long time = Long.parseLong(date);
				calendar.setTimeInMillis(time);
				// Calendar months are zero-based, hence the +1. For example, March 5 is shown as
				// "3月05日" after dealTime pads the day.
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				holder.timeText.setText(month + "月" + dealTime("" + day) + "日");
			}
			// A new listener is attached on every bind. Any row opens the same comment screen
			// through goCommentActivity.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goCommentActivity();
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			ImageView headerV = null;
			TextView titleText = null;
			TextView descText = null;
			TextView timeText = null;
			LinearLayout itemLayout = null;
		}
		
	}

	

	/**
	 * After unregistering, every image URL that initData displayed (header, shop logo and each
	 * item's picture) is evicted from the memory cache.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		try{
			// Any exception, including when dataMap was never set, ends this cleanup silently.
			if(dataMap.get("image") != null){
				MyApplication.getApplicationInstance().clearMomeryCache((String)dataMap.get("image"));
			}
			
			if(dataMap.get("shopLogo") != null){
				MyApplication.getApplicationInstance().clearMomeryCache((String)dataMap.get("shopLogo"));
			}
			
			
			ArrayList<HashMap<String, String>> items = (ArrayList<HashMap<String, String>>)dataMap.get("items");
			for(int i = 0 ; i < items.size() ; i++){
				HashMap<String, String> item = items.get(i);
				String type = item.get("type");
				if(type.equals("image")){
					MyApplication.getApplicationInstance().clearMomeryCache((String)item.get("url"));
				} else if(type.equals("product")){
					MyApplication.getApplicationInstance().clearMomeryCache((String)item.get("image"));
				}					
			}
			// The map is emptied after the loop, which needs the URLs that are still in it.
			dataMap.clear();
			System.gc();
		} catch (Exception e) {
			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the custom transition, and the event is still passed on to
		// super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
		}			
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * EventBus calls this on the main thread for each ZanRefresh. The message is
	 * "id,action,target", and only the "pinglun" target changes the display.
	 */
	public void onEventMainThread(ZanRefresh event) {
		try{
			String id = event.getMsg().split(",")[0];
			String action = event.getMsg().split(",")[1];
			String target = event.getMsg().split(",")[2];		
			String praiseCount = (String)dataMap.get("praiseCount");
			String cmtCount = (String)dataMap.get("cmtCount");
			
			if(action.equals("add")){
				if(target.equals("pinglun")){
					// Example: cmtCount "4" with "add" shows 5, and with "minus" shows 3. A "0"
					// count with "minus" is clamped to 0.
					int count = Integer.parseInt(cmtCount);
					count ++;
					pinglunBt.setText("评论(" + count + ")");
				}
			} else if(action.equals("minus")){
				if(target.equals("pinglun")){
					// A missing or non-numeric cmtCount, or a message with fewer than three
					// fields, throws and is swallowed by the catch below.
					int count = Integer.parseInt(cmtCount);
					count --;
					if(count < 0){
						count = 0;
					}
					pinglunBt.setText("评论(" + count + ")");
				}
			}
		} catch(Exception e){
			
		}	
	}
	
}
