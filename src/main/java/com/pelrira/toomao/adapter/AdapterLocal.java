/*
 * Supplies a list widget with one full-width image row per product entry, each row fixed at 0.52
 * of the screen width in height. The layout params are computed once in the constructor and shared
 * by every row. Each row first shows a placeholder drawable, then hands a resized image address to
 * the application's image loader.
 */
package com.pelrira.toomao.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.LocalInfoNew;
import com.pelrira.toomao.common.Common;

import java.util.List;

public class AdapterLocal extends BaseAdapter {
	
	private Context context;
	private List<LocalInfoNew.ProductEntity> infos;
	private LocalInfoNew.ProductEntity info;
	private DisplayMetrics displayMetrics;
	private AbsListView.LayoutParams params;
	private int height;

	public AdapterLocal(Context context, List<LocalInfoNew.ProductEntity> infos) {
		super();
		this.context = context;
		this.infos = infos;
		displayMetrics = MyApplication.getApplicationInstance().getDisPlay();
		// For example, a 1080 px wide screen gives 561 px rows, because the int cast truncates
		// 561.6.
		height = (int) (displayMetrics.widthPixels * 0.52F);
		params = new AbsListView.LayoutParams
				(AbsListView.LayoutParams.MATCH_PARENT, height);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on every call and convertView is not reused.
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setLayoutParams(params);
		image.setImageResource(R.drawable.shopinfo_bg);
		// The entry's own width and height go to resizeUrl along with its image address.
		MyApplication.getApplicationInstance().displayImg(Common.getInstance()
				.resizeUrl(infos.get(position).getProductImage(), 
						infos.get(position).getWidth(),infos.get(position).getHeight()), image);
		return image;
	}

}
