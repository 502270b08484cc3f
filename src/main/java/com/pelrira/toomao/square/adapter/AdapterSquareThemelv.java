/*
 * Lists theme topics (SquareAllInfo.TopicsEntity) as full-width banner images in a ListView. Rows
 * are recycled through a ViewHolder stored in the view tag. Each bind loads the topic image and
 * stores the topic id on the image view. A tap logs an analytics event and opens ActivityThemeVp
 * with that id. refresh swaps in a new topic list and redraws.
 */
package com.pelrira.toomao.square.adapter;

import android.app.Activity;
import android.content.Intent;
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
import com.pelrira.toomao.classes.SquareAllInfo.TopicsEntity;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.square.ActivityThemeVp;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AdapterSquareThemelv extends BaseAdapter {

	private LayoutInflater inflater;
	Activity context;
	private List<TopicsEntity> infos;
	private TopicsEntity info;
	private LinearLayout.LayoutParams params;
	private DisplayMetrics displayMetrics;
	private int screenWidth,margin;


	public AdapterSquareThemelv(Activity context,List<TopicsEntity> themeLvInfos) {

		this.context = context;
		inflater = LayoutInflater.from(context);
		this.infos = themeLvInfos;
		displayMetrics = MyApplication.getApplicationInstance().getDisPlay();
		screenWidth = displayMetrics.widthPixels ;
		// 3.2% of the screen width, truncated: 1080 px gives 34.
		margin = (int) (screenWidth * 0.032);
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
			convertView = inflater.inflate(R.layout.item_square_theme, null);
			holder.id_square_theme = (ImageView) convertView
					.findViewById(R.id.id_square_theme);
			// Here the height is a fixed 0.52 of the screen width rather than a ratio taken from
			// the data: 1080 px gives 561 px.
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (screenWidth * 0.52));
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
		// Stores only the id string, which the click handler casts back to String for the
		// "themeId" extra.
		holder.id_square_theme.setTag(info.getId());
		holder.id_square_theme.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Without a pass from Common.isNotFastClick(), neither the analytics event nor the
				// activity start happens.
				if(Common.getInstance().isNotFastClick()){
				MobclickAgent.onEvent(context, "square_theme");
					Intent intent = new Intent(context,
							ActivityThemeVp.class);
					intent.putExtra("themeId", (String) arg0.getTag());
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				}
			}
		});
		return convertView;
	}

	public void refresh(List<TopicsEntity> insert){
		// The previous list object is emptied in place before the new one replaces it. That
		// previous list is the one given to the constructor or to the last refresh.
		this.infos.clear();
		this.infos = insert;
		notifyDataSetChanged();
	}
}
