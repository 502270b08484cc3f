/*
 * City picker that lists cities grouped by initial letter, shows up to three hot cities and the
 * current location. It first draws the list cached in DbUtils. When that cache is empty it
 * downloads the active areas on a background thread, where Common marks the hot cities, sorts the
 * list and saves it, and then draws it. The "from" extra decides what a hot-city tap does: open
 * ActivityLocal with the city code, or store the code as "areaid" and close. Location results
 * arrive as AddressActivityEvent through the EventBus registration that initView sets up and
 * onDestroy removes.
 */
package com.pelrira.toomao.newsquare;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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

public class ActivityCitySel extends SwipeBackActivity implements View.OnClickListener {
	private List<CityInfoDiyu> cityInfos;
	private AllCityInfo allCityInfo;
	private Gson gson;

	// 字母
	private List<String> zimu;
	private CitySelAdapter adapter;

	private TextView id_citysel_hotcity1, id_citysel_hotcity2,
			id_citysel_hotcity3;
	private Button id_title_back, id_citysel_locbt;
	private TextView id_citysel_loc;
	private ListView id_citysel_lv;
	private List<CityInfoDiyu> infos, sortCityInfos;
	/**
	 * Codes of up to three hot cities; getVis fills them from preferences and the hot-city clicks
	 * read them.
	 */
	private String code1, code2, code3;
	private String fuckCode = null;

	private SharedPreferencesHelper sp;
	private String from;

	// 城市Id
	private String locAreaId = null;
	// 城市名字
	private String locAreaName = null;

