package com.pelrira.toomao.square;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of the app's web pages: web links open in the same view, any other link (tel:,
 * mailto:, a market link) goes to the app that handles it.
 */
public class MyWebViewClient extends WebViewClient {

	protected Context context;

	public MyWebViewClient(Context context) {
		this.context = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			view.loadUrl(url);
		} else {
			try {
				// A context that is not an Activity would need FLAG_ACTIVITY_NEW_TASK here, so
				// this client expects an Activity context.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				// No app takes this link; the page stays as it is.
			}
		}
		// Returning true means the WebView never loads the link itself; this method has already
		// dealt with it in both branches.
		return true;
	}
}
