/*
 * Lists the districts of one city in a grid, using the same layout and flow as the city screen.
 * The city code comes from the "cityCode" intent extra. The flag passed to
 * DbUtils.getDistrictInProvienceAndCity is true only when the shared "where" value is one of five
 * callers. AreaAdapter3 gets the list without that flag, and the header shows the city's name.
 */
package com.pelrira.toomao;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrira.toomao.adapter.AreaAdapter3;
import com.pelrira.toomao.classes.Area;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.db.DbUtils;

import java.util.ArrayList;

// 选择区县
public class AddressActivity3 extends SwipeBackActivity {

	GridView cityGrid = null;
	ImageView btBack = null;
	ArrayList<Area> areaList = null;

	TextView mTvCityName;
	String mCityCode;
	TextView titleText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_grade3);
		initViews();
		// getExtras() must not be null, or this line throws.
		mCityCode = this.getIntent().getExtras().getString("cityCode");
		// Read once into a local, so the five checks below all test the same value.
		String where = Common.getInstance().getWhere();
		
		// Any of the five known values gives true; null or any other value gives false.
		if ((where != null && where.equals("setting"))
				|| (where != null && where.equals("edit"))
				|| (where != null && where.equals("editAddress"))
				|| (where != null && where.equals("add_dongtai"))
				|| (where != null && where.equals("dongtai_addr"))) {
			areaList = DbUtils.getDistrictInProvienceAndCity(this, mCityCode, true);
		} else {
			areaList = DbUtils.getDistrictInProvienceAndCity(this, mCityCode, false);
		}
		
		AreaAdapter3 adapter = new AreaAdapter3(areaList, this);
		cityGrid.setAdapter(adapter);
		mTvCityName = (TextView) findViewById(R.id.tv_provience);
		mTvCityName.setText(DbUtils.getAreaNameById(mCityCode, this));
	}

	public void initViews() {
		cityGrid = (GridView) findViewById(R.id.choice_city_grid3);
		btBack = (ImageView) findViewById(R.id.address_back2);
		titleText = (TextView) findViewById(R.id.title_text);

		btBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.address_back2:
					AddressActivity3.this.finish();
					overridePendingTransition(R.anim.comm_scale_in,R.anim.comm_slide_out_to_right);
					break;
				}
			}
		});
		// The title text is what tells this screen apart from AddressActivity2, since both use
		// city_grade3.
		titleText.setText("选择区/县");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	this.finish();
			overridePendingTransition(R.anim.comm_scale_in,R.anim.comm_slide_out_to_right);
			// Consumes the back key so super does not act on it as well.
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
