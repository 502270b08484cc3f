/*
 * Feeds a grid of Area districts. A tap stores the name and id in Common, then calls backToCaller.
 * backToCaller is shared with AreaAdapter2 for cities that have no districts. It saves the id
 * under "areaid" in the application's preferences. It then maps Common's "where" tag to one of
 * five screens and restarts that screen with CLEAR_TOP. Finally it finishes the current picker
 * screen. The context must be an Activity, since it is cast for the transition and finish.
 */
package com.pelrira.toomao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelrira.toomao.AddDongtaiActivity;
import com.pelrira.toomao.BaobeiEditActivity;
import com.pelrira.toomao.DongtaiEditActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.ShopSettingActivity;
import com.pelrira.toomao.classes.Area;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.my.EditRecAddActivity;

import java.util.ArrayList;

/**
 * District grid of the address picker (AddressActivity3). A tap ends the pick: the district is
 * stored in Common and the caller named by Common's "where" is brought back with CLEAR_TOP.
 */
public class AreaAdapter3 extends BaseAdapter {

	ArrayList<Area> areas = null;
	Context context = null;

	public AreaAdapter3(ArrayList<Area> areas, Context context) {
		this.areas = areas;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid.
		return areas == null ? 0 : areas.size();
	}

	@Override
	public Object getItem(int position) {
		return areas.get(position);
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
		holder.nameText.setText(areas.get(position).getAreaName());
		// The listener is rebound on every call so a recycled cell uses its current position.
		holder.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Area area = areas.get(position);
				// Name and id go into Common before navigation starts.
				Common.getInstance().setArea(area.getAreaName());
				Common.getInstance().setAreaId(area.getAreaId());
				backToCaller(context, area.getAreaId());
			}
		});
		return view;
	}

	/**
	 * Finishes the pick with the given area id (province, city and area names are already in
	 * Common): returns to the screen that opened the picker, chosen by Common's "where".
	 */
	static void backToCaller(Context context, String areaId) {
		// The id is saved first, even when no caller matches below.
		MyApplication.getApplicationInstance().sp.putValue("areaid", areaId);
		String where = Common.getInstance().getWhere();
		Intent in = null;
		// Each known tag names one screen; for example, "setting" returns to ShopSettingActivity.
		if ("add_dongtai".equals(where)) {
			in = new Intent(context, AddDongtaiActivity.class);
		} else if ("edit".equals(where)) {
			in = new Intent(context, BaobeiEditActivity.class);
		} else if ("editAddress".equals(where)) {
			in = new Intent(context, EditRecAddActivity.class);
		} else if ("setting".equals(where)) {
			in = new Intent(context, ShopSettingActivity.class);
		} else if ("dongtai_addr".equals(where)) {
			in = new Intent(context, DongtaiEditActivity.class);
		}
		// A null or unknown tag stops here: nothing starts and the picker stays open.
		if (in == null) {
			return;
		}
		// With CLEAR_TOP, if the caller is already in the task, the picker screens above it are
		// removed and the caller is brought forward.
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The new screen starts before this one finishes, so the transition runs from the picker.
		context.startActivity(in);
		((Activity) context).overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
		((Activity) context).finish();
	}

	class ViewHolder {
		TextView nameText = null;
		Button btn = null;
	}
}
