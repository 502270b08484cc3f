/*
 * Adapts a list of SearchShop objects to rows of the gv_item_goods layout. Each row gets the
 * shop's name as its title, and the shop's image is loaded into the image view. Child views are
 * cached in a ViewHolder stored in each row's tag; the two price views are looked up but not
 * filled.
 */
package com.pelrira.toomao.square;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.SearchShop;

import java.util.List;

/**
 * 搜索店铺的列表adapter
 * 
 */
public class SearchShopsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	private SearchShop shop;

	private List<SearchShop> shops; // 店铺list

	/**
	 * Holds the caller's list reference, so the caller must call notifyDataSetChanged after
	 * changing that list.
	 */
	public SearchShopsAdapter(Context con, List<SearchShop> shops) {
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
		// Ids are row positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only when a row is first inflated; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gv_item_goods,
					null);
			holder.id_goods_title = (TextView) convertView
					.findViewById(R.id.id_goods_title);
			holder.id_goods_newprice = (TextView) convertView
					.findViewById(R.id.id_goods_newprice);
			holder.id_goods_oldprice = (TextView) convertView
					.findViewById(R.id.id_goods_oldprice);
			holder.id_goods_iv = (ImageView) convertView
					.findViewById(R.id.id_goods_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// shop is overwritten on every call and used only during this bind.
		shop = shops.get(position);
		holder.id_goods_title.setText(shop.getName());
		MyApplication.getApplicationInstance().displayImg(
				shop.getImage(), holder.id_goods_iv);

		return convertView;
	}

	private static class ViewHolder {
		TextView id_goods_title;
		TextView id_goods_newprice;
		TextView id_goods_oldprice;
		RelativeLayout id_goods_oldrl;
		private ImageView id_goods_iv;
	}

}
