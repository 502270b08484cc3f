package com.pelrira.toomao;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.WebViewEvent;
import com.pelrira.toomao.square.MyWebViewClient;
import com.pelrira.toomao.tools.SharedPreferencesHelper;

/**
 * In-app web page under a title bar: extras "url" and "title" (without a title the page's own is
 * shown). A page reaches the app through window.android: login() sends a guest to sign in and
 * reloads the page afterwards; getSession() answers the session token, and for a guest answers ""
 * and, once the guest has signed in, calls the page's onSession(token). Only a page of the app's
 * own site gets the token; any other page gets "".
 */
public class WebViewActivity extends SwipeBackActivity {

	protected WebView webView;
	protected TextView titleText;
	protected SharedPreferencesHelper sp;
	/** The page now shown, kept as it starts loading, for the bridge's own thread. */
	volatile String pageUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId());
		sp = MyApplication.getApplicationInstance().sp;
		String url = getIntent().getStringExtra("url");
		final String title = getIntent().getStringExtra("title");
		titleText = (TextView) findViewById(R.id.id_title_text);
		titleText.setText(title);
		findViewById(R.id.id_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishIt();
			}
		});
		webView = (WebView) findViewById(R.id.id_webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUserAgentString(settings.getUserAgentString()
				+ MyApplication.getApplicationInstance().getUserAgent());
		webView.setWebViewClient(new MyWebViewClient(this) {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pageUrl = url;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				if (Common.getInstance().isEmpty(title)) {
					titleText.setText(pageTitle);
				}
			}
		});
		webView.addJavascriptInterface(new PageBridge(), "android");
		if (!Common.getInstance().isEmpty(url)) {
			webView.loadUrl(url);
		}
		EventBus.getDefault().register(this);
	}

	/** Layout holding id_title_back, id_title_text and id_webview. */
	protected int layoutId() {
		return R.layout.activity_webview;
	}

	/** Sends the user to sign in; where tells LoginActivity whom to answer. */
	protected void goLogin(String where) {
		Common.getInstance().setWhere(where);
		startActivity(new Intent(this, LoginActivity.class));
		overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
	}

	/** Calls a page can make as window.android.login() and window.android.getSession(). */
	class PageBridge {
		@JavascriptInterface
		public void login() {
			if (!Common.getInstance().isLogin()) {
				goLogin("webview_activity");
			}
		}

		@JavascriptInterface
		public String getSession() {
			if (!isOwnSite(pageUrl)) {
				return "";
			}
			if (Common.getInstance().isLogin()) {
				return sp.getValue("sessionToken");
			}
			goLogin("webview_getsession");
			return "";
		}
	}

	/** Posted by LoginActivity once the user signed in for this page. */
	public void onEventMainThread(WebViewEvent event) {
		Common.getInstance().setWhere(null);
		if ("session".equals(event.getMsg())) {
			if (!isOwnSite(pageUrl)) {
				return;
			}
			webView.loadUrl("javascript:onSession('" + sp.getValue("sessionToken") + "')");
		} else {
			webView.reload();
		}
	}

	/** The app's own site: a subdomain of toomao.com, as SchemeParser routes it, or of shopapp.example. */
	static boolean isOwnSite(String url) {
		String host = url == null ? null : Uri.parse(url).getHost();
		return host != null && host.matches("(?i).+\\.(toomao\\.com|shopapp\\.example)$");
	}

	/** Back goes back in the page's history first. */
	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finishIt();
		}
	}

	final void finishIt() {
		finish();
		overridePendingTransition(0, R.anim.comm_slide_out_to_right);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
