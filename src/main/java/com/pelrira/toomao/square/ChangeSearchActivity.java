/*
 * Search results screen that switches between goods, shop and place fragments inside one
 * container. The label id_sresult_type holds the current search type. Tapping it opens a popup
 * whose three entries change that label, and the goods and shop entries rerun the search at once.
 * A search, from the editor or the popup, maps the label to type 0, 1 or 2, posts keyword events
 * on EventBus when connected, and calls changeFragment, which hides the current fragment and shows
 * or creates the one for that type. Without a connection only a toast appears.
 */
package com.pelrira.toomao.square;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrira.toomao.BaseFragmentActivity;
import com.pelrira.toomao.LoginActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.chat.ActivityChatList;
import com.pelrira.toomao.classes.AllSearchGoods;
import com.pelrira.toomao.classes.AllSearchShop;
import com.pelrira.toomao.classes.SearchGoods;
import com.pelrira.toomao.classes.SearchShop;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.ChangeSearchEvent;
import com.pelrira.toomao.eventbus_event.SearchBaobeiByPriceEvent;
import com.pelrira.toomao.eventbus_event.SearchBaobeiBySaleEvent;
import com.pelrira.toomao.eventbus_event.SearchBaobeiEvent;
import com.pelrira.toomao.eventbus_event.SearchGoodsFragmentEvent;
import com.pelrira.toomao.eventbus_event.SearchShopFragmentEvent;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.SharedPreferencesHelper;

import java.util.List;

/**
 * 商品搜索刷选
 *
 */

