/*
 * Shows the image buckets returned by AlbumHelper in a grid, and tapping one opens
 * ImageGridActivity2 with that bucket's image list. AlbumHelper is initialised with the
 * application context before the list is read. initData must run before initView because the
 * adapter is built from dataList. Leaving through the back button or the back key clears the
 * shared Common selection state.
 */
package com.pelrira.toomao;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
 * 这个是用于进行图片展示的时候的主类
 */
public class ChoosePhotosActivity2 extends SwipeBackActivity {

	List<ImageBucket> dataList;
	GridView gridView;
	ImageBucketAdapter adapter;// 自定义的适配器
	AlbumHelper helper;
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	/**
	 * Public and static; it is replaced by a fresh decode of a drawable in initData on every
	 * onCreate.
	 */
	public static Bitmap bimap;
	ImageView backBt = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_bucket);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		initData();
		initView();

	}

	private void initData() {
		dataList = helper.getImagesBucketList(false);
		bimap = BitmapFactory.decodeResource(getResources(), R.drawable.add_shop_img_bg_press);
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		backBt = (ImageView) findViewById(R.id.back);
		adapter = new ImageBucketAdapter(ChoosePhotosActivity2.this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
				// A tap opens a bucket only when isNotFastClick allows it.
				if (Common.getInstance().isNotFastClick()) {
					Intent intent = new Intent(ChoosePhotosActivity2.this, ImageGridActivity2.class);
					// The bucket's image list is cast to Serializable so it can travel as an
					// intent extra under EXTRA_IMAGE_LIST.
					intent.putExtra(EXTRA_IMAGE_LIST, (Serializable) dataList.get(position).imageList);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				}
			}

		});
		backBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Common.getInstance().setWhere(null); // clear select state
				finish();
				overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// After finishing, the key handler still returns the result of super.onKeyDown rather than
		// true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Common.getInstance().setWhere(null); // clear select state
			finish();
			overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}
}
