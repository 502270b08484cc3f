/*
 * Binds a list of GoodsByCate items to grid cells inflated from gv_item_goods, showing the name,
 * the parsed price after a "￥" sign and a "销量:" sales count. getView reuses recycled cells through
 * a ViewHolder stored as the view's tag, so view lookups and font setup run only when a cell is
 * first inflated. On every bind the image height is recomputed from the screen width, and an image
 * URL resized to 500 by 500 is passed to the application's image loader.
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
import com.pelrira.toomao.classes.GoodsByCate;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.tools.ConvertUtils;

import java.util.List;

public class GoodsByCateAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<GoodsByCate> goods;
	private Context context;
	/**
	 * Holds the item bound by the latest getView call and is overwritten on each call, so it never
	 * refers to a particular cell.
	 */
	private GoodsByCate good;

	/**
	 * Caches one cell's child views so a recycled cell skips findViewById.
	 */
	private static class ViewHolder {
		private ImageView id_goods_iv;
		TextView id_goods_title;

		TextView id_goods_newprice;
		TextView id_goods_oldprice;

		RelativeLayout id_goods_oldrl;
	}

	public GoodsByCateAdapter(Context con, List<GoodsByCate> goods) {
		try {
			mInflater = LayoutInflater.from(con);
			this.goods = goods;
			context = con;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getCount() {
		// Yields goods.size(), since a size is never negative; goods must not be null here because
		// the constructor stores it without a check.
		return goods.size() > 0 ? goods.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list contents shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gv_item_goods, null);

			holder.id_goods_title = (TextView) convertView
					.findViewById(R.id.id_goods_title);
			holder.id_goods_newprice = (TextView) convertView
					.findViewById(R.id.id_goods_newprice);

			holder.id_goods_oldprice = (TextView) convertView
					.findViewById(R.id.id_goods_oldprice);
			holder.id_goods_iv = (ImageView) convertView
					.findViewById(R.id.id_goods_iv);
			TextView[] tvs = { holder.id_goods_title, holder.id_goods_newprice,
					holder.id_goods_oldprice };
			// Fonts are applied only on inflation; recycled cells keep the fonts they already
			// have.
			Common.getInstance().setFonts(context, tvs);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		good = goods.get(position);

		holder.id_goods_title.setText(good.getName());
		holder.id_goods_newprice.setText("￥"
				+ Common.getInstance().parsePrice(good.getPrice()));
		// The sales count goes into the view named for the old price, prefixed by its label.
		holder.id_goods_oldprice.setText("销量:" + good.getTotalSale());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.id_goods_iv
				.getLayoutParams();
		// two columns share the screen width minus the margins
		int w = (MyApplication.getApplicationInstance().getDisPlay().widthPixels - ConvertUtils
				.dip2px(context, 47.0F)) / 2;
		// The image fills its cell's width while its height is w, so with a 1080 px screen and 47
		// dp equal to 141 px, the height is (1080 - 141) / 2 = 469 px.
		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		params.height = w;
		holder.id_goods_iv.setLayoutParams(params);
		String url = Common.getInstance().resizeUrl(good.getImage(), 500, 500);
		MyApplication.getApplicationInstance().displayImg(url,
				holder.id_goods_iv);
		return convertView;
	}
}
