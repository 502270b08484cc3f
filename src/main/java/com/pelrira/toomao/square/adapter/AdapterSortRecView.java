/*
 * Adapts SquareAll.CategoriesEntity items to a RecyclerView, each row showing a category name and
 * icon. onCreateViewHolder inflates item_recview_sort and fills in the holder's views.
 * onBindViewHolder sets the text and image and, if a listener was registered, forwards row clicks
 * as (itemView, position). Callers register through setOnItemClickLitener and replace the data
 * through refreshView.
 */
package com.pelrira.toomao.square.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.SquareAll;

import java.util.List;

public class AdapterSortRecView extends
		RecyclerView.Adapter<AdapterSortRecView.ViewHolder> {
	private LayoutInflater mInflater;
	private List<SquareAll.CategoriesEntity> cates;
	/**
	 * Scratch slot reused by every bind; it holds only the most recently bound category.
	 */
	private SquareAll.CategoriesEntity cate;
	OnItemClickLitener mOnItemClickLitener;

	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView id_sort_name;
		ImageView id_sort_iv;
		View id_sort_view;

		public ViewHolder(View view) {
			super(view);
		}
	}

	public AdapterSortRecView(Context context,List<SquareAll.CategoriesEntity> cates){
		try {
			this.mInflater = LayoutInflater.from(context);
			this.cates = cates;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Register before rows are bound. onBindViewHolder attaches click handlers only when a
	 * listener exists, so rows bound earlier stay unclickable until they are rebound.
	 */
	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
	{
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	@Override
	public int getItemCount() {
		return cates.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.item_recview_sort, parent, false);
		ViewHolder holder = new ViewHolder(view);
		// The holder's constructor stores nothing, so its views are looked up here, once for each
		// created row.
		holder.id_sort_iv = (ImageView) view.findViewById(R.id.id_sort_iv);
		holder.id_sort_name = (TextView) view.findViewById(R.id.id_sort_name);

		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int i) {
		cate = cates.get(i);
		holder.id_sort_name.setText(cate.getName());
		MyApplication.getApplicationInstance().displayImg(cate.getIcon(),
				holder.id_sort_iv);
		if (i == cates.size()) {
			holder.id_sort_view.setVisibility(View.GONE);
		}

		if(mOnItemClickLitener != null)
		{
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reports the position captured when the row was bound.
					mOnItemClickLitener.onItemClick(holder.itemView,i);
				}
			});

		}
	}

	public void refreshView(List<SquareAll.CategoriesEntity> cates){
		// A null list is ignored and the current rows stay. Otherwise the old list is emptied in
		// place and replaced before a full redraw.
		if(cates !=  null){
			this.cates.clear();
			this.cates = cates;
			notifyDataSetChanged();
		}

	}

	public interface OnItemClickLitener
	{
		void onItemClick(View view, int position);
	}

}
