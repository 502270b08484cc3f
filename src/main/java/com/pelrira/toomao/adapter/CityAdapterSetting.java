/*
 * Backs a grid of areas in the address-setting flow, where each cell shows an area name and a
 * button that sends the user on based on that area. A municipality goes straight to district
 * selection (AddressActivity3) with its area id as cityCode. A special region is stored as the
 * final choice in preferences and in the shared Common singleton, then control returns to the
 * screen named by Common's where value. Any other area opens city selection (AddressActivity2)
 * with its id as provinceCode. The context must be an Activity, because choseProvience casts it to
 * run transitions and finish.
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

import com.pelrira.toomao.AddDongtaiActivity;
import com.pelrira.toomao.AddressActivity2;
import com.pelrira.toomao.AddressActivity3;
import com.pelrira.toomao.BaobeiEditActivity;
import com.pelrira.toomao.DongtaiEditActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.ShopSettingActivity;
import com.pelrira.toomao.classes.Area;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.my.EditRecAddActivity;
import com.pelrira.toomao.tools.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的列表适配器,用于设置地址
 * 
 */
public class CityAdapterSetting extends BaseAdapter {

	/**
	 * Areas shown in the grid, set by the constructor or refreshData; when null, getCount reports
	 * zero cells.
	 */
	List<Area> citys = null;
	LayoutInflater inflater = null;
	Context context = null;
	int count = 0;
	/**
	 * Preferences helper taken from the application instance; choseProvience writes the chosen
	 * area id under the key areaid.
	 */
	SharedPreferencesHelper sp = null;

	public CityAdapterSetting(List<Area> citys, Context context) {
		super();
		this.citys = citys;
		this.context = context;
		sp = MyApplication.getApplicationInstance().sp;
	}

	@Override
	public int getCount() {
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
	public View getView(final int i, View view, ViewGroup arg2) {
		// The inflater is looked up on every call, but inflation and the findViewById lookups
		// happen only for a new cell; a recycled cell reuses the holder kept in its tag.
		inflater = LayoutInflater.from(context);
		ViewHolder holder = new ViewHolder();
		if (view == null) {
			view = inflater.inflate(R.layout.city_gridview_item, null);
			holder.btItem = (TextView) view.findViewById(R.id.city_grid_item);
			holder.btn = (Button) view.findViewById(R.id.btn);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The listener is reattached on every bind so that a recycled cell's button acts on the
		// current position i, not the one it was first built for.
		holder.btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				choseProvience(i);
			}
		});

		// Text is set only when i is inside the list; otherwise the cell keeps whatever text it
		// already had.
		if (i < citys.size())
			holder.btItem.setText(citys.get(i).getAreaName());

		return view;
	}

	/**
	 * 
	 * 直辖市跳过选市那一步
	 * 
	 * @param i
	 */
	protected void choseProvience(int i) {
		// Positions past the end are ignored. Names are matched by substring, so any name that
		// contains 上海, for example, takes the first branch.
		if (i <= citys.size() - 1) {

			// 4个直辖市
			if (citys.get(i).getAreaName().contains("上海")
					|| citys.get(i).getAreaName().contains("北京")
					|| citys.get(i).getAreaName().contains("重庆")
					|| citys.get(i).getAreaName().contains("天津")) {

				// 选区
				Intent in = null;
				in = new Intent(context, AddressActivity3.class);
				Bundle b = new Bundle();
				b.putString("cityCode", citys.get(i).getAreaId());
				in.putExtras(b);
				// The city step is skipped for municipalities, so the name is recorded as both
				// province and city.
				Common.getInstance().setProvince(citys.get(i).getAreaName());
				Common.getInstance().setCity(citys.get(i).getAreaName());
				context.startActivity(in);
				((Activity) context).overridePendingTransition(
						R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
			}

			else if (citys.get(i).getAreaName().contains("香港")
					|| citys.get(i).getAreaName().contains("澳门")
					|| citys.get(i).getAreaName().contains("台湾")) {

				// For these regions the area itself is the final choice: its id goes to
				// preferences, and its name fills province, city and area in Common.
				sp.putValue("areaid", citys.get(i).getAreaId());
				Common.getInstance().setProvince(citys.get(i).getAreaName());
				Common.getInstance().setCity(citys.get(i).getAreaName());
				Common.getInstance().setArea(citys.get(i).getAreaName());
				Common.getInstance().setAreaId(citys.get(i).getAreaId());
				Intent in = null;

				// 活动编辑
				if (Common.getInstance().getWhere() != null
						&& Common.getInstance().getWhere()
								.equals("add_dongtai")) {
					in = new Intent(context, AddDongtaiActivity.class);
				}

				// 编辑宝贝地址
				else if (Common.getInstance().getWhere() != null
						&& Common.getInstance().getWhere().equals("edit")) {
					in = new Intent(context, BaobeiEditActivity.class);
				}

				// 编辑推荐位地址
				else if (Common.getInstance().getWhere() != null
						&& Common.getInstance().getWhere()
								.equals("editAddress")) {
					in = new Intent(context, EditRecAddActivity.class);
				}

				// 店铺设置页面
				else if (Common.getInstance().getWhere() != null
						&& Common.getInstance().getWhere().equals("setting")) {
					in = new Intent(context, ShopSettingActivity.class);
				}

				// 修改动态属地
				else if (Common.getInstance().getWhere() != null
						&& Common.getInstance().getWhere()
								.equals("dongtai_addr")) {
					in = new Intent(context, DongtaiEditActivity.class);
				}

				// The destination comes from Common's where value. If that screen is already in
				// the task, FLAG_ACTIVITY_CLEAR_TOP closes the activities above it, and this
				// screen then finishes as well.
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(in);
				((Activity) context).overridePendingTransition(
						R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);

				((Activity) context).finish();

			} else {

				// 选市
				Intent in = null;
				in = new Intent(context, AddressActivity2.class);
				Bundle b = new Bundle();
				// Any other area is treated as a province: only the province name is recorded, and
				// its id is passed to AddressActivity2 as provinceCode.
				b.putString("provinceCode", citys.get(i).getAreaId());
				in.putExtras(b);
				Common.getInstance().setProvince(citys.get(i).getAreaName());
				context.startActivity(in);
				((Activity) context).overridePendingTransition(
						R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
			}
		}

	}

	/**
	 * Replaces the list and asks the grid to rebind; passing null leaves the grid empty.
	 */
	public void refreshData(ArrayList<Area> citys) {
		this.citys = citys;
		notifyDataSetChanged();
	}

	/**
	 * View references cached in each cell's tag so they are looked up only once.
	 */
	class ViewHolder {
		TextView btItem = null;
		Button btn = null;
	}
}