public class ChangeSearchActivity extends BaseFragmentActivity implements
        TextView.OnEditorActionListener, View.OnClickListener {
    private EditText id_result_et;
    private FragmentManager fManager;
    private Button id_title_back;
    /**
     * Search type index: 0 goods, 1 shop, 2 place; it starts at 0, so the screen opens on the
     * goods fragment.
     */
    private int type;

    private TextView id_skey_goods;
    private TextView id_skey_shop;
    private TextView id_skey_add;

    private View pop_view;
    private PopupWindow pop;
    private DisplayMetrics display;

    private ImageView id_result_msg;

    private Message msg;
    private ProgressDialog dialog;

    private List<SearchGoods> goods;
    private List<SearchShop> shops;
    private AllSearchGoods allSearchGoods;
    private AllSearchShop allSearchShop;

    private Gson gson;

    private SharedPreferencesHelper sp;

    //各fragment的tag
    private String[] fragmentsTag = new String[]{"home", "shop",
            "my"};

    private TextView id_sresult_type;
    private Button id_sresult_typebtn;
    /**
     * Index into fragmentsTag of the fragment now shown; changeFragment hides the fragment under
     * this tag before moving on. Type 2 uses the "my" tag, which here holds SearchAddFragment.
     */
    public int curIndex = 0;

    /**
     * Last searched keyword; it is empty at start, so the first goods fragment gets an empty
     * "keyword" argument.
     */
    private String keyWord = "";// 关键词
    /**
     * Each fragment is cached so it is created at most once; its arguments keep the keyword from
     * creation, and later keywords reach it only through the events posted on search.
     */
    private SearchGoodsFragment goodsFragment = null;
    private SearchShopFragment shopFragment = null;
    private SearchAddFragment addFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which in turn must come before initView's view lookups.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_result);
        initView();
        setClick();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // Registers with EventBus here; onDestroy unregisters.
        sp = MyApplication.getApplicationInstance().sp;
        EventBus.getDefault().register(this);
        this.fManager = getSupportFragmentManager();
        this.id_result_et = (EditText) findViewById(R.id.id_result_et);
        this.id_sresult_type = (TextView) findViewById(R.id.id_sresult_type);
        this.id_sresult_typebtn = (Button) findViewById(R.id.id_sresult_typebtn);
        this.id_title_back = (Button) findViewById(R.id.id_title_back);
        this.id_result_msg = (ImageView) findViewById(R.id.id_result_msg);//主页聊天对话记录
        // With type 0 and an empty keyword this shows the goods fragment on first launch; fManager
        // is assigned above because changeFragment needs it.
        changeFragment(type, keyWord);
    }

    private void setClick() {
        this.id_result_et.setOnEditorActionListener(this);
        this.id_sresult_type.setOnClickListener(this);
        this.id_title_back.setOnClickListener(this);
        this.id_result_msg.setOnClickListener(this);
    }

    /**
     * 执行按钮的个操作
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.id_title_back:
                // Closes with only an exit slide animation, the same as onBackPressed.
                this.finish();
                overridePendingTransition(0, R.anim.comm_slide_out_to_right);
                break;
            case R.id.id_result_msg:
                //判断是否登录
                if (!Common.getInstance().isLogin()) {
                    // When not logged in, opens the login screen and returns early, skipping the
                    // chat-list start after the switch.
                    Intent intent1 = new Intent(this, LoginActivity.class);
                    startActivity(intent1);
                    overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                    return;
                } else {
                    // Started after the switch with the shared slide-in animation.
                    intent = new Intent(this, ActivityChatList.class);
                }

                break;
            case R.id.id_sresult_type:
                //旋转180
                setAni(0, -180);
                // A new popup view and PopupWindow are built on every tap, and the three entries
                // are wired back to this onClick.
                this.pop_view = getLayoutInflater().inflate(R.layout.item_pop_searchsel, null);

                this.id_skey_goods = (TextView) this.pop_view.findViewById(R.id.id_skey_goods);
                this.id_skey_shop = (TextView) this.pop_view.findViewById(R.id.id_skey_shop);
                this.id_skey_add = (TextView) this.pop_view.findViewById(R.id.id_skey_add);
                this.display = MyApplication.getApplicationInstance().getDisPlay();

                //创建一个popuWindow
                int curWidth = (display.heightPixels) * (1) / 7;
                int i = (display.widthPixels) * (2) / 5;
                // Width is a seventh of the screen height in pixels, e.g. 1920 / 7 = 274 with
                // integer division; height is 100dp; true makes the window focusable.
                this.pop = new PopupWindow(pop_view, curWidth, ConvertUtils.dip2px(this, 100), true);

                //通过代码设置动画样式
                pop.setAnimationStyle(R.style.SearchPopAnimation);
                //设置成透明
                pop.setBackgroundDrawable(new BitmapDrawable());

                // The non-null background set above lets the focusable popup close on outside
                // touches on older platform versions; it drops below the tapped label, shifted
                // 10dp down.
                pop.showAsDropDown(v, 0, ConvertUtils.dip2px(this, 10));

                this.id_skey_goods.setOnClickListener(this);
                this.id_skey_shop.setOnClickListener(this);
                this.id_skey_add.setOnClickListener(this);

                //popwindow消失时的监听
                this.pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Rotates the arrow back to 0 however the popup closes, whether from an
                        // entry or an outside touch.
                        setAni(-180, 0);
                    }
                });

                break;
            case R.id.id_skey_goods:
                // Dismissing also triggers the reverse rotation; the label text set next is what
                // later searches map to type 0.
                this.pop.dismiss();
                this.id_sresult_type.setText("商品");
                id_result_et.setHint("请输入商品名称");
                // Runs the search right away with the current editor text, as pressing enter
                // would.
                checkNet();
                break;
            case R.id.id_skey_shop:
                this.pop.dismiss();
                this.id_sresult_type.setText("店铺");
                id_result_et.setHint("请输入店铺名称");
                checkNet();
                break;
            case R.id.id_skey_add:
                this.pop.dismiss();
                // Only relabels; no search runs until the user submits from the editor, which then
                // maps this label to type 2.
                this.id_sresult_type.setText("地点");
                break;

            default:
                break;
        }
        // Only the logged-in chat branch sets intent; every other case has already returned or
        // left it null.
        if (intent != null) {
            startActivity(intent);
            overridePendingTransition(R.anim.comm_slide_in_from_right,
                    R.anim.comm_scale_out);
        }
    }

    /**
     * Submits a search only for IME_NULL, the action reported for the enter key; other editor
     * actions do nothing. It returns false in every case, leaving the event unconsumed so default
     * handling still follows.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId,
                                  KeyEvent keyEvent) {
        /**
         * 实现搜索功能
         */
        if (actionId == EditorInfo.IME_NULL) {
            // 点确定时发生的事件
            InputMethodManager imm = (InputMethodManager) id_result_et.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // 隐藏软键盘
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            // 点击搜索按钮后需要做的事情

            String typeEt = this.id_sresult_type.getText().toString();// 返回搜索类型
            // The type comes from the label text rather than the type field, so the popup's last
            // choice decides the search; any label other than 商品 or 店铺 becomes type 2.
            keyWord = id_result_et.getText().toString();// 搜索的关键词
            //切换不同搜索类型的fragment
            if (typeEt.equals("商品")) {
                type = 0;
            } else if (typeEt.equals("店铺")) {
                type = 1;
            } else {
                type = 2;
            }

            //如果有网络
            if (NetUtils.isHttpConnected(this)) {
                // Goods searches post four events with the same keyword, one per goods event type;
                // shop searches post one; type 2 posts none and only switches fragments.
                if (type == 0) {
                    EventBus.getDefault().post(new SearchGoodsFragmentEvent("keyword", keyWord));
                    EventBus.getDefault().post(new SearchBaobeiBySaleEvent(keyWord));
                    EventBus.getDefault().post(new SearchBaobeiEvent(keyWord));
                    EventBus.getDefault().post(new SearchBaobeiByPriceEvent(keyWord));

                } else if (type == 1) {
                    EventBus.getDefault().post(new SearchShopFragmentEvent(keyWord));
                }
                // The switch happens only when connected, so offline the current fragment stays on
                // screen.
                changeFragment(type, keyWord);
            } else {
                Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
            }
        }
        /*不执行什么*/
        return false;
    }

    /**
     * Repeats the submit steps of onEditorAction for popup selections: hides the keyboard, reads
     * type and keyword, then posts events and switches fragments when connected.
     */
    private void checkNet() {
        // 点确定时发生的事件
        InputMethodManager imm = (InputMethodManager) id_result_et.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // 隐藏软键盘
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        // 点击搜索按钮后需要做的事情
        String typeEt = this.id_sresult_type.getText().toString();// 返回搜索类型
        keyWord = id_result_et.getText().toString();// 搜索的关键词
        //切换不同搜索类型的fragment
        if (typeEt.equals("商品")) {
            type = 0;
        } else if (typeEt.equals("店铺")) {
            type = 1;
        } else {
            type = 2;
        }
        //如果有网络
        if (NetUtils.isHttpConnected(ChangeSearchActivity.this)) {
            if (type == 0) {
                EventBus.getDefault().post(new SearchGoodsFragmentEvent("keyword", keyWord));
                EventBus.getDefault().post(new SearchBaobeiBySaleEvent(keyWord));
                EventBus.getDefault().post(new SearchBaobeiEvent(keyWord));
                EventBus.getDefault().post(new SearchBaobeiByPriceEvent(keyWord));

            } else if (type == 1) {
                EventBus.getDefault().post(new SearchShopFragmentEvent(keyWord));
            }
            changeFragment(type, keyWord);
        } else {
            Toast.makeText(ChangeSearchActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rotates id_sresult_typebtn about its own center from f to t degrees over 500 ms; fillAfter
     * keeps the final angle, so 0 to -180 leaves it flipped until the dismiss listener turns it
     * back.
     */
    public void setAni(float f, float t) {
        RotateAnimation aniRotate = new RotateAnimation(f, t,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        aniRotate.setFillAfter(true);
        aniRotate.setDuration(500);
        this.id_sresult_typebtn.startAnimation(aniRotate);
    }

    /**
     * 改变fragment
     *
     * @param nextIndex
     */
    private void changeFragment(int nextIndex, String key) {
        // Example: with curIndex 0 and nextIndex 1, the "home" fragment is hidden and the shop
        // fragment is added under "shop" on first use, or only shown later. When nextIndex equals
        // curIndex, the same fragment is hidden and shown in one transaction, so it stays visible.
        FragmentTransaction transaction = fManager.beginTransaction();
        String hideFgTag = fragmentsTag[curIndex];
        Fragment hideFragment = fManager.findFragmentByTag(hideFgTag);
        if (hideFragment != null) {
            transaction.hide(hideFragment);
        }
        curIndex = nextIndex;
        String showFgTag = fragmentsTag[curIndex];
        Fragment showFragment = fManager.findFragmentByTag(showFgTag);
        // The tag lookup finds fragments added in earlier transactions; only the first visit to an
        // index creates and adds one.
        if (showFragment == null) {
            showFragment = getFragment(curIndex, key);
            // isAdded keeps the cached instance from being added twice when the tag lookup misses
            // it.
            if (!showFragment.isAdded()) {
                transaction.add(R.id.id_result_fl, showFragment, showFgTag);
            }
        }
        transaction.show(showFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
    }

    /**
     * 根据index获取fragment
     *
     * @param index
     * @return Fragment对象
     */
    private Fragment getFragment(int index, String key) {
        // Returns the cached instance for 0, 1 or 2, creating it on first request; other indexes
        // return null, and callers only pass 0 to 2.
        Fragment fragment = null;
        Bundle b = new Bundle();
        switch (index) {
            case 0:
                //切换搜索商品的fragment
                if (goodsFragment == null) {
                    goodsFragment = new SearchGoodsFragment();
                    // The keyword argument is set only at creation, so it holds the keyword of the
                    // first search of that type.
                    b.putString("keyword", key);
                    goodsFragment.setArguments(b);
                }
                fragment = goodsFragment;
                break;
            case 1:
                //切换商铺fragment
                if (shopFragment == null) {
                    shopFragment = new SearchShopFragment();
                    b.putString("keyword", key);
                    shopFragment.setArguments(b);
                }

                fragment = shopFragment;
                break;
            case 2:
                // The place fragment gets no arguments.
                if (addFragment == null) {
                    addFragment = new SearchAddFragment();
                }
                fragment = addFragment;
                break;
        }
        return fragment;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown, matching the registration in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Finishes with the same exit animation as the back button instead of the default
        // transition.
        this.finish();
        overridePendingTransition(0, R.anim.comm_slide_out_to_right);
    }

    /**
     * Handler for ChangeSearchEvent; its empty body means such events change nothing on this
     * screen.
     */
    public void onEventMainThread(ChangeSearchEvent event) {

    }

}
