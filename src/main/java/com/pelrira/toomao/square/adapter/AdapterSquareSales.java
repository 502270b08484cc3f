/*
 * Backs a ListView of sale banners taken from one SquareAll.ViewsEntity. The constructor reads the
 * screen width and derives a side margin and the entity's height-to-width ratio. getView builds or
 * recycles a row through the ViewHolder tag pattern and sizes the banner from those values. It
 * fills in the title, subtitle and image, and hands taps to Common.webGo with the item stored on
 * the image view. Every row uses the fields info and params as shared scratch space.
 */
package com.pelrira.toomao.square.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.SquareAll;
import com.pelrira.toomao.classes.SquareAll.Items;
import com.pelrira.toomao.common.Common;

import java.util.List;

public class AdapterSquareSales extends BaseAdapter {

	private LayoutInflater inflater;
	Activity context;
	private List<Items> infos;
	private Items info;
	private LinearLayout.LayoutParams params;
	private SquareAll.ViewsEntity moreViews;
	private DisplayMetrics displayMetrics;
	private int screenWidth,margin;
	private float scale;


	public AdapterSquareSales(Activity context,SquareAll.ViewsEntity moreViews) {

		this.context = context;
		inflater = LayoutInflater.from(context);
		infos = moreViews.getItems();
		this.moreViews = moreViews;

		displayMetrics = MyApplication.getApplicationInstance().getDisPlay();
		screenWidth = displayMetrics.widthPixels ;
		// The side margin is 3.2% of the screen width, truncated: 1080 px gives 34.
		margin = (int) (screenWidth * 0.032);
		// Casting the height first makes this a float division; a 702 x 390 entity gives about
		// 0.556.
		scale = (float)moreViews.getHeight()/moreViews.getWidth();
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
	class ViewHolder{
		ImageView id_square_theme = null;
		TextView id_sales_time;
		TextView id_sales_title;
		View id_sales_view;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row gets a new holder and banner size; recycled rows already
		// carry both in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
            //主题iv
			convertView = inflater.inflate(R.layout.item_square_sales, null);
			holder.id_square_theme = (ImageView) convertView
					.findViewById(R.id.id_square_theme);
			holder.id_sales_view = convertView.findViewById(R.id.id_sales_view);
			holder.id_sales_title = (TextView) convertView.findViewById(R.id.id_sales_title);
			holder.id_sales_time = (TextView) convertView.findViewById(R.id.id_sales_time);
			// The banner height keeps the entity's aspect ratio across the screen width: 1080 px
			// times 0.556 gives 600 px. The margins narrow the banner but do not change this
			// height.
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (screenWidth * scale));
			params.setMargins(margin, 0, margin, 0);
			holder.id_square_theme.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		info = infos.get(position);
		holder.id_sales_title.setText(info.getTitle());
		// Only the row at the last position hides its separator view.
		if(position == infos.size() - 1){
			holder.id_sales_view.setVisibility(View.GONE);
		}
		// 根据宽度压缩成适合url
		String url = Common.getInstance()
				.resizeUrl(info.getImage(), 702, 390);
		MyApplication.getApplicationInstance().displayImg(url, holder.id_square_theme);
		// The tag carries the item itself, so the click handler reads the item the view currently
		// shows rather than a value captured earlier.
		holder.id_square_theme.setTag(info);
		holder.id_square_theme.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(Common.getInstance().isNotFastClick()){
					Items infoo = (Items) arg0.getTag();
					if(infoo != null){
						Common.getInstance().webGo(context, arg0, infoo.getUrl(), infoo.getImage(),false);

					}
				}
			}
		});
		holder.id_sales_time.setText(info.getSubTitle());
		return convertView;
	}
}
