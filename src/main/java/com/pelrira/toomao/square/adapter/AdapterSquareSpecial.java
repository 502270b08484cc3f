/*
 * Backs a ListView of special-topic banners from one SquareAll.ViewsEntity, each row being a
 * single image. The constructor precomputes a side margin and the entity's height-to-width ratio
 * from the screen width. getView inflates item_square_theme once per new row and sizes the image
 * from those values. On every call it then loads the current item's image and routes taps to
 * Common.webGo, with the item kept in the view's tag.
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

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.SquareAll;
import com.pelrira.toomao.classes.SquareAll.Items;
import com.pelrira.toomao.common.Common;

import java.util.List;

public class AdapterSquareSpecial extends BaseAdapter {

	private LayoutInflater inflater;
	Activity context;
	private List<Items> infos;
	private String titleType;
	private Items info;
	private LinearLayout.LayoutParams params;
	private DisplayMetrics displayMetrics;
	private int screenWidth,margin;
	private float scale;


	public AdapterSquareSpecial(Activity context,SquareAll.ViewsEntity moreViews) {

		this.context = context;
		inflater = LayoutInflater.from(context);
		infos = moreViews.getItems();
		titleType = moreViews.getTitle();
		displayMetrics = MyApplication.getApplicationInstance().getDisPlay();
		screenWidth = displayMetrics.widthPixels ;
		// 3.2% of the screen width, truncated to an int: 720 px gives 23.
		margin = (int) (screenWidth * 0.032);
		// Float division because the height is cast first; a 750 x 300 entity gives 0.4.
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
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
            //主题iv
			convertView = inflater.inflate(R.layout.item_square_theme, null);
			holder.id_square_theme = (ImageView) convertView
					.findViewById(R.id.id_square_theme);
			// The height follows the entity's ratio: a 720 px screen and a ratio of 0.4 give a 288
			// px image. The margins narrow the image but leave this height unchanged.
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
		// 根据宽度压缩成适合url
		String url = Common.getInstance()
				.resizeUrl(info.getImage(), 702, 390);
		MyApplication.getApplicationInstance().displayImg(url, holder.id_square_theme);
		// Tagging the view with the item lets the click handler find the item the row shows now,
		// even after recycling.
		holder.id_square_theme.setTag(info);
		holder.id_square_theme.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Taps do nothing unless Common.isNotFastClick() allows them and the tag holds an
				// item.
				if(Common.getInstance().isNotFastClick()){
					Items infoo = (Items) arg0.getTag();
					if(infoo != null){
						Common.getInstance().webGo(context, arg0, infoo.getUrl(), infoo.getImage(),false);
					}
				}
			}
		});
		return convertView;
	}
}
