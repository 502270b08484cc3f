/*
 * Binds a list of Dongtai posts to rows that show an image, title, note, praise and comment
 * counts, and a creation date, reusing row views through ViewHolder tags. Tapping a row opens
 * DongtaiEditActivity with the post id. A long press asks for confirmation and then deletes the
 * post over HTTP on a background thread. The adapter never removes a deleted row itself: it
 * reports results to the handler given at construction, and the caller supplies new data through
 * refreshList.
 */
package com.pelrira.toomao.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrira.toomao.DongtaiEditActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.Dongtai;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.ThreadUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 我的动态适配器
 */
public class DongTaiItemAdapter extends BaseAdapter {
	Activity context = null;
	ArrayList<Dongtai> dongtaiList = null;
	MyApplication application = null;
	/**
	 * One Calendar is reused for every row's date conversion instead of being created on each
	 * bind.
	 */
	Calendar calendar = null;
	Handler handler = null;
	
	public DongTaiItemAdapter(Activity context,ArrayList<Dongtai> dongtaiList,Handler handler){
		this.context = context;
		this.dongtaiList = dongtaiList;
		this.application = MyApplication.getApplicationInstance();
		this.calendar = Calendar.getInstance();
		this.handler = handler;
	}
	
	@Override
	public int getCount() {
		return dongtaiList.size();
	}

	@Override
	public Object getItem(int position) {
		return dongtaiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dongtai_manager_item, null);
			
			holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
			holder.titleText = (TextView)convertView.findViewById(R.id.title_text);
			holder.descText = (TextView)convertView.findViewById(R.id.desc_text);
			holder.zanText = (TextView)convertView.findViewById(R.id.dianzan_text);
			holder.pinglunText = (TextView)convertView.findViewById(R.id.liuyan_text);
			holder.imgV = (ImageView)convertView.findViewById(R.id.dongtai_img);
			holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.my_dongtai_item_layout);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Dongtai dongtai = dongtaiList.get(position);
		MyApplication.getApplicationInstance().displayImg(Common.getInstance().resizeUrl(dongtai.getImage(), 400, 400), holder.imgV);
		holder.titleText.setText(dongtai.getTitle());
		holder.descText.setText(dongtai.getNote());
		holder.zanText.setText("点赞/"+dongtai.getPraiseCount());
		holder.pinglunText.setText("评论/"+dongtai.getCmtCount());
		try{
			// getDateCreated must hold epoch milliseconds as decimal text. Calendar.MONTH is
			// zero-based, hence the +1. A value that fails to parse is swallowed by the catch, and
			// the time text is left as it was. For example, month index 2 and day 7 come out as
			// "/03/07" after dealTime padding.
			calendar.setTimeInMillis(Long.parseLong(dongtai.getDateCreated()));
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH)+1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			holder.timeText.setText(year+"/"+dealTime(month+"")+"/"+dealTime(day+""));
		}catch(Exception e){}
		
		// Listeners are set again on every bind, so a recycled row's tap and long press refer to
		// the position it now shows.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isNotFastClick drops rapid repeats, so one burst of taps opens one edit screen.
				if (Common.getInstance().isNotFastClick()) {
					Intent intent = new Intent(context, DongtaiEditActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", dongtaiList.get(position).getId());
					intent.putExtras(bundle);
					context.startActivity(intent);
					context.overridePendingTransition(
							R.anim.comm_slide_in_from_right,
							R.anim.comm_scale_out);
				}
			}
		});
		
		holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("提示");
						builder.setMessage("您确定删除此条动态吗?");
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The network call runs off the main thread, and results come back
								// only through the handler: what 3 with the position in obj on
								// success, what 4 on a failure with any code other than 400, and
								// no message at all for code 400.
								ThreadUtils.newThread(new Runnable() {
									
								@Override
								public void run() {
									// The id is read from the list when the delete runs, so it
									// comes from whatever list refreshList last set.
									String url = "https://api.mall.example/1.1/activities/"+dongtaiList.get(position).getId();
									RestResult restResult = HttpDownloader.Instance().httpClientDelete(url, context);
									if (restResult.isSuccess()) {
										Message msg = new Message();
										msg.what = 3;	//删除成功
										msg.obj = position;
										handler.sendMessage(msg);
									}else if(restResult.getCode()!=400){ 
										handler.sendEmptyMessage(4);
									}
								}});						
							}
						});
						Dialog dialog = builder.create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
						// Returning true stops the same press from also opening the edit screen
						// once the dialog is shown.
						return true;
					}
				});
		
		return convertView;
	}
	
	class ViewHolder{
		TextView timeText = null;	//时间
		TextView titleText = null;	//标题
		TextView descText = null;	//内容介绍
		TextView zanText = null;	//点赞
		TextView pinglunText = null;	//评论
		ImageView imgV = null;
		RelativeLayout itemLayout = null;
	}
	
	public void refreshList(ArrayList<Dongtai> dongtaiList){
		this.dongtaiList = dongtaiList;
		notifyDataSetChanged();
	}

	/**
	 * Left-pads a one-character number with a zero so each date field has two digits: "7" becomes
	 * "07", while "12" is returned unchanged.
	 */
	private String dealTime(String string) {
		return (string.length()<2)?("0"+string):string;
	}

}
