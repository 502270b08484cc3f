/*
 * Shows a shop's goods in two pager tabs, on sale and taken down, each a MyShopGoodFragment told
 * which list to show by its "isSailling" argument. onCreate sets the layout, then initViews wires
 * the buttons, resizes the title bar and calls initFragment to build the pager adapter and tab
 * indicator. The back button and back key both finish with the same exit animation, and the add
 * button opens BaobeiEditActivity. On destroy, the image of every item held by either fragment is
 * dropped from the application's memory cache.
 */
package com.pelrira.toomao;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelrira.toomao.adapter.MyFragmentPagerAdapter;
import com.pelrira.toomao.classes.ShopBaobei;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.MyViewPager;
import com.pelrira.toomao.custom_widget.TabPageIndicator2;
import com.pelrira.toomao.fragments.MyShopGoodFragment;
import com.pelrira.toomao.tools.ConvertUtils;

import java.util.ArrayList;

public class MyShop extends BaseFragmentActivity{
	ImageView backBt_gray = null;
	ImageView addBt_gray = null;
	MyViewPager pager = null;
	ArrayList<String> tabs = null;
	ArrayList<Fragment> fragmentList = null;
	TabPageIndicator2 tabIndication = null;
	MyShopGoodFragment fmSailling = null;
	MyShopGoodFragment fmDown = null;
	RelativeLayout titleLayout = null;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts this before setContentView, so the order of these two calls must
		// stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE );  
		setContentView(R.layout.my_shop);
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews(){
		backBt_gray = (ImageView) findViewById(R.id.back);
		addBt_gray = (ImageView) findViewById(R.id.add_bt_gray);
		pager = (MyViewPager) findViewById(R.id.viewPager);
		tabIndication = (TabPageIndicator2) findViewById(R.id.indicator);
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		tabs = new ArrayList<String>();
		// Tab titles pair with fragmentList by index, so this order must match the order fragments
		// are added in initFragment.
		tabs.add("出售中");
		tabs.add("已下架");
		OnButtonClick bClick = new OnButtonClick();
		backBt_gray.setOnClickListener(bClick);
		addBt_gray.setOnClickListener(bClick);
		// From KitKat on, the title bar height becomes 48dp converted to pixels plus the status
		// bar height; the cast requires the title layout's parent to be a LinearLayout.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
			LinearLayout.LayoutParams linearParams =(android.widget.LinearLayout.LayoutParams) titleLayout.getLayoutParams(); 
			linearParams.height=ConvertUtils.dip2px(this, 48)+MyApplication.getApplicationInstance().getStatusBarHeight();
			titleLayout.setLayoutParams(linearParams); 
		}
		initFragment();
	}

	/**
	 * 初始化fragment
	 */
	private void initFragment(){
		// Any exception here is caught and dropped, which leaves the pager without an adapter.
		try {
			fragmentList = new ArrayList<Fragment>();
			fmSailling = new MyShopGoodFragment();
			fmDown = new MyShopGoodFragment();
			Bundle sailing = new Bundle();
			Bundle down = new Bundle();
			sailing.putBoolean("isSailling", true);//true为在售宝贝
			fmSailling.setArguments(sailing);
			down.putBoolean("isSailling", false);//false为下架宝贝
			fmDown.setArguments(down);
			fragmentList.add(fmSailling);
			fragmentList.add(fmDown);
			MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(MyShop.this.getSupportFragmentManager(), tabs, fragmentList);
			pager.setAdapter(pagerAdapter);
			// The indicator starts on tab 0, the on-sale list.
			tabIndication.setViewPager(pager, 0);
		} catch (Exception e) {
		}
	}
	class OnButtonClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(v == backBt_gray){
				finish();
				overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			}else if(v == addBt_gray){
				// Taps that come too quickly after the last one are ignored, so repeated taps do
				// not open the editor more than once.
				if(Common.getInstance().isNotFastClick()){
					Intent intent = new Intent(MyShop.this, BaobeiEditActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				}
			}
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
		}
		// The back key has already finished the activity above, and the event still goes on to the
		// superclass.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 销毁activity
	 */
	protected void onDestroy() {
		super.onDestroy();
		// If either fragment or its list is missing, the exception is caught and the rest of the
		// clearing is skipped.
		try {
			int fmSailingSize = 0; 
			int fmDownSize = 0; 
			// A null list counts as size 0, so that loop runs no times; each entry is cast to
			// ShopBaobei to read its image.
			fmSailingSize=fmSailling.getListData()==null?0:fmSailling.getListData().size();
			fmDownSize=fmDown.getListData()==null?0:fmDown.getListData().size();
			for(int i=0;i<fmSailingSize;i++){
				MyApplication.getApplicationInstance().clearMomeryCache(((ShopBaobei) fmSailling.getListData().get(i)).getImage());
			}
			for(int i=0;i<fmDownSize;i++){
				MyApplication.getApplicationInstance().clearMomeryCache(((ShopBaobei) fmDown.getListData().get(i)).getImage());
			}
		} catch (Exception e) {}
	}
}
