package com.pelrira.toomao.myorder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.pelrira.toomao.LoginActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackFragmentActivity;
import com.pelrira.toomao.adapter.MyFragmentPagerAdapter;
import com.pelrira.toomao.chat.ActivityChatList;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.TabPageIndicator1;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.OrderAllEvent;
import com.pelrira.toomao.eventbus_event.OrderUnPayEvent;
import com.pelrira.toomao.eventbus_event.OrderUnSendEvent;
import com.pelrira.toomao.eventbus_event.RedPointEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.pelrira.toomao.waterdrop.CoverManager;
import com.pelrira.toomao.waterdrop.WaterDrop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 订单管理
 */
public class ActivityOrderManager extends SwipeBackFragmentActivity implements View.OnClickListener {
    private Intent passIntent;
    private ImageView id_title_back;// 返回
    private ImageView id_orderman_search;// 搜索
    private WaterDrop id_orderman_drop;
    private ImageView id_orderman_mymsg; // 我的消息

    private TabPageIndicator1 id_orderman_tab;// 标题
    private ViewPager id_orderman_vp;
    private int tabNum;
    private SharedPreferencesHelper sp;

    private List<Fragment> mTabContents = new ArrayList<Fragment>();
    private MyFragmentPagerAdapter mAdapter;

    private List<String> mDatas = Arrays.asList("全 部", "待付款", "待发货", "待收货");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_new_ordermanager);
        CoverManager.getInstance().init(this);
        CoverManager.getInstance().setMaxDragDistance(500);
        CoverManager.getInstance().setExplosionTime(500);

        initView();
        initData();
        setClick();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        sp = MyApplication.getApplicationInstance().sp;
        EventBus.getDefault().register(this);
        passIntent = getIntent();
        tabNum = passIntent.getIntExtra("tabNum", 0);
        id_title_back = (ImageView) findViewById(R.id.id_title_back);
        id_orderman_search = (ImageView) findViewById(R.id.id_orderman_search);
        id_orderman_drop = (WaterDrop) findViewById(R.id.id_orderman_drop);
        id_orderman_mymsg = (ImageView) findViewById(R.id.id_orderman_mymsg);

        if (sp.getValue("AllReaded").equals("true")) {
            id_orderman_drop.setVisibility(View.GONE);
        } else {
            id_orderman_drop.setVisibility(View.VISIBLE);
        }

        id_orderman_tab = (TabPageIndicator1) findViewById(R.id.id_orderman_tab);
        id_orderman_vp = (ViewPager) findViewById(R.id.id_orderman_vp);
    }

    /**
     * 填充数据
     */
    private void initData() {
        // 初始化4个Fragment
        Fragment mTab01 = null;
        for (int i = 0; i < mDatas.size(); i++) {
            switch (i) {
                case 0:
                    mTab01 = new FragmentOrderAll();
                    break;
                case 1:
                    mTab01 = new FragmentOrderUnPay();
                    break;
                case 2:
                    mTab01 = new FragmentOrderUnSend();
                    break;
                case 3:
                    mTab01 = new FragmentOrderUnRec();
                    break;
            }
            mTabContents.add(mTab01);
        }
        mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mDatas,
                mTabContents);
        id_orderman_vp.setAdapter(mAdapter);
        id_orderman_vp.setOffscreenPageLimit(3);

        id_orderman_tab.setViewPager(id_orderman_vp);
        id_orderman_tab.setCurrentItem(tabNum);
    }

    /**
     * 设置监听
     */
    private void setClick() {
        id_orderman_mymsg.setOnClickListener(this);
        id_orderman_search.setOnClickListener(this);
        id_title_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        Intent intent = null;
        switch (v.getId()) {

            case R.id.id_title_back:
                this.finish();
                overridePendingTransition(0, R.anim.comm_slide_out_to_right);
                break;

            case R.id.id_orderman_search:
                intent = new Intent(this, ActivityOrderSearch.class);
                break;
            /** 我的消息 */
            case R.id.id_orderman_mymsg:
                if (Common.getInstance().isNotFastClick()) {
                    if (!Common.getInstance().isLogin()) {
                        Intent i = new Intent(ActivityOrderManager.this, LoginActivity.class);
                        ActivityOrderManager.this.startActivity(i);
                        ActivityOrderManager.this.overridePendingTransition(R.anim.comm_slide_in_from_right,
                                R.anim.comm_scale_out);
                        break;
                    }
                    Intent msgs = new Intent(ActivityOrderManager.this, ActivityChatList.class);
                    ActivityOrderManager.this.startActivity(msgs);
                    ActivityOrderManager.this.overridePendingTransition(R.anim.comm_slide_in_from_right,
                            R.anim.comm_scale_out);
                }
                break;
        }
        if (intent != null && Common.getInstance().isNotFastClick()) {
            this.startActivity(intent);
            this.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String pay_result = bundle.getString("pay_result");
            if (pay_result.equals("success")) {
                ThreadUtils.newThread(new Runnable() {
                    @Override
                    public void run() {
                        HttpDownloader.Instance().httpClientPut("https://api.shop.example/1.1/orders/payed",
                                Common.getInstance().getOrderIds(), ActivityOrderManager.this);
                    }
                });
                EventBus.getDefault().post(new OrderAllEvent(""));
                EventBus.getDefault().post(new OrderUnPayEvent(""));
                EventBus.getDefault().post(new OrderUnSendEvent(""));
            } else if (pay_result.equals("fail")) {
                ToastUtils.showToast(this, "付款失败");
            }
        }
    }

    @Override
    public void onBackPressed() {
        ActivityOrderManager.this.finish();
        overridePendingTransition(0, R.anim.comm_slide_out_to_right);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        tabNum = intent.getIntExtra("tabNum", 0);
        id_orderman_tab.setCurrentItem(tabNum);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * 消息通知
     */
    public void onEventMainThread(RedPointEvent redPointEvent) {

        if ("visible".equals(redPointEvent.getMsg())) {
            id_orderman_drop.setVisibility(View.VISIBLE);
        } else {
            id_orderman_drop.setVisibility(View.GONE);
        }
    }
}
