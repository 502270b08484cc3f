/*
 * Feeds a RecyclerView with AllLocal.ResultsEntity rows, each showing only a card image.
 * onCreateViewHolder inflates local_vertical_item, and the ViewHolder caches the image and its
 * clickable container. onBindViewHolder loads the card image through MyApplication and wires the
 * container to open ActivityLocal for that row. The list reference stays shared with the caller
 * until refreshData swaps it.
 */
package com.pelrira.toomao.square.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.AllLocal;
import com.pelrira.toomao.square.ActivityLocal;

import java.util.List;

public class AdapterLocal extends RecyclerView.Adapter<AdapterLocal.ViewHolder> {

	private LayoutInflater inflater;
	Activity context;
	List<AllLocal.ResultsEntity> infos;

	public AdapterLocal(Activity context,List<AllLocal.ResultsEntity> es) {

		this.context = context;
		this.infos = es;
		inflater = LayoutInflater.from(context);
	}


	public static class ViewHolder extends RecyclerView.ViewHolder {

		ImageView id_local_img;
		RelativeLayout id_local_itemrl;

		public ViewHolder(View v) {
			super(v);
			id_local_itemrl = (RelativeLayout) v.findViewById(R.id.id_local_itemrl);
			id_local_img = (ImageView) v.findViewById(R.id.id_local_img);

		}
	}

	public AdapterLocal.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// Passing parent with attachToRoot false keeps the layout params from the XML and leaves
		// adding the view to the RecyclerView.
		View view = LayoutInflater.from(context).inflate(
				R.layout.local_vertical_item, parent, false);

		AdapterLocal.ViewHolder vh = new AdapterLocal.ViewHolder(view);

		return vh;
	}

	@Override
	public void onBindViewHolder(AdapterLocal.ViewHolder holder,final int i) {
		MyApplication.getApplicationInstance().displayImg(infos.get(i).getCardImage(), holder.id_local_img);

		holder.id_local_itemrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent ab = new Intent(context,
						ActivityLocal.class);
				// The row's id travels under the "code" extra, and i is the position captured when
				// the row was bound.
				ab.putExtra("code", infos.get(i).getId());
				context.startActivity(ab);
				context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
			}
		});

	}

	@Override
	public int getItemCount() {
		return infos.size();

	}

	/**
	 * Both specs are UNSPECIFIED, so the measured height is the view's natural height, not limited
	 * by any parent.
	 */
	public int getViewHeight(View view) {

		view.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED),

				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight(); // 获取高度
	}

	public void refreshData(List<AllLocal.ResultsEntity> infos){
		// Empties the old list object in place before adopting the caller's new list and redrawing
		// every row. That old list is the one passed to the constructor or to the previous
		// refresh.
		this.infos.clear();
		this.infos = infos;
		notifyDataSetChanged();
	}
}
