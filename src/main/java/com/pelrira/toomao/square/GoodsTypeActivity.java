/*
 * Hosts three tabbed goods lists for one category, each a fragment that gets the category code,
 * its tab index as "type" and the "from" extra as arguments. A progress dialog shown in initView
 * stays up until a GoodsTypeEvent arrives over EventBus, for at least 800 ms from when it was
 * first shown. Reselecting the price tab posts a SearchGoodsBycatePriceEvent whose order
 * alternates between descending and ascending, and swaps the arrow drawable on that tab. onCreate
 * must call initView before initData, because initData reads code and from and uses the pager and
 * tab views that initView finds.
 */
package com.pelrira.toomao.square;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackFragmentActivity;
import com.pelrira.toomao.adapter.MyFragmentPagerAdapter;
import com.pelrira.toomao.custom_widget.TabPageIndicator;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.GoodsTypeEvent;
import com.pelrira.toomao.eventbus_event.SearchGoodsBycatePriceEvent;
import com.pelrira.toomao.http.NetUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoodsTypeActivity extends SwipeBackFragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener,
		TabPageIndicator.OnTabReselectedListener {

	private TextView id_title_text;
	private Button id_title_back;
	private Button id_title_share;


	private TabPageIndicator id_sgoods_tab;
	private ViewPager id_sgoods_vpager;

	private List<Fragment> mTabContents = new ArrayList<Fragment>();
	private MyFragmentPagerAdapter mAdapter;
	/**
	 * Tab titles; their order must match the switch in initData, which gives index 0 the default
	 * list, 1 the sales list and 2 the price list, and onTabReselected treats index 2 as the price
	 * tab.
	 */
	private List<String> mDatas = Arrays.asList("综合排序", "销量优先", "价格");
	private Intent passIntent;
	private String code;
	private String from;
	private String titleName;
	private ProgressDialog dialog;
	private long startDialogTime;
	private long endDialogTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_type);
		initView();
		initData();
		setClick();
	}

	private void setClick() {
		id_title_back.setOnClickListener(this);
		id_sgoods_tab.setOnTabReselectedListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_back:
			finish();
			overridePendingTransition(0, R.anim.comm_slide_out_to_right);
			break;

		default:
			break;
		}
	}

	private void initData() {
		for (int i = 0; i < mDatas.size(); i++) {
			Bundle b = new Bundle();
			// An index outside 0 to 2 leaves fragment null, so adding a fourth title makes
			// setArguments throw.
			Fragment fragment = null;
			switch (i) {
			case 0:
				fragment = new SearchGoodsBycateFragment();
				break;
			case 1:
				fragment = new SearchGoodsBycateSaleFragment();
				break;
			case 2:
				fragment = new SearchGoodsBycatePriceFragment();
				break;
			default:
				break;
			}
			b.putString("code", code);
			b.putInt("type", i);
			b.putString("from", from);
			fragment.setArguments(b);
			mTabContents.add(fragment);
		}

		mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
				mDatas, mTabContents);
		id_sgoods_vpager.setAdapter(mAdapter);
		// A limit of 5 exceeds the three pages, so every page stays attached once it has been
		// created.
		id_sgoods_vpager.setOffscreenPageLimit(5);
		id_sgoods_tab.setViewPager(id_sgoods_vpager);
	}

	private void initView() {
		// Registration lets onEventMainThread receive GoodsTypeEvent. onDestroy
		// unregisters.
		EventBus.getDefault().register(this);
		dialog = new ProgressDialog(this);
		passIntent = getIntent();
		code = passIntent.getStringExtra("code");
		from = passIntent.getStringExtra("from");
		titleName = passIntent.getStringExtra("titleName");
		id_title_text = (TextView) findViewById(R.id.id_title_text);
		id_title_back = (Button) findViewById(R.id.id_title_back);
		id_title_share = (Button) findViewById(R.id.id_title_share);
	
		id_sgoods_vpager = (ViewPager) findViewById(R.id.id_sgoods_vpager);
		id_sgoods_tab = (TabPageIndicator) findViewById(R.id.id_sgoods_tab);
		
		id_title_text.setText(titleName);
		id_title_share.setVisibility(View.GONE);
		// This start time is set only here, so later shows of the dialog are still measured
		// against it.
		startDialogTime = System.currentTimeMillis();
		dialog.show();
		dialog.setMessage("努力加载中...");
	}

	public void onEventMainThread(GoodsTypeEvent event) {
		endDialogTime = System.currentTimeMillis();
		// keep the loading dialog visible for at least 800 ms
		if (endDialogTime - startDialogTime > 800) {
			dialog.dismiss();
		} else {
			// The Handler is created in the main-thread event callback, so the delayed dismiss
			// also runs on the main thread.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					dialog.dismiss();
				}
			}, 800 - (endDialogTime - startDialogTime));
		}
	}

	/**
	 * Chooses the next price order: true posts "desc" with the down arrow, false posts "asc" with
	 * the up arrow.
	 */
	private boolean isFirst = true;

	@Override
	public void onTabReselected(int position, View view) {
		if (position == 2) {
			if (NetUtils.isHttpConnected(GoodsTypeActivity.this)) {
				// Shown again for the new query; it closes only when another GoodsTypeEvent
				// arrives.
				dialog.show();
				Drawable img = null;
				if (isFirst) {
					img = getResources().getDrawable(R.drawable.price_down);
					EventBus.getDefault().post(
							new SearchGoodsBycatePriceEvent("", "desc"));
				} else {
					img = getResources().getDrawable(R.drawable.price_up);
					EventBus.getDefault().post(
							new SearchGoodsBycatePriceEvent("", "asc"));
				}
				WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				// On a 1080 px wide display curWidth is 108, so the bounds become (-108, 0,
				// intrinsicWidth - 108, intrinsicHeight) and the arrow is drawn 108 px further
				// left.
				int curWidth = width / 10;
				img.setBounds(-curWidth, 0, img.getIntrinsicWidth() - curWidth,
						img.getIntrinsicHeight());
				((TextView) view).setCompoundDrawables(null, null, img, null);
				((TextView) view).setCompoundDrawablePadding(0);
				// Flipped only after an event is posted, so a reselect while offline leaves the
				// next order unchanged.
				isFirst = !isFirst;
			} else {
				Toast.makeText(GoodsTypeActivity.this, "请检查网络连接!",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register call in initView so the bus stops delivering to this finished
		// activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}
}
