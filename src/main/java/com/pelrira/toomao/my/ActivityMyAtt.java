package com.pelrira.toomao.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrira.toomao.LoginActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackFragmentActivity;
import com.pelrira.toomao.adapter.MyFragmentPagerAdapter;
import com.pelrira.toomao.chat.ActivityChatList;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.MyViewPager;
import com.pelrira.toomao.custom_widget.TabPageIndicator2;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.RedPointEvent;
import com.pelrira.toomao.waterdrop.CoverManager;
import com.pelrira.toomao.waterdrop.WaterDrop;

import java.util.ArrayList;

/**
 * 我的关注界面
 */
public class ActivityMyAtt extends SwipeBackFragmentActivity {

    ImageView backBt_gray = null;
    MyViewPager pager = null;
    ArrayList<String> tabs = null;
    ArrayList<Fragment> fragmentList = null;
    TabPageIndicator2 tabIndication = null;
    RelativeLayout titleLayout = null;
    private ImageView id_title_msg;
    private WaterDrop id_title_drop;
    MyAttShopActivity attShopFragment = null;
    MyAttGoodActivity attGoodFragment = null;
    MyAttActiveActivity attActiveFragment = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before initViews looks them up, so the layout is set first.
        setContentView(R.layout.my_attention);
        initViews();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        backBt_gray = (ImageView) findViewById(R.id.back);

        pager = (MyViewPager) findViewById(R.id.viewPager);
        tabIndication = (TabPageIndicator2) findViewById(R.id.indicator);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        id_title_msg = (ImageView) findViewById(R.id.id_title_msg);
        id_title_drop = (WaterDrop) findViewById(R.id.id_title_drop);
        // Registers this activity so onEventMainThread receives RedPointEvent updates. From here
        // on the red dot follows those events rather than the stored value.
        EventBus.getDefault().register(this);
        // CoverManager is bound to this activity and given its drag and explosion settings before
        // the WaterDrop dot is shown or hidden.
        CoverManager.getInstance().init(this);
        CoverManager.getInstance().setMaxDragDistance(150);
        CoverManager.getInstance().setExplosionTime(150);
        // A stored value of exactly "true" hides the unread dot, and any other string shows it.
        // Calling equals on the returned value requires getValue never to return null here.
        if (MyApplication.getApplicationInstance().sp.getValue("AllReaded").equals("true")) {
            id_title_drop.setVisibility(View.GONE);
        } else {
            id_title_drop.setVisibility(View.VISIBLE);
        }
        // The tab titles are matched to fragmentList by index: goods, shops, then activities.
        // Reordering either list without the other mislabels the pages.
        tabs = new ArrayList<String>();
        tabs.add("关注的商品");
        tabs.add("关注的店铺");
        tabs.add("关注的活动");

        OnButtonClick listener = new OnButtonClick();
        backBt_gray.setOnClickListener(listener);
        id_title_msg.setOnClickListener(listener);
        initFragment();
    }

    private void initFragment() {
        try {
            fragmentList = new ArrayList<Fragment>();
            attShopFragment = new MyAttShopActivity();
            attGoodFragment = new MyAttGoodActivity();
            attActiveFragment = new MyAttActiveActivity();

            // The goods fragment is added first even though the shop fragment is created first, so
            // that it lines up with tab 0, "关注的商品".
            fragmentList.add(attGoodFragment);
            fragmentList.add(attShopFragment);
            fragmentList.add(attActiveFragment);

            MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(this.getSupportFragmentManager(), tabs, fragmentList);
            pager.setAdapter(adapter);
            // The indicator starts on page 0, the followed-goods page.
            tabIndication.setViewPager(pager, 0);
        } catch (Exception e) {
        }
    }

    class OnButtonClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (v == backBt_gray) {
                ActivityMyAtt.this.finish();
                overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);

            } else if (v == id_title_msg) {
                // isNotFastClick stops a quick double tap from opening the login or chat screen
                // twice.
                if (Common.getInstance().isNotFastClick()) {
                    // Logged-out users go to login, and logged-in users go to the chat list. Both
                    // use the same slide-in animation.
                    if (!Common.getInstance().isLogin()) {
                        /***
                         * 如果没有登录
                         */
                        Intent intent = new Intent(ActivityMyAtt.this, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                    } else {
                        /***
                         * 如果已登录
                         */
                        Intent intent = new Intent(ActivityMyAtt.this, ActivityChatList.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                    }


                }


            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The hardware back key uses the same finish and exit animation as the title back
            // button. The event is still passed on to super.
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 消息阅读状态
     */
    public void onEventMainThread(RedPointEvent event) {
        // Only the message "visible" shows the dot. Any other message, including null, hides it.
        if ("visible".equals(event.getMsg())) {
            id_title_drop.setVisibility(View.VISIBLE);
        } else {
            id_title_drop.setVisibility(View.GONE);
        }
    }
}
