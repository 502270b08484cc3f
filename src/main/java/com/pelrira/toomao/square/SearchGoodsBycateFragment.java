/*
 * Shows a two-column, pull-to-refresh grid of goods, fetched six at a time either by tag, when the
 * "from" argument is set, or by category keyword. Arguments read in onActivityCreated build the
 * views and start the first load. Background runnables run the HTTP GET, parse the JSON with Gson
 * and post a message to the handler, which replaces or appends the list, advances offset and ends
 * the refresh animation. offset is shared state: pull-down and a SearchBaobeiEvent reset it to 0,
 * and each successful load adds the number of items it returned, so the next request continues
 * after the last shown item.
 */
package com.pelrira.toomao.square;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.AllGoodsBycate;
import com.pelrira.toomao.classes.GoodsByCate;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.GoodsTypeEvent;
import com.pelrira.toomao.eventbus_event.SearchBaobeiEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.square.ActivityGoodsInfo;
import com.pelrira.toomao.pre_lolipop.ActivityTransitionLauncher;
import com.pelrira.toomao.pull_refresh.GridViewWithHeaderAndFooter;
import com.pelrira.toomao.pull_refresh.PullToRefreshBase;
import com.pelrira.toomao.pull_refresh.PullToRefreshGridView;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 根据商品类别或标签列出商品的fragment
 *
 */
