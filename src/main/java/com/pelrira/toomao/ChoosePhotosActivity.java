/*
 * Lists the device's image albums in a grid and hands the tapped album's images to
 * ImageGridActivity. The screen keeps no pick of its own. Every way out without a pick goes
 * through close, which empties Common's "where" before finishing.
 */
package com.pelrira.toomao;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelrira.toomao.adapter.ImageBucketAdapter;
import com.pelrira.toomao.classes.AlbumHelper;
import com.pelrira.toomao.classes.ImageBucket;
import com.pelrira.toomao.common.Common;

import java.io.Serializable;
import java.util.List;

/**
 * Album buckets for a single-image pick: a tapped bucket opens ImageGridActivity, which returns the
 * picked path to the screen named by Common's "where".
 */
public class ChoosePhotosActivity extends SwipeBackActivity {

	List<ImageBucket> dataList;
	GridView gridView;
	ImageBucketAdapter adapter;
	AlbumHelper helper;
	ImageView backBt = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_bucket);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// The album list is read once here, so albums added while the screen is open are not
		// shown.
		dataList = helper.getImagesBucketList(false);

		gridView = (GridView) findViewById(R.id.gridview);
		backBt = (ImageView) findViewById(R.id.back);
		adapter = new ImageBucketAdapter(ChoosePhotosActivity.this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
				if (Common.getInstance().isNotFastClick()) {
					// Taps pass only while Common.isNotFastClick() allows them.
					Intent intent = new Intent(ChoosePhotosActivity.this, ImageGridActivity.class);
					// position indexes dataList, the same list the adapter draws, so the tapped
					// cell and the images passed on match.
					intent.putExtra(ImageGridActivity.EXTRA_IMAGE_LIST, (Serializable) dataList.get(position).imageList);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				}
			}
		});
		backBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

	/**
	 * Leaving without a pick clears "where", so a later new intent of the caller is not taken as a
	 * picker result.
	 */
	private void close() {
		Common.getInstance().setWhere(null);
		finish();
		overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key takes the same path as the back icon, so both clear "where".
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
