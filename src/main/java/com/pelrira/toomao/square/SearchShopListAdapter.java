/*
 * Adapts a list of SearchShopInfo objects to list rows. Each row shows the shop name, a popularity
 * line prefixed with 人气 and a round logo, and a fourth text view is hidden. Child views are cached
 * in a ViewHolder kept in each row's tag. refresh swaps in a new backing list and redraws the
 * list.
 */
package com.pelrira.toomao.square;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.SearchShopInfo;

import java.util.List;

public class SearchShopListAdapter extends BaseAdapter {
	private List<SearchShopInfo> shops;
	private LayoutInflater mInflater;
	/**
	 * Scratch reference to the shop being bound; getView reassigns it on each call and reads it
	 * only during that bind.
	 */
	private SearchShopInfo shop;
	/**
	 * Keeps the caller's list reference rather than a copy, so changes the caller makes to that
	 * list show once notifyDataSetChanged runs.
	 */
	public SearchShopListAdapter(Context con, List<SearchShopInfo> shops) {
		mInflater = LayoutInflater.from(con);
		this.shops = shops;
	}

	@Override
	public int getCount() {
		return shops.size();
	}

	@Override
	public Object getItem(int position) {
		return shops.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just row positions, so an id points to a different shop after the list is
		// refreshed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row; the row is inflated once and its
		// child views are cached so later binds skip findViewById.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lv_item_atteentionshop,
					null);

			holder.id_info_shopname = (TextView) convertView.findViewById(R.id.id_info_shopname);
			holder.id_info_xuan = (TextView) convertView.findViewById(R.id.id_info_xuan);
			holder.id_info_add = (TextView) convertView.findViewById(R.id.id_info_add);
			holder.id_info_shopimg = (ImageView) convertView.findViewById(R.id.id_info_shopimg);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		shop = shops.get(position);


		holder.id_info_shopname.setText(shop.getName());
		// Hidden on every bind, so a recycled row never shows this view either.
		holder.id_info_xuan.setVisibility(View.GONE);
		holder.id_info_add.setText("人气 " +shop.getHot());
		MyApplication.getApplicationInstance().displayRoundImg(
				shop.getLogo(), holder.id_info_shopimg);

		return convertView;
	}

	private static class ViewHolder {
		private ImageView id_info_shopimg;
		TextView id_info_shopname;
		TextView id_info_xuan;
		TextView id_info_add;
	}

	public void refresh(List<SearchShopInfo> shops){
		// Empties the list held until now, then the adapter holds the caller's new list reference.
		this.shops.clear();
		this.shops = shops;
		notifyDataSetChanged();
	}

}
