/*
 * Shows a paged list of account transaction records fetched over HTTP, with pull-down and pull-up
 * gestures on a refresh layout. Network calls run on worker threads from ThreadUtils. Every result
 * and view change goes back through the one Handler: message 1 replaces the list with a first
 * page, and message 2 appends a further page. The offset field is shared between the handler and
 * the load-more request and counts the rows already shown. An AccountRefresh event reloads the
 * first page in the background, and loading, no-data and no-network overlays are toggled by each
 * outcome.
 */
package com.pelrira.toomao.getcash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.adapter.AccountDetailAdapter;
import com.pelrira.toomao.classes.CashDetail;
import com.pelrira.toomao.classes.CashDetails;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.AccountRefresh;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.pull_refresh.RefreshSwipyLayout;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.ArrayList;

/**
 * 帐目明细
 */
public class AccountDetail extends SwipeBackActivity {
    ImageView backBt = null;// 返回按钮
    ListView pullListView = null;
    ArrayList<CashDetail> listData = null;
    Handler handler = null;
    RelativeLayout noNetLayout = null;
    RelativeLayout loadingLayout = null;
    /**
     * Number of rows currently loaded, used as the offset query parameter for the next page; only
     * the handler writes it, on the UI thread.
     */
    int offset = 0;
    Gson gson = null;
    RelativeLayout noDataLayout = null;
    ImageView noDataIcon = null;
    TextView noDataText = null;
    AccountDetailAdapter adapter = null;
    RefreshSwipyLayout swipyLayout = null;

