/*
 * Shows the detail screen for one region. The region code comes from the launching intent, and a
 * worker thread fetches and parses the detail JSON. The result reaches the UI through the handler
 * field, which fills the header image, title, description and product list. Three layers share the
 * screen (content, no-network and loading), and the handler switches between them by message code:
 * 0 for data, 888 for an empty parse, 999 for a failed request. The share button builds a popup
 * from the loaded regional data, ShareSDK callbacks are passed back to handleMessage, and webGo
 * routes a product by a parsed parameter map.
 */
package com.pelrira.toomao.square;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.adapter.AdapterLocal;
import com.pelrira.toomao.classes.LocalInfoNew;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.MyScrollView;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.pre_lolipop.ActivityTransitionLauncher;
import com.pelrira.toomao.share.ShareModel;
import com.pelrira.toomao.share.SharePopupWindow;
import com.pelrira.toomao.square.adapter.SchemeParser;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 各地详情界面
 * 
 * 
 */
public class ActivityLocal extends SwipeBackTitleActivity implements Handler.Callback, View.OnClickListener,AdapterView.OnItemClickListener, PlatformActionListener, MyScrollView.OnScrollListener{
    private Gson gson;
    private DisplayMetrics disPlay = null;
    int topBarHeight;
    /**
     * Height in pixels of the header image. It is set to 56% of the screen width in initView and
     * applied through topbgParams when data arrives.
     */
    private int topbgHeight;
    private RelativeLayout.LayoutParams topbgParams;
    private ProgressDialog dialog;
    private Intent passIntent;
    /**
     * The current share popup. It is recreated on each share click and dismissed on resume and on
     * every relayed ShareSDK callback.
     */
    private SharePopupWindow share;
    private Message msg;
    private AdapterLocal adapterLocal;
    /**
     * Region code read from the "code" intent extra and concatenated into the request path, so a
     * null extra becomes the text null in that path.
     */
    private String code;
    private float curAlpha;
    /**
     * Loaded detail. It stays null until a load succeeds, and both the share button and item
     * clicks read it; the worker thread and the handler both assign it.
     */
    LocalInfoNew info;
    RelativeLayout id_local_allcontent;
    RelativeLayout id_nonet_nonet,id_nonet_loading;
    TextView id_nonet_nonettext;
    private ImageView id_good_back1;
    private TextView id_good_titletxt1,id_good_titletxt2;
    private RelativeLayout  id_nonet_toprl,id_nonet_loadingrl;
    private View id_local_statusbg;
    private RelativeLayout id_local_titlerl;
    private ImageView id_local_titlebg,id_local_titleback,id_local_titlemsg,id_local_topbg;
    private TextView id_local_destitle1;
    private TextView id_local_descontent;
    private ListView id_local_lv;
    private MyScrollView id_local_contentsv;
    
