/*
 * Shows a list of ShopBaobei rows. For each row it binds the name, the price and a round image
 * resized to 200x200, and wires three action areas. getView inflates myshop_list_item only when
 * there is no recycled view, and caches the child lookups in a ViewHolder stored as the view's
 * tag. The edit area starts BaobeiEditActivity, the share area calls Common.showShare, and the
 * yulan area starts ActivityGoodsInfo. The isSailling flag, fixed at construction, picks the icon
 * set and is passed on to the edit screen. refreshData swaps the backing list and makes the list
 * redraw.
 */
package com.pelrira.toomao.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrira.toomao.BaobeiEditActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.ShopBaobei;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.share.ShareModel;
import com.pelrira.toomao.square.ActivityGoodsInfo;

import java.util.ArrayList;

public class MyShopBaobeiAdapter extends BaseAdapter {
	/**
	 * May be null; getCount then reports 0, so no rows are requested.
	 */
	ArrayList<ShopBaobei> listData = null;
	LayoutInflater inflater = null;
	/**
	 * Points at the holder of the row being bound in the current getView call; it is reassigned on
	 * every call, either new or taken from the recycled view's tag.
	 */
	ViewHolder holder = null;
	Activity context = null;
	MyApplication application = null;
	/**
	 * Chooses the _hong icon variants and is forwarded to BaobeiEditActivity under the key
	 * "isSailling".
	 */
	boolean isSailling = false;

	public MyShopBaobeiAdapter(Activity context, ArrayList<ShopBaobei> listData, boolean isSailling) {
		this.inflater = LayoutInflater.from(context);
		this.listData = listData;
		this.context = context;
		this.isSailling = isSailling;
		application = MyApplication.getApplicationInstance();
	}

	@Override
	public int getCount() {
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an id follows the slot, not the item, after
		// refreshData.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// With no view to recycle, the row is inflated once and its children cached, so later
		// binds of this view skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.myshop_list_item, null);
			holder.baobeiName = (TextView) convertView
					.findViewById(R.id.baobei_name);
			holder.baobeiPrice = (TextView) convertView
					.findViewById(R.id.price);
			holder.bianjiLayout = (RelativeLayout) convertView
					.findViewById(R.id.bianji_layout);
			holder.shareLayout = (RelativeLayout) convertView
					.findViewById(R.id.share_layout);
			holder.yulanLayout = (RelativeLayout) convertView
					.findViewById(R.id.yulan_layout);
			holder.headerImg = (ImageView) convertView
					.findViewById(R.id.baobei_title_img);
			holder.bianjiImgV = (ImageView) convertView
					.findViewById(R.id.bianji_img);
			holder.yulanImgV = (ImageView) convertView
					.findViewById(R.id.yulan_img);
			holder.fenxiangImgV = (ImageView) convertView
					.findViewById(R.id.share_img);
			holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each field binds inside its own try, so an exception from one getter or a null row
		// leaves the other fields bound.
		try {
			holder.baobeiName.setText(listData.get(position).getName());
		} catch (Exception e) {
		}

		try {
			// The yuan sign ￥ is prefixed directly to whatever getPrice returns, with no
			// formatting.
			holder.baobeiPrice.setText("￥"
					+ listData.get(position).getPrice());
		} catch (Exception e) {
		}
		try {
			// The URL goes through Common.resizeUrl at 200x200 before displayRoundImg loads it
			// into headerImg.
			application.displayRoundImg(
					Common.getInstance().resizeUrl(
							listData.get(position).getImage(), 200, 200),
					holder.headerImg);
		} catch (Exception e) {
		}

		try {
			// Both branches set all three icons, so a recycled view never keeps the icons left
			// from its previous row.
			if (isSailling) {
				holder.bianjiImgV.setImageResource(R.drawable.bianji_hong);
				holder.yulanImgV.setImageResource(R.drawable.yulan_hong);
				holder.fenxiangImgV.setImageResource(R.drawable.fenxiang_hong);
			} else {
				holder.bianjiImgV.setImageResource(R.drawable.bianji);
				holder.yulanImgV.setImageResource(R.drawable.yulan);
				holder.fenxiangImgV.setImageResource(R.drawable.fenxiang);
			}
			
			// Only the final row hides its divider, and VISIBLE is restored explicitly because a
			// recycled view may have been the last row before; with 5 rows, position 4 hides the
			// line and positions 0 to 3 show it.
			if(position == listData.size() -1)
			{
				holder.line.setVisibility(View.GONE);
			}else
			{
				holder.line.setVisibility(View.VISIBLE);
			}

			// Listeners are replaced on every bind so the position they capture matches the row
			// now shown.
			holder.bianjiLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Navigation runs only when Common.isNotFastClick returns true.
					if (Common.getInstance().isNotFastClick()) {
						Intent intent = new Intent(context,
								BaobeiEditActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("isSailling", isSailling);
						bundle.putString("id", listData.get(position).getId());
						intent.putExtras(bundle);
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
					}
				}
			});

			holder.shareLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The share payload maps image to image URL, price to text, name to title and
					// product URL to URL.
					ShareModel shareModel = new ShareModel();
					shareModel.setImageUrl(listData.get(position)
							.getImage());
					shareModel.setText(listData.get(position).getPrice());
					shareModel.setTitle(listData.get(position)
							.getName());
					shareModel.setUrl(listData.get(position)
							.getProductUrl());
					Common.getInstance().showShare(context, shareModel);

				}
			});
			holder.yulanLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (Common.getInstance().isNotFastClick()) {
						Intent intent = new Intent(context,
								ActivityGoodsInfo.class);
						// Passes the row's id as "goodId" and "myShop" as "from".
						intent.putExtra("goodId", listData.get(position).getId());
						intent.putExtra("from", "myShop");
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
					}
				}
			});
		} catch (Exception e) {
		}
		// Reapplied on every bind, for new and recycled rows alike.
		convertView.setBackgroundResource(R.drawable.shape_myshop_item_bg_selector);
		return convertView;
	}

	class ViewHolder {
		TextView baobeiName = null;
		TextView baobeiPrice = null;
		ImageView headerImg = null;
		RelativeLayout bianjiLayout = null;
		RelativeLayout shareLayout = null;
		RelativeLayout yulanLayout = null;
		ImageView bianjiImgV = null;	
		ImageView yulanImgV = null;
		ImageView fenxiangImgV = null;
		View line = null;
	}

	/**
	 * Keeps the given list by reference; notifyDataSetChanged makes the list call getCount and
	 * getView again.
	 */
	public void refreshData(ArrayList<ShopBaobei> list) {
		try {
			listData = list;
			notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

}
