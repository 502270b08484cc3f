/*
 * Lets the user pick a city or area, either from an indexed list or from up to three hot-city
 * shortcuts, and can also show the city found by location. initView loads cities from the local
 * database, or fetches them over HTTP when the database is empty, then getVis fills the hot-city
 * row and getType builds the list. A successful fetch also writes the result back through Common.
 * Picking an entry either opens ActivityLocal with the area code or stores it as "areaid".
 * Location results arrive as AddressActivityEvent through EventBus, registered in initView and
 * unregistered in onDestroy.
 */
package com.pelrira.toomao.square;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.adapter.CitySelAdapter;
import com.pelrira.toomao.classes.AllCityInfo;
import com.pelrira.toomao.classes.CityInfoDiyu;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.db.DbUtils;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.AddressActivityEvent;
import com.pelrira.toomao.eventbus_event.RefreshActiveEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityCitySel extends SwipeBackActivity implements View.OnClickListener   {


	private Intent passIntent;
	/**
	 * Caller tag from the "from" extra: "square" opens ActivityLocal on a pick, "main" stores the
	 * area without posting a refresh event, and any other value stores and posts.
	 */
	private String from;
	private SharedPreferencesHelper sp;
	private ImageView id_title_back;
	private ImageView id_citysel_hotmid1;
	private ImageView id_citysel_hotmid2;
	private TextView id_citysel_loc;
	private ImageView id_citysel_locbt;
	private LinearLayout id_citysel_locationll;
	private LinearLayout id_citysel_hotcityll;
	private TextView id_citysel_hotcity1;
	private TextView id_citysel_hotcity2;
	private TextView id_citysel_hotcity3;
	/**
	 * Area codes behind the three hot-city slots, filled by getVis from the values saved under
	 * "code1" to "code3".
	 */
	private String code1;
	private String code2;
	private String code3;
	/**
	 * Stays null until a location event that is not "failed" arrives; onBackPressed checks it.
	 */
	private String locAreaId=null;
	private String locAreaName=null;
	private CitySelAdapter adapter;
	
	private ListView id_citysel_lv;
	private Gson gson;
	AllCityInfo allCityInfo ;
	List<CityInfoDiyu> cityInfos;
	private List<String> zimu;
	/**
	 * Set to true once getType has started a background reload, so that reload only updates
	 * storage and does not rebuild the list again.
	 */
	boolean getMore;
	List<CityInfoDiyu> sortCityInfos;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_city_sel);
		initView();
		setClick();
		
	}
	private List<CityInfoDiyu> infos;
	private void initView() {
		EventBus.getDefault().register(this);
		
		sp=MyApplication.getApplicationInstance().sp;
		
		passIntent=getIntent();
		from=passIntent.getStringExtra("from");
		
		id_title_back=(ImageView) findViewById(R.id.id_title_back);
		
		id_citysel_locbt=(ImageView) findViewById(R.id.id_citysel_locbt);
		id_citysel_loc=(TextView) findViewById(R.id.id_citysel_loc);
		
		// Location starts at once, and its outcome comes back later as an AddressActivityEvent
		// handled by onEventMainThread.
		MyApplication.getApplicationInstance().startLocationNow("address");
			
		id_citysel_hotcityll = (LinearLayout)findViewById(R.id.id_citysel_hotcityll);
		id_citysel_hotcity1 = (TextView)findViewById(R.id.id_citysel_hotcity1);
		id_citysel_hotcity2 = (TextView)findViewById(R.id.id_citysel_hotcity2);
		id_citysel_hotcity3 = (TextView)findViewById(R.id.id_citysel_hotcity3);
		id_citysel_hotmid1 = (ImageView)findViewById(R.id.id_citysel_hotmid1);
		id_citysel_hotmid2 = (ImageView)findViewById(R.id.id_citysel_hotmid2);
		
		
		id_citysel_locationll = (LinearLayout) findViewById(R.id.id_citysel_locationll);
		
		// Opened from "square", the screen only browses areas, so the current-location row and its
		// button are hidden.
		if(from.equals("square")){
			id_citysel_locationll.setVisibility(View.GONE);
			id_citysel_locbt.setVisibility(View.GONE);
		}
		
		id_citysel_lv = (ListView) findViewById(R.id.id_citysel_lv);
		id_citysel_lv.setFocusable(false);
		infos = DbUtils.getAllCityAll(this);
		// Cached cities are shown at once; the network is used here only when the cache is empty.
		if (infos!=null&&infos.size()>0) {
			getVis();
			getType(infos);
		}else{
			if(NetUtils.isHttpConnected(this)){
				ThreadUtils.newThread(new LoadCityRunnable());
			}else{
				ToastUtils.showToast(this, "请检查网络连接");
			}
		}
		
	}
	
	 /**
	  * Runs off the UI thread. Parsing is done here, while sorting, saving and all view changes
	  * are posted to the UI thread with runOnUiThread. If the request or parsing throws, the load
	  * stops with no change on screen.
	  */
	 class LoadCityRunnable implements Runnable {
		@Override
		public void run() {
			try {
				RestResult result = HttpDownloader.Instance().httpGet(
						"https://api.shop.example/1.1/areas/active");
				Message.obtain();
				if (result.getCode() == 200) {
					
					gson = new Gson();
					allCityInfo  = gson.fromJson(
							result.getBody(), AllCityInfo.class);
					if(allCityInfo .getResults().size()>0){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								cityInfos=allCityInfo.getResults();
								
								Common.getInstance().setHot(cityInfos);
								sortCityInfos = Common.getInstance().sort(cityInfos);
								Common.getInstance().saveList(sortCityInfos, ActivityCitySel.this);
								Common.getInstance().getType(sortCityInfos);
								// When the first list came from the network, the list is rebuilt
								// from the rows just saved. That rebuild calls getType, which
								// starts one more fetch with getMore already true.
								if(!getMore){
									getVis();
									getType(DbUtils.getAllCityAll(ActivityCitySel.this));
								}
							}
						});
					}
				}
			}catch (Exception e) {
			}
		}
	}
	
	/**
	 * The saved "cityNum" (0 to 3) controls how many hot slots show, and the separators between
	 * unused slots are hidden. For example, 2 shows slots one and two and hides the second
	 * separator and the third slot. Any other value changes nothing.
	 */
	final void getVis() {
		
		switch (sp.getIntValue("cityNum")) {
		case 0:
			id_citysel_hotcityll.setVisibility(View.GONE);
			break;
		case 1:
			code1 = sp.getValue("code1");
			id_citysel_hotcity1.setText(sp.getValue("name1"));
			id_citysel_hotmid1.setVisibility(View.GONE);
			id_citysel_hotmid2.setVisibility(View.GONE);
			id_citysel_hotcity2.setVisibility(View.GONE);
			id_citysel_hotcity3.setVisibility(View.GONE);
			break;
		case 2:
			code1 = sp.getValue("code1");
			code2 = sp.getValue("code2");
			id_citysel_hotcity1.setText(sp.getValue("name1"));
			id_citysel_hotcity2.setText(sp.getValue("name2"));
			id_citysel_hotmid2.setVisibility(View.GONE);
			id_citysel_hotcity3.setVisibility(View.GONE);
			break;
		case 3:
			code1 = sp.getValue("code1");
			code2 = sp.getValue("code2");
			code3 = sp.getValue("code3");
			id_citysel_hotcity1.setText(sp.getValue("name1"));
			id_citysel_hotcity2.setText(sp.getValue("name2"));
			id_citysel_hotcity3.setText(sp.getValue("name3"));
			break;
		default:
			break;
		}
	}
	
	/**
	 * A section letter is added only where getTopFont differs from the row before, so the rows
	 * must already be grouped by letter. For example, A, A, B, C, C gives [A, B, C].
	 */
	final void getType(List<CityInfoDiyu> types) {
		zimu = new ArrayList<String>();
		
		for (int i = 0; i < types.size(); i++) {
			if (i > 0) {
				if (!types.get(i).getTopFont().equals(types.get(i - 1).getTopFont())) {
					zimu.add(types.get(i).getTopFont());
				}
			} else {
				zimu.add(types.get(i).getTopFont());
			}
		}
		// The adapter gets the types argument, so rows match the section letters built above.
		adapter = new CitySelAdapter(this, types, zimu,from);
		
		id_citysel_lv.setAdapter(adapter);
		
		// Even after a cached list is shown, a fresh copy is fetched whenever a connection is
		// present.
		if(NetUtils.isHttpConnected(ActivityCitySel.this)){
			getMore = true;
			ThreadUtils.newThread(new LoadCityRunnable());
		}
		
	}

	private void setClick() {
		id_citysel_locbt.setOnClickListener(this);
		
		id_title_back.setOnClickListener(this);
		
		id_citysel_hotcity1.setOnClickListener(this);
		id_citysel_hotcity2.setOnClickListener(this);
		id_citysel_hotcity3.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		
		Intent intent=null;
			
		switch (v.getId()) {
		case R.id.id_title_back:
			finishIt();
			break;	
		case R.id.id_citysel_locbt:
			id_citysel_loc.setText("定位中...");
			// The location request is sent again 800 ms after the text changes to the "locating"
			// message.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					MyApplication.getApplicationInstance().startLocationNow("address");
				}
			}, 800);
			
			break;
		case R.id.id_citysel_hotcity1:
			// The three hot-city cases differ only in which code they use: code1, code2 or code3.
			if (from.equals("square")){
				intent=new Intent(this,ActivityLocal.class);
				intent.putExtra("code", code1);
			} else {
				sp.putValue("areaid", code1);
				if(!from.equals("main")){
					EventBus.getDefault().post(new RefreshActiveEvent(""));
				}
				finishIt();
			}
			break;
		case R.id.id_citysel_hotcity2:
			if (from.equals("square")){
				intent=new Intent(this,ActivityLocal.class);
				intent.putExtra("code", code2);
			} else {
				sp.putValue("areaid", code2);
				if(!from.equals("main")){
					EventBus.getDefault().post(new RefreshActiveEvent(""));
				}
				finishIt();
			}
			break;
		case R.id.id_citysel_hotcity3:
			if (from.equals("square")){
				intent=new Intent(this,ActivityLocal.class);
				intent.putExtra("code", code3);
			} else {
				sp.putValue("areaid", code3);
				if(!from.equals("main")){
					EventBus.getDefault().post(new RefreshActiveEvent(""));
				}
				finishIt();
			}
			break;
		}
		// A new screen is started only when isNotFastClick allows it, and only in the "square"
		// case, because the other cases leave intent null.
		if (intent!=null && Common.getInstance().isNotFastClick()){
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
		}
	}

	@Override
	public void onBackPressed() {
		// no location was obtained: fall back to the default area
		if (locAreaId==null){
			sp.putValue("areaid", "331000");
		}
		finishIt();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in initView.
		EventBus.getDefault().unregister(this);
	}

	private void finishIt() {
		
		finish();
		// Passing 0 for the enter animation means only the slide-out to the right plays.
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
		
	}
	
	public void onEventMainThread(AddressActivityEvent event) {
	
		// A failed location also sets the default area "331000" and leaves locAreaId null. On
		// success, locAreaId is set from the saved "areaid", which keeps onBackPressed from
		// overwriting it.
		if(event.getMsg().equals("failed")){
			
			id_citysel_loc.setText("定位失败");
			sp.putValue("areaid", "331000");
			
		}else{
			
			locAreaId = sp.getValue("areaid");
			sp.putValue("areaid", locAreaId);
			locAreaName = sp.getValue("city");
			id_citysel_loc.setText(locAreaName);
			
		}
		
	}

}
