/*
 * Shows a grid of images passed in the launching intent, lets the user pick some, and sends the
 * picks to the screen named by the shared where value from Common. ImageGridAdapter renders the
 * list and reports the pick count through a callback, which is stored in selectCount and shown in
 * countText. The confirm button first checks that count for three of the where values, then copies
 * the adapter's map values into a list sent as the "paths" extra. Back, from the header icon or
 * the key, closes the screen with the same exit animation.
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
import com.pelrira.toomao.classes.ImageItem;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.my.ChangeMyActivity;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends SwipeBackActivity {

	public static final String EXTRA_IMAGE_LIST = "imagelist";

	List<ImageItem> dataList;
	GridView gridView;
	ImageGridAdapter adapter;
	AlbumHelper helper;
	Button bt;
	ImageView backBt = null;
	TextView countText = null;
	/**
	 * Read once in onCreate, so a change to Common's value while this screen is open does not
	 * alter the checks or the target.
	 */
	String where = null;
	/**
	 * Kept in step with the adapter's callback; a pick of 2 with where "user" fails the one-image
	 * check, and the click returns without navigating.
	 */
	int selectCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		where = Common.getInstance().getWhere();

		// Unchecked cast from the serializable extra; initView must run after this so the adapter
		// is built with the list.
		dataList = (List) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
		initView();
		bt = (Button) findViewById(R.id.bt);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each of these three cases needs exactly one image: 0 picks shows a toast asking
				// for one, 2 or more a toast saying only one is allowed, and both return. Other
				// where values skip the count check.
				if ("shop_setting".equals(where)) {
					if (selectCount <= 0) {
						ToastUtils.showToast(ImageGridActivity.this, "请选择店铺门面图");
						return;
					} else if (selectCount > 1) {
						ToastUtils.showToast(ImageGridActivity.this, "店铺门面图只能有一张");
						return;
					}
				} else if ("shop_identify".equals(where)) {
					if (selectCount <= 0) {
						ToastUtils.showToast(ImageGridActivity.this,
								"请选择图片");
						return;
					} else if (selectCount > 1) {
						ToastUtils.showToast(ImageGridActivity.this,
								"只能选择一张");
						return;
					}
				} else if ("user".equals(where)) {
					if (selectCount <= 0) {
						ToastUtils.showToast(ImageGridActivity.this,
								"请选择用户头像");
						return;
					} else if (selectCount > 1) {
						ToastUtils.showToast(ImageGridActivity.this,
								"用户头像只能选择一张");
						return;
					}
				}
				@SuppressWarnings("rawtypes")
				ArrayList list = new ArrayList();
				for (Object item : adapter.map.values()) {
					list.add(item);
				}
				Intent intent = null;
				if ("shop_setting".equals(where)) {
					intent = new Intent(ImageGridActivity.this,
							ShopSettingActivity.class);
				} else if ("shop_identify".equals(where)) {
					intent = new Intent(ImageGridActivity.this,
							ShopIdentify.class);
				} else if ("user".equals(where)) {
					intent = new Intent(ImageGridActivity.this,
							ChangeMyActivity.class);
				} else if ("dongtai_add".equals(where)) {
					intent = new Intent(ImageGridActivity.this,
							AddDongtaiActivity.class);
				} else if ("dongtai_edit".equals(where)) {
					intent = new Intent(ImageGridActivity.this,
							DongtaiEditActivity.class);
				}
				// Navigation happens only when Common's isNotFastClick check passes; otherwise the
				// click is ignored and the screen stays open.
				if (Common.getInstance().isNotFastClick()) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("paths", list);
					intent.putExtras(bundle);
					// If the target is already in the task, CLEAR_TOP closes the activities above
					// it instead of stacking a new copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.comm_scale_in,
							R.anim.comm_slide_out_to_right);
				}

			}
		});
	}

	private void initView() {
		backBt = (ImageView) findViewById(R.id.back);
		gridView = (GridView) findViewById(R.id.gridview);
		countText = (TextView) findViewById(R.id.countText);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageGridAdapter(ImageGridActivity.this, dataList, true);
		gridView.setAdapter(adapter);
		adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			public void onListen(int count) {
				selectCount = count;
				// Shows the count with the image measure word; 3 picks display as "3张".
				countText.setText(count + "张");
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Item clicks only redraw the grid from the adapter's current data.
				adapter.notifyDataSetChanged();
			}
		});

		backBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.comm_scale_in,
						R.anim.comm_slide_out_to_right);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.comm_scale_in,
					R.anim.comm_slide_out_to_right);
		}

		// Back is still passed to the superclass after finish, so the default key handling runs as
		// well.
		return super.onKeyDown(keyCode, event);
	}

}
