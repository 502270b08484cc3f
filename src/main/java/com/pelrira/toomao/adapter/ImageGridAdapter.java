/*
 * Binds album images to a grid where a tap on a picture selects or deselects it. The selection is
 * kept in two places that must agree: each ImageItem's isSelected flag, which getView draws, and
 * map, whose size is the selected count. Each tap changes both, redraws the grid and then reports
 * map's size. Thumbnails load through a BitmapCache, whose callback keeps a bitmap only if the
 * cell's tag still equals that image path.
 */
package com.pelrira.toomao.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.ImageItem;
import com.pelrira.toomao.tools.BitmapCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Selectable thumbnail grid of the photo pickers. A tap on a cell toggles its image; the selected
 * paths are the values of map, and each change reports the count to the TextCallback. In
 * single mode a new pick replaces the earlier one.
 */
public class ImageGridAdapter extends BaseAdapter {

	/** Told the number of selected images after every change. */
	public interface TextCallback {
		void onListen(int count);
	}

	Activity act;
	List<ImageItem> dataList;
	boolean single;
	TextCallback textcallback = null;
	BitmapCache cache;
	/**
	 * Keys and values are both the image path. The map is public so the caller can read the final
	 * selection.
	 */
	public Map<String, String> map = new HashMap<String, String>();

	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	};

	public ImageGridAdapter(Activity act, List<ImageItem> list, boolean single) {
		this.act = act;
		this.dataList = list;
		this.single = single;
		cache = new BitmapCache();
		// The album lists are kept between visits, so a new picker starts with nothing selected.
		if (list != null) {
			for (ImageItem item : list) {
				// The flags are cleared together with the new, empty map so both start out
				// agreeing.
				item.isSelected = false;
			}
		}
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(act, R.layout.item_image_grid, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
			holder.text = (TextView) convertView.findViewById(R.id.item_image_grid_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ImageItem item = dataList.get(position);
		// The cell is blanked and tagged with the new path before loading, so a recycled cell
		// neither shows nor accepts the old picture.
		holder.iv.setImageBitmap(null);
		holder.iv.setTag(item.imagePath);
		cache.displayBmp(holder.iv, item.thumbnailPath, item.imagePath, callback);
		showSelected(holder, item.isSelected);
		holder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.isSelected) {
					item.isSelected = false;
					// Deselecting removes the path, so the count drops by one.
					map.remove(item.imagePath);
				} else {
					if (single) {
						// In single mode every flag and the map are cleared before the new pick,
						// so the map never holds more than one path.
						for (ImageItem other : dataList) {
							other.isSelected = false;
						}
						map.clear();
					}
					item.isSelected = true;
					map.put(item.imagePath, item.imagePath);
				}
				// The whole grid is redrawn because single mode may have cleared a different,
				// visible cell.
				notifyDataSetChanged();
				if (textcallback != null) {
					// For example, two picks in multi mode report 2. In single mode a second pick
					// reports 1.
					textcallback.onListen(map.size());
				}
			}
		});
		return convertView;
	}

	private void showSelected(Holder holder, boolean selected) {
		holder.selected.setVisibility(selected ? View.VISIBLE : View.GONE);
		holder.text.setVisibility(selected ? View.VISIBLE : View.GONE);
	}

	class Holder {
		ImageView iv;
		ImageView selected;
		TextView text;
	}
}
