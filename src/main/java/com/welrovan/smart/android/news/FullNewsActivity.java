/*
 * Opens web links for the news screens, either in a Custom Tab or, as a fallback, in this
 * activity's own web view, and shares a headline through the system chooser. Most static helpers
 * end the same way. When canChromeTabOpen accepts the intent, the URL launches in a Custom Tab
 * pinned to the package CustomTabsHelper picks; otherwise this activity starts with the title and
 * URL as extras. onCreate reads those extras back, sets the action bar and loads the URL. The
 * Chrome client then drives the progress bar and, when the passed title is empty, shows the page
 * title instead. The lifecycle overrides forward pause, resume and destroy to the web view, and
 * Back walks the page history before closing.
 */
package com.welrovan.smart.android.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import androidx.browser.customtabs.CustomTabsIntent;

import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity;
import com.welrovan.smart.android.core.utils.CustomTabActivityHelper;

import org.chromium.customtabsclient.shared.CustomTabsHelper;

public class FullNewsActivity extends LocalizationFragmentActivity {

    /**
     * Intent extra keys written by every launcher below and read back in onCreate; changing one
     * side without the other leaves the activity with a null title or URL.
     */
    private static final String EXTRA_TITLE = "news_title";
    private static final String EXTRA_URL   = "news_url";

    private ProgressBar mProgress;
    private AdvancedWebView mView;

    /**
     * URLs that do not start with "http" are ignored with no feedback. Other URLs open at once
     * when the stored flag is set, and otherwise only after the user agrees in the notice dialog.
     */
    public static void openGameZop(final String url, final Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("GameZop", Context.MODE_PRIVATE);
        if (!url.startsWith("http")) return;
        if (sp.getBoolean("eula_accepted", false)) {
            open(activity, url);
        } else {
            View dialog_view = activity.getLayoutInflater().inflate(R.layout.dialog_notice, null);
            CheckBox box = dialog_view.findViewById(R.id.check);
            // Read more opens the bundled notice page in this activity while the dialog stays open
            // behind it.
            dialog_view.findViewById(R.id.readmore).setOnClickListener(view -> openDisclaimer(activity));
            AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light_Dialog))
                    .setView(dialog_view).setTitle(R.string.game_title).create();

