/*
 * openKeyword passes the keyword in the intent. onCreate reads it back, shows it as the title, and
 * loads the settings' search engine string with the encoded keyword appended, in a web view that
 * fills the activity.
 */
package com.welrovan.smart.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welrovan.smart.android.news.AdvancedWebView;
import com.welrovan.smart.android.settings.AppSettings;

/**
 * An in-app page that searches a keyword with the search engine of the settings.
 */
public class BrowserActivity extends AppCompatActivity {

    private static final String EXTRA_KEYWORD = "keyword";

    private AdvancedWebView mView;

    public static void openKeyword(Activity activity, String keyword) {
        activity.startActivity(new Intent(activity, BrowserActivity.class).putExtra(EXTRA_KEYWORD, keyword));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
        setTitle(keyword);
        mView = new AdvancedWebView(this);
        setContentView(mView);
        String engine = AppSettings.get().getString(AppSettings.KEY_SEARCH_ENGINE, AppSettings.DEFAULT_SEARCH_ENGINE);
        // The engine string is used as a prefix. Uri.encode escapes the keyword, so "a b" is sent
        // as "a%20b".
        mView.loadUrl(engine + Uri.encode(keyword));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page's history first and leaves the activity only when there is
        // no earlier page.
        if (mView.canGoBack()) {
            mView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The web view is released before the activity's own teardown.
        mView.destroy();
        super.onDestroy();
    }
}
