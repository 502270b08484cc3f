/*
 * Binds a list of VisitorFans to rows that show a round head image, the nickname and a "关注于" date
 * line. refreshList swaps in a new list and redraws. getView reuses recycled rows through
 * ViewHolder and resets each field on every bind.
 */
package com.pelrira.toomao.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.VisitorFans;
import com.pelrira.toomao.common.Common;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Rows of the shop's fans: head image, nickname and the day the fan followed the shop.
 */
public class GuestFansAdapter extends BaseAdapter {

	Activity activity = null;
	ArrayList<VisitorFans> listData = null;
	LayoutInflater inflater = null;
	/**
	 * A single formatter per adapter, used only while binding rows.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	public GuestFansAdapter(Activity activity, ArrayList<VisitorFans> listData) {
		this.activity = activity;
		this.listData = listData;
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * The given list replaces the old reference; nothing is merged.
	 */
	public void refreshList(ArrayList<VisitorFans> listData) {
		this.listData = listData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.guest_fans_item, null);
			holder = new ViewHolder();
			holder.headImg = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.nickNameText = (TextView) convertView.findViewById(R.id.nick_name);
			holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VisitorFans fans = listData.get(position);
		// The default head is set first so a recycled row never shows the previous fan's picture
		// while loading or when this fan has no head.
		holder.headImg.setImageResource(R.drawable.default_header);
		if (fans.getHead() != null && !fans.getHead().isEmpty()) {
			// The head URL goes through resizeUrl with 100 by 100 before it is displayed round.
			MyApplication.getApplicationInstance().displayRoundImg(Common.getInstance().resizeUrl(fans.getHead(), 100, 100), holder.headImg);
		}
		holder.nickNameText.setText(fans.getNickname());
		// dateCreated is epoch milliseconds held as a string, as in the order lists.
		try {
			// A null or non-numeric string makes parseLong throw; the catch leaves the time line
			// blank.
			holder.timeText.setText("关注于 " + format.format(new Date(Long.parseLong(fans.getDateCreated()))));
		} catch (Exception e) {
			holder.timeText.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		ImageView headImg = null;
		TextView nickNameText = null;
		TextView timeText = null;
	}
}
