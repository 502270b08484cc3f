/*
 * Shows a grid of provinces loaded from DbUtils, plus a button for the located city that appears
 * once a location event arrives. onCreate builds the views, binds the province list, registers on
 * the EventBus and asks MyApplication to start locating under the tag "address". onEventMainThread
 * reads "location_city_id" from shared preferences and shows the button only when the database has
 * a non-empty name for it. Tapping the button opens one of five screens, chosen by the shared
 * Common "where" value, and finishes this one. Both back paths clear "where", and choosing a
 * search result saves its id under "areaid" and opens MainActivity.
 */
package com.pelrira.toomao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrira.toomao.adapter.CityAdapterSetting;
import com.pelrira.toomao.classes.Area;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.CustomGridView;
import com.pelrira.toomao.custom_widget.CustomListView;
import com.pelrira.toomao.db.DbUtils;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.AddressActivityEvent;
import com.pelrira.toomao.my.EditRecAddActivity;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class AddressActivity1Setting extends SwipeBackActivity {
	
	/**
	 * Set to this activity in initViews; listeners use it as the Context for the intents they
	 * build.
	 */
	AddressActivity1Setting context;
	
	EditText searchEt = null;
	CustomGridView cityGridView = null;// 热门城市
	CustomGridView provinceGridView = null;// 省级,直辖市
	CustomListView searchResultLv;
	ScrollView scroll = null;
	List<Area> provinceList = null;
	RelativeLayout mReltProvCitys;
	RelativeLayout searchLayout = null;
	TextView hotText = null;
	LinearLayout mNoResult = null;
	LinearLayout hotLine = null;
	View line1 = null;
	ImageView btBack = null;
	Button mBtnClear;
	
	Handler handler = null;
	/**
	 * Taken from the application in initViews; it is read for "location_city_id" and written with
	 * "areaid".
	 */
	SharedPreferencesHelper sp = null;
	
	RelativeLayout locationLayout = null;
	Button locationBt = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_grade1);
		// Must run first, because it assigns provinceGridView, scroll and btBack, which are used
		// just below; binding before it would throw NullPointerException.
		initViews();

		// A null or empty list leaves the grid with no adapter at all.
		provinceList = DbUtils.getAllProvince(this, true);
		
		if (provinceList != null && provinceList.size() > 0) {
			try {
				CityAdapterSetting adapterP = new CityAdapterSetting(provinceList, this);
				provinceGridView.setAdapter(adapterP);
				// Returns the scroll view to the top once the grid content is in place.
				scroll.smoothScrollTo(0, 0);
			} catch (Exception e) {
				e.toString();
			}
		}
		btBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the shared "where" value before leaving, as the back-key path in
				// onKeyDown also does.
				Common.getInstance().setWhere(null);
				AddressActivity1Setting.this.finish();
				overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			}
		});
		
		// Registered so onEventMainThread receives AddressActivityEvent; unregistered in onDestroy.
		EventBus.getDefault().register(this);
		
		// Stays hidden until onEventMainThread finds a located city name to show.
		locationLayout.setVisibility(View.GONE);
		MyApplication.getApplicationInstance().startLocationNow("address");
		
		btBack.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * The event's own fields are never read; each event makes this re-read the stored city id and
	 * look up its name. For example, an id with a name found sets the button text and fades the
	 * layout in, while a missing id or an empty name hides it.
	 */
	public void onEventMainThread(final AddressActivityEvent event) {
		try {
			final String cityId = sp.getValue("location_city_id");
			
			if (cityId != null) {
				final String cityName = DbUtils.getAreaNameById(cityId, this);
				
				if (cityName != null && !cityName.isEmpty()) {
					locationBt.setText(cityName);
					
					// Fades in only when going from GONE, so repeated events do not restart the
					// animation on a layout that is already showing.
					if (locationLayout.getVisibility() == View.GONE) {
						locationLayout.setVisibility(View.VISIBLE);
						
						AlphaAnimation anim = new AlphaAnimation(0, 1);
						anim.setDuration(500);
						// Keeps the final alpha of 1 after the 500 ms fade ends.
						anim.setFillAfter(true);
						locationLayout.startAnimation(anim);
					}
				} else {
					locationLayout.setVisibility(View.GONE);
				}
			} else {
				locationLayout.setVisibility(View.GONE);
			}
			
			// The listener is replaced on every event. If "where" matches none of the five known
			// values, intent stays null and the tap does nothing.
			locationBt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Common.getInstance().isNotFastClick()) {
						Intent intent = null;
						String where = Common.getInstance().getWhere();
						if (where != null && where.equals("setting")) {
							intent = new Intent(AddressActivity1Setting.this, ShopSettingActivity.class);
						} else if (where != null && where.equals("edit")) {
							intent = new Intent(AddressActivity1Setting.this, BaobeiEditActivity.class);
						} else if (where != null && where.equals("editAddress")) {
							intent = new Intent(AddressActivity1Setting.this, EditRecAddActivity.class);
						} else if (where != null && where.equals("add_dongtai")) {
							intent = new Intent(AddressActivity1Setting.this, AddDongtaiActivity.class);
						} else if (where != null && where.equals("dongtai_addr")) {
							intent = new Intent(context, DongtaiEditActivity.class);
						}
						if (intent == null) {
							return;
						}
						
						// If the target activity is already in the back stack, the activities
						// above it are cleared and that instance receives the intent.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						overridePendingTransition(R.anim.comm_slide_in_from_right,
								R.anim.comm_scale_out);
						// Closes this picker once the target screen has been started.
						finish();
					}
				}
			});
		} catch (Exception e) {
			
		}
	}

	@SuppressWarnings("deprecation")
	public void initViews() {
		
		// Assigned first, because the listeners created below capture it.
		context = this;
		sp = MyApplication.getApplicationInstance().sp;
		searchEt = (EditText) findViewById(R.id.city_search_et);
		searchResultLv = (CustomListView) findViewById(R.id.city_search_result_lv);
		mReltProvCitys = (RelativeLayout) findViewById(R.id.relat_pro_city);
		locationLayout = (RelativeLayout)findViewById(R.id.location_city_layout);
		locationBt = (Button)findViewById(R.id.location_city_bt);
		searchLayout = (RelativeLayout) findViewById(R.id.city_search_lay);
		hotText = (TextView) findViewById(R.id.hot_city);
		hotLine = (LinearLayout) findViewById(R.id.hot_line);
		line1 = findViewById(R.id.address_line1);
		
		// The search bar, the hot-city label and the divider start hidden; only the province grid
		// and the location button are in use.
		searchLayout.setVisibility(View.GONE);
		hotText.setVisibility(View.GONE);
		line1.setVisibility(View.GONE);
		hotText.setVisibility(View.GONE);
		
		// The button is sized to a quarter of the screen width minus 60 dp. For example, if
		// dip2px(60) gives 180 on a 1080-px screen, the width is (1080 − 180) / 4 = 225 px, with
		// integer division dropping any remainder.
		int width = (MyApplication.getApplicationInstance().getDisPlay().widthPixels - ConvertUtils.dip2px(this, 60)) / 4;
		int height = ConvertUtils.dip2px(this, 31);
		// The cast assumes the button's parent in city_grade1 is a RelativeLayout; any other
		// parent would throw ClassCastException here.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)locationBt.getLayoutParams();
		params.width = width;
		params.height = height;
		locationBt.setLayoutParams(params);
		
		// Needs only searchResultLv, which is assigned above, so it can run before the grids are
		// looked up.
		setSearchResultItemClick();
		cityGridView = (CustomGridView) findViewById(R.id.city_hot_city);
		cityGridView.setVisibility(View.GONE);
		provinceGridView = (CustomGridView) findViewById(R.id.city_privince);
		scroll = (ScrollView) findViewById(R.id.address_scroll1);
		btBack = (ImageView) findViewById(R.id.address_back1);
		mBtnClear = (Button) findViewById(R.id.clear_ed_btn);

		mBtnClear.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				searchEt.setText("");
			}
		});

		handler = new Handler();
		mNoResult = (LinearLayout) findViewById(R.id.no_result);
	}
	
	
	/**
	 * An item that is not a ColorArea, or that has a null Area, is ignored. A valid pick fills
	 * searchEt with the area name and sets the Area as its tag, hides the list and the keyboard,
	 * stores the area id under "areaid" and starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
	 */
	private void setSearchResultItemClick() {
		searchResultLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Object item = parent.getItemAtPosition(position);
					if (item != null && item instanceof ColorArea) {
						ColorArea colorArea = (ColorArea) item;
						Area area = colorArea.getArea();
						if (area != null) {
							searchEt.setText(area.getAreaName());
							searchEt.setTag(area);
							searchResultLv.setVisibility(View.GONE);
							hiddenKeyBoard();
							sp.putValue("areaid", area.getAreaId());
							Intent intent = new Intent(context, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * First stops searchEt from taking focus, then asks the input method manager to hide the
	 * keyboard for the window of the focused view. If no view has focus, getCurrentFocus returns
	 * null, and the exception that follows is caught and printed.
	 */
	final void hiddenKeyBoard() {
		try {
			searchEt.setFocusable(false);
			searchEt.setFocusableInTouchMode(false);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			View view = getCurrentFocus();
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key clears "where" and finishes with the same animation as the back button, and
		// the event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Common.getInstance().setWhere(null);
	    	this.finish();
			overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Both the constructor and setDatas copy the given list into a new ArrayList, so later changes
	 * to the caller's list do not reach the adapter. A null list throws NullPointerException, and
	 * getDatas returns the adapter's own copy.
	 */
	class ResultAdapter extends BaseAdapter {
		List<ColorArea> areas;

		public ResultAdapter(List<ColorArea> areas) {
			this.areas = new ArrayList<ColorArea>(areas);
		}

		public void setDatas(List<ColorArea> areas) {
			this.areas = new ArrayList<ColorArea>(areas);
		}

		public List<ColorArea> getDatas() {
			return this.areas;
		}

		@Override
		public int getCount() {
			// Reports 0 for both a null list and an empty one.
			return (this.areas != null && this.areas.size() > 0) ? this.areas
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// A position past the end returns null instead of throwing.
			return this.areas.size() > position ? this.areas.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A valid position with a non-null item reuses convertView through its ViewHolder tag;
			// any other position inflates a new row and hides it.
			if (this.areas.size() > position && this.areas.get(position) != null) {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(
							AddressActivity1Setting.this).inflate(
							R.layout.city_search_result_item, null);
					holder.city = (TextView) convertView.findViewById(R.id.city);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				convertView.setVisibility(View.VISIBLE);
				setHolder(holder, this.areas.get(position), position);
			} else {
				convertView = LayoutInflater.from(
						AddressActivity1Setting.this).inflate(
						R.layout.city_search_result_item, null);
				convertView.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		/**
		 * msg is parsed with Html.fromHtml, so any markup in it is rendered rather than shown as
		 * text; a null msg shows empty text.
		 */
		private void setHolder(ViewHolder holder, ColorArea colorArea,
				int position) {
			try {
				if (colorArea.getMsg() != null) {
					String msg = colorArea.getMsg();
					holder.city.setText(Html.fromHtml(msg));
				} else {
					holder.city.setText("");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	class ViewHolder {
		TextView city;
	}
	
	/**
	 * Pairs the display text for a search result with the Area it stands for; the adapter shows
	 * msg, and the item click reads the Area.
	 */
	class ColorArea {
		String msg;
		Area area;

		public String getMsg() {
			return msg;
		}

		public Area getArea() {
			return area;
		}
		
		public void setMsg(String msg) {
			this.msg = msg;
		}

		public void setArea(Area area) {
			this.area = area;
		}
	}
}
