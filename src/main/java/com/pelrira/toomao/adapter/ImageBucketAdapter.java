/*
 * Binds album buckets to picker cells. Each cell shows the count, the bucket name and a bitmap of
 * the first image in the bucket. The image is loaded through a BitmapCache from the thumbnail and
 * image paths. The callback sets a bitmap only while the ImageView's tag still equals that image
 * path, so recycled cells ignore late loads.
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
import com.pelrira.toomao.classes.ImageBucket;
import com.pelrira.toomao.classes.ImageItem;
import com.pelrira.toomao.tools.BitmapCache;

import java.util.List;

/**
 * Album bucket cells of the photo pickers: the first image of the bucket, its name and its number
 * of images.
 */
public class ImageBucketAdapter extends BaseAdapter {

	Activity act;
	List<ImageBucket> dataList;
	BitmapCache cache;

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

	public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
		this.act = act;
		this.dataList = list;
		cache = new BitmapCache();
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid instead of throwing.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(act, R.layout.item_image_bucket, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ImageBucket bucket = dataList.get(position);
		// The int is turned into a string because setText with an int would be read as a resource
		// id.
		holder.count.setText("" + bucket.count);
		holder.name.setText(bucket.bucketName);
		// The old bitmap is cleared so a recycled cell stays blank until its own image arrives.
		holder.iv.setImageBitmap(null);
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			ImageItem first = bucket.imageList.get(0);
			// The tag is the path the callback compares against.
			holder.iv.setTag(first.imagePath);
			cache.displayBmp(holder.iv, first.thumbnailPath, first.imagePath, callback);
		} else {
			// A null tag makes the callback reject any load still pending from the bucket this
			// cell showed before.
			holder.iv.setTag(null);
		}
		return convertView;
	}

	class Holder {
		ImageView iv;
		TextView name;
		TextView count;
	}
}