public class SearchGoodsBycateFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * 是否首次初始化（首次加载数据并开启事件订阅）
     */
    private boolean isFirst = true;
    private int type;
    private View parentView;
    /**
     * Pull-to-refresh wrapper; mGridView is its inner refreshable GridView, which holds the
     * adapter and the item click listener.
     */
    private PullToRefreshGridView id_goodslist_gv;
    private GridView mGridView;
    // 存放商品列表数据的集合
    private List<GoodsByCate> goods, goodsPlus;
    // 商品列表界面GridView的Adapter
    private GoodsByCateAdapter goodsByCateAdapter;
    // gson对象
    private AllGoodsBycate allGoodsBycate;
    private Gson gson;
    // 偏移量
    private int offset = 0;
    /**
     * Category sent when from is null; a SearchBaobeiEvent replaces it with the event's message.
     */
    private String keyWord;
    /**
     * Set only when a pull gesture starts a load; the handler compares it with endTime so the
     * refresh indicator stays visible for at least 800 ms.
     */
    private long startTime;
    private long endTime;
    /**
     * Tag id; when non-null, requests use the tag query and keyWord is ignored.
     */
    private String from;
    /**
     * Starts true so the first empty-result message shows no toast; every later one shows "no more
     * data".
     */
    private boolean flag = true;
    // 上下文
    private Activity context;


    /**
     * Receives results posted by the loader runnables: what 0 is a first page, 1 is a further
     * page, 888 is an empty result and 999 is a failed request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 首屏
                case 0:
                    // The received list replaces the reference, so a new adapter is built for it;
                    // after a pull-down reset, 6 returned items make offset 6, and the next
                    // pull-up asks for offset=6.
                    goods.clear();
                    goods = (List<GoodsByCate>) msg.obj;
                    goodsByCateAdapter = new GoodsByCateAdapter(getContext(), goods);
                    mGridView.setAdapter(goodsByCateAdapter);
                    offset += goods.size();
                    break;
                // 加载更多
                case 1:
                    // Appended in place, so notifyDataSetChanged is enough; for example, offset 6
                    // plus 4 more items gives 10.
                    goodsPlus = (List<GoodsByCate>) msg.obj;
                    goods.addAll(goodsPlus);
                    goodsByCateAdapter.notifyDataSetChanged();
                    offset += goodsPlus.size();
                    break;
                // 没有更多数据
                case 888:
                    // offset 0 means a first-page request came back empty, so stale items from the
                    // previous keyword are cleared.
                    if (offset == 0) {
                        goods.clear();
                        goodsByCateAdapter.notifyDataSetChanged();
                    }
                    if (flag) {
                        // With flag true this sets it to false, so only the first empty result is
                        // silent.
                        flag = flag ? !flag : flag;
                    } else {
                        Toast.makeText(getContext(), "没有更多数据!",
                                1).show();
                    }
                    break;
                // 无法连接服务器
                case 999:
                    try {
                        Toast.makeText(getContext(), "无法连接服务器,请稍候尝试重新连接",
                                1).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            // Example: a reply after 300 ms delays onRefreshComplete by 500 ms. Loads not started
            // by a pull keep the old startTime (0 at first), so their elapsed time exceeds 800 and
            // the refresh completes at once.
            endTime = System.currentTimeMillis();
            if (endTime - startTime > 800) {
                id_goodslist_gv.onRefreshComplete();
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        id_goodslist_gv.onRefreshComplete();
                    }
                }, 800 - (endTime - startTime));
            }
            // 关闭加载动画
            EventBus.getDefault().post(new GoodsTypeEvent("dissDialog"));
        }
    };
    /**
     * Created in initView; formatDateTime depends on initView having run.
     */
    private SimpleDateFormat mDateFormat = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.search_fragment_goodslist, null);
        return parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments, the views are never set up and nothing is loaded.
        Bundle b = getArguments();
        if (b != null) {
            type = b.getInt("type");
            keyWord = b.getString("code");
            from = b.getString("from");

            // initView must run before setClick, because setClick uses the views that initView
            // assigns.
            initView();
            setClick();

        }
    }

    // 设置监听事件
    private void setClick() {
        mGridView.setOnItemClickListener(this);
        // OnRefreshListener2 separates pull-down, which reloads from the first item, from pull-up,
        // which fetches the next page at the current offset.
        id_goodslist_gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridViewWithHeaderAndFooter>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
                if (NetUtils.isHttpConnected(getContext())) {
                    // Reset before the load so the request starts at the first item and case 0
                    // counts offset up from 0.
                    offset = 0;
                    startTime = System.currentTimeMillis();
                    // 加载数据
                    ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
                } else {
                    Toast.makeText(getContext(), "请检查网络连接",
                            1).show();
                    // 关闭刷新组件
                    id_goodslist_gv.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
                if (NetUtils.isHttpConnected(getContext())) {
                    // offset is left as is, so the request continues after the items already
                    // shown.
                    startTime = System.currentTimeMillis();
                    // 加载更多数据
                    ThreadUtils.newThread(new LoadMoreRunnable());
                } else {
                    Toast.makeText(getContext(), "请检查网络连接",
                            1).show();
                    // 关闭刷新组件
                    id_goodslist_gv.onRefreshComplete();
                }
            }
        });
    }


    /**
     * Configures the grid with an empty adapter and starts the first load. isFirst limits the load
     * and the EventBus registration to the first call.
     */
    private void initView() {
        mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        goods = new ArrayList<GoodsByCate>();
        gson = new Gson();

        // 找到下拉刷新的gridView
        id_goodslist_gv = (PullToRefreshGridView) parentView.findViewById(R.id.id_goodslist_gv);
        // BOTH enables both the pull-down and the pull-up gestures handled in setClick.
        id_goodslist_gv.setMode(PullToRefreshBase.Mode.BOTH);
        mGridView = id_goodslist_gv.getRefreshableView();
        mGridView.setNumColumns(2);
        mGridView.setHorizontalSpacing(ConvertUtils.dip2px(getContext(), 10));
        mGridView.setVerticalSpacing(ConvertUtils.dip2px(getContext(), 10));
        goodsByCateAdapter = new GoodsByCateAdapter(getContext(), goods);
        mGridView.setAdapter(goodsByCateAdapter);

        if (isFirst) {
            if (NetUtils.isHttpConnected(getContext())) {
                // 加载数据
                ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
            } else {
                Toast.makeText(getContext(), "请检查网络连接",
                        1).show();
                // 关闭加载动画
                EventBus.getDefault().post(new GoodsTypeEvent("dissDialog"));
            }

            // 开启事件订阅
            EventBus.getDefault().register(this);
            // isFirst false records that registration happened; onDestroy unregisters only in that
            // case.
            isFirst = !isFirst;
        }
    }

    /**
     * Takes the event's message as the new category and reloads from offset 0. While from is set,
     * the tag query is still used and the new keyword has no effect on the request.
     */
    public void onEventMainThread(SearchBaobeiEvent event) {
        // 加载数据
        if (NetUtils.isHttpConnected(getContext())) {
            offset = 0;
            keyWord = event.getMsg();
            ThreadUtils.newThread(new LoadSearchBaobeiRunnable());
        } else {
            Toast.makeText(getContext(), "请检查网络连接",
                    1).show();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 调转到商品详情界面
        Intent intent = new Intent(getContext(), ActivityGoodsInfo.class);
        // The goods id and image URL go to the detail screen, and the launcher uses the clicked
        // view as the origin of the transition.
        intent.putExtra("goodId", goods.get(position).getId());
        intent.putExtra("imgUrl", goods.get(position).getImage());
        ActivityTransitionLauncher
                .with(getContext())
                .from(view)
                .launch(intent);
    }

    /**
     * 设置最后刷新时间
     */
    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        id_goodslist_gv.setLastUpdatedLabel(text);
    }

    /**
     * Returns an empty string for 0; otherwise formats the time as month-day hour:minute.
     */
    private String formatDateTime(long time) {
        if (0 == time) {
            return "";
        }

        return mDateFormat.format(new Date(time));
    }


    /**
     * 商品列表刷新回调
     *
     */
    class LoadSearchBaobeiRunnable implements Runnable {
        @Override
        public void run() {
            try {
                RestResult ret;
                // Each request asks for 6 items starting at offset; offset is read when the
                // runnable runs, not when it is created.
                if (from != null) {
                    ret = HttpDownloader.Instance().httpGet("https://api.shop.example/1.1/productsByTag?tagid=" + from
                            + "&max=" + 6
                            + "&offset=" + offset + "&order=&sort=");
                } else {
                    ret = HttpDownloader.Instance().httpGet("https://api.shop.example/1.1/productsByCategory?category=" + keyWord
                            + "&max=" + 6
                            + "&offset=" + offset + "&order=&sort=");
                }

                Message msg = new Message();
                // A non-200 status or any exception, such as a network error or a JSON parse
                // failure, ends as 999. A null or empty results list ends as 888.
                if (ret.getCode() == 200) {
                    // allGoodsBycate is a field shared by both runnables and is written from the
                    // background thread.
                    allGoodsBycate = gson.fromJson(ret.getBody(), AllGoodsBycate.class);
                    if (allGoodsBycate != null && allGoodsBycate.getResults() != null && allGoodsBycate.getResults().size() > 0) {
                        msg.what = 0;
                        msg.obj = allGoodsBycate.getResults();
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(888);
                    }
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
     * 加载更多商品回调
     *
     */
    class LoadMoreRunnable implements Runnable {
        @Override
        public void run() {
            try {
                RestResult ret;
                // Sends the same request as LoadSearchBaobeiRunnable; the only difference is
                // what=1, so the handler appends instead of replacing.
                if (from != null) {
                    ret = HttpDownloader.Instance().httpGet("https://api.shop.example/1.1/productsByTag?tagid=" + from
                            + "&max=" + 6
                            + "&offset=" + offset + "&order=&sort=");
                } else {
                    ret = HttpDownloader.Instance().httpGet("https://api.shop.example/1.1/productsByCategory?category=" + keyWord
                            + "&max=" + 6
                            + "&offset=" + offset + "&order=&sort=");
                }
                Message msg = new Message();
                if (ret.getCode() == 200) {
                    allGoodsBycate = gson.fromJson(ret.getBody(), AllGoodsBycate.class);
                    if (allGoodsBycate != null && allGoodsBycate.getResults() != null && allGoodsBycate.getResults().size() > 0) {
                        msg.what = 1;
                        msg.obj = allGoodsBycate.getResults();
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(888);
                    }
                } else {
                    handler.sendEmptyMessage(999);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(999);
            }
        }
    }

    // umeng统计分析
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause to track time spent on this page for analytics.
        MobclickAgent.onPageStart("SearchGoodsBycateFragment"); // 统计页面
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchGoodsBycateFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if initView registered, since unregistering an object that was never
        // registered is avoided.
        if (!isFirst) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored so getContext returns the activity; before onAttach, getContext returns null.
        this.context = activity;
    }

    /**
     * Overrides the fragment's context getter with a covariant Activity return, giving the
     * activity stored in onAttach.
     */
    public Activity getContext() {
        return context;
    }
}