    /**
     * initViews must run before initDatas, because initDatas posts to the handler and starts the
     * loader whose results go through that handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_detail_activity);
        EventBus.getDefault().register(this);
        initViews();
        initDatas();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before teardown stops AccountRefresh events from reaching this finished
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // 初始化所有控件
    private void initViews() {
        backBt = (ImageView) findViewById(R.id.back);
        noNetLayout = (RelativeLayout) findViewById(R.id.no_net_layout);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        pullListView = (ListView) findViewById(R.id.account_listview);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
        noDataIcon = (ImageView) findViewById(R.id.no_data_icon);
        noDataText = (TextView) findViewById(R.id.no_data_text);
        swipyLayout = (RefreshSwipyLayout) findViewById(R.id.swipe_container);
        pullListView.setDivider(null);
        pullListView.setDividerHeight(0);
        gson = new Gson();
        // A pull-down refresh does not refetch data; it only ends the refresh indicator.
        swipyLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loaddingFinish(true);
            }
        });
        swipyLayout.setOnLoadListener(new RefreshSwipyLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Each pull-up starts a new LoadMoreDataRunnable, which reads the current offset
                // when it builds its request.
                if (NetUtils.isHttpConnected(AccountDetail.this)) {
                    ThreadUtils.newThread(new LoadMoreDataRunnable());
                } else {
                    ToastUtils.showToast(AccountDetail.this,"请检查网络连接");
                    // The short delay lets the indicator show briefly before it is dismissed while
                    // offline.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            loaddingFinish(true);
                        }
                    }, 500);
                }
            }
        });
        // Runs on the thread that built it, here the UI thread, so worker threads hand their
        // results to it to touch views and listData.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // A first page, from the initial load or an AccountRefresh, replaces
                    // everything and builds a fresh adapter.
                    case 1:
                        ArrayList<CashDetail> list = (ArrayList<CashDetail>) msg.obj;
                        listData.clear();
                        listData.addAll(list);
                        adapter = new AccountDetailAdapter(AccountDetail.this, listData, false);
                        pullListView.setAdapter(adapter);
                        hideSuggestLayout();
                        // The next page starts after the first; a first page of 20 rows makes the
                        // next load-more request use offset=20.
                        offset = list.size();
                        break;
                    // An appended page reuses the adapter made by case 1; load-more sends this
                    // only for a non-empty page. Example: offset 20 plus 15 new rows gives offset
                    // 35.
                    case 2:
                        ArrayList<CashDetail> list2 = (ArrayList<CashDetail>) msg.obj;
                        listData.addAll(list2);
                        adapter.refreshList(listData);
                        offset += list2.size();
                        if (list2.size() > 0)
                            loaddingFinish(true);
                        else
                            loaddingFinish(false);
                        break;
                }
            }
        };
    }

    // 初始化数据
    private void initDatas() {
        noDataIcon.setImageResource(R.drawable.account_detail_no);
        noDataText.setText("您还未产生任何交易");
        OnButtonClick onclick = new OnButtonClick();
        backBt.setOnClickListener(onclick);
        // Created before the loader starts, so the handler's first message always finds a list to
        // fill.
        listData = new ArrayList<CashDetail>();
        showLoaddingLayout();
        ThreadUtils.newThread(new LoadDataRunnable());
    }

    // 用线程来获取我的钱包数据
    class LoadDataRunnable implements Runnable {

        @Override
        public void run() {
            try {
                // Always the first page: offset 0, up to 20 rows.
                RestResult result = HttpDownloader.Instance().httpGet("https://api.shop.example/1.1/my/account?offset=0&max=20");
                String resultString = result.getBody();
                // A non-200 code or an empty body shows the no-network overlay.
                if (result.getCode() == 200 && !resultString.equals("")) {
                    CashDetails detail = gson.fromJson(resultString, CashDetails.class);
                    // An empty result list shows the no-data overlay instead; an exception from
                    // the request or parsing lands in the catch below.
                    if (detail != null && detail.getResults().size() > 0) {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = detail.getResults();
                        handler.sendMessage(message);
                    } else if (detail.getResults().size() == 0)
                        showSuggestLayout(false);
                    else
                        showSuggestLayout(true);
                } else
                    showSuggestLayout(true);
            } catch (Exception e) {
                // Any exception is treated as a network problem and shows the no-network overlay.
                showSuggestLayout(true);
            }
        }
    }

    class LoadMoreDataRunnable implements Runnable {

        @Override
        public void run() {
            try {
            // The page starts after the rows already loaded, so with 20 rows shown it asks for
            // offset=20&max=20.
            RestResult  result = HttpDownloader.Instance().httpGet("https://api.shop.example/1.1/my/account?offset="+offset+"&max=20");
            if (result.getCode() == 200){
                CashDetails detail = gson.fromJson(result.getBody(),CashDetails.class);
                // An empty or failed page only dismisses the indicator and leaves the list and
                // offset as they are.
                if (detail != null && detail.getResults() != null && detail.getResults().size() >0){
                    Message message = new Message();
                    message.what = 2;
                    message.obj = detail.getResults();
                    handler.sendMessage(message);
                }else
                    loaddingFinish(true);
            }else
                loaddingFinish(true);
            } catch (Exception e) {
                loaddingFinish(true);
            }
        }
    }

    // 显示正在加载布局
    final void showLoaddingLayout() {
        // Posted through the handler so it can be called from any thread.
        handler.post(new Runnable() {

            @Override
            public void run() {
                noNetLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Chooses between the no-network overlay (true) and the no-data overlay (false) and always
     * hides the loading overlay; it is posted so worker threads may call it.
     */
    private void showSuggestLayout(final boolean isNoNet) {
        handler.post(new Runnable() {
            public void run() {
                if (isNoNet) {
                    noDataLayout.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    noNetLayout.setVisibility(View.GONE);
                }
                loadingLayout.setVisibility(View.GONE);
                // Tapping the no-network overlay retries the first page only when a connection is
                // present; otherwise it shows a toast.
                noNetLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!NetUtils.isHttpConnected(AccountDetail.this)) {
                            ToastUtils.showToast(AccountDetail.this, "请检查网络");
                            return;
                        }
                        showLoaddingLayout();
                        ThreadUtils.newThread(new LoadDataRunnable());
                    }
                });
            }
        });

    }

    /**
     * Posts onRefreshComplete to the UI thread to end the pull indicator, whichever way a load
     * ended.
     */
    final void loaddingFinish(final boolean isFinish) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                swipyLayout.onRefreshComplete();
            }
        });
    }

    // 隐藏引导浮层
    final void hideSuggestLayout() {
        // Hides all three overlays once a first page is shown.
        handler.post(new Runnable() {
            public void run() {
                noNetLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only the back button is handled; it closes with the same exit animation as the back key.
     */
    class OnButtonClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == backBt) {
                finish();
                overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
            }
        }
    }

    /**
     * EventBus calls this on the main thread, so the request is moved to a new worker thread.
     */
    public void onEventMainThread(AccountRefresh event) {
        ThreadUtils.newThread(new Runnable() {
            @Override
            public void run() {
                try {
                    RestResult result = HttpDownloader.Instance().httpGet("https://api.shop.example/1.1/my/account?offset=0&max=20");
                    String resultString = result.getBody();
                    if (result.getCode()==200&&!resultString.equals("")){
                        CashDetails detail = gson.fromJson(resultString, CashDetails.class);
                        // Only a non-empty page replaces the list; errors and empty results are
                        // ignored and the current list stays.
                        if (detail!=null&&detail.getResults()!=null&&detail.getResults().size()>0){
                            Message message = new Message();
                            message.what = 1;
                            message.obj = detail.getResults();
                            handler.sendMessage(message);
                        }
                    }

                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * The back key finishes with the custom exit animation, and the default handling still runs
     * afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
        }
        return super.onKeyDown(keyCode, event);
    }
}
