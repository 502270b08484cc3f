/*
 * Hosts two bank-card forms, personal and enterprise, as tabbed pages in a pager. The tab titles
 * and fragments are built in matching order, so each title names the fragment at the same index.
 * The indicator is bound to the pager, and both begin on the personal tab. The back icon and the
 * hardware back key both close the screen with the same exit animation.
 */
package com.pelrira.toomao.getcash;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackFragmentActivity;
import com.pelrira.toomao.adapter.MyFragmentPagerAdapter;
import com.pelrira.toomao.custom_widget.MyViewPager;
import com.pelrira.toomao.custom_widget.TabPageIndicator2;

import java.util.ArrayList;

/**
 * 
 *银行卡管理（选择个人/企业）
 */
public class AddBankcardManager extends SwipeBackFragmentActivity {
	ImageView backBt = null;
	MyViewPager pager = null;
	ArrayList<String> tabs = null;
	ArrayList<Fragment> fragmentList = null;
	TabPageIndicator2 tabIndication = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_bank_card_manager_activity);
		backBt = (ImageView) findViewById(R.id.back);
		pager = (MyViewPager) findViewById(R.id.viewPager);
		// 页签指示的控件
		tabIndication = (TabPageIndicator2) findViewById(R.id.indicator);

		OnButtonClick click = new OnButtonClick();
		backBt.setOnClickListener(click);

		// Index 0 of both lists is the personal account and index 1 the enterprise account;
		// changing the order of one list means changing the other to match.
		tabs = new ArrayList<String>();
		tabs.add("个人账户");
		tabs.add("企业账户");
		fragmentList = new ArrayList<Fragment>();
		AddBankPersonalFragment personalFragmentFragment = new AddBankPersonalFragment();
		AddBankEnterpriseFragment enterpriseFragment = new AddBankEnterpriseFragment();
		fragmentList.add(personalFragmentFragment);
		fragmentList.add(enterpriseFragment);
		
		MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), tabs, fragmentList);
		pager.setAdapter(myFragmentPagerAdapter);
		// The adapter must be set before the indicator is bound, so the indicator can read the
		// pages and titles.
		tabIndication.setViewPager(pager, 0);
		pager.setCurrentItem(0);
	}

	class OnButtonClick implements View.OnClickListener {
		public void onClick(View v) {
			if (v == backBt) {
				AddBankcardManager.this.finish();
				overridePendingTransition(R.anim.comm_scale_in,
						R.anim.comm_slide_out_to_right);
			}
		}
	}

	/**
	 * Finishes with the same animation as the back icon, then hands the key on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AddBankcardManager.this.finish();
			overridePendingTransition(R.anim.comm_scale_in,
					R.anim.comm_slide_out_to_right);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