            dialog_view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dialog.dismiss());
            dialog_view.findViewById(R.id.btn_agree).setOnClickListener(v -> {
                dialog.dismiss();
                // The flag takes the checkbox value rather than true, so agreeing without ticking
                // opens the link this time but shows the dialog again on the next call.
                sp.edit().putBoolean("eula_accepted", box.isChecked()).apply();
                open(activity, url);
            });
            dialog.show();
        }
    }

    /**
     * Opens the URL in a Custom Tab whose URL bar hides on scroll and which shows no title. If the
     * tab cannot open, the call resolves to the private overload because the arguments come as
     * (Activity, String), not the public (String, Activity).
     */
    private static void open(Activity activity, String url) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .enableUrlBarHiding().setShowTitle(false).setToolbarColor(0xFF303F9F).build();
        if (CustomTabActivityHelper.canChromeTabOpen(activity, customTabsIntent, url)) {
            Uri uri = Uri.parse(url);
            customTabsIntent.intent.setPackage(CustomTabsHelper.getPackageNameToUse(activity));
            customTabsIntent.launchUrl(activity, uri);
        } else { openGameZop(activity, url); }
    }

    /**
     * Tries the system VIEW intent first with the trimmed URL, and falls back to openLink when no
     * app handles it. Any other exception thrown while building or starting the intent goes to the
     * outer handler, which repeats openLink's routing inline with the untrimmed URL.
     */
    public static void openLinkOnly(Activity activity, String title, String url) {
        try {
            Uri webpage = Uri.parse(url.trim());
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ex) { openLink(activity, title, url); }
        } catch (Exception ignore) {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            if (CustomTabActivityHelper.canChromeTabOpen(activity, customTabsIntent, url)) {
                Uri uri = Uri.parse(url);
                customTabsIntent.intent.setPackage(CustomTabsHelper.getPackageNameToUse(activity));
                customTabsIntent.launchUrl(activity, uri);
            } else {
                Intent intent = new Intent(activity, FullNewsActivity.class);
                intent.putExtra(EXTRA_TITLE, title);
                intent.putExtra(EXTRA_URL, url);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Prefers a default Custom Tab. When that cannot be used, the title and URL go to this
     * activity, which shows the page's own title if the given one is empty.
     */
    public static void openLink(Activity activity, String title, String url) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        if (CustomTabActivityHelper.canChromeTabOpen(activity, customTabsIntent, url)) {
            Uri uri = Uri.parse(url);
            customTabsIntent.intent.setPackage(CustomTabsHelper.getPackageNameToUse(activity));
            customTabsIntent.launchUrl(activity, uri);
        } else {
            Intent intent = new Intent(activity, FullNewsActivity.class);
            intent.putExtra(EXTRA_TITLE, title);
            intent.putExtra(EXTRA_URL, url);
            activity.startActivity(intent);
        }
    }

    /**
     * Sends title and URL as one plain-text message, so title T and url U give "T Read
     * more...\nU"; any failure to start the chooser is swallowed.
     */
    public static void shareNews(Activity activity, String title, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, title + " Read more...\n" + url);
            intent.setType("text/plain");
            Intent shareIntent = Intent.createChooser(intent, "Share via");
            activity.startActivity(shareIntent);
        } catch (Exception ignored) {}
    }

    /**
     * Same routing as openLink but with an empty title, so the activity switches to the article's
     * own title once the page reports it.
     */
    public static void openTaboola(Activity activity, String url) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        if (CustomTabActivityHelper.canChromeTabOpen(activity, customTabsIntent, url)) {
            Uri uri = Uri.parse(url);
            customTabsIntent.intent.setPackage(CustomTabsHelper.getPackageNameToUse(activity));
            customTabsIntent.launchUrl(activity, uri);
        } else {
            Intent intent = new Intent(activity, FullNewsActivity.class);
            intent.putExtra(EXTRA_TITLE, "");
            intent.putExtra(EXTRA_URL, url);
            activity.startActivity(intent);
        }
    }

    /**
     * Fallback for open. The fixed non-empty title stops onReceivedTitle from replacing it.
     */
    private static void openGameZop(Activity activity, String url) {
        Intent intent = new Intent(activity, FullNewsActivity.class);
        intent.putExtra(FullNewsActivity.EXTRA_TITLE, "GameZop");
        intent.putExtra(FullNewsActivity.EXTRA_URL, url);
        activity.startActivity(intent);
    }

    /**
     * Shows the bundled eula.html asset inside this activity.
     */
    private static void openDisclaimer(Activity activity) {
        Intent intent = new Intent(activity, FullNewsActivity.class);
        intent.putExtra(FullNewsActivity.EXTRA_TITLE, activity.getString(R.string.read_title));
        intent.putExtra(FullNewsActivity.EXTRA_URL, "file:///android_asset/eula.html");
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_news);
        mProgress = findViewById(R.id.progress_news);
        String appTitle = getIntent().getStringExtra(EXTRA_TITLE);
        // Either extra can be null when the activity is started without it; url is null-checked
        // before the substring test below.
        String url      = getIntent().getStringExtra(EXTRA_URL);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(appTitle);
            // URLs containing either marker are shown without the action bar.
            if (url != null && (url.contains("gamezop") || url.contains("qureka"))) getSupportActionBar().hide();
        }
        // initView must run before loadUrl so that mView is bound and the Chrome client is in
        // place for the first progress and title callbacks.
        initView(appTitle);
        mView.loadUrl(url);
    }

    private void initView(String appTitle) {
        mView = findViewById(R.id.newswebview);
        mView.setHapticFeedbackEnabled(true);
        mView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Progress arrives as 0 to 100 and is passed straight to the bar.
                mProgress.setProgress(progress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Only an empty passed title lets the page title replace it; a non-empty title
                // stays fixed for the whole visit.
                if (appTitle.isEmpty()) if (getSupportActionBar() != null && title != null) getSupportActionBar().setTitle(title);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the action bar closes the activity instead of stepping back through the web
        // history.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else { return super.onOptionsItemSelected(item); }
    }

    @Override
    protected void onPause() {
        // The web view is paused before super and resumed after it, and destroyed before the
        // activity is torn down; the null checks cover calls made before initView bound mView.
        if (mView != null) mView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mView != null) mView.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mView != null) mView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and closes the activity only once there is
        // nothing left to go back to.
        if (mView.canGoBack()) {
            mView.goBack();
            return;
        }
        super.onBackPressed();
    }
}
