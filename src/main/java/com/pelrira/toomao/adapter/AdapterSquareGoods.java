/*
 * Binds a list of items into image rows whose height keeps the entity's height-to-width ratio at
 * full screen width. The constructor works out the item list, screen width, side margin and ratio
 * once, and getView reuses them for every row. Each row loads a resized image, stores its item in
 * the image's tag for the click handler, and hides the divider dot on the last row. refreshData
 * swaps in a new item list and redraws.
 */
package com.pelrira.toomao.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.SquareAll;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.DotView;

import java.util.List;

public class AdapterSquareGoods extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SquareAll.Items> infos;
	private SquareAll.Items info;
	Activity context;
	private float scale;
	private DisplayMetrics displayMetrics;
	private int screenWidth;
	private LinearLayout.LayoutParams params;
	private int margin;

	/**
	 * Any exception is printed and leaves the fields after the failing line at their defaults.
	 */
	public AdapterSquareGoods(Activity context, SquareAll.ViewsEntity entity) {
		try {
			infos = entity.getItems();
			this.context = context;
			inflater = LayoutInflater.from(context);
			displayMetrics = MyApplication.getApplicationInstance().getDisPlay();
			displayMetrics = MyApplication.getApplicationInstance().getDisPlay(); // 获取屏幕分辨率
			screenWidth = displayMetrics.widthPixels;
			// The side margin is 3.2% of screen width, cut to an int: on a 1080 px screen, 34.56
			// becomes 34.
			margin = (int) (screenWidth * 0.032);
			// The cast before dividing keeps the fraction: a 750 by 300 entity gives 0.4, so rows
			// on a 1080 px screen are 432 px tall.
			scale = (float)entity.getHeight()/entity.getWidth();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int i) {
		return infos.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.square_hotgoods_item, null);
			holder = new ViewHolder();
			holder.id_hotgoods_dotview = (DotView) convertView.findViewById(R.id.id_hotgoods_dotview);
			holder.id_hotgoods_img = (ImageView) convertView.findViewById(R.id.id_hotgoods_img);
			// Layout params are built only for newly inflated rows. Recycled rows keep theirs,
			// which gives the same size because the size depends only on fields fixed in the
			// constructor.
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (screenWidth * scale));
			params.setMargins(margin, 0, margin, 0);
			holder.id_hotgoods_img.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		info = infos.get(i);
		MyApplication.getApplicationInstance().displayImg(Common.getInstance().resizeUrl(info.getImage(), 702, 320), holder.id_hotgoods_img);
		// The click handler reads the item back from this tag, so it always opens the item most
		// recently bound to this view.
		holder.id_hotgoods_img.setTag(info);
		holder.id_hotgoods_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// isNotFastClick filters repeated taps, and the item's URL is passed as both URL
				// arguments.
				if (Common.getInstance().isNotFastClick()) {
					SquareAll.Items tag = (SquareAll.Items) view.getTag();
					Common.getInstance().webGo(context, view, tag.getUrl(), tag.getUrl(), false);
				}
			}
		});
		// Only the last row drops its divider dot; the else branch restores the dot when a view
		// last used for the final row is recycled elsewhere.
		if (i == infos.size() - 1) {
			holder.id_hotgoods_dotview.setVisibility(View.GONE);
		} else {
			holder.id_hotgoods_dotview.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public void refreshData(List<SquareAll.Items> list) {
		// The previously held list is emptied in place before the field points at the new one.
		infos.clear();
		infos = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		DotView id_hotgoods_dotview;
		ImageView id_hotgoods_img;
	}
}
