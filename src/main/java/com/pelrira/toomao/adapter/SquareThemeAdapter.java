/*
 * Binds a list of themes into a RecyclerView, one image per row, and opens ActivityThemeVp for the
 * tapped theme. The theme id is stored as the image view's tag when a row is bound and read back
 * in the click listener, so a recycled row always opens the theme it currently shows.
 * getViewHeight measures a view with no size limits and reports the height it wants.
 */
package com.pelrira.toomao.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.Theme;
import com.pelrira.toomao.square.ActivityThemeVp;

import java.util.List;

public class SquareThemeAdapter extends
		RecyclerView.Adapter<SquareThemeAdapter.ViewHolder> {

	private List<Theme> infos;
	/**
	 * Overwritten on each bind, so it only holds the theme bound last.
	 */
	private Theme info;
	private LayoutInflater inflater;
	Activity context = null;

	public SquareThemeAdapter(Activity context, List<Theme> infos) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.infos = infos;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView id_square_theme = null;

		public ViewHolder(View itemView) {
			super(itemView);
			id_square_theme = (ImageView) itemView
					.findViewById(R.id.id_square_theme);
		}
	}

	@Override
	public SquareThemeAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int position) {

		// Not attached here; RecyclerView adds the row itself.
		View v = inflater
				.inflate(R.layout.item_square_theme, viewGroup, false);
		SquareThemeAdapter.ViewHolder vh = new SquareThemeAdapter.ViewHolder(v);

		return vh;
	}

	@Override
	public void onBindViewHolder(SquareThemeAdapter.ViewHolder posViewHolder,
			final int i) {
		info = infos.get(i);

		MyApplication.getApplicationInstance().displayImg(info.getImage(),
				posViewHolder.id_square_theme);
		// Reset on every bind because holders are reused for other positions.
		posViewHolder.id_square_theme.setTag(info.getId());
		posViewHolder.id_square_theme.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent(context, ActivityThemeVp.class);
				// The cast requires the id set as the tag to be a String.
				i.putExtra("themeId", (String) view.getTag());
				context.startActivity(i);
				context.overridePendingTransition(R.anim.comm_slide_in_from_right,
						R.anim.comm_scale_out);
			}
		});

	}


	@Override
	public int getItemCount() {
		return infos.size();
	}

	public int getViewHeight(View view) {

		// A zero size with UNSPECIFIED mode lets the view take its natural size in both
		// directions.
		int width = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(width, height);

		return view.getMeasuredHeight();

	}

}
