/*
 * Binds GoodsByCate search results into rows showing an image, place, name, price and sales count.
 * Tapping a row opens ActivityGoodsInfo through ActivityTransitionLauncher, passing the goods id
 * and image URL. refreshData replaces the list and redraws.
 */
package com.pelrira.toomao.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.GoodsByCate;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.pre_lolipop.ActivityTransitionLauncher;
import com.pelrira.toomao.square.ActivityGoodsInfo;

import java.util.List;

public class AdapterSearch extends BaseAdapter {

	private List<GoodsByCate> infos;
	private GoodsByCate info;
	private LayoutInflater inflater;
	Activity context;
	private DisplayMetrics display;

	public AdapterSearch(Activity context, List<GoodsByCate> infos) {

		this.context = context;
		this.infos = infos;
		inflater = LayoutInflater.from(context);
		display = MyApplication.getApplicationInstance().getDisPlay();
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycled rows reuse the ViewHolder stored in the row's tag, so the child lookups happen only
	 * when a row is first inflated.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_search_ret, null);
			holder.id_searchitem_retrl = (RelativeLayout) convertView
					.findViewById(R.id.id_searchitem_retrl);
			holder.id_searchitem_goodsiv = (ImageView) convertView
					.findViewById(R.id.id_searchitem_goodsiv);
			holder.id_searchitem_goodstitle = (TextView) convertView
					.findViewById(R.id.id_searchitem_goodstitle);
			holder.id_searchitem_price = (TextView) convertView
					.findViewById(R.id.id_searchitem_price);
			holder.id_searchitem_paynum = (TextView) convertView
					.findViewById(R.id.id_searchitem_paynum);
			holder.id_searchitem_place = (TextView) convertView
					.findViewById(R.id.id_searchitem_place);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The info field holds the last bound row only, which is why the click listener reads its
		// goods from a keyed tag.
		info = infos.get(position);

		// The placeholder is set before loading, so a recycled row does not keep showing the
		// previous goods' image while the new one loads.
		holder.id_searchitem_goodsiv.setImageResource(R.drawable.shopinfo_bg);
		// The image URL is resized to 702×390 before display.
		MyApplication
				.getApplicationInstance()
				.displayImg(
						Common.getInstance().resizeUrl(info.getImage(), 702,
								390), holder.id_searchitem_goodsiv);
		holder.id_searchitem_place.setText(info.getPlace());
		holder.id_searchitem_goodstitle.setText(info.getName());
		holder.id_searchitem_price.setText("￥"
				+ Common.getInstance().parsePrice(info.getPrice()));
		// A count of 35 shows as "35人购买".
		holder.id_searchitem_paynum.setText(info.getTotalSale() + "人购买");

		holder.id_searchitem_retrl.setTag(R.id.id_searchitem, info);
		holder.id_searchitem_retrl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GoodsByCate tag = (GoodsByCate) v.getTag(R.id.id_searchitem);
				Intent intent = new Intent(context, ActivityGoodsInfo.class);
				// A tap that fails the fast-click check builds the intent but launches nothing.
				if (Common.getInstance().isNotFastClick()) {
					intent.putExtra("goodId", tag.getId());
					intent.putExtra("imgUrl", tag.getImage());
					ActivityTransitionLauncher.with(context).from(v)
							.launch(intent);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		RelativeLayout id_searchitem_retrl;
		ImageView id_searchitem_goodsiv;
		TextView id_searchitem_goodstitle;
		TextView id_searchitem_price;
		TextView id_searchitem_paynum;
		TextView id_searchitem_place;
	}

	/**
	 * Clears the current list, then switches to the given list and redraws.
	 */
	public void refreshData(List<GoodsByCate> infos) {
		this.infos.clear();
		this.infos = infos;
		this.notifyDataSetChanged();
	}
}
