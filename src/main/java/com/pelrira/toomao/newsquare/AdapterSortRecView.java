/*
 * Shows categories in a RecyclerView, each with a name and an icon, and reports taps to an
 * optional listener. onCreateViewHolder inflates a row and looks up its views once per holder.
 * onBindViewHolder fills those views for each position and attaches the click handler. refreshView
 * swaps in a new list and redraws every row.
 */
package com.pelrira.toomao.newsquare;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.Categories;

import java.util.List;

public class AdapterSortRecView extends
		RecyclerView.Adapter<AdapterSortRecView.ViewHolder> {
	private LayoutInflater mInflater;
	private List<Categories> cates;
	/**
	 * Optional. It is checked at bind time, so rows bound before it is set get no click handler
	 * until they are rebound.
	 */
	private OnItemClickLitener mOnItemClickLitener;
	private Categories cate;

	public AdapterSortRecView(Context context, List<Categories> cates) {
		try {
			mInflater = LayoutInflater.from(context);
			this.cates = cates;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView id_sort_iv;
		TextView id_sort_name;
		View id_sort_view;

		public ViewHolder(View view) {
			super(view);
		}
	}

	public static interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	@Override
	public int getItemCount() {
		return cates.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = mInflater.inflate(R.layout.item_recview_sort, viewGroup,
				false);
		final ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.id_sort_iv = (ImageView) view.findViewById(R.id.id_sort_iv);
		viewHolder.id_sort_name = (TextView) view
				.findViewById(R.id.id_sort_name);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
		cate = cates.get(i);
		viewHolder.id_sort_name.setText(cate.getName());
		MyApplication.getApplicationInstance().displayImg(cate.getIcon(),
				viewHolder.id_sort_iv);
		if (i == cates.size()) {
			viewHolder.id_sort_view.setVisibility(View.GONE);
		}
		if (mOnItemClickLitener != null) {
			// The handler captures the bound index i and reports it with the row view.
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnItemClickLitener.onItemClick(viewHolder.itemView, i);
				}
			});
		}
	}

	/**
	 * A null argument changes nothing. Otherwise the old list object is emptied before the
	 * reference is replaced, so any caller still holding that list sees it cleared.
	 */
	public void refreshView(List<Categories> cates) {
		if (cates != null) {
			this.cates.clear();
			this.cates = cates;
			notifyDataSetChanged();
		}
	}
}
