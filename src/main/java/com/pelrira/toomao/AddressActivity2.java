/*
 * Lists the cities of one province in a grid. The province code comes from the "provinceCode"
 * intent extra. The boolean passed to DbUtils.getCitysInProvince depends on whether the shared
 * "where" value is one of five callers, and the same value is handed to AreaAdapter2 as isAllCity.
 * The header shows the province's name, and both the back button and the back key finish with the
 * same animation.
 */
package com.pelrira.toomao;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrira.toomao.adapter.AreaAdapter2;
import com.pelrira.toomao.classes.Area;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.db.DbUtils;

import java.util.ArrayList;

// 选择市
public class AddressActivity2 extends SwipeBackActivity {

	TextView mTvCityName;
	GridView cityGrid = null;
	ImageView btBack = null;
	String mProvinceCode;
	ArrayList<Area> cityList = null;
	boolean isAllCity = false;
	TextView titleText = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_grade3);
		initViews();
		
		// The intent must carry extras: getExtras() returns null when there are none, and this
		// call would then throw.
		mProvinceCode = this.getIntent().getExtras().getString("provinceCode");
		
		// "setting", "edit", "editAddress", "add_dongtai" or "dongtai_addr" gives true; null or
		// any other value gives false.
		if ((Common.getInstance().getWhere() != null && Common.getInstance().getWhere().equals("setting"))
				|| (Common.getInstance().getWhere() != null && Common.getInstance().getWhere().equals("edit"))
				|| (Common.getInstance().getWhere() != null && Common.getInstance().getWhere().equals("editAddress"))
				|| (Common.getInstance().getWhere() != null && Common.getInstance().getWhere().equals("add_dongtai"))
				|| (Common.getInstance().getWhere() != null && Common.getInstance().getWhere().equals("dongtai_addr"))) {
			cityList = DbUtils.getCitysInProvince(mProvinceCode, this, true);
			isAllCity = true;
		} else {
			cityList = DbUtils.getCitysInProvince(mProvinceCode, this, false);
			isAllCity = false;
		}
		
		AreaAdapter2 adapter = new AreaAdapter2(cityList, this, isAllCity);
		cityGrid.setAdapter(adapter);
		// city_grade3 is shared with AddressActivity3, so this header shows the province name here
		// and the city name there.
		mTvCityName = (TextView) findViewById(R.id.tv_provience);
		mTvCityName.setText(DbUtils.getAreaNameById(mProvinceCode, this));
	}

	public void initViews() {
		cityGrid = (GridView) findViewById(R.id.choice_city_grid3);
		btBack = (ImageView) findViewById(R.id.address_back2);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("选择市");

		btBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.address_back2:
					AddressActivity2.this.finish();
					overridePendingTransition(R.anim.comm_scale_in,R.anim.comm_slide_out_to_right);
					break;
				
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	this.finish();
			overridePendingTransition(R.anim.comm_scale_in,R.anim.comm_slide_out_to_right);
   	   		// Returning true consumes the back key, so super does not handle it again after
   	   		// finish.
   	   		return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
