/*
 * Binds a list of goods to a list view whose rows alternate between two layouts: even positions
 * use the left layout and odd positions the right one. Because getItemViewType returns position
 * parity and getViewTypeCount returns 2, the list only hands back a recycled row built for the
 * same parity. getView then reuses the ViewHolder kept in the row's tag instead of looking the
 * child views up again.
 */
package com.pelrira.toomao.newsquare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.NewHotGoods;

import java.util.List;

public class AdapterNewHotGoods extends BaseAdapter {

	private LayoutInflater inflater;
	private List<NewHotGoods> infos;
	/**
	 * Scratch reference to the item being bound in the current getView call; it carries no state
	 * between calls.
	 */
	private NewHotGoods info;
	private Context context;

	public AdapterNewHotGoods(List<NewHotGoods> infos, Context context) {
		this.context = context;
		this.infos = infos;
		inflater = LayoutInflater.from(context);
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Gives 0 for even and 1 for odd positions, so position 5 is type 1 and uses the right
		// layout. The value must stay below getViewTypeCount.
		return position % 2;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			// The layout is chosen only for a new row. A recycled v already has the right layout
			// because its view type matched this position's parity.
			if (position % 2 == 0) {
				v = inflater.inflate(R.layout.item_hotgoods_left, null);
			} else {
				v = inflater.inflate(R.layout.item_hotgoods_right, null);
			}
			holder.id_square_goodstitle = (TextView) v
					.findViewById(R.id.id_square_goodstitle);
			holder.id_square_goodsdes = (TextView) v
					.findViewById(R.id.id_square_goodsdes);
			holder.id_square_goodsprice = (TextView) v
					.findViewById(R.id.id_square_goodsprice);
			holder.id_square_goodsiv = (ImageView) v
					.findViewById(R.id.id_square_goodsiv);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		info = infos.get(position);
		holder.id_square_goodstitle.setText(info.getName());
		holder.id_square_goodsdes.setText(info.getDes());
		holder.id_square_goodsprice.setText(info.getPrice());
		MyApplication.getApplicationInstance().displayImg(info.getImg(),
				holder.id_square_goodsiv);
		return v;
	}

	class ViewHolder {
		TextView id_square_goodstitle;
		TextView id_square_goodsdes;
		TextView id_square_goodsprice;
		ImageView id_square_goodsiv;
	}
}
