/*
 * Hosts a WebView that loads the URL from the "webUrl" argument and, when loading fails, hides the
 * web content and shows a no-network layout instead. onActivityCreated reads that URL and two
 * heights: "need" for the background image and "nonetHeight" for the no-network layout. It then
 * finds the views and configures the WebView. Common's config callback is set with the window
 * manager when the view is created and cleared in onDestroy, which also destroys the WebView.
 */
package com.pelrira.toomao.square;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.common.Common;
import com.umeng.analytics.MobclickAgent;

public class FragmentWebView extends Fragment {
	private Activity activity;
	private String webUrl;
	private View parentView;
	private WebView id_webview;
	ImageView id_webview_bgiv;
	LinearLayout id_webview_wvrl;
	private int needHeight,nonetHeight;
	RelativeLayout suggestLayout = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Common.getInstance().setConfigCallback(
				(WindowManager) getFuckContext().getApplicationContext()
						.getSystemService(Context.WINDOW_SERVICE));
		parentView = inflater.inflate(R.layout.fragment_shopinfo_webview, null);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments no view is looked up and no page loads.
		if (bundle != null) {
			webUrl = bundle.getString("webUrl");
			// A missing key gives 0 from Bundle.getInt, so the matching view's height would be set
			// to 0.
			needHeight = bundle.getInt("need");
			nonetHeight = bundle.getInt("nonetHeight");
			initView();

		}
	}

	/**
	 * 初始化
	 */
	private void initView() {
		suggestLayout = (RelativeLayout)parentView.findViewById(R.id.no_net_layout);
		id_webview = (WebView) parentView.findViewById(R.id.id_webview);
		id_webview_bgiv = (ImageView) parentView.findViewById(R.id.id_webview_bgiv);
		id_webview_wvrl = (LinearLayout) parentView.findViewById(R.id.id_webview_wvrl);
		suggestLayout.getLayoutParams().height = nonetHeight;
		id_webview_bgiv.getLayoutParams().height = needHeight;
		initWebView(id_webview, webUrl);
	}
	
	/**
	 * 初始化webview
	 */
	private void initWebView(WebView web, String url) {
		// The app's user-agent text is appended to the WebView's default string rather than
		// replacing it.
		String ua = web.getSettings().getUserAgentString() + MyApplication.getApplicationInstance().getUserAgent();
		web.getSettings().setUserAgentString(ua);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setStandardFontFamily("fzlt.ttf");
		// LOAD_NO_CACHE makes every page load come from the network rather than the cache.
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		web.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		web.getSettings().setBuiltInZoomControls(false);
		web.setWebViewClient(new MyWebViewClient(getFuckContext()) {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String arg1) {
				view.loadUrl(arg1);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On a load error the background turns white, the web container is set to GONE so
				// it takes no space, and the no-network layout is shown. Any exception raised
				// while switching is ignored.
				try {
					id_webview_bgiv.setBackgroundColor(Color.parseColor("#ffffff"));
					id_webview_wvrl.setVisibility(View.GONE);
                	suggestLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
			}

		});
		web.loadUrl(url);
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Common.getInstance().setConfigCallback(null);
		// The null check lets onDestroy run even when initView never ran. Resetting the field
		// afterwards stops any later use of the destroyed WebView.
		if (id_webview != null) {
			id_webview.removeAllViews();
			id_webview.destroy();
			id_webview = null;
		}
	}


	public Activity getFuckContext() {
		return activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FragmentWebView");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FragmentWebView");
	}

}
