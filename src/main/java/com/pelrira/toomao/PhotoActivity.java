/*
 * Shows a list of image locations one per page in a ViewPager, with a counter of the form
 * "current/total" under it. Subclasses choose the intent extras by overriding getImages and
 * getStartPosition, which onCreate calls once. The adapter builds one ImageView per page. A
 * location starting with "http" goes to the application's image loader. Anything else is decoded
 * from a file, scaled down to about screen width. Closing by tap or back key always goes through
 * close(), so both play the same exit animation.
 */
package com.pelrira.toomao;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Full-screen image viewer: pages through "imgList" (web URLs or local paths), starting at "pos".
 * A tap on the image closes it.
 */
public class PhotoActivity extends SwipeBackActivity {

	ViewPager pager = null;
	TextView pageText = null;
	ArrayList<String> imgList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_activity);
		pager = (ViewPager) findViewById(R.id.viewPager);
		pageText = (TextView) findViewById(R.id.page_text);
		// getImages may return null when the extra is absent. It is replaced by an empty list so
		// getCount and showPage can rely on a list.
		imgList = getImages();
		if (imgList == null) {
			imgList = new ArrayList<String>();
		}
		pager.setAdapter(new PhotoPagerAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		// A start position outside the list falls back to the first page; for example, pos 5 with
		// three images becomes 0.
		int pos = getStartPosition();
		if (pos < 0 || pos >= imgList.size()) {
			pos = 0;
		}
		pager.setCurrentItem(pos);
		// The listener only reports page changes, so the first counter text is set here; otherwise
		// a start at page 0 would show nothing.
		showPage(pos);
	}

	/** The images to show; ScalePictureActivity reads them from its own extra. */
	ArrayList<String> getImages() {
		return getIntent().getStringArrayListExtra("imgList");
	}

	int getStartPosition() {
		return getIntent().getIntExtra("pos", 0);
	}

	private void showPage(int position) {
		// Position is zero-based, so position 0 of 4 images shows "1/4". An empty list shows a
		// blank counter.
		pageText.setText(imgList.isEmpty() ? "" : (position + 1) + "/" + imgList.size());
	}

	private void close() {
		finish();
		overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
	}

	/**
	 * Decodes a local image at no more than the screen width, so a camera photo does not fill
	 * the memory.
	 */
	private Bitmap decodeFile(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The first pass fills only outWidth/outHeight and allocates no pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		int maxWidth = getResources().getDisplayMetrics().widthPixels;
		int sample = 1;
		// Doubles the sample while another halving would still be at least screen width. For a
		// 4000 px photo on a 1080 px screen: 4000/2 = 2000 ≥ 1080 gives 2, then 4000/4 = 1000 <
		// 1080 stops, so the result is 2000 px wide. The maxWidth > 0 test keeps a zero width from
		// looping forever.
		while (maxWidth > 0 && opt.outWidth / (sample * 2) >= maxWidth) {
			sample *= 2;
		}
		// Bounds-only mode must be switched off, or the second call would again return no bitmap.
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opt);
	}

	class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page's view itself as its key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(PhotoActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String url = imgList.get(position);
			if (url.startsWith("http")) {
				MyApplication.getApplicationInstance().displayImg(url, imageView);
			} else {
				imageView.setImageBitmap(decodeFile(url));
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
				}
			});
			// The view must be in the container before it is returned, as PagerAdapter expects;
			// destroyItem removes the same object.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
