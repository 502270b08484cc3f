/*
 * Feeds a grid of Area cities; each cell's button calls choseCity with its position. choseCity
 * records the city name in Common and looks up its districts in the same table the list came from.
 * With districts, it opens AddressActivity3 with the city code. With none, it stores the city as
 * the area and hands off to AreaAdapter3.backToCaller. The context must be an Activity, since it
 * is cast for transitions and finishing.
 */
package com.pelrira.toomao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelrira.toomao.AddressActivity3;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.Area;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.db.DbUtils;

import java.util.ArrayList;

/**
 * City grid of the address picker (AddressActivity2). A tap stores the city in Common and goes on
 * to the districts; a city without districts ends the pick at once, with the city as the area.
 */
public class AreaAdapter2 extends BaseAdapter {

	ArrayList<Area> citys = null;
	Context context = null;
	/** true when the list comes from the table of all cities, false for the open cities only. */
	boolean isAllCity = false;

	public AreaAdapter2(ArrayList<Area> citys, Context context, boolean isAllCity) {
		this.citys = citys;
		this.context = context;
		this.isAllCity = isAllCity;
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid instead of failing.
		return citys == null ? 0 : citys.size();
	}

	@Override
	public Object getItem(int position) {
		return citys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.city_gridview_item, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) view.findViewById(R.id.city_grid_item);
			holder.btn = (Button) view.findViewById(R.id.btn);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.nameText.setText(citys.get(position).getAreaName());
		// The listener is set on every bind, so a recycled cell acts on the position it now shows.
		holder.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choseCity(position);
			}
		});
		return view;
	}

	protected void choseCity(int position) {
		Area city = citys.get(position);
		Common.getInstance().setCity(city.getAreaName());
		// The district screen reads the same table as this list.
		ArrayList<Area> districts = DbUtils.getDistrictInProvienceAndCity(context, city.getAreaId(), isAllCity);
		// Null and empty both count as no districts.
		if (districts == null || districts.size() == 0) {
			Common.getInstance().setArea(city.getAreaName());
			Common.getInstance().setAreaId(city.getAreaId());
			// backToCaller also saves the id to preferences and finishes this screen.
			AreaAdapter3.backToCaller(context, city.getAreaId());
			return;
		}
		Intent in = new Intent(context, AddressActivity3.class);
		Bundle b = new Bundle();
		// The next screen gets the city code under the "cityCode" extra.
		b.putString("cityCode", city.getAreaId());
		in.putExtras(b);
		context.startActivity(in);
		((Activity) context).overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
	}

	class ViewHolder {
		TextView nameText = null;
		Button btn = null;
	}
}
