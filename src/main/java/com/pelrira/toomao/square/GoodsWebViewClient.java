package com.pelrira.toomao.square;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

/**
 * Keeps all links inside the WebView and swaps in a no-info view on load errors.
 */
class GoodsWebViewClient extends MyWebViewClient {
	final ActivityGoodsInfo activity;

	GoodsWebViewClient(ActivityGoodsInfo activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading here and returning true stops links from opening an outside browser.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Exceptions are swallowed so a failed view lookup cannot crash the page load.
		try {
			activity.id_goodsinfo_goodsinfocontent.setVisibility(View.GONE);
			activity.id_goodsnoinfo_contentrl.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}
	}
}