    /**
     * Order matters here: setClick and gotHeight dereference views that initView looks up, so
     * initView must run first. ShareSDK is started here and stopped in onDestroy.
     */
    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_local_info);
        ShareSDK.initSDK(this);
        initView();
        gotHeight();
        setClick();
       
    }

    private void initView(){
        SchemeParser.parse("");
        passIntent = getIntent();
        code = passIntent.getStringExtra("code");
        gson = new Gson();
        disPlay = MyApplication.getApplicationInstance().getDisPlay();
        // 图片高度
        topbgHeight = (int) (disPlay.widthPixels * 0.56F);
        topbgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,topbgHeight);
        // 圈圈
        dialog = new ProgressDialog(this);
        dialog.setMessage("努力加载中...");
        id_local_allcontent = (RelativeLayout)findViewById(R.id.id_local_allcontent);
        id_nonet_nonet = (RelativeLayout)findViewById(R.id.id_nonet_nonet);
        id_nonet_nonettext = (TextView)findViewById(R.id.id_nonet_nonettext);
        id_nonet_loading = (RelativeLayout)findViewById(R.id.id_nonet_loading);
        id_good_back1 = (ImageView)findViewById(R.id.id_good_back1);
        id_good_titletxt1 = (TextView)findViewById(R.id.id_good_titletxt1);
        id_good_titletxt2 = (TextView)findViewById(R.id.id_good_titletxt2);
        id_nonet_toprl = (RelativeLayout)findViewById(R.id.id_nonet_toprl);
        id_nonet_loadingrl = (RelativeLayout)findViewById(R.id.id_nonet_loadingrl);
        id_local_statusbg = findViewById(R.id.id_local_statusbg);
        id_local_titlerl = (RelativeLayout)findViewById(R.id.id_local_titlerl);
        id_local_titlebg= (ImageView)findViewById(R.id.id_local_titlebg);
        id_local_titleback = (ImageView)findViewById(R.id.id_local_titleback);
        id_local_titlemsg = (ImageView)findViewById(R.id.id_local_titlemsg);
        id_local_topbg = (ImageView)findViewById(R.id.id_local_topbg);
        id_local_destitle1 = (TextView)findViewById(R.id.id_local_destitle1);
        id_local_descontent = (TextView)findViewById(R.id.id_local_descontent);
        id_local_contentsv = (MyScrollView)findViewById(R.id.id_local_contentsv);
        id_local_lv = (ListView)findViewById(R.id.id_local_lv);
        id_local_lv.setFocusable(false);
        // With a connection, the load starts on a worker thread and the content layer stays
        // visible until a handler message changes it. Without one, the no-network layer replaces
        // the content at once, and tapping it retries.
        if (NetUtils.isHttpConnected(this)) {
            ThreadUtils.newThread(new LoadLocalInfoRunnable());
        } else {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
            id_local_allcontent.setVisibility(View.GONE);
            id_nonet_nonet.setVisibility(View.VISIBLE);
            dialog.dismiss();
        }
        
    }
    
    private void setClick(){
        id_nonet_nonet.setOnClickListener(this);
        id_good_back1.setOnClickListener(this);
        id_local_titleback.setOnClickListener(this);
        id_local_titlemsg.setOnClickListener(this);
        id_local_contentsv.setOnScrollListener(this);
        id_local_lv.setOnItemClickListener(this);
    }
    
    
    /**
     * The row position indexes straight into the product list that built the adapter. The adapter
     * is created only after info is set, so info is non-null whenever a row can be clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        Common.getInstance().webGo(this, arg1,
                info.getProduct().get(arg2).getProductUrl(),info.getProduct().get(arg2).getProductImage(),false);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        // Retry: swaps the no-network layer for the loading layer and starts a new load. The
        // handler later clears the loading layer because it checks whether that layer is visible.
        case R.id.id_nonet_nonet:
            if(!NetUtils.isHttpConnected(this)){
                ToastUtils.showToast(this, "请检查网络连接");
            }else{
                showLoaddingLayout();
                ThreadUtils.newThread(new LoadLocalInfoRunnable());
            }
            break;
        case R.id.id_local_titleback:
        case R.id.id_good_back1:
            finish();
            overridePendingTransition(0, R.anim.comm_slide_out_to_right);
            break;
        case R.id.id_local_titlemsg:
            // Sharing needs loaded data. Every share field comes from info.getRegional(), and the
            // image URL is set only when the share icon is non-empty.
            if (info == null) {
                Toast.makeText(this, "请先尝试刷新获取宝贝信息", Toast.LENGTH_SHORT)
                        .show();
            } else {
                        share = new SharePopupWindow(this);
                        share.setPlatformActionListener(this);
                        ShareModel model = new ShareModel();
                        if (!Common.getInstance().isEmpty(info.getRegional().getShareIcon())) {
                            model.setImageUrl(info.getRegional().getShareIcon());
                        }
                        model.setText(info.getRegional().getShareDetail());
                        model.setTitle(info.getRegional().getShareTitle());
                        model.setUrl(info.getRegional().getShareUrl());
                        share.initShareParams(model);
                        share.showShareWindow(ActivityLocal.this);
                        share.setFocusable(true);
                        // A freshly inflated layout is passed to showAtLocation as the parent
                        // view, and the popup is placed at the bottom, centred horizontally.
                        View v = LayoutInflater.from(ActivityLocal.this).inflate(
                                R.layout.main_activity, null);
                        share.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            }

            break;
        default:
            break;
        }
    }

    /**
     * Posts to the handler so the visibility change runs on the main thread. It hides the
     * no-network layer and shows the loading layer.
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
     * Same exit as the two back buttons: finish, with no enter animation and the
     * slide-out-to-right exit animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.comm_slide_out_to_right);
    }
    
    @Override
    public void onScroll(int y) {
    }
    
    /**
     * Reads the system status bar height into topBarHeight, leaving 0 when the resource is absent.
     * On API 19 and later, the three top bars grow by the application's status bar height and the
     * status background takes that height; below 19 the background is hidden.
     */
    private void gotHeight() {
        topBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            topBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            id_nonet_toprl.getLayoutParams().height = id_nonet_toprl.getLayoutParams().height
                    + MyApplication.getApplicationInstance().getStatusBarHeight();
            
            id_nonet_loadingrl.getLayoutParams().height = id_nonet_loadingrl.getLayoutParams().height
                    + MyApplication.getApplicationInstance().getStatusBarHeight();
            id_local_titlerl.getLayoutParams().height = id_local_titlerl.getLayoutParams().height
                    + MyApplication.getApplicationInstance().getStatusBarHeight();
            id_local_statusbg.getLayoutParams().height = MyApplication.getApplicationInstance().getStatusBarHeight();
            // Must run after the title bar height is increased so the title background matches the
            // new total. For example, 48 + 24 gives 72 pixels for both.
            id_local_titlebg.getLayoutParams().height = id_local_titlerl.getLayoutParams().height;

        } else {
            id_local_statusbg.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on a ThreadUtils thread and reports back only by sending messages to handler. Each path
     * sends one message: the parsed data, 888, or 999.
     */
    class LoadLocalInfoRunnable implements Runnable {
        @Override
        public void run() {
            RestResult restResult;
            try {
                restResult = HttpDownloader
                        .Instance()
                        .httpGet("https://api.store.example/1.2/regional/"+code+"/detail");
                // A fresh Message is obtained for each load, but only the success path uses it.
                // The other paths send empty messages: 888 means the body parsed to null, 999
                // means a non-200 status or a failed request.
                msg = Message.obtain();
                if (restResult.getCode() == 200) {
                    info = gson.fromJson(restResult.getBody(),
                            LocalInfoNew.class);
                    if (info != null) {
                        msg.what = 0;
                        msg.obj = info;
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
     * Created in a field initializer on the main thread, so it is bound to the main looper and
     * handleMessage may touch views.
     */
    @SuppressLint("HandlerLeak") Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // The layers are switched only when the loading layer is showing, which happens on
                // a retry; on the first load the content layer was never hidden.
                if (id_nonet_loading.getVisibility() == View.VISIBLE) {
                    id_nonet_nonet.setVisibility(View.GONE);
                    id_nonet_loading.setVisibility(View.GONE);
                    id_local_allcontent.setVisibility(View.VISIBLE);
                }
                info = (LocalInfoNew) msg.obj;
                initLocal(info);
                break;

            case 888:
                // Shows the no-network layer with this text unless it is already showing with
                // loading hidden. The toast appears in every case.
                if (id_nonet_loading.getVisibility() == View.VISIBLE||id_nonet_nonet.getVisibility() == View.GONE) {
                    id_nonet_nonet.setVisibility(View.VISIBLE);
                    id_nonet_loading.setVisibility(View.GONE);
                    id_local_allcontent.setVisibility(View.GONE);
                    id_nonet_nonettext.setText("暂时获取不到地域馆详情");
                }
                ToastUtils.showToast(ActivityLocal.this, "没有更多数据");
                break;
            // Same layer switch as 888, but with the server-unreachable text and its own toast.
            case 999:
                if (id_nonet_loading.getVisibility() == View.VISIBLE||id_nonet_nonet.getVisibility() == View.GONE) {
                    id_nonet_nonet.setVisibility(View.VISIBLE);
                    id_nonet_loading.setVisibility(View.GONE);
                    id_local_allcontent.setVisibility(View.GONE);
                    id_nonet_nonettext.setText("无法连接服务器");
                }
                Toast.makeText(ActivityLocal.this, "无法连接服务器,请稍候尝试重新连接",
                        Toast.LENGTH_SHORT).show();
                break;
            }
        };
    };
    
    //赋值
    final void initLocal(LocalInfoNew lin){
        id_local_topbg.setLayoutParams(topbgParams);
        MyApplication.getApplicationInstance().displayImg(Common.getInstance().resizeUrl(lin.getRegional().getTopImage(), 750, 420),id_local_topbg);
        
        if (lin.getRegional().getTitle().contains("-")) {
            // Only the text before the first "-" is shown. "A-B-C" splits into [A, B, C] and shows
            // "A", while a title that starts with "-" shows an empty string.
            String[] ad1 = lin.getRegional().getTitle().split("-", -1);
            id_local_destitle1.setText(ad1[0]);
        }else{
            id_local_destitle1.setText(lin.getRegional().getTitle());
        }
        id_local_descontent.setText(lin.getRegional().getDesc());
        adapterLocal = new AdapterLocal(ActivityLocal.this, lin.getProduct());
        id_local_lv.setAdapter(adapterLocal);
    }
    
    
    /**
     * Each replaceAll maps one character to [, ] or !, then the compiled pattern deletes two more
     * and trim strips spaces left at the ends. A null input throws NullPointerException.
     */
    public static String StringFilter(String str) throws PatternSyntaxException {
        // 全角括号、感叹号换成半角，去掉『』
        String regEx2 = "[\u3010]";
        String regEx3 = "[\u3011]";
        String regEx4 = "[\uff01]";
        str = str.replaceAll(regEx2, "[");
        str = str.replaceAll(regEx3, "]");
        str = str.replaceAll(regEx4, "!");
        String regEx5 = "[\u300e\u300f]";
        Pattern p = Pattern.compile(regEx5);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * Works by arithmetic on char values. 12288 becomes 32, and any char strictly between 65280
     * and 65375 is shifted down by 65248, so 65281 becomes 33 and 65374 becomes 126. All other
     * chars are copied unchanged.
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }
    
    /**
     * Without version "1.2" in the map, the product URL opens in ActivityAdvWebView. With it, a
     * "product" key opens ActivityGoodsInfo through a transition from v, a "shop" key opens
     * ActivityNewShopInfo, and anything else falls back to the web view. The intent argument is
     * always replaced, and "product" is checked first, so a map with both keys goes to the goods
     * page.
     */
    public void webGo(Intent intent, Map<String, String> map,
            LocalInfoNew.ProductEntity advEntity, Activity context, View v) {
        if (map.get("version") == null || !map.get("version").equals("1.2")) {
            intent = new Intent(context,
                    ActivityAdvWebView.class);
            Bundle bundle = new Bundle();
            bundle.putString("url",
                    advEntity.getProductUrl());
            intent.putExtras(bundle);
            context.startActivity(intent);
            context.overridePendingTransition(
                    R.anim.comm_slide_in_from_right,
                    R.anim.comm_scale_out);
        } else {
            if (map.containsKey("product")) {
                // One analytics event is recorded before each routed launch, keyed by destination
                // type.
                MobclickAgent.onEvent(
                        context, "square_goods");
                intent = new Intent(context,
                        ActivityGoodsInfo.class);
                intent.putExtra("goodId",
                        map.get("product"));
                intent.putExtra("imgUrl",
                        advEntity.getProductImage());
                ActivityTransitionLauncher.with(context)
                        .from(v).launch(intent);
            } else if (map.containsKey("shop")) {
                MobclickAgent.onEvent(
                        context, "square_theme");
                intent = new Intent(context,
                        ActivityNewShopInfo.class);
                intent.putExtra("shopId",
                        map.get("shop"));
                context.startActivity(intent);
                context.overridePendingTransition(
                        R.anim.comm_slide_in_from_right,
                        R.anim.comm_scale_out);
            } else {
                intent = new Intent(context,
                        ActivityAdvWebView.class);
                Bundle bundle = new Bundle();
                bundle.putString("url",
                        advEntity.getProductUrl());
                intent.putExtras(bundle);
                context.startActivity(intent);
                context.overridePendingTransition(
                        R.anim.comm_slide_in_from_right,
                        R.anim.comm_scale_out);
            }
        }
    }

    /**
     * Any share popup still open is dismissed whenever the screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (share != null) {
            share.dismiss();
        }
    }

    /**
     * Pairs with the initSDK call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
    }

    /**
     * Cancellation relays what = 10, which handleMessage handles only by dismissing the popup.
     */
    @Override
    public void onCancel(Platform platform, int arg1) {
        Message msg=new Message();
        msg.what=10;
        UIHandler.sendMessage(msg, ActivityLocal.this);
    }

    /**
     * Success leaves what at 0, so handleMessage only dismisses the popup. arg1, arg2 and obj
     * carry a flag, the action code and the platform, but handleMessage does not read them.
     */
    @Override
    public void onComplete(Platform platform, int i,
            HashMap<String, Object> arg2) {
        Message msg=new Message();
        msg.arg1 = 1;
        msg.arg2 = i;
        msg.obj = platform;
        UIHandler.sendMessage(msg, ActivityLocal.this);
    }

    @Override
    public void onError(Platform platform, int arg1, Throwable arg2) {
        Message msg=new Message();
        msg.what=11;
        UIHandler.sendMessage(msg, ActivityLocal.this);
    }

    /**
     * Receives the messages relayed by the three ShareSDK callbacks. Only what = 11 (error) shows
     * a toast, every message dismisses the share popup, and returning false reports the message as
     * not handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 11:
            Toast.makeText(ActivityLocal.this, "分享失败,请检查网络或手机是否已安装相关应用", Toast.LENGTH_SHORT)
                    .show();
            break;
        }
        if (share != null) {
            share.dismiss();
        }
        return false;
    }
}
