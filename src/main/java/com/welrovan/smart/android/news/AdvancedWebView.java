package com.welrovan.smart.android.news;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The in-app browser view: scripts and page storage on, and links open inside it.
 */
public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context) {
        // Null attrs when it is built in code.
        this(context, null);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps links loading in this view instead of handing them to
        // another app.
        setWebViewClient(new WebViewClient());
    }
}
