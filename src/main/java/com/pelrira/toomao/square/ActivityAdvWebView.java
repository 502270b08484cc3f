package com.pelrira.toomao.square;

import com.pelrira.toomao.WebViewActivity;

/**
 * Web page of a home-page or regional ad (Bundle "url"). The ads carry no title, so the title bar
 * shows the page's own; everything else is the app's web page.
 */
public class ActivityAdvWebView extends WebViewActivity {
}
