package com.pelrira.toomao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.tools.BitmapCache;
import com.pelrira.toomao.tools.ConvertUtils;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {

	ArrayList<String> listData = null;
	LayoutInflater inflater = null;
	ViewHolder holder = null;
	Context context = null;
	/**
	 * Position recorded by hideView and swapView; -1 means none.
	 */
	private int hidePosition = -1;
	MyApplication application = null;
	BitmapCache cache;

	/**
	 * args[0] is the path the load was started for. The bitmap is applied only while that path
	 * still equals the view's tag, since the cell may have been rebound to another path in the
	 * meantime.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView holder, Bitmap bitmap, Object... args) {
			if (holder == null || bitmap == null) {
				return;
			}

			String imgUrl = (String) args[0];
			String tag = (String) holder.getTag();
			if (imgUrl == null || !imgUrl.equals(tag)) {
				return;
			}

            if (imgUrl.equals("aaa")) {
                holder.setImageResource(R.drawable.add_identify_bt_selector);
            } else {
                holder.setImageBitmap(bitmap);
            }

		}
	};

	public AlbumAdapter(Context context, ArrayList<String> data) {
		inflater = LayoutInflater.from(context);
		this.listData = data;
		this.context = context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.album_img_item, null);
			holder.imgV = (ImageView) convertView.findViewById(R.id.baobei_img);
			holder.coverText = (TextView) convertView.findViewById(R.id.cover);
			holder.delImgV = (ImageView) convertView.findViewById(R.id.img_del);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.album_item_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final String url = listData.get(position);

		if (url.equals("aaa")) {
			holder.imgV.setImageResource(R.drawable.add_identify_bt_selector);
		} else {
			// The default image shows until loading finishes, so a recycled cell does not keep
			// showing its previous picture.
			holder.imgV.setImageResource(R.drawable.default_header);
			if (url.contains("http://")) {
				application.displayImg(url, holder.imgV);
			} else {
				// The tag is set only on this branch because only the cache callback compares it.
				holder.imgV.setTag(url);
				cache.displayBmp(holder.imgV, null, url, callback);
			}
		}

		if (url.equals("aaa")) {
			holder.delImgV.setVisibility(View.GONE);
		} else {
			holder.delImgV.setVisibility(View.VISIBLE);
		}

		// The first cell is labelled as cover only when the list holds at least two entries.
		if (listData.size() > 1 && position == 0) {
			holder.coverText.setVisibility(View.VISIBLE);
		} else {
			holder.coverText.setVisibility(View.GONE);
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
		// The cell side is half of the screen width minus 54 dp. If dip2px gives 162 px on a 1080
		// px screen, each side is (1080 - 162) / 2 = 459 px.
		int screenW = MyApplication.getApplicationInstance().getDisPlay().widthPixels - ConvertUtils.dip2px(context, 54.0F);
		params.width = screenW / 2;
		params.height = screenW / 2;
		holder.itemLayout.setLayoutParams(params);

		holder.delImgV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the first entry equal to this path, not the entry at this position.
				listData.remove(url);
				// After the scan, i is the index of the add slot, or the list size if there is
				// none, and a result of 8 or more appends a slot. With nine photos and no slot,
				// deleting one leaves 8 entries, so i is 8 and the add slot comes back.
				int i = 0;
				while (i < listData.size()) {
					if (listData.get(i).equals("aaa")) {
						break;
					}
					i++;
				}

				if (i >= 8) {
					listData.add("aaa");
				}

				notifyDataSetChanged();

			}
		});

        holder.itemLayout.setBackgroundResource(R.drawable.shop_imgs_item_selector);

		return convertView;
	}

	/**
	 * 构建Gridview的子项
	 */
	class ViewHolder {
		ImageView imgV = null;
		TextView coverText = null;
		ImageView delImgV = null;
		RelativeLayout itemLayout = null;
	}

	public void refreshImages(final ArrayList<String> list) {
		this.listData = list;
		notifyDataSetChanged();
	}

	// 隐藏View
	public void hideView(int pos) {
		hidePosition = pos;
		notifyDataSetChanged();
	}

	// 显示View
	public void showHideView() {
		hidePosition = -1;
		notifyDataSetChanged();
	}

	// 移除View
	public void removeView(int pos) {
		listData.remove(pos);
		notifyDataSetChanged();
	}

	// 两个item交换
	public void swapView(int dragPosition, int dropPosition) {
		// The last position and the add slot never move and never accept a drop.
		if (dragPosition == listData.size() - 1 || dropPosition == listData.size() - 1
				|| listData.get(dragPosition).equals("aaa")
				|| listData.get(dropPosition).equals("aaa")) {
			return;
		}
		// Moving forward inserts a copy just after the drop spot and then removes the original.
		// Dragging 0 to 2 in [A,B,C,D,+] gives [A,B,C,A,D,+], then [B,C,A,D,+]. Moving back
		// inserts at the drop spot, which shifts the original to dragPosition + 1.
		if (dragPosition < dropPosition) {
			listData.add(dropPosition + 1, (String) getItem(dragPosition));
			listData.remove(dragPosition);
		} else if (dragPosition > dropPosition) {
			listData.add(dropPosition, (String) getItem(dragPosition));
			listData.remove(dragPosition + 1);
		}
		hidePosition = dropPosition;
		notifyDataSetChanged();
	}

}
