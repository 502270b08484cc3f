/*
 * Lists invalid shopping-cart items. Each row is a map of strings read by the keys goodsImg,
 * seriesName, price, count, cause, productId and seriesId, and it is drawn in the cart item layout
 * with the invalid markers shown. Tapping a row opens ActivityGoodsInfo with the product id unless
 * edit mode is on. A long press asks for confirmation and then, on a background thread, posts a
 * cart update that deletes the row's series id. On success it broadcasts a DeleteGoodsEvent and
 * drops the row, and the caller's handler receives message 7 on success or 4 on failure.
 */
package com.pelrira.toomao.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.DashLine;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.DeleteGoodsEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.square.ActivityGoodsInfo;
import com.pelrira.toomao.tools.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 失效商品适配器
 */
public class InvilideGoodsAdapter extends BaseAdapter {
	ArrayList<HashMap<String, String>> invilideListData = null;
	LayoutInflater mInflater = null;
	Activity mContext = null;
	Handler handler = null;
	/**
	 * Set through setEditModeStatus; it blocks only the opening of the goods page, not the
	 * long-press delete.
	 */
	boolean isEditMode = false;	//是否是编辑模式
	
	public InvilideGoodsAdapter(ArrayList<HashMap<String, String>> contactListData,Activity context,Handler handler) {
		invilideListData = contactListData;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return invilideListData.size();
	}

	@Override
	public Object getItem(int position) {
		return invilideListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shoping_car_goods_item, null);
			holder.goodsCheckView =  (ImageView)convertView.findViewById(R.id.check_view);
			
			holder.goodsImg = (ImageView)convertView.findViewById(R.id.goods_img);
			holder.goodsTitle = (TextView)convertView.findViewById(R.id.goods_desc);
			holder.priceText = (TextView)convertView.findViewById(R.id.price);
			holder.minusImgV = (ImageView)convertView.findViewById(R.id.minus);
			holder.plusImgV = (ImageView)convertView.findViewById(R.id.plus);
			holder.dashLine = (DashLine)convertView.findViewById(R.id.dash_line);
			holder.causeText = (TextView)convertView.findViewById(R.id.cause_text);
			holder.countText = (TextView)convertView.findViewById(R.id.count);
			holder.invilideView = convertView.findViewById(R.id.invilide_view);
			holder.goodsItem = (LinearLayout)convertView.findViewById(R.id.goods_item);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The layout is shared with ordinary cart rows, so the check icon, markers, step icons and
		// cause text are set on every bind, overriding whatever a recycled view held.
		holder.goodsCheckView.setImageResource(R.drawable.invilide_icon);
		holder.goodsCheckView.setVisibility(View.VISIBLE);
		holder.invilideView.setVisibility(View.VISIBLE);
		// When the image key is missing, no load is started and the image view is left untouched.
		if (invilideListData.get(position).get("goodsImg")!=null) {
			MyApplication.getApplicationInstance().displayImg(
					Common.getInstance().resizeUrl(invilideListData.get(position).get("goodsImg"),400,400)
					, holder.goodsImg);
		}
		holder.goodsTitle.setText(invilideListData.get(position).get("seriesName"));
		holder.goodsTitle.setMaxLines(2);
		holder.minusImgV.setImageResource(R.drawable.icon_sub_un);
		holder.plusImgV.setImageResource(R.drawable.icon_plus_un);
		// Every row needs a price entry, since equals is called on it directly. The exact text
		// 10000000 is shown as 1000万 instead of the digits.
		if (invilideListData.get(position).get("price").equals("10000000")) {
			holder.priceText.setText("￥1000万");
		}else{
			holder.priceText.setText("￥"+invilideListData.get(position).get("price"));
		}
		holder.countText.setText(invilideListData.get(position).get("count"));
		holder.causeText.setVisibility(View.VISIBLE);
		holder.causeText.setText(invilideListData.get(position).get("cause"));
		// The dividing line is hidden only under the last row, for example position 4 of five
		// rows.
		if (position==invilideListData.size()-1) {
			holder.dashLine.setVisibility(View.GONE);
		}else{
			holder.dashLine.setVisibility(View.VISIBLE);
		}
		
		holder.goodsItem.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Taps do nothing in edit mode; outside it, isNotFastClick drops rapid repeats.
				if (!isEditMode) {
					if(Common.getInstance().isNotFastClick()){
						Intent mIntent = new Intent(mContext,ActivityGoodsInfo.class);
						mIntent.putExtra("goodId", invilideListData.get(position).get("productId"));
						mContext.startActivity(mIntent);
						mContext.overridePendingTransition(
								R.anim.comm_slide_in_from_right,
								R.anim.comm_scale_out);
					}
				}
			}
		});
		
		holder.goodsItem.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("提示");
				builder.setMessage("您确认删除该商品吗？");
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ThreadUtils.newThread(new Runnable() {
							
							@Override
							public void run() {
								// The request body is a JSON object whose del key holds a
								// one-element list containing the row's series id.
								HashMap<String, Object> params = new HashMap<String, Object>();
								ArrayList<String> del = new ArrayList<String>();
								del.add(invilideListData.get(position).get("seriesId"));
								params.put("del", del);
								String jsonString = new Gson().toJson(params);
								RestResult restResult = HttpDownloader.Instance().httpClientPost(
										"https://api.mall.example/1.1/cart/update", jsonString, mContext);
								// Success means the status code's decimal text starts with 2, so
								// 200 and 204 both pass. Code 400 sends nothing, and any other
								// code sends message 4.
								if((""+restResult.getCode()).startsWith("2")){
									// The map is fetched before the event is posted, so the series
									// id that is broadcast comes from the same map that is later
									// removed.
									final HashMap<String, String> row = invilideListData.get(position);
									EventBus.getDefault().post(new DeleteGoodsEvent(row.get("seriesId")));
									// The row is removed on the UI thread by object, so a row that a
									// DeleteGoodsEvent subscriber already removed is not removed twice,
									// and the adapter is notified at once; the handler then receives
									// message 7.
									mContext.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											invilideListData.remove(row);
											notifyDataSetChanged();
											handler.sendEmptyMessage(7);
										}
									});
								}else if(restResult.getCode() != 400){
									handler.sendEmptyMessage(4);
								}
							}
						});
					}
				});
				Dialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				// Returning true consumes the long press, so no click is delivered after it.
				return true;
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView goodsCheckView = null;//是否选择
		ImageView goodsImg = null;	//商品图片
		TextView goodsTitle = null; //标题
		TextView priceText = null; //价格
		ImageView minusImgV = null; //减
		ImageView plusImgV = null;	//加
		DashLine dashLine = null;	//分割线
		TextView causeText = null;	//失效原因
		TextView countText = null;	//数量
		LinearLayout goodsItem = null; //商品item
		View invilideView = null;  //失效感叹号
	}
	
	public void refreshData(ArrayList<HashMap<String, String>> contactListData) {
		// Replaces the list reference outright, without merging rows; later deletes remove from
		// this new list.
		invilideListData = contactListData;
		notifyDataSetChanged();
	}
	
	public void setEditModeStatus(boolean isEditMode){
		// Takes effect on the next tap, because the click listener reads the field when it fires,
		// not when the row is bound.
		this.isEditMode = isEditMode;
	}

}
