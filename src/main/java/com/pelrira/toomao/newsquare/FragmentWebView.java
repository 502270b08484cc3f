/*
 * Shows a web page below a header image, with a no-network layout that replaces the page when
 * loading fails. The arguments supply the URL and two heights. onActivityCreated reads them and
 * runs initView, which sizes the header and the no-network layout and then configures the WebView
 * and starts loading. Link clicks stay inside the same WebView, and onReceivedError switches which
 * views are visible.
 */
package com.pelrira.toomao.newsquare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;

public class FragmentWebView extends Fragment {
    private WebView id_webview;
    private ImageView id_webview_bgiv;
    private LinearLayout id_webview_wvrl;
    private String webUrl;
    private Activity context;
    private int needHeight;
    private View parentView;

    /**
     * Height in pixels for the no-network layout, from the "nonetHeight" argument.
     */
    private int nonetHeight;
    RelativeLayout suggestLayout = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.parentView = inflater.inflate(R.layout.fragment_shopinfo_webview, null);
        return this.parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // getString returns null if "webUrl" is absent, and that value goes straight to
            // loadUrl.
            this.webUrl = b.getString("webUrl");
            this.needHeight = b.getInt("need");
            this.nonetHeight = b.getInt("nonetHeight");
            initView();
        }

    }

    private void initView() {
        this.suggestLayout=(RelativeLayout)this.parentView.findViewById(R.id.no_net_layout);
        this.id_webview = (WebView) this.parentView.findViewById(R.id.id_webview);
        this.id_webview_bgiv = (ImageView) this.parentView.findViewById(R.id.id_webview_bgiv);
        this.id_webview_wvrl = (LinearLayout) this.parentView.findViewById(R.id.id_webview_wvrl);
        //动态设置控件高度
        this.suggestLayout.getLayoutParams().height=nonetHeight;
        this.id_webview_bgiv.getLayoutParams().height=this.needHeight;
        initWebView(this.id_webview, webUrl);
    }

    /**
     * 初始化webView控件
     */
    private void initWebView(WebView webView, String webUrl) {
        // Appends the application's agent text directly, with no separator, to the WebView's
        // default user agent string.
        String agent = webView.getSettings().getUserAgentString() + MyApplication.getApplicationInstance().getUserAgent();
        webView.getSettings().setUserAgentString(agent);
        webView.getSettings().setJavaScriptEnabled(true);
        // Cached content is used whenever it is present, even if expired; the network is used only
        // when no cache entry exists.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setWebViewClient(new MyWebViewClient(getContext()) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every navigated URL in this same WebView and returns true, so no other app
                // handles the link.
                view.loadUrl(url);
                return true;
            }

            // Overridden with an empty body, so MyWebViewClient's own onPageStarted does not run.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                try{
                /*如果网络加载失败则将不连接网络的布局显示出来*/
                    FragmentWebView.this.id_webview_bgiv.setBackgroundColor(Color.WHITE);
                    FragmentWebView.this.id_webview_wvrl.setVisibility(View.GONE);
                    FragmentWebView.this.suggestLayout.setVisibility(View.VISIBLE);
                }catch(Exception e){

                }
            }

        });
        //在这里发起urlrequest
        webView.loadUrl(webUrl);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    /**
     * Returns the activity saved in onAttach; it is passed to MyWebViewClient at setup.
     */
    private Activity getContext() {
        return this.context;
    }
}
