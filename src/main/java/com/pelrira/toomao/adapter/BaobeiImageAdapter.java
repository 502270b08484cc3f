/*
 * Binds the shop's image list to a grid where each cell shows one picture and the "aaa" entry
 * shows the add tile. getView loads web URLs through the application's image loader and local
 * paths through a BitmapCache. The cache's callback sets a bitmap only when the view's tag still
 * holds that path. listData is the caller's list, changed in place by delete, removeView and
 * swapView. hidePosition is the one piece of drag state that hideView, swapView and showHideView
 * change and getView reads.
 */
package com.pelrira.toomao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.tools.BitmapCache;

import java.util.ArrayList;

/**
 * Image grid adapter over web URLs and local paths; "aaa" is the add tile. Deleting an image puts
 * the add tile back when the list has none. The drag grid calls hideView, swapView and
 * showHideView while an image is dragged.
 */
public class BaobeiImageAdapter extends BaseAdapter {

	ArrayList<String> listData = null;
	LayoutInflater inflater = null;
	MyApplication application = null;
	BitmapCache cache;
	/**
	 * The position getView draws invisible while an image is dragged; -1 means every cell is
	 * drawn.
	 */
	int hidePosition = -1;

	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... args) {
			// A recycled view may show another path by now; only the matching bitmap is set.
			if (imageView != null && bitmap != null) {
				// The first extra argument is compared with the tag getView set, so a bitmap that
				// finishes after the view was recycled is dropped.
				String url = (String) args[0];
				if (url != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	};

	public BaobeiImageAdapter(Context context, ArrayList<String> data) {
		this.inflater = LayoutInflater.from(context);
		this.listData = data;
		application = MyApplication.getApplicationInstance();
		cache = new BitmapCache();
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
			convertView = inflater.inflate(R.layout.baobei_img_item, null);
			holder = new ViewHolder();
			holder.imgV = (ImageView) convertView.findViewById(R.id.baobei_img);
			holder.coverText = (TextView) convertView.findViewById(R.id.cover);
			holder.delImg = (ImageView) convertView.findViewById(R.id.img_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String url = listData.get(position);
		// The tag is set before any load starts, because the callback matches against it.
		holder.imgV.setTag(url);
		if (url.equals("aaa")) {
			holder.imgV.setImageResource(R.drawable.add_shop_img_bg_normal);
			holder.delImg.setVisibility(View.GONE);
		} else {
			// The placeholder is shown first so a recycled view does not keep the previous row's
			// picture while the new one loads.
			holder.imgV.setImageResource(R.drawable.default_header);
			// The "http" prefix also matches https URLs; every other string is treated as a local
			// file path.
			if (url.startsWith("http")) {
				application.displayImg(url, holder.imgV);
			} else {
				cache.displayBmp(holder.imgV, null, url, callback);
			}
			holder.delImg.setVisibility(View.VISIBLE);
		}
		// The first image is the cover once there are several.
		holder.coverText.setVisibility(listData.size() > 1 && position == 0 ? View.VISIBLE : View.GONE);
		holder.delImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The path is removed by value, so only the first equal entry goes. The add tile
				// is appended at the end when it is missing, for example [a, b, c] becomes [b, c,
				// aaa] after a is deleted.
				listData.remove(url);
				if (!listData.contains("aaa")) {
					listData.add("aaa");
				}
				notifyDataSetChanged();
			}
		});
		// Visibility is reset on every bind because a recycled view may carry the hidden state of
		// another row.
		convertView.setVisibility(position == hidePosition ? View.INVISIBLE : View.VISIBLE);
		convertView.setBackgroundResource(R.drawable.shop_imgs_item_selector);
		return convertView;
	}

	public void refreshImages(ArrayList<String> list) {
		// Later deletes and swaps change this new list, not the old one.
		this.listData = list;
		notifyDataSetChanged();
	}

	public void hideView(int pos) {
		hidePosition = pos;
		notifyDataSetChanged();
	}

	public void showHideView() {
		hidePosition = -1;
		notifyDataSetChanged();
	}

	/**
	 * Unlike the delete button, removing by index never puts the add tile back.
	 */
	public void removeView(int pos) {
		listData.remove(pos);
		notifyDataSetChanged();
	}

	/** Moves the dragged image to the drop slot; the add tile never moves. */
	public void swapView(int dragPosition, int dropPosition) {
		// Moving shifts the entries in between, for example [a, b, c, aaa] with drag 0 and drop 2
		// becomes [b, c, a, aaa]. hidePosition then follows the dragged image.
		if (listData.get(dragPosition).equals("aaa") || listData.get(dropPosition).equals("aaa")) {
			return;
		}
		String dragged = listData.remove(dragPosition);
		listData.add(dropPosition, dragged);
		hidePosition = dropPosition;
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView imgV = null;
		TextView coverText = null;
		ImageView delImg = null;
	}
}
