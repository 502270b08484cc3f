/*
 * Two-page ViewPager showing ModleItemFragment and then ModleItemFragment2. Both fragments are
 * built once in onCreate and served from fmList by a FragmentPagerAdapter. The back button and the
 * back key both finish with the same slide-out animation.
 */
package com.pelrira.toomao;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrira.toomao.fragments.ModleItemFragment;
import com.pelrira.toomao.fragments.ModleItemFragment2;

import java.util.ArrayList;

/**
 * 成功模式
 */
public class SuccessModleActivity extends SwipeBackFragmentActivity{
	
	ImageView backBt = null;

	/**
	 * Page order follows insertion: position 0 is ModleItemFragment and position 1 is
	 * ModleItemFragment2, so getCount returns 2.
	 */
	ArrayList<Fragment> fmList = null;
	ViewPager pager = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_success_modle);
		backBt = (ImageView) findViewById(R.id.back);
		backBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			}
		});
		
		pager = (ViewPager) findViewById(R.id.pager);
		fmList = new ArrayList<Fragment>();
		fmList.add(new ModleItemFragment());
		fmList.add(new ModleItemFragment2());
		// Uses the support FragmentManager because this activity extends SwipeBackFragmentActivity
		// and the pages are support fragments.
		SuccessModleAdapter successModleAdapter = new SuccessModleAdapter(getSupportFragmentManager());
		pager.setAdapter(successModleAdapter);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes with the exit animation, then still passes the key to super.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class SuccessModleAdapter extends FragmentPagerAdapter{
		
		public SuccessModleAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the pre-built instance for the position rather than creating a new fragment.
			return fmList.get(position);
		}

		@Override
		public int getCount() {
			return fmList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
	}
	
}
