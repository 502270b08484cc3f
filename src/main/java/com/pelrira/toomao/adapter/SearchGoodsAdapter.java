/*
 * Binds search results of type GoodsByCate into RecyclerView rows. Each row shows a 702x390
 * resized image, the place, the name, the price parsed by Common and a sale count. Each row's item
 * is stored as a tag under R.id.id_searchitem, so the click listener reads the item bound to the
 * tapped view rather than the shared info field. A tap opens ActivityGoodsInfo through
 * ActivityTransitionLauncher, passing the id and image URL. refreshData replaces the list and
 * redraws all rows. getViewHeight measures a view's natural height.
 */
package com.pelrira.toomao.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.GoodsByCate;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.pre_lolipop.ActivityTransitionLauncher;
import com.pelrira.toomao.pull_refresh.PullLoadMoreRecyclerView;
import com.pelrira.toomao.square.ActivityGoodsInfo;

import java.util.List;

public class SearchGoodsAdapter extends RecyclerView.Adapter<SearchGoodsAdapter.ViewHolder> {
	Activity context;
	private LayoutInflater inflater;
	/**
	 * A scratch field overwritten by every bind; click handling does not read it.
	 */
	private GoodsByCate info;
	private DisplayMetrics display;
	private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
	private List<GoodsByCate> infos;
	public SearchGoodsAdapter(Activity context,PullLoadMoreRecyclerView mPullLoadMoreRecyclerView,List<GoodsByCate> infos){
		this.context = context;
		this.infos = infos;
		inflater = LayoutInflater.from(context);
		display = MyApplication.getApplicationInstance().getDisPlay();
		this.mPullLoadMoreRecyclerView = mPullLoadMoreRecyclerView;
	}
	
	@Override   
	public SearchGoodsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.item_search_ret, parent,false);
		ViewHolder holder = new ViewHolder(v);
		return holder;
	}

	
	
	
	@Override   
	public void onBindViewHolder(final ViewHolder holder, int position) {
		info = infos.get(position);
		// The row is reset to shopinfo_bg first, so a recycled row starts from the placeholder
		// instead of the previous item's image.
		holder.id_searchitem_goodsiv.setImageResource(R.drawable.shopinfo_bg);
		MyApplication.getApplicationInstance().displayImg(Common.getInstance().resizeUrl(info.getImage(), 702, 390), holder.id_searchitem_goodsiv);
		holder.id_searchitem_place.setText(info.getPlace());
		holder.id_searchitem_goodstitle.setText(info.getName());
		holder.id_searchitem_price.setText("￥"+Common.getInstance().parsePrice(info.getPrice()));
		// The total sale count is followed by the fixed suffix text 人购买.
		holder.id_searchitem_paynum.setText(info.getTotalSale()+"人购买");
		
		// The tag ties this row view to the item just bound, so the click handler reads the
		// current item.
		holder.id_searchitem_retrl.setTag(R.id.id_searchitem, info);
		holder.id_searchitem_retrl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoodsByCate info = (GoodsByCate) v.getTag(R.id.id_searchitem);
				Intent intent = new Intent(context, ActivityGoodsInfo.class);
				intent.putExtra("goodId", info.getId());
				intent.putExtra("imgUrl", info.getImage());
				// The clicked view is passed to the launcher as the source of the transition.
				ActivityTransitionLauncher.with(context).from(v).launch(intent);
			}
		});
	}

	

	@Override
	public int getItemCount() {
		return infos.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout id_searchitem_retrl;
		ImageView id_searchitem_goodsiv;
		TextView id_searchitem_goodstitle,
		id_searchitem_price,
		id_searchitem_paynum,
		id_searchitem_place;
		public ViewHolder(View view) {
			super(view);
			id_searchitem_retrl = (RelativeLayout) view.findViewById(R.id.id_searchitem_retrl);
			id_searchitem_goodsiv = (ImageView) view.findViewById(R.id.id_searchitem_goodsiv);
			id_searchitem_goodstitle = (TextView) view.findViewById(R.id.id_searchitem_goodstitle);
			id_searchitem_price = (TextView) view.findViewById(R.id.id_searchitem_price);
			id_searchitem_paynum = (TextView) view.findViewById(R.id.id_searchitem_paynum);
			id_searchitem_place = (TextView) view.findViewById(R.id.id_searchitem_place);
		}
	}
	
	/**
	 * Measures with UNSPECIFIED on both axes, so the result is the height the view asks for with
	 * no parent limit.
	 */
	public int getViewHeight(View view) {
		int width = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(width, height);
		return view.getMeasuredHeight();
	}
	
	public void refreshData(List<GoodsByCate> list){
		// Clears the old list object, which also empties it for any other holder of that
		// reference, then adopts the new list itself rather than a copy.
		this.infos.clear();
		this.infos=list;
		notifyDataSetChanged();
	}
}
