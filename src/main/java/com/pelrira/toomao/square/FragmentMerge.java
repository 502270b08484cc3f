/*
 * Builds and runs a home screen that fetches one JSON payload on a worker thread and turns it into
 * a single scrolling list made of a banner header, category grid and several typed sections.
 * LoadSquareInfo posts the response or an error code to the handler, whose message 0 calls show()
 * on the main thread. show() rebuilds a MergeAdapter from the payload's adverts, categories and
 * views, and starts LoadAdv and LoadMultiAdv to measure the first banner image before sizing each
 * pager. onScroll then fades between two sets of title bar icons by scroll distance, and onClick
 * routes the title bar buttons and the error layout.
 */
package com.pelrira.toomao.square;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.ObjectAnimator;
import com.google.gson.Gson;
import com.pelrira.toomao.LoginActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.adapter.AdapterSquareGoods;
import com.pelrira.toomao.chat.ActivityChatList;
import com.pelrira.toomao.classes.AllAdvs;
import com.pelrira.toomao.classes.SquareAll;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.AutoScrollViewPager;
import com.pelrira.toomao.custom_widget.MyScrollView;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.mergeadapter.MergeAdapter;
import com.pelrira.toomao.precentlayout.PercentRelativeLayout;
import com.pelrira.toomao.square.adapter.AdapterMultiAdv;
import com.pelrira.toomao.square.adapter.AdapterSortRecView;
import com.pelrira.toomao.square.adapter.AdapterSquareSales;
import com.pelrira.toomao.square.adapter.AdapterSquareSpecial;
import com.pelrira.toomao.square.adapter.SquareAdvAdapter;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.LogUtils;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.pelrira.toomao.waterdrop.WaterDrop;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * Fragment that is its own refresh, click and list scroll listener; onAttach must run before
 * initView because every inflate and navigation call goes through the Activity stored in context.
 */
public class FragmentMerge extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener {

    private View view;
    private SquareAll squareAll;
    private MergeAdapter adapter;
    private ListView id_square_allView;
    private Gson gson;
    /**
     * Banner adverts shown in the top pager; filled from the cached JSON in initView and replaced
     * by each server response in show(), and read by the dot and pager methods.
     */
    List<SquareAll.AdvertsEntity> adverts;
    /**
     * Wrapper map whose single key "advJson" is the shape that AllAdvs is parsed from in initView,
     * so the cached string round-trips.
     */
    private HashMap<String, List<SquareAll.AdvertsEntity>> advMapNew;
    private AutoScrollViewPager id_square_vp;
    private AutoScrollViewPager id_square_multiiv;
    private TextView id_square_gentitle;
    private ImageView id_square_genicon;
    private ViewGroup mParent;
    /**
     * Built inside show() after the pager first receives it, so on the first call the pager is
     * given null and only the later setter installs it; on later calls the previous instance is
     * reused first.
     */
    ViewPager.OnPageChangeListener pageChangeListener;
    private DisplayMetrics display;
    private ImageView id_square_citybt;
    private ImageView id_square_search;
    private ImageView id_square_msg;
    private TextView id_square_searchtv;
    private TextView id_square_msgtv;
    private TextView id_square_searchtv1;
    private TextView id_square_msgtv1;
    private ImageView id_square_citybt1;
    private ImageView id_square_search1;
    private ImageView id_square_msg1;
    private ImageView id_square_singleiv;
    private Activity context;
    private LinearLayout poingLayout;
    private View id_square_titlebg;
    private TextView id_square_titletv;
    private RelativeLayout adview;
    private RelativeLayout id_square_titlell;
    RelativeLayout id_nonet_nonet;
    RelativeLayout id_nonet_loading;
    private ImageView id_nonet_iv;
    private TextView id_nonet_nonettext;
    /**
     * Scroll thresholds and alphas recomputed on every onScroll call from the screen height; kept
     * as fields but never read outside onScroll.
     */
    private float firstHeight;
    private float secoHeight;
    private float scrollHeight = 0.000f;
    private float firstAlpha;
    private float secoAlpha;
    private float textAlpha;
    private AllAdvs allAdvs;
    private String advJson;
    private AdapterSquareGoods goodsAdapter;
    private AdapterSquareSales adapterSquareSales;
    private AdapterSquareSpecial adapterSquareSpecial;
    SwipeRefreshLayout id_square_swipe;
    private MyScrollView id_square_sv;
    private RecyclerView id_square_assort = null;
    private GridLayoutManager gridLayoutManager;
    private AdapterSortRecView adapterSortRecView;
    /**
     * Category code that opens the full category picker instead of a single goods type.
     */
    private final static int ALL_CATE = 9999;
    private List<SquareAll.CategoriesEntity> categories;
    private View topView;
    private View cateSpec;
    private ImageView id_square_backtotop;
    private RelativeLayout id_square_backtotoprl;
    private View multiAdv;
    private List<SquareAll.Items> multiAdvList;
    private WaterDrop id_square_drop;
    private SquareAll.ViewsEntity moreView;
    private View singleImg;
    private SharedPreferencesHelper sp;
    private RelativeLayout id_square_toprl;

