/*
 * Runs the seller's order screen: a ViewPager of three order-list fragments under a tab indicator,
 * plus back, search and message buttons and a red-dot view. onCreate looks up the views and
 * registers with EventBus, then builds the tabs and fragments. After that, an
 * OrderListRefreshEvent reloads every fragment and a RedPointEvent shows or hides the red dot,
 * both on the main thread. onDestroy unregisters from EventBus and clears each fragment's cache.
 */
package com.pelrira.toomao.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.pelrira.toomao.BaseFragmentActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.adapter.MyFragmentPagerAdapter;
import com.pelrira.toomao.chat.ActivityChatList;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.TabPageIndicator2;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.OrderListRefreshEvent;
import com.pelrira.toomao.eventbus_event.RedPointEvent;
import com.pelrira.toomao.fragments.AllOrderFragment;
import com.pelrira.toomao.fragments.SendedOrderFragment;
import com.pelrira.toomao.fragments.WillSendOrderFragment;
import com.pelrira.toomao.waterdrop.CoverManager;
import com.pelrira.toomao.waterdrop.WaterDrop;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 卖家订单界面
 * 
 * @ClassName: SellerOrderManagerActivity
 * 
 */
public class SellerOrderManagerActivity extends BaseFragmentActivity {
	ImageView backBt = null;
	ViewPager pager = null;
	ArrayList<String> tabs = null;
	ArrayList<Fragment> fragmentList = null;
	TabPageIndicator2 tabIndication = null;
	SendedOrderFragment sended_fm = null;
	AllOrderFragment all_fm = null;
	WillSendOrderFragment will_send_fm = null;
	Gson gson = null;
	ArrayList<HashMap<String, Object>> listData = null;// 返回的列表数据
	ImageView msgImgV = null;
	WaterDrop waterDrop = null;// 小红点view
	ImageView searchBt = null;// 搜索键

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before setContentView, because Android rejects a window feature requested after
    // content has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.seller_order_manager_activity);
    // initViews must come first, since initListData uses the pager and indicator that it looks up.
    initViews();
    initListData();
  }

  /**
   * InitView and be ready for dealing with event
   * 
   * @Title: initViews
   */
  private void initViews() {
    // Registers before any view lookup so OrderListRefreshEvent and RedPointEvent reach this
    // activity; onDestroy unregisters it.
    EventBus.getDefault().register(this);
		backBt = (ImageView)findViewById(R.id.back);
		pager = (ViewPager)findViewById(R.id.viewPager);
		tabIndication = (TabPageIndicator2)findViewById(R.id.indicator);
		waterDrop = (WaterDrop)findViewById(R.id.water_drop);
		msgImgV = (ImageView)findViewById(R.id.msg_bt);
		searchBt = (ImageView)findViewById(R.id.search_icon);
		gson = new Gson();
		listData = new ArrayList<HashMap<String, Object>>();
		// One listener serves all three buttons and tells them apart by comparing the clicked view
		// with the fields.
		OnButtonClick click = new OnButtonClick();
		backBt.setOnClickListener(click);
		searchBt.setOnClickListener(click);
		msgImgV.setOnClickListener(click);
		
		// CoverManager is a shared singleton, so each new instance of this activity re-initializes
		// it with itself and sets drag distance and explosion time to 500.
		CoverManager.getInstance().init(SellerOrderManagerActivity.this);
		CoverManager.getInstance().setMaxDragDistance(500);
		CoverManager.getInstance().setExplosionTime(500);
		
		// The red dot shows only when the stored AllReaded value is exactly "false"; any other
		// value, or null, hides it.
		if ("false".equals(MyApplication.getApplicationInstance().sp
				.getValue("AllReaded"))) {
			waterDrop.setVisibility(View.VISIBLE);
		} else {
			waterDrop.setVisibility(View.GONE);
		}
	}

  /**
   * Set the amount of tags with its corresponding fragments
   * 
   * @Title: initListData
   */
  private void initListData() {
    // Tab titles in display order; they go to the adapter together with fragmentList, so keep both
    // lists the same length and in matching order.
    tabs = new ArrayList<String>();
    tabs.add("待发货");
    tabs.add("已发货");
    tabs.add("全部");

    fragmentList = new ArrayList<Fragment>();
		sended_fm = new SendedOrderFragment();
		all_fm = new AllOrderFragment();
		will_send_fm = new WillSendOrderFragment();

		fragmentList.add(will_send_fm);
		fragmentList.add(sended_fm);
		fragmentList.add(all_fm);

		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), tabs, fragmentList);
		pager.setAdapter(adapter);

		// The indicator is bound only after the pager has its adapter.
		tabIndication.setViewPager(pager);
	}
	
	/**
	 * Reloads all three lists; any exception is discarded, so if one fragment's loadData throws,
	 * the fragments after it are not reloaded.
	 */
	public void onEventMainThread(OrderListRefreshEvent event) {
	  try {
	    sended_fm.loadData();
	    all_fm.loadData();
	    will_send_fm.loadData();
	  } catch (Exception e) {}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		// The null checks cover a destroy that happens before initListData has created the
		// fragments.
		if (sended_fm != null) {
			sended_fm.clearCache();
		}
		if (all_fm != null) {
			all_fm.clearCache();
		}
		if(will_send_fm!=null){
			will_send_fm.clearCache();
		}
	}
	
	public void onEventMainThread(RedPointEvent event) {
		// Only the exact message "visible" shows the red dot; every other message hides it.
		if (event.getMsg().equals("visible")) {
			waterDrop.setVisibility(View.VISIBLE);
		} else {
			waterDrop.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the same exit animation as the back button, and the event is
		// still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.comm_scale_in,
					R.anim.comm_slide_out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	class OnButtonClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == backBt) {
				finish();
				overridePendingTransition(R.anim.comm_scale_in,
						R.anim.comm_slide_out_to_right);
			} else if (v == searchBt) {
				// Search and messages open only when isNotFastClick passes; the back button has no
				// such check.
				if (Common.getInstance().isNotFastClick()) {
					Intent intent = new Intent(SellerOrderManagerActivity.this, SearchOrderSellerActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right,
							R.anim.comm_scale_out);
				}
			}else if (v == msgImgV) {
				if (Common.getInstance().isNotFastClick()) {
					Intent intent = new Intent(
							SellerOrderManagerActivity.this,
							ActivityChatList.class);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right,
							R.anim.comm_scale_out);
				}
			}
		}
	}
}
