/*
 * Lets the shop owner choose storefront images from one flat grid built from every album. onCreate
 * merges all album lists. The adapter reports each change of the selection count through
 * TextCallback, which updates selectCount and the counter text. The confirm button checks
 * selectCount against remaingSize, then hands the adapter's chosen paths to ShopSettingActivity;
 * leaving by back returns nothing.
 */
package com.pelrira.toomao;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrira.toomao.adapter.ImageGridAdapter;
import com.pelrira.toomao.classes.AlbumHelper;
import com.pelrira.toomao.classes.ImageBucket;
import com.pelrira.toomao.classes.ImageItem;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Storefront image picker of the shop settings: every image on the device in one grid, at most
 * "remaingSize" of them selectable. The picked paths go back to ShopSettingActivity as "paths".
 */
public class ImgGridActivity extends SwipeBackActivity {

	List<ImageItem> dataList;
	GridView gridView;
	ImageGridAdapter adapter;
	Button bt;
	ImageView backBt = null;
	TextView countText = null;
	/**
	 * Upper bound on the number of picked images, taken from the intent; it is 1 when the caller
	 * sends none.
	 */
	int remaingSize = 1;
	int selectCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		remaingSize = getIntent().getIntExtra("remaingSize", 1);

		AlbumHelper helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		dataList = new ArrayList<ImageItem>();
		// Albums are joined in the helper's order; a null album list, or an album with a null
		// image list, is skipped instead of failing.
		List<ImageBucket> buckets = helper.getImagesBucketList(false);
		if (buckets != null) {
			for (ImageBucket bucket : buckets) {
				if (bucket.imageList != null) {
					dataList.addAll(bucket.imageList);
				}
			}
		}

		backBt = (ImageView) findViewById(R.id.back);
		gridView = (GridView) findViewById(R.id.gridview);
		countText = (TextView) findViewById(R.id.countText);
		bt = (Button) findViewById(R.id.bt);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The third argument is true when remaingSize is 1 or less.
		adapter = new ImageGridAdapter(ImgGridActivity.this, dataList, remaingSize <= 1);
		gridView.setAdapter(adapter);
		adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			public void onListen(int count) {
				// selectCount changes only through this callback, so the button's checks always
				// use the adapter's own count.
				selectCount = count;
				countText.setText(count + "张");
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap here only redraws the grid.
				adapter.notifyDataSetChanged();
			}
		});
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectCount <= 0) {
					ToastUtils.showToast(ImgGridActivity.this, "请选择店铺门面图");
					return;
				} else if (selectCount > remaingSize) {
					ToastUtils.showToast(ImgGridActivity.this, "最多只能选择" + remaingSize + "张");
					return;
				}
				if (Common.getInstance().isNotFastClick()) {
					// The paths are read from the adapter's map values at the moment of
					// confirming.
					ArrayList<String> list = new ArrayList<String>(adapter.map.values());
					Intent intent = new Intent(ImgGridActivity.this, ShopSettingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("paths", list);
					intent.putExtras(bundle);
					// CLEAR_TOP finishes any screens above an existing ShopSettingActivity, so the
					// picker and the album screens do not stay behind it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
				}
			}
		});
		backBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