    public Activity getFuckContext() {
        return context;
    }

    /**
     * Set just before each request starts; the handler measures elapsed time from it so the
     * loading layout and refresh spinner stay up at least 800 ms.
     */
    long startTime;
    long endTime;
    /**
     * Runs on the main thread and receives what LoadSquareInfo posts: 0 carries the response body,
     * 999 means the request failed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Builds the whole list from the body before the loading layout is hidden, so
                    // the content is ready when the swipe layout appears.
                    show((String) msg.obj);
                    endTime = System.currentTimeMillis();

                    // Elapsed time decides whether to hide the loading layout now or wait out the
                    // rest of 800 ms; for example a reply after 300 ms is delayed by 500 ms.
                    if (endTime - startTime > 800) {
                        if (id_nonet_loading.getVisibility() == View.VISIBLE) {
                            id_nonet_nonet.setVisibility(View.GONE);
                            id_nonet_loading.setVisibility(View.GONE);
                            id_square_swipe.setVisibility(View.VISIBLE);
                            setTopGone();
                        }
                        // 已经超时
                    } else {
                        // The visibility check is repeated inside the delayed task because the
                        // layouts may have changed during the wait.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (id_nonet_loading.getVisibility() == View.VISIBLE) {
                                    id_nonet_nonet.setVisibility(View.GONE);
                                    id_nonet_loading.setVisibility(View.GONE);
                                    id_square_swipe.setVisibility(View.VISIBLE);
                                    setTopGone();
                                }
                            }
                        }, 800 - (endTime - startTime));
                    }
                    break;
                case 999:
                    setTopVis();
                    // Switches to the error layout when loading was showing or the error layout
                    // was hidden; if the error layout is already up it is left as is and only the
                    // toast repeats.
                    if (id_nonet_loading.getVisibility() == View.VISIBLE || id_nonet_nonet.getVisibility() == View.GONE) {
                        id_nonet_nonet.setVisibility(View.VISIBLE);
                        id_nonet_loading.setVisibility(View.GONE);
                        id_square_swipe.setVisibility(View.GONE);
                        noDataView("无法连接服务器", R.drawable.icon_no_net);
                    }
                    // Guard because a reply can arrive after the fragment has been detached, when
                    // getContext() returns null.
                    if (getContext() != null)
                        Toast.makeText(getContext(), "无法连接服务器,请稍候尝试重新连接", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Every message, success or failure, ends the refresh spinner with the same 800 ms
            // minimum so a fast reply does not flash it.
            endTime = System.currentTimeMillis();
            if (endTime - startTime > 800) {
                id_square_swipe.setRefreshing(false);// 去除刷新图标
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        id_square_swipe.setRefreshing(false);// 去除刷新图标
                    }
                }, 800 - (endTime - startTime));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root.
        view = inflater.inflate(R.layout.fragment_merge_square, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mParent = (ViewGroup) view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        setClick();
    }

    /**
     * 初始化view
     */
    private void initView() {
        gson = new Gson();

        sp = MyApplication.getApplicationInstance().sp;
        display = MyApplication.getApplicationInstance().getDisPlay();
        sp = MyApplication.getApplicationInstance().sp;
        advJson = sp.getValue("advJson");
        // A cached banner list lets the header start loading before the network reply; the cache
        // is written by show() whenever the server returns at least one advert.
        if (!Common.getInstance().isEmpty(advJson)) {
            allAdvs = gson.fromJson(advJson, AllAdvs.class);
            adverts = allAdvs.getAdvJson();
            // Measures the first cached banner image off the main thread; if the pager has not
            // been inflated yet, the exception from initAdvPager is caught there and nothing is
            // shown.
            ThreadUtils.newThread(new LoadAdv());// 加载广告
        }

        id_square_swipe = (SwipeRefreshLayout) view.findViewById(R.id.id_square_swipe);// 刷新圆圈
        id_square_swipe.setOnRefreshListener(this);// 刷新页面
        id_square_allView = (ListView) view.findViewById(R.id.id_square_allView);
        id_square_allView.setFocusable(false);
        id_square_allView.setOnScrollListener(this);
        id_square_titletv = (TextView) view.findViewById(R.id.id_square_titletv);
        id_square_citybt = (ImageView) view.findViewById(R.id.id_square_citybt);
        id_square_citybt1 = (ImageView) view.findViewById(R.id.id_square_citybt1);
        id_square_search = (ImageView) view.findViewById(R.id.id_square_search);
        id_square_search1 = (ImageView) view.findViewById(R.id.id_square_search1);
        id_square_searchtv = (TextView) view.findViewById(R.id.id_square_searchtv);
        id_square_searchtv1 = (TextView) view.findViewById(R.id.id_square_searchtv1);
        id_square_msgtv = (TextView) view.findViewById(R.id.id_square_msgtv);
        id_square_msgtv1 = (TextView) view.findViewById(R.id.id_square_msgtv1);
        id_square_msg = (ImageView) view.findViewById(R.id.id_square_msg);
        id_square_msg1 = (ImageView) view.findViewById(R.id.id_square_msg1);
        id_square_titlebg = (View) view.findViewById(R.id.id_square_titlebg);
        id_square_titlell = (RelativeLayout) view.findViewById(R.id.id_square_titlell);
        id_square_drop = (WaterDrop) view.findViewById(R.id.id_square_drop);

        id_nonet_nonet = (RelativeLayout) view.findViewById(R.id.id_nonet_nonet);
        id_nonet_loading = (RelativeLayout) view.findViewById(R.id.id_nonet_loading);
        id_nonet_nonettext = (TextView) view.findViewById(R.id.id_nonet_nonettext);

        id_nonet_iv = (ImageView) view.findViewById(R.id.id_nonet_iv);

        id_square_backtotop = (ImageView) view.findViewById(R.id.id_square_backtotop);
        id_square_backtotoprl = (RelativeLayout) view.findViewById(R.id.id_square_backtotoprl);

        // The drop badge is hidden only when the stored flag equals "true"; any other stored value
        // shows it.
        if (sp.getValue("AllReaded").equals("true")) {
            id_square_drop.setVisibility(View.GONE);
        } else {
            id_square_drop.setVisibility(View.VISIBLE);
        }
        // Must run once only, because it adds to the current height instead of setting it.
        gotHeight();


        // Starts with the opaque title bar state, matching the loading or error layout that covers
        // the list.
        setTopVis();

        // With a connection the loading layout is shown and startTime recorded for the 800 ms
        // minimum; without one the offline layout is shown and no request is made.
        if (NetUtils.isHttpConnected(getContext())) {
            startTime = System.currentTimeMillis();
            id_nonet_loading.setVisibility(View.VISIBLE);
            ThreadUtils.newThread(new LoadSquareInfo());
        } else {
            id_nonet_loading.setVisibility(View.GONE);
            id_square_swipe.setVisibility(View.GONE);
            id_nonet_nonet.setVisibility(View.VISIBLE);
            Toast.makeText(getContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On API 19 and above the title bar's height grows by the status bar height so its contents
     * sit below the status bar; on older versions the layout height is left as inflated.
     */
    private void gotHeight() {
        if (Build.VERSION.SDK_INT >= 19)
            id_square_titlell.getLayoutParams().height += MyApplication.getApplicationInstance().getStatusBarHeight();
    }
    /**
     * 页面刷新
     */
    @Override
    public void onRefresh() {
        if (NetUtils.isHttpConnected(getContext())) {
            startTime = System.currentTimeMillis();
            ThreadUtils.newThread(new LoadSquareInfo());
        } else {
            Toast.makeText(getContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
            id_square_swipe.setRefreshing(false);// 去除刷新图标
        }
    }

    /**
     * Parses the payload and rebuilds the entire list adapter; must run on the main thread because
     * it inflates and binds views.
     */
    final void show(String responseStr) {
        squareAll = gson.fromJson(responseStr, SquareAll.class);
        if (squareAll.getSplash() != null) {
            // The launcher image is stored and preloaded only when its image differs from the
            // stored one, so an unchanged splash is not downloaded again.
            if (!squareAll.getSplash().getImage().equals(sp.getValue("spalsh_img"))) {
                sp.putValue("spalsh_img", squareAll.getSplash().getImage());
                sp.putValue("spalsh_url", squareAll.getSplash().getUrl());
                sp.putValue("spalsh_ValidTime", squareAll.getSplash().getValidTime());
                MyApplication.getApplicationInstance().loadLauncherAdv(squareAll.getSplash().getImage());
            }
        }
        adverts = squareAll.getAdverts();
        // An empty or missing advert list leaves the cached JSON as it was, so the cache always
        // holds the last non-empty list.
        if (adverts != null) {
            if (adverts.size() > 0) {
                advMapNew = new HashMap<>();
                advMapNew.put("advJson", adverts);

                advJson = gson.toJson(advMapNew);
                sp.putValue("advJson", advJson);
            }
        }
        // A fresh MergeAdapter is built on every reply; sections are added in payload order and
        // shown in that order.
        adapter = new MergeAdapter();

        // On a refresh the old header pager is detached and its auto scroll stopped before a new
        // header replaces it, so the old pager no longer scrolls or calls back; its dots are first
        // rebuilt from the new advert list with the first lit.
        if (id_square_vp != null) {
            if (adverts != null)
                changeAdvPoint(0);
            id_square_vp.setOnPageChangeListener(null);
            id_square_vp.stopAutoScroll();
            id_square_vp = null;
            topView = null;
        }

        topView = LayoutInflater.from(getFuckContext()).inflate(R.layout.fragment_merge_topview, null);
        adapter.addView(topView);

        id_square_vp = (AutoScrollViewPager) topView.findViewById(R.id.id_square_vp);
        // Resets the dots to the first page because the new pager starts at position 0.
        if (pageChangeListener != null)
            pageChangeListener.onPageSelected(0);
        id_square_vp.setOnPageChangeListener(pageChangeListener);
        // Disables pull-to-refresh while a finger is down or moving on the banner, so a sideways
        // swipe is not taken as a refresh; returning false lets the pager still handle the touch.
        id_square_vp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        id_square_swipe.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        id_square_swipe.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        id_square_swipe.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        id_square_swipe.setEnabled(false);
                        break;
                }
                return false;
            }
        });
        adview = (RelativeLayout) topView.findViewById(R.id.adview);
        poingLayout = (LinearLayout) topView.findViewById(R.id.poingLayout);
        // Cycling banner that moves forward every 4 seconds and pauses while touched.
        id_square_vp.setCycle(true);
        id_square_vp.setDirection(1);
        id_square_vp.setInterval(4000);
        id_square_vp.setStopScrollWhenTouch(true);
        id_square_toprl = (RelativeLayout) topView.findViewById(R.id.id_square_toprl);

        id_square_assort = (RecyclerView) topView.findViewById(R.id.id_square_assort);// TOPVIEW的分类

        categories = squareAll.getCategories();
        // Fewer than 6 categories fit in one row with one column each; otherwise half as many
        // columns as items, so 8 categories give 4 columns in two rows and 7 give 3 columns in
        // rows of 3, 3 and 1.
        if (categories.size() < 6) {
            gridLayoutManager = new GridLayoutManager(getFuckContext(), categories.size());
        } else {
            gridLayoutManager = new GridLayoutManager(getFuckContext(), categories.size() / 2);
        }

        id_square_assort.setLayoutManager(gridLayoutManager);
        //加载广告图
        ThreadUtils.newThread(new LoadAdv());

        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Only a multi-page banner has dots to update; the try also absorbs a null
                    // advert list.
                    if (adverts.size() > 1) {// 如果广告个数大于1，说明有轮播广告
                        // 改变广告栏点的变化
                        LogUtils.showLog("position:" + position);
                        // Maps the pager position onto an advert index; for example position 7
                        // with 3 adverts lights dot 1.
                        int newPosition = position % adverts.size();
                        changeAdvPoint(newPosition);
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        id_square_vp.setOnPageChangeListener(pageChangeListener);

        adapterSortRecView = new AdapterSortRecView(getFuckContext(), categories);
        id_square_assort.setAdapter(adapterSortRecView);
        adapterSortRecView.setOnItemClickLitener(new TitleOnitemClickListener());

        // With a single row of categories the header is given a fixed height of 0.66 of the screen
        // width, for example 712 px on a 1080 px wide screen.
        if (categories.size() < 6)
            id_square_toprl.getLayoutParams().height = (int) (display.widthPixels * 0.66);

        // Each view entry adds its own section by type; unknown types add nothing, and the grouped
        // types add a title row followed by an adapter for their items.
        for (int i = 0; i < squareAll.getViews().size(); i++) {
            moreView = squareAll.getViews().get(i);

            if (moreView.getType().equals("LimitedGroupView")) {
                cateSpec = LayoutInflater.from(getFuckContext()).inflate(R.layout.item_cate_spe, null);
                id_square_gentitle = (TextView) cateSpec.findViewById(R.id.id_square_gentitle);
                id_square_genicon = (ImageView) cateSpec.findViewById(R.id.id_square_genicon);
                id_square_gentitle.setText(moreView.getTitle());
                MyApplication.getApplicationInstance().displayImg(moreView.getIcon(), id_square_genicon);
                adapter.addView(cateSpec);
                adapterSquareSales = new AdapterSquareSales(getFuckContext(), moreView);
                adapter.addAdapter(adapterSquareSales);
            } else if (moreView.getType().equals("GroupView")) {
                cateSpec = LayoutInflater.from(getFuckContext()).inflate(R.layout.item_cate_spe, null);
                id_square_gentitle = (TextView) cateSpec.findViewById(R.id.id_square_gentitle);
                id_square_genicon = (ImageView) cateSpec.findViewById(R.id.id_square_genicon);
                id_square_gentitle.setText(moreView.getTitle());
                MyApplication.getApplicationInstance().displayImg(moreView.getIcon(), id_square_genicon);
                adapter.addView(cateSpec);
                adapterSquareSpecial = new AdapterSquareSpecial(getFuckContext(), moreView);
                adapter.addAdapter(adapterSquareSpecial);
            } else if (moreView.getType().equals("MultiImageView")) {
                // The multi-image pager, its list and the measuring thread share fields, so if
                // several MultiImageView entries appear the fields hold only the last one when
                // LoadMultiAdv reads them.
                multiAdv = LayoutInflater.from(getFuckContext()).inflate(R.layout.square_multiiv, null);
                id_square_multiiv = (AutoScrollViewPager) multiAdv.findViewById(R.id.id_square_multiiv);
                id_square_multiiv.setCycle(true);
                id_square_multiiv.setDirection(1);
                id_square_multiiv.setInterval(4000);
                id_square_multiiv.setStopScrollWhenTouch(true);
                multiAdvList = moreView.getItems();
                ThreadUtils.newThread(new LoadMultiAdv());// 加载多图广告
                adapter.addView(multiAdv);
            } else if (moreView.getType().equals("ImageView")) {
                singleImg = LayoutInflater.from(getFuckContext()).inflate(R.layout.square_single_iv, null);
                id_square_singleiv = (ImageView) singleImg.findViewById(R.id.id_square_singleiv);
                // Height follows the image's aspect ratio at full screen width, for example a 600
                // by 200 image on a 1080 px screen is 360 px tall.
                float wh = (float) moreView.getHeight() / (float) moreView.getWidth();
                float wh1 = display.widthPixels;
                int heigh = (int) (wh1 * wh);
                id_square_singleiv.getLayoutParams().height = heigh;
                MyApplication.getApplicationInstance().displayImg(moreView.getImage(), id_square_singleiv);
                // The entry is kept as a tag so the click handler reads its URL from the view that
                // was clicked.
                singleImg.setTag(moreView);
                singleImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SquareAll.ViewsEntity ssa = (SquareAll.ViewsEntity) v.getTag();
                        Common.getInstance().webGo(getFuckContext(), v, ssa.getUrl(), null, false);
                    }
                });
                adapter.addView(singleImg);
            } else if (moreView.getType().equals("ProductGroupView")) {
                cateSpec = LayoutInflater.from(getFuckContext()).inflate(R.layout.item_cate_spe, null);
                id_square_gentitle = (TextView) cateSpec.findViewById(R.id.id_square_gentitle);
                id_square_genicon = (ImageView) cateSpec.findViewById(R.id.id_square_genicon);
                id_square_gentitle.setText(moreView.getTitle());
                MyApplication.getApplicationInstance().displayImg(moreView.getIcon(), id_square_genicon);
                adapter.addView(cateSpec);
                goodsAdapter = new AdapterSquareGoods(getFuckContext(), moreView);
                adapter.addAdapter(goodsAdapter);
            }
        }


        // loadOk is set only after the adapter is in place, so onScroll ignores scroll events
        // until the list has content.
        id_square_allView.setAdapter(adapter);
        loadOk = true;

    }

    /**
     * False until show() has built the list at least once; onScroll does nothing while it is
     * false.
     */
    private boolean loadOk;


    /**
     * Posted to the handler so it runs on the main thread; used by the retry click on the error
     * layout.
     */
    private void showLoaddingLayout() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                id_nonet_nonet.setVisibility(View.GONE);
                id_nonet_loading.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fetches the home payload on a worker thread and reports to the handler, which does all view
     * work.
     */
    class LoadSquareInfo implements Runnable {
        @Override
        public void run() {
            RestResult result = null;
            try {
                // A failed request or an exception posts a 999 message, so the error layout is
                // shown and the spinner is cleared.
                result = HttpDownloader.Instance().httpGet("https://api.square-shop.example/1.2/home");
                Message message = Message.obtain();
                // Only status 200 counts as success; its body is passed as the message object for
                // show().
                if (result.getCode() == 200) {
                    message.what = 0;
                    message.obj = result.getBody();
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(999);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(999);
            }
        }
    }

    /**
     * Reads the pixel size of the first banner image off the main thread, then sizes and fills the
     * header pager on the main thread.
     */
    class LoadAdv implements Runnable {

        @Override
        public void run() {
            try {
                if (adverts != null)
                    if (adverts != null) {
                        if (adverts.size() > 0) {
                            HashMap<String, Object> map2 = HttpDownloader.Instance().getBitmapSize(adverts.get(0).getImage(), 750, 350);
                            // The size map holds its numbers as strings; a missing or non-numeric
                            // value throws and is caught below, leaving the banner unset.
                            final int width = Integer.parseInt((String) map2.get("width"));
                            final int height = Integer.parseInt((String) map2.get("height"));
                            getFuckContext().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initAdvPager(width, height);
                                }
                            });

                        }
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sizes the multi-image pager to the screen width with the measured aspect ratio, then fills
     * it and auto scrolls only when it has more than one image.
     */
    final void initMultiAdv(int width, int height) {
        try {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) id_square_multiiv.getLayoutParams();

            lp.width = MyApplication.getApplicationInstance().getDisPlay().widthPixels;
            // Integer arithmetic, so the multiplication comes first to keep precision; for example
            // a 750 by 350 image on a 1080 px screen gives 504. A zero width throws and is caught
            // below.
            lp.height = lp.width * height / width;
            id_square_multiiv.setLayoutParams(lp);

            if (multiAdvList.size() > 0) {
                AdapterMultiAdv multiAdvAdapter = new AdapterMultiAdv(getFuckContext(), multiAdvList);
                id_square_multiiv.setAdapter(multiAdvAdapter);
                id_square_multiiv.setVisibility(View.VISIBLE);
                // This animation is created but never started, so the pager appears without
                // fading.
                AlphaAnimation aa = new AlphaAnimation(0, 1);// 动画
                aa.setDuration(500);
                if (multiAdvList.size() > 1) {
                    id_square_multiiv.startAutoScroll();// 广告自动轮转
                } else {
                    id_square_multiiv.setCycle(false);
                    id_square_multiiv.stopAutoScroll();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same measuring step as LoadAdv, for the first image of the multi-image section.
     */
    class LoadMultiAdv implements Runnable {

        @Override
        public void run() {
            try {
                if (multiAdvList != null)
                    if (multiAdvList != null) {
                        if (multiAdvList.size() > 0) {
                            HashMap<String, Object> map2 = HttpDownloader.Instance().getBitmapSize(multiAdvList.get(0).getImage(), 750, 350);
                            final int width = Integer.parseInt((String) map2.get("width"));
                            final int height = Integer.parseInt((String) map2.get("height"));
                            getFuckContext().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initMultiAdv(width, height);
                                }
                            });

                        }
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 初始化广告viewPager
     */
    final void initAdvPager(int width, int height) {
        try {

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) id_square_vp.getLayoutParams();
            lp.width = MyApplication.getApplicationInstance().getDisPlay().widthPixels;
            // For example a 750 by 350 image on a 1080 px wide screen gives a 504 px tall banner.
            lp.height = lp.width * height / width;
            id_square_vp.setLayoutParams(lp);


            if (adverts.size() > 0) {
                SquareAdvAdapter squareAdvAdapter = new SquareAdvAdapter(getFuckContext(), adverts);
                id_square_vp.setAdapter(squareAdvAdapter);
                id_square_vp.setVisibility(View.VISIBLE);
                AlphaAnimation aa = new AlphaAnimation(0, 1);// 动画
                aa.setDuration(500);// 淡入动画
                // Fades in the whole banner block over half a second.
                adview.startAnimation(aa);
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(ConvertUtils.dip2px(getContext(), 10), ConvertUtils.dip2px(getFuckContext(), 10));// 设置小点的属性
                // Cleared first so a rebuild after refresh does not add a second set of dots.
                poingLayout.removeAllViews();// 先清空所有的点
                // A single advert gets no dots and no cycling, since there is nothing to rotate
                // to.
                if (adverts.size() > 1) {// 如果广告个数大于1，说明有轮播广告
                    id_square_vp.startAutoScroll();// 广告自动轮转
                    for (int i = 0; i < adverts.size(); i++) {// 判断有几个广告图
                        ImageView dotsView = new ImageView(getContext());// 给ImageView对象赋值
                        dotsView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        if (i == 0) {// 第一个
                            dotsView.setImageResource(R.drawable.point_light);// 加载默认点的点亮图片
                        } else {
                            dotsView.setImageResource(R.drawable.point);// 否则，全部默认为未点亮状态
                        }
                        // 给添加了图片的控件加载到view控件空间中
                        poingLayout.addView(dotsView, parms);
                    }
                } else {// 否则就是只有一个广告
                    id_square_vp.setCycle(false);
                    id_square_vp.stopAutoScroll();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 改变广告点状态
     */
    final void changeAdvPoint(int position) {
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(ConvertUtils.dip2px(getContext(), 10), ConvertUtils.dip2px(getContext(), 10));// 设置小点的属性
        poingLayout.removeAllViews();// 先清空所有的点
        for (int i = 0; i < adverts.size(); i++) {// 判断有几个广告图
            ImageView dotsView = new ImageView(getContext());// 给ImageView对象赋值
            dotsView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (i == position) {// 判断是第几个广告，并让点切换到点亮的效果状态
                dotsView.setImageResource(R.drawable.point_light);
            } else {
                dotsView.setImageResource(R.drawable.point);
            }
            // 给添加了图片的控件加载到view控件空间中
            poingLayout.addView(dotsView, parms);
        }
    }


    /**
     * 设置顶部按钮开关
     */
    final void setTopVis() {
        id_square_msg.setAlpha(0f);
        id_square_msg1.setAlpha(1f);
        id_square_msgtv.setAlpha(0f);
        id_square_msgtv1.setAlpha(1f);
        id_square_search.setAlpha(0f);
        id_square_search1.setAlpha(1f);
        id_square_searchtv.setAlpha(0f);
        id_square_searchtv1.setAlpha(1f);
        id_square_citybt.setAlpha(0f);
        id_square_citybt1.setAlpha(1f);
        id_square_titletv.setAlpha(1f);
        id_square_titlebg.setAlpha(1f);

    }

    /**
     * 设置顶部按钮开关
     */
    final void setTopGone() {
        id_square_msg.setAlpha(1f);
        id_square_msg1.setAlpha(0f);
        id_square_msgtv.setAlpha(1f);
        id_square_msgtv1.setAlpha(0f);
        id_square_search.setAlpha(1f);
        id_square_search1.setAlpha(0f);
        id_square_searchtv.setAlpha(1f);
        id_square_searchtv1.setAlpha(0f);
        id_square_citybt.setAlpha(1f);
        id_square_citybt1.setAlpha(0f);
        id_square_titletv.setAlpha(0f);
        id_square_titlebg.setAlpha(0f);
    }


    /**
     * Public switch for the drop badge, for callers outside this class.
     */
    public void dropVis(boolean isVis) {
        if (isVis)
            id_square_drop.setVisibility(View.VISIBLE);
        else
            id_square_drop.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loadOk && getScrollY() != 999999) {
            // Runs on every scroll event above the marker, starting a new fade-out each time the
            // button is hidden.
            ObjectAnimator.ofFloat(id_square_backtotoprl, "alpha", 1f, 0f).setDuration(1000).start();
            id_square_backtotoprl.setVisibility(View.GONE);
            // Thresholds scale with the screen height; a 1134 px tall screen gives 100 px and 200
            // px.
            firstHeight = display.heightPixels * 100f / 1134f;
            firstAlpha = (float) getScrollY() / firstHeight;
            secoHeight = display.heightPixels * 200f / 1134f;
            // Divided by firstHeight, so with firstHeight 100 a scroll of 150 gives 0.5 for the
            // second set, while the first set gets 1 - 1.5 and the title 0.75.
            secoAlpha = (float) (getScrollY() - firstHeight) / firstHeight;
            // Title and background reach full alpha at secoHeight, for example at 200 px of scroll
            // on a 1134 px tall screen.
            textAlpha = (float) getScrollY() / secoHeight;

            id_square_citybt.setAlpha((float) 1 - firstAlpha);
            id_square_search.setAlpha((float) 1 - firstAlpha);
            id_square_searchtv.setAlpha((float) 1 - firstAlpha);
            id_square_msg.setAlpha((float) 1 - firstAlpha);
            id_square_msgtv.setAlpha((float) 1 - firstAlpha);

            id_square_citybt1.setAlpha(secoAlpha);
            id_square_search1.setAlpha(secoAlpha);
            id_square_searchtv1.setAlpha(secoAlpha);
            id_square_msg1.setAlpha(secoAlpha);
            id_square_msgtv1.setAlpha(secoAlpha);

            id_square_titletv.setAlpha(textAlpha);
            id_square_titlebg.setAlpha(textAlpha);
        } else if (loadOk && getScrollY() == 999999) {
            setTopVis();
            // Fades the back-to-top button in once only while it is hidden, so repeated scroll
            // events do not restart the animation.
            if (id_square_backtotoprl.getVisibility() == View.GONE) {
                id_square_backtotoprl.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(id_square_backtotoprl, "alpha", 0f, 1f).setDuration(1000).start();
            }
        }
    }

    /**
     * Estimates scroll distance from the first visible child's top and height; it only holds while
     * the first child is a PercentRelativeLayout, otherwise 999999 is returned as a marker for
     * scrolled past.
     */
    public int getScrollY() {
        int currentScrollY = 0;
        View c = id_square_allView.getChildAt(0);
        if (c == null) {
            return currentScrollY;
        }
        if (c instanceof PercentRelativeLayout) {
            int firstVisiblePosition = id_square_allView.getFirstVisiblePosition();
            int top = c.getTop();
            // Assumes every row above is as tall as the current first row; for example position 0
            // with top -80 gives 80.
            currentScrollY = -top + firstVisiblePosition * c.getHeight();
        } else
            currentScrollY = 999999;
        return currentScrollY;
    }

    /**
     * One listener handles all buttons, including both copies of each title bar icon, since either
     * set may be the visible one.
     */
    private void setClick() {
        id_square_backtotop.setOnClickListener(this);
        id_square_citybt.setOnClickListener(this);
        id_square_citybt1.setOnClickListener(this);
        id_square_search.setOnClickListener(this);
        id_square_search1.setOnClickListener(this);
        id_square_msg.setOnClickListener(this);
        id_square_msg1.setOnClickListener(this);
        id_nonet_nonet.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.id_nonet_nonet:
                // Retry from the error layout does not reset startTime, so the 800 ms minimum is
                // measured from the previous request.
                if (NetUtils.isHttpConnected(getContext())) {
                    showLoaddingLayout();
                    ThreadUtils.newThread(new LoadSquareInfo());
                } else {
                    ToastUtils.showToast(getContext(), "请检查网络连接");
                }
                break;
            case R.id.id_square_backtotop:
                // 返回顶部
                smoothToTop();
                break;
            // The city button opens the same search screen as the search button, with an empty
            // keyword and type 0.
            case R.id.id_square_citybt:
            case R.id.id_square_citybt1:
                //搜索
                MobclickAgent.onEvent(getContext(), "square_search");
                intent = new Intent(getContext(), ActivitySearch.class);
                intent.putExtra("keyword", "");
                intent.putExtra("type", 0);
                break;
            case R.id.id_square_search:
            case R.id.id_square_search1:
                //搜索
                MobclickAgent.onEvent(getContext(), "square_search");
                intent = new Intent(getContext(), ActivitySearch.class);
                intent.putExtra("keyword", "");
                intent.putExtra("type", 0);
                break;
            case R.id.id_square_msg:
            case R.id.id_square_msg1:
                //信息
                MobclickAgent.onEvent(getContext(), "square_message");
                // Without a login the login screen opens instead and the method returns, so no
                // chat list intent is started.
                if (!Common.getInstance().isLogin()) {
                    Intent intent1 = new Intent(getContext(), LoginActivity.class);
                    if (Common.getInstance().isNotFastClick()) {
                        startActivity(intent1);
                        getFuckContext().overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                    }
                    return;
                }
                intent = new Intent(getContext(), ActivityChatList.class);
                break;
        }
        // Backtotop and retry leave intent null, so nothing is started for them.
        if (intent != null)
            if (Common.getInstance().isNotFastClick()) {
                startActivity(intent);
                getFuckContext().overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
            }
    }

    /**
     * 跳转到顶部时执行
     */
    public void smoothToTop() {
        id_square_allView.smoothScrollToPosition(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity; any other Context fails this cast.
        this.context = (Activity) context;
    }

    /**
     * Opens the screen for a tapped category; the code must parse as an integer, otherwise the
     * exception is caught and nothing opens.
     */
    class TitleOnitemClickListener implements AdapterSortRecView.OnItemClickLitener {
        @Override
        public void onItemClick(View view, int position) {
            try {
                Intent intent;
                // Code 9999 opens the full category picker; any other code opens that goods type
                // with its code and name.
                if (Integer.parseInt(categories.get(position).getCode()) == ALL_CATE) {
                    MobclickAgent.onEvent(getFuckContext(), "square_cate");
                    intent = new Intent(getContext(), SelectSortActivity.class);
                } else {
                    MobclickAgent.onEvent(getFuckContext(), "square_goodstype");
                    intent = new Intent(getContext(), ActivityGoodsType.class);
                    intent.putExtra("code", categories.get(position).getCode());
                    intent.putExtra("titleName", categories.get(position).getName());
                }
                if (Common.getInstance().isNotFastClick()) {
                    startActivity(intent);
                    getFuckContext().overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the error layout's image and message; the handler uses it when the server can't be
     * reached.
     */
    final void noDataView(String noData, int id) {
        id_nonet_iv.setImageResource(id);
        id_nonet_nonettext.setText(noData);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause so the analytics library records the time this page is
        // visible.
        MobclickAgent.onPageStart("FragmentMerge");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FragmentMerge");
    }
}
