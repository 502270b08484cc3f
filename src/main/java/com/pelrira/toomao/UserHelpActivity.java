/*
 * Shows three guide fragments in a custom pager and moves on to MainActivity when the user pulls
 * past the right edge far enough. On create it stores "user_help" as true in shared preferences,
 * so the guide counts as seen as soon as it opens. It then fills fmList, which the inner
 * GuidePagerAdapter reads for its page count and pages. It also turns on only right-edge pulls.
 * The pager's end-pull callback is the only way forward: it starts MainActivity and finishes this
 * activity.
 */
package com.pelrira.toomao;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pelrira.toomao.custom_widget.CustomViewPagerInternal;
import com.pelrira.toomao.custom_widget.CustomViewPagerInternal.OnEndPullListener;
import com.pelrira.toomao.fragments.GuideFragment1;
import com.pelrira.toomao.fragments.GuideFragment2;
import com.pelrira.toomao.fragments.GuideFragment3;
import com.pelrira.toomao.tools.SharedPreferencesHelper;

import java.util.ArrayList;

public class UserHelpActivity extends BaseFragmentActivity{

	SharedPreferencesHelper sp = null;
	ArrayList<Fragment> fmList = null;
	CustomViewPagerInternal pager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.user_help_activity);
		pager = (CustomViewPagerInternal)findViewById(R.id.pager);
		// A limit of 3 with only three pages keeps every guide fragment alive while swiping.
		pager.setOffscreenPageLimit(3);

		sp = MyApplication.getApplicationInstance().sp;
		sp.putBooleanValue("user_help", true);
		fmList = new ArrayList<Fragment>();
		fmList.add(new GuideFragment1());
		fmList.add(new GuideFragment2());
		fmList.add(new GuideFragment3());

		GuidePagerAdapter adapter = new GuidePagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setOnEndPullListener(new OnEndPullListener() {

			@Override
			public void OnEndPullRight(float x) {
				// A pull of 30 or less, in whatever units the pager reports, does nothing. For
				// example, 31 leaves the guide and 30 stays.
				if(x > 30){
					Intent intent = new Intent(UserHelpActivity.this, MainActivity.class);
					// CLEAR_TOP: if MainActivity is already in the task, the activities above it
					// are removed instead of a second copy being stacked.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
					finish();
				}
			}

			@Override
			public void OnEndPullRelease(int position) {

			}

			@Override
			public void OnEndPullLeft(float x) {

			}
		});
		// Only the right edge reports pulls, which matches the left callback being empty.
		pager.setHasLeft(false);
		pager.setHasRight(true);
	}

	/**
	 * ViewPager适配器
	 */
	class GuidePagerAdapter extends FragmentPagerAdapter {

		public GuidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The count comes straight from fmList, so the list must be filled before the adapter
			// is set, as onCreate does.
			return fmList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fmList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}
}