	/**
	 * False until getType first runs; after that, finished downloads only update the stored data
	 * and do not redraw the list.
	 */
	private boolean getMore;
	private LinearLayout id_citysel_hotcityll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_city_sel);

		initView();
		setClick();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initView() {
		// Registered here and unregistered in onDestroy, so location events stop arriving
		// to this instance once it is destroyed.
		EventBus.getDefault().register(this);

		sp = MyApplication.getApplicationInstance().sp;
		passIntent = getIntent();
		from = passIntent.getStringExtra("from");
		id_title_back = (Button) findViewById(R.id.id_title_back);
		id_citysel_locbt = (Button) findViewById(R.id.id_citysel_locbt);
		id_citysel_loc = (TextView) findViewById(R.id.id_citysel_loc);
		// Starts a location request tagged "address"; its outcome comes back as an
		// AddressActivityEvent handled in onEventMainThread.
		MyApplication.getApplicationInstance().startLocationNow("address");

		id_citysel_hotcityll = (LinearLayout) findViewById(R.id.id_citysel_hotcityll);

		id_citysel_hotcity1 = (TextView) findViewById(R.id.id_citysel_hotcity1);
		id_citysel_hotcity2 = (TextView) findViewById(R.id.id_citysel_hotcity2);
		id_citysel_hotcity3 = (TextView) findViewById(R.id.id_citysel_hotcity3);
		id_citysel_hotmid1 = (ImageView) findViewById(R.id.id_citysel_hotmid1);
		id_citysel_hotmid2 = (ImageView) findViewById(R.id.id_citysel_hotmid2);

		id_citysel_locationll = (LinearLayout) findViewById(R.id.id_citysel_locationll);
		// Expects the "from" extra to be present, since equals is called on it directly; from
		// "square" hides both the location row and its button.
		if (from.equals("square")) {
			id_citysel_locationll.setVisibility(View.GONE);
			id_citysel_locbt.setVisibility(View.GONE);
		}

		id_citysel_lv = (ListView) findViewById(R.id.id_citysel_lv);
		id_citysel_lv.setFocusable(false);

		infos = DbUtils.getAllCityAll(this);

		// A non-empty cache is drawn at once; getType then still starts a background download to
		// update it.
		if (infos != null && infos.size() > 0) {
			getVis();
			getType(infos);
		} else {
			if (NetUtils.isHttpConnected(this)) {
				ThreadUtils.newThread(new LoadCityRunnable());
			} else {
				ToastUtils.showToast(this, "请检查网络连接");
			}
		}
	}

	class LoadCityRunnable implements Runnable {
		@Override
		public void run() {
			try {
				RestResult ret = HttpDownloader.Instance().httpGet(
						"https://api.citymall.example/1.1/areas/active");
				Message msg = Message.obtain();
				// The result is used only for code 200 with at least one area; in every other case
				// nothing changes on screen.
				if (ret.getCode() == 200) {
					gson = new Gson();
					allCityInfo = gson.fromJson(ret.getBody(),
							AllCityInfo.class);
					if (allCityInfo.getResults().size() > 0) {
						// The list is built on the worker thread, but marking, sorting, saving and
						// drawing are posted to the UI thread, because the views may only be
						// touched there.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								cityInfos = allCityInfo.getResults();
								Common.getInstance().setHot(cityInfos);
								sortCityInfos = Common.getInstance().sort(
										cityInfos);

								Common.getInstance().saveList(sortCityInfos,
										ActivityCitySel.this);

								// 城市，A，B，C。，，这种排序
								Common.getInstance().getType(sortCityInfos);
								// Only the very first load, run when the cache was empty, draws
								// the list, and it reads back the freshly saved data through
								// DbUtils.
								if (!getMore) {
									getVis();
									getType(DbUtils
											.getAllCityAll(ActivityCitySel.this));
								}
							}
						});
					}
				}
			} catch (Exception e) {
			}
		}
	}

	private void getVis() {
		// cityNum says how many hot cities are stored. For example, with 2, slots one and two get
		// name1 and name2, and the third slot and its separator image are hidden. With 0 the whole
		// row is hidden, and any other value leaves the views unchanged.
		switch (sp.getIntValue("cityNum")) {
		case 0:// 热门城市三个都不要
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

	private void getType(List<CityInfoDiyu> sortCityInfos2) {
		zimu = new ArrayList<String>();
		// Collects one letter per run of equal top letters, so an input sorted as A, A, B, C, C
		// yields A, B, C. This relies on the list being sorted so that equal letters sit next to
		// each other.
		for (int i = 0; i < sortCityInfos2.size(); i++) {
			if (i > 0) {
				if (!sortCityInfos2.get(i).getTopFont()
						.equals(sortCityInfos2.get(i - 1).getTopFont())) {
					zimu.add(sortCityInfos2.get(i).getTopFont());
				}
			} else {
				zimu.add(sortCityInfos2.get(i).getTopFont());
			}

		}

		adapter = new CitySelAdapter(this, sortCityInfos2, zimu, from);

		id_citysel_lv.setAdapter(adapter);

		if (NetUtils.isHttpConnected(this)) {
			// Set before the thread starts, so the download started here never draws the list a
			// second time.
			getMore = true;
			ThreadUtils.newThread(new LoadCityRunnable());
		} else {
			ToastUtils.showToast(this, "请检查网络连接");
		}
	}

	private LinearLayout id_citysel_locationll;
	private Intent passIntent;
	private ImageView id_citysel_hotmid1, id_citysel_hotmid2;

	private void setClick() {
		id_citysel_locbt.setOnClickListener(this);
		id_title_back.setOnClickListener(this);
		id_citysel_hotcity1.setOnClickListener(this);
		id_citysel_hotcity2.setOnClickListener(this);
		id_citysel_hotcity3.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.id_title_back:
			finishIt();
			break;
		case R.id.id_citysel_locbt: {
			id_citysel_loc.setText("定位中...");
			// The location request is delayed by 800 ms, leaving the "locating" text in view until
			// it starts.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					MyApplication.getApplicationInstance().startLocationNow(
							"address");
				}
			}, 800);
		}
			break;
		case R.id.id_citysel_hotcity1: {
			if (from.equals("square")) {
				intent = new Intent(this, ActivityLocal.class);
				intent.putExtra("code", code1);
			} else {
				// Outside square mode the tapped city becomes the stored "areaid", and a refresh
				// event is posted unless the picker was opened from "main".
				sp.putValue("areaid", code1);
				if (!from.equals("main")) {
					EventBus.getDefault().post(new RefreshActiveEvent(""));
				}
				finishIt();
			}

		}
			break;
		case R.id.id_citysel_hotcity2: {
			if (from.equals("square")) {
				intent = new Intent(this, ActivityLocal.class);
				intent.putExtra("code", code2);
			} else {
				sp.putValue("areaid", code2);
				if (!from.equals("main")) {
					EventBus.getDefault().post(new RefreshActiveEvent(""));
				}
				finishIt();
			}
		}
			break;
		case R.id.id_citysel_hotcity3: {
			if (from.equals("square")) {
				intent = new Intent(this, ActivityLocal.class);
				intent.putExtra("code", code3);
			} else {
				sp.putValue("areaid", code3);
				if (!from.equals("main")) {
					EventBus.getDefault().post(new RefreshActiveEvent(""));
				}
				finishIt();
			}

		}
			break;
		default:
			break;
		}
		// Only the square branches set an intent, so for other values of "from" this block is
		// skipped and finishIt has already closed the screen.
		if (intent != null) {
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.comm_slide_in_from_right,
					R.anim.comm_scale_out);
		}
	}

	@Override
	public void onBackPressed() {
		// locAreaId stays null until a successful location event, so leaving without one stores
		// the fixed default area id.
		if (locAreaId == null) {
			sp.putValue("areaid", "331000");
		}
		finishIt();
	}

	private void finishIt() {
		ActivityCitySel.this.finish();
		ActivityCitySel.this.overridePendingTransition(0,
				R.anim.comm_slide_out_to_right);
	}

	public void onEventMainThread(AddressActivityEvent addressActivityEvent) {
		// "failed" shows the failure text and stores the default area id; any other message takes
		// the area id and city name already saved in preferences and shows the city.
		if (addressActivityEvent.getMsg().equals("failed")) {
			id_citysel_loc.setText("定位失败");
			sp.putValue("areaid", "331000");
		} else {
			locAreaId = sp.getValue("areaid");
			sp.putValue("areaid", locAreaId);

			locAreaName = sp.getValue("city");
			id_citysel_loc.setText(locAreaName);
		}
	}

}
