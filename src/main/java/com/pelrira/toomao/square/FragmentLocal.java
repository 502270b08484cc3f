/*
 * Shows a paged list of regional entries fetched over HTTP, in both a three-column pull-to-refresh
 * grid and a horizontal gallery that share one list. A background LoadLocal runnable requests 15
 * items from the current offset, parses the JSON and posts the result to the handler. It posts
 * with what 0 to replace the list, 1 to append, 888 for an empty page or 999 for a failure. The
 * handler rebuilds or extends both adapters and switches between the loading, no-network and
 * content layouts. initView starts the first load, and onRefresh, onLoadMore and a tap on the
 * no-network layout start later loads after setting offset and what.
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.ObjectAnimator;
import com.google.gson.Gson;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.AllLocal;
import com.pelrira.toomao.custom_widget.GalleryFlow;
import com.pelrira.toomao.custom_widget.ImageAdapter;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.pull_refresh.PullLoadMoreRecyclerView;
import com.pelrira.toomao.square.adapter.AdapterLocal;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.List;

public class FragmentLocal extends Fragment implements View.OnClickListener,
        PullLoadMoreRecyclerView.PullLoadMoreListener {

    private View parentView;
    private Activity activity;

    private View id_local_statusbg;
    private RelativeLayout id_local_topbgrl;
    private ImageView id_local_change;
    private RelativeLayout id_local_horrl;
    RelativeLayout id_nonet_nonet;
    RelativeLayout id_nonet_loading;
    private TextView id_nonet_nonettext;
    private ImageView id_nonet_iv;

    PullLoadMoreRecyclerView id_local_pullmore;
    GalleryFlow id_local_gallery;

    TextView id_local_fktv;
    private Gson gson;
    private Message msg;
    private AllLocal allLocal;


    List<AllLocal.ResultsEntity> infos;
    List<AllLocal.ResultsEntity> infosPlus;

    /**
     * Message code the next LoadLocal result is sent with: 0 makes the handler replace the list
     * and 1 makes it append, so it must be set before each load is started.
     */
    private int what = 0;
    /**
     * Page size; the request URL and onLoadMore use the literal 15 rather than this constant.
     */
    private static final int OFFSET_SIZE = 15;
    /**
     * Start index sent to the server; reset to 0 on refresh and advanced past the items already
     * shown before loading more.
     */
    int offset = 0;

    /**
     * A Handler built with no arguments is bound to the looper of the thread that constructs the
     * fragment, so handleMessage and every runnable posted here run on that thread rather than the
     * loader thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // First page: both new adapters are built over the same infos list, so later
                // in-place appends to infos reach the grid and the gallery alike.
                case 0:
                    infos = (List<AllLocal.ResultsEntity>) msg.obj;
                    adapterLocal = new AdapterLocal(getFuckContext(), infos);
                    id_local_pullmore.setAdapter(adapterLocal);

                    adapter = new ImageAdapter(getFuckContext(), infos);
                    // Gallery spacing is 30/750 of the screen width in integer math; on a
                    // 1080-pixel-wide screen that is 1080*30/750 = 43 pixels.
                    id_local_gallery.setSpacing(displayMetrics.widthPixels * 30 / 750);
                    id_local_gallery.setAdapter(adapter);

                    endTime = System.currentTimeMillis();
                    // The loading layout stays up at least 800 ms from startTime: if the request
                    // took 300 ms, the switch to content is posted 800 - 300 = 500 ms later
                    // instead of done now.
                    if (endTime - startTime > 800) {
                        if (id_nonet_loading.getVisibility() == View.VISIBLE) {
                            id_nonet_nonet.setVisibility(View.GONE);
                            id_nonet_loading.setVisibility(View.GONE);
                            id_local_pullmore.setVisibility(View.VISIBLE);
                        }
                    } else {
                        handler.postDelayed(new Runnable() {


                            @Override
                            public void run() {
                                if (id_nonet_loading.getVisibility() == View.VISIBLE) {
                                    id_nonet_nonet.setVisibility(View.GONE);
                                    id_nonet_loading.setVisibility(View.GONE);
                                    id_local_pullmore.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 800 - (endTime - startTime));
                    }

                    break;

                // Next page: offset grows by the number of items received, for example 15 + 15 =
                // 30 after the second full page, and the shared list is extended in place before
                // both adapters are told to refresh.
                case 1:
                    if (id_local_pullmore.getVisibility() == View.GONE) {
                        id_local_pullmore.setVisibility(View.VISIBLE);
                    }
                    infosPlus = (List<AllLocal.ResultsEntity>) msg.obj;
                    offset = offset + infosPlus.size();
                    infos.addAll(infosPlus);
                    adapterLocal.notifyDataSetChanged();
                    adapter.refreshData(infos);

                    break;
                case 888:// 没数据了

                    // An empty page keeps the same 800 ms minimum as the first-page case before
                    // stopping the pull indicator and calling hideContent.
                    endTime = System.currentTimeMillis();
                    if (endTime - startTime > 800) {
                        id_local_pullmore.setPullLoadMoreCompleted();
                        hideContent();
                    } else {
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                id_local_pullmore.setPullLoadMoreCompleted();
                                hideContent();
                            }
                        }, 800 - (endTime - startTime));
                    }

                    break;

                case 999:// 无法连接服务器
                    // The no-network layout gets the server-error text and icon only while loading
                    // is showing or the layout is hidden; the toast is shown whenever a context is
                    // attached.
                    if (id_nonet_loading.getVisibility() == View.VISIBLE
                            || id_nonet_nonet.getVisibility() == View.GONE) {
                        id_nonet_loading.setVisibility(View.GONE);
                        id_local_pullmore.setVisibility(View.GONE);
                        id_nonet_nonet.setVisibility(View.VISIBLE);
                        noDataView("无法连接服务器", R.drawable.icon_no_net);
                    }
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "无法连接服务器,请稍候尝试重新连接", Toast.LENGTH_SHORT).show();
                    }


                    break;
            }

            // After every message the pull indicator is stopped, again no earlier than 800 ms
            // after startTime.
            endTime = System.currentTimeMillis();
            if (endTime - startTime > 800) {
                id_local_pullmore.setPullLoadMoreCompleted();
            } else {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        id_local_pullmore.setPullLoadMoreCompleted();
                    }
                }, 800 - (endTime - startTime));
            }
        }
    };

    private boolean isHori;
    AdapterLocal adapterLocal;
    ImageAdapter adapter;
    long startTime;
    long endTime;
    DisplayMetrics displayMetrics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from the container are applied at inflate
        // time.
        parentView = inflater.inflate(R.layout.fragment_local, null);
        return parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first because setClick attaches listeners to views that initView looks
        // up.
        this.initView();
        this.setClick();
    }

    private void initView() {

        // Used by the handler to size the gallery spacing.
        displayMetrics = MyApplication.getApplicationInstance().getDisPlay();

        id_local_statusbg = parentView.findViewById(R.id.id_local_statusbg);
        id_local_topbgrl = (RelativeLayout) parentView.findViewById(R.id.id_local_topbgrl);
        id_local_change = (ImageView) parentView.findViewById(R.id.id_local_change);
        id_local_change.setOnClickListener(this);
        gotheight();

        id_nonet_nonet = (RelativeLayout) parentView.findViewById(R.id.id_nonet_nonet);
        id_nonet_loading = (RelativeLayout) parentView.findViewById(R.id.id_nonet_loading);
        id_nonet_nonettext = (TextView) parentView.findViewById(R.id.id_nonet_nonettext);
        id_nonet_iv = (ImageView) parentView.findViewById(R.id.id_nonet_iv);

        id_local_pullmore = (PullLoadMoreRecyclerView) parentView
                .findViewById(R.id.id_local_pullmore);
        id_local_pullmore.setGridLayout(3);

        // With a connection the loading layout is shown and the first page is fetched on a
        // background thread with offset and what both 0; startTime marks the start of the 800 ms
        // minimum.
        if (NetUtils.isHttpConnected(getFuckContext())) {
            id_nonet_loading.setVisibility(View.VISIBLE);
            startTime = System.currentTimeMillis();
            ThreadUtils.newThread(new LoadLocal());
        } else {
            id_nonet_loading.setVisibility(View.GONE);
            id_local_pullmore.setVisibility(View.GONE);
            id_nonet_nonet.setVisibility(View.VISIBLE);
            Toast.makeText(getContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
        }

        id_local_pullmore.setPullRefreshEnable(true);

        id_local_horrl = (RelativeLayout) parentView.findViewById(R.id.id_local_horrl);
        id_local_gallery = (GalleryFlow) parentView.findViewById(R.id.id_local_gallery);
        id_local_fktv = (TextView) parentView.findViewById(R.id.id_local_fktv);

    }

    private void setClick() {
        id_nonet_nonet.setOnClickListener(this);
        id_local_pullmore.setPullLoadMoreListener(this);
        id_local_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail activity with the tapped item's id under the key "code",
                // sliding it in from the right.
                Intent intent = new Intent(getFuckContext(), ActivityLocal.class);
                intent.putExtra("code", infos.get(position).getId());
                getFuckContext().startActivity(intent);
                getFuckContext().overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
            }
        });
        id_local_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // The counter is one-based over the list size, so selecting position 2 of 20 items
                // shows "3/20"; the adapter is told which item is current and redrawn.
                curPage = position;
                id_local_fktv.setText((position + 1) + "/" + (infos.size()));
                adapter.setCurPos(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    int curPage = 0;

    /**
     * 隐藏内容页,显示没有数据
     */
    private boolean flag = true;

    final void hideContent() {
        // The empty-state layout with its own text and icon is shown only when the parsed result
        // is empty and the load was a first-page load (what 0).
        if (allLocal.getResults().size() <= 0 && what == 0) {
            // 类型列表没有数据
            if (id_nonet_loading.getVisibility() == View.VISIBLE
                    || id_nonet_nonet.getVisibility() == View.GONE) {
                id_nonet_nonet.setVisibility(View.VISIBLE);
                id_nonet_loading.setVisibility(View.GONE);
                id_local_pullmore.setVisibility(View.GONE);
                noDataView("未添加区域馆", R.drawable.icon_att_active);
            }
        }

        if (flag) {
            flag = flag == true ? false : true;
        } else {
            Toast.makeText(getFuckContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 无数据页的设置
     */
    final void noDataView(String msg, int resoure) {
        // Sets the icon and text of the layout shared by the empty and no-network states.
        id_nonet_iv.setImageResource(resoure);
        id_nonet_nonettext.setText(msg);
    }

    private void gotheight() {
        // From KitKat on, the top bar grows by the status bar height and the spacer view takes
        // exactly that height, so the bar content starts below the status bar; on older versions
        // the spacer is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            id_local_topbgrl.getLayoutParams().height = id_local_topbgrl.getLayoutParams().height
                    + MyApplication.getApplicationInstance().getStatusBarHeight();
            id_local_statusbg.getLayoutParams().height =
                    MyApplication.getApplicationInstance().getStatusBarHeight();
            id_local_statusbg.setAlpha(1);
        } else {
            id_local_statusbg.setVisibility(View.GONE);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept as an Activity, so the host must be an Activity; the accessor below
        // returns it for adapters, intents, transitions and toasts.
        activity = (Activity) context;
    }

    public Activity getFuckContext() {
        return activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_nonet_nonet:
                // Retry from the no-network layout: with a connection, the first page is reloaded
                // after the loading layout is shown.
                if (!NetUtils.isHttpConnected(getContext())) {
                    ToastUtils.showToast(getContext(), "请检查网络连接");
                    return;
                }

                offset = 0;
                what = 0;
                showLoaddingLayout();//显示加载布局
                ThreadUtils.newThread(new LoadLocal());
                break;

            case R.id.id_local_change:
                // isHori tracks which view is shown: going to the gallery rotates the switch icon
                // from 0 to 90 degrees and swaps the grid for the gallery, and the other branch
                // reverses both.
                if (!isHori) {
                    ObjectAnimator.ofFloat(id_local_change, "rotation", 0, 90).setDuration(300).start();
                    ObjectAnimator.ofFloat(id_local_pullmore, "alpha", 1, 0).setDuration(500).start();
                    id_local_pullmore.setVisibility(View.GONE);
                    id_local_horrl.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(id_local_horrl, "alpha", 0, 1).setDuration(500).start();
                } else {
                    ObjectAnimator.ofFloat(id_local_change, "rotation", 90, 0).setDuration(300).start();
                    ObjectAnimator.ofFloat(id_local_horrl, "alpha", 1, 0).setDuration(500).start();
                    id_local_horrl.setVisibility(View.GONE);
                    id_local_pullmore.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(id_local_pullmore, "alpha", 0, 1).setDuration(500).start();

                }

                isHori = isHori == true ? false : true;
                break;

            default:
                break;
        }
    }

    private void showLoaddingLayout() {
        // Posted through the handler so the layout swap runs on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                id_nonet_nonet.setVisibility(View.GONE);
                id_nonet_loading.setVisibility(View.VISIBLE);
            }
        });
    }
    @Override
    public void onRefresh() {
        refreshData(getFuckContext());
    }

    private void refreshData(Context context) {
        // Pull-to-refresh restarts at offset 0 with what 0 so the handler replaces the list;
        // without a connection it only stops the indicator.
        if (NetUtils.isHttpConnected(context)) {
            offset = 0;
            what = 0;
            startTime = System.currentTimeMillis();
            ThreadUtils.newThread(new LoadLocal());
        } else {
            Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
            id_local_pullmore.setPullLoadMoreCompleted();
        }
    }

    @Override
    public void onLoadMore() {
        if (NetUtils.isHttpConnected(getFuckContext())) {
            startTime = System.currentTimeMillis();
            // On the first load-more offset is still 0, so a first page under 15 items means there
            // is nothing more; otherwise offset becomes the number of items shown, for example 15.
            if (infos != null) {
//				第一次加载更多的情况下offset在0
                if (offset == 0) {
//					如果0-infos.size()的第一对的条数还不到1对就不再有更多
                    if (infos.size() < 15) {
                        id_local_pullmore.setPullLoadMoreCompleted();
                        return;
                    }
//					1-通常的情况是不为0的
                    offset += infos.size();
                } else {
                    // On later calls a last page shorter than 15 items ends paging.
                    if (infosPlus != null && infosPlus.size() < 15) {
                        id_local_pullmore.setPullLoadMoreCompleted();
                        return;
                    }
                }

                // what 1 makes the handler append the next page to the current list.
                what = 1;
                ThreadUtils.newThread(new LoadLocal());
            } else {
                id_local_pullmore.setPullLoadMoreCompleted();
            }
        } else {
            Toast.makeText(getFuckContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
            id_local_pullmore.setPullLoadMoreCompleted();
        }
    }

    /**
     * Runs on a worker thread and reads offset and what when it runs. A 200 response with items is
     * sent with what, an empty list sends 888, any status other than 200 or 403 or any exception
     * sends 999, and a 403 sends nothing.
     */
    class LoadLocal implements Runnable {


        @Override
        public void run() {

            try {
                RestResult result = HttpDownloader.Instance().httpGet("https://api.market.example/1.2/regional/show?offset="
                        + offset + "&max=15");
                gson = new Gson();
                msg = Message.obtain();
                if (result.getCode() == 200) {
                    // The parsed result is also kept in allLocal, which hideContent reads to
                    // detect an empty list.
                    allLocal = gson.fromJson(result.getBody(), AllLocal.class);
                    if (allLocal.getResults().size() > 0) {
                        msg.obj = allLocal.getResults();
                        msg.what = what;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(888);// 没数据
                    }
                } else if (result.getCode() != 403) {
                    handler.sendEmptyMessage(999);
                }

            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(999);
            }


        }
    }

}
