/*
 * A second image picker over the same layout and adapter (built with false rather than true),
 * which does no count check before confirming. On confirm, the adapter's map values are copied
 * into a "paths" list and sent to the screen named by Common's where value, read at click time.
 * The values album, dongtai_add and dongtai_edit each have their own target, and any other value,
 * null included, goes to BaobeiEditActivity. The count callback only updates countText. Back, from
 * the icon or the key, closes with the same exit animation.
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

import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity2 extends SwipeBackActivity {

	public static final String EXTRA_IMAGE_LIST = "imagelist";

	List<ImageItem> dataList;
	GridView gridView;
	ImageGridAdapter adapter;
	AlbumHelper helper;
	Button bt;
	ImageView backBt = null;
	TextView countText = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		// Unchecked cast from the intent extra, set before initView builds the adapter from it.
		dataList = (List) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
		initView();
		bt = (Button) findViewById(R.id.bt);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				@SuppressWarnings("rawtypes")
				ArrayList list = new ArrayList();
				for (Object item : adapter.map.values()) {
					list.add(item);
				}
				// Read on each click rather than in onCreate, so the target follows whatever
				// Common holds at that moment.
				String where = Common.getInstance().getWhere();
				if ("album".equals(where)) {
					// Every branch sends the same "paths" bundle with CLEAR_TOP and closes this
					// screen, acting only when isNotFastClick passes.
					if (Common.getInstance().isNotFastClick()) {
						Intent intent = new Intent(ImageGridActivity2.this,
								ShopAlbum.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("paths", list);
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.comm_scale_in,
								R.anim.comm_slide_out_to_right);
					}
				} else if ("dongtai_add".equals(where)) {
					if (Common.getInstance().isNotFastClick()) {
						Intent intent = new Intent(ImageGridActivity2.this,
								AddDongtaiActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("paths", list);
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.comm_scale_in,
								R.anim.comm_slide_out_to_right);
					}
				} else if ("dongtai_edit".equals(where)) {
					if (Common.getInstance().isNotFastClick()) {
						Intent intent = new Intent(ImageGridActivity2.this,
								DongtaiEditActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("paths", list);
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.comm_scale_in,
								R.anim.comm_slide_out_to_right);
					}
				} else {
					if (Common.getInstance().isNotFastClick()) {
						Intent intent = new Intent(ImageGridActivity2.this,
								BaobeiEditActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("paths", list);
						intent.putExtras(bundle);
						// Only this fallback clears the shared where value, so a later confirm
						// made before anything sets it again also lands on BaobeiEditActivity.
						Common.getInstance().setWhere(null);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.comm_scale_in,
								R.anim.comm_slide_out_to_right);
					}
				}
			}
		});

		// Looked up here after initView, while the grid, adapter and count view are set up inside
		// initView.
		backBt = (ImageView) findViewById(R.id.back);
		backBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.comm_scale_in,
						R.anim.comm_slide_out_to_right);
			}
		});
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Built with false where the other picker passes true; what the flag changes is decided
		// inside ImageGridAdapter.
		adapter = new ImageGridAdapter(ImageGridActivity2.this, dataList, false);
		countText = (TextView) findViewById(R.id.countText);
		gridView.setAdapter(adapter);
		adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			public void onListen(int count) {
				// Unlike the other picker, the count is only displayed, not kept for validation.
				countText.setText(count + "张");
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Redraws the grid from the adapter's current state on any item click.
				adapter.notifyDataSetChanged();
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

		// Back also reaches the superclass handler after finish.
		return super.onKeyDown(keyCode, event);
	}

}
