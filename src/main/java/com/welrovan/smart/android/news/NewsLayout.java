/*
 * Hosts the news feed screen: a trending section, a search bar, a floating button and banner that
 * hide on scroll, and a Taboola classic feed unit inside frame_in_taboola. create binds the views
 * and listeners and has to run before onShow. onShow, called directly or five seconds later
 * through onShowDelayed, checks that a WebView works, builds the feed unit once, refreshes the
 * trending section and loads feed content at most once every fifteen minutes. lastOpenTime and
 * feedLoaded are shared between onShow and the feed listener: loads stamp the time, a failed ad
 * load resets it, and resize callbacks decide whether the feed counts as loaded. Delayed work is
 * posted on the main looper, and destroy drops pending posts and the unit.
 */
package com.welrovan.smart.android.news;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.widget.NestedScrollView;
import androidx.webkit.WebViewCompat;

import com.welrovan.smart.android.news.api.MobiTechInterface;
import com.welrovan.smart.android.weather.common.WeatherApi;
import com.taboola.android.TBLClassicPage;
import com.taboola.android.TBLClassicUnit;
import com.taboola.android.TBLPublisherInfo;
import com.taboola.android.Taboola;
import com.taboola.android.listeners.TBLClassicListener;
import com.taboola.android.utils.TBLSdkDetailsHelper;

import java.util.HashMap;

import me.crosswall.lib.coverflow.core.Utils;

public class NewsLayout extends FrameLayout {

    /**
     * Null until setupTaboola builds it, and reset to null whenever the feed is torn down, so
     * inflateTaboola treats null as the signal to build again.
     */
    private TBLClassicUnit mTaboolaWidget;
    /**
     * Set from the listener at the end of create; onShow passes its negation to the trending
     * section.
     */
    private boolean isProInstalled = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ViewGroup frameRootLayout;
    private TrendingLayout mLayout;
    private FloatingActionButton btnFab;
    private FloatingActionImage imgBanner;
    private NestedScrollView mScrollView;
    /**
     * True once the unit reports a height above 100 px; cleared whenever the unit is rebuilt or
     * removed.
     */
    private boolean feedLoaded = false;
    /**
     * Time of the last feed load in milliseconds; 0 makes shouldReload return true, so the next
     * onShow loads.
     */
    private long lastOpenTime = 0;

    /**
     * Initialises the Taboola SDK with the publisher name; it is meant to run before setupTaboola
     * asks the SDK for a classic page.
     */
    public static void initTaboola() {
        TBLPublisherInfo tblPublisherInfo = new TBLPublisherInfo("cmmlauncher-app-android-sdkstandard");
        Taboola.init(tblPublisherInfo);
    }

    public NewsLayout(Context context) {
        this(context, null);
    }

    public NewsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_news, this);
    }

    /**
     * A missing current WebView package, or any exception while constructing a throwaway WebView,
     * returns false, since the feed unit renders inside a WebView.
     */
    private static boolean hasWebview(Activity activity) {
        try {
            if (WebViewCompat.getCurrentWebViewPackage(activity.getApplicationContext()) == null) return false;
            new WebView(activity.getApplicationContext());
            return true;
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Builds the feed only on Lollipop or later with a working WebView, and only when no unit
     * exists yet; otherwise any existing unit is destroyed and the container hidden. An exception
     * also hides the container, but leaves mTaboolaWidget as it was.
     */
    private void inflateTaboola(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && hasWebview(activity)) {
                if (mTaboolaWidget == null) {
                    frameRootLayout.removeAllViews();
                    setupTaboola(activity);
                }
            } else {
                if (mTaboolaWidget != null) mTaboolaWidget.onDestroy();
                feedLoaded = false;
                frameRootLayout.removeAllViews();
                frameRootLayout.setVisibility(GONE);
                mTaboolaWidget = null;
            }
        } catch (Exception ignore) {
            feedLoaded = false;
            frameRootLayout.removeAllViews();
            frameRootLayout.setVisibility(GONE);
        }
    }

    /**
     * Binds the child views and wires listeners; frameRootLayout and mScrollView set here are used
     * by inflateTaboola and onShow.
     */
    public void create(Activity activity, IOnNewsLayoutListener listener) {
        frameRootLayout = findViewById(R.id.frame_in_taboola);
        mScrollView     = findViewById(R.id.scroll_news);
        btnFab          = findViewById(R.id.fab_to_game);
        imgBanner       = findViewById(R.id.fab_gamezop_banner);
        btnFab.setImageResource(R.drawable.ic_mt_game);

        mLayout = findViewById(R.id.trending);
        mLayout.create(activity, !isProInstalled);

        btnFab.setOnClickListener(v -> listener.onSwithToGameClicked());
        findViewById(R.id.mt_searchbar).setOnClickListener(v -> listener.onSearchClicked());
        int scrollHeight = Utils.dpToPx(activity.getResources(), 75);
        // Once the scroll offset passes scrollHeight the button and banner hide, and they reappear
        // when scrolling back to or above it, so they only show near the top.
        mScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (scrollY > scrollHeight) {
                btnFab.hide(true);
                imgBanner.hide(true);
            } else {
                btnFab.show(true);
                imgBanner.show(true);
            }
        });
        isProInstalled = listener.isProInstalled();
    }

    /**
     * Creates the unit with the listener below and places it in the container. The container is
     * left INVISIBLE, and onShow later makes it VISIBLE and starts the first fetch.
     */
    private void setupTaboola(Activity ac) {
        if (frameRootLayout == null) return;
        feedLoaded = false;
        TBLClassicListener listener = new TBLClassicListener() {
            @Override
            public boolean onItemClick(String placementName, String itemId, String clickUrl, boolean isOrganic, String customData) {
                // Non-organic clicks return true without opening anything here. Organic clicks go
                // through FullNewsActivity.openTaboola unless the activity is finishing or
                // destroyed, and return false.
                if (!isOrganic) return true;
                if (ac != null && !ac.isDestroyed() && !ac.isFinishing()) FullNewsActivity.openTaboola(ac, clickUrl);
                return false;
            }

            @Override
            public void onUpdateContentCompleted() {
                super.onUpdateContentCompleted();
                // A completed update or a received ad stamps lastOpenTime, which holds off the
                // next reload for fifteen minutes.
                lastOpenTime = System.currentTimeMillis();

            }

            @Override
            public void onAdReceiveSuccess() {
                super.onAdReceiveSuccess();
                lastOpenTime = System.currentTimeMillis();

            }

            @Override
            public void onAdReceiveFail(String error) {
                super.onAdReceiveFail(error);
                // A failed ad load resets the time to 0 so the next onShow fetches again.
                lastOpenTime = 0;

            }

            @Override
            public void onEvent(int eventType, String eventData) {
                super.onEvent(eventType, eventData);
            }

            @Override
            public void onTaboolaWidgetOnTop() {
                super.onTaboolaWidgetOnTop();
            }

            @Override
            public void onResize(int height) {
                super.onResize(height);
                // A height above 100 px marks the feed as loaded. 100 or less clears the flag,
                // which sends the next onShow down its first-load branch.
                feedLoaded = height > 100;
            }
        };
        TBLClassicPage classicPage = Taboola.getClassicPage("https://play.google.com/store/apps/details?id=com.welrovan.smart.android", "category");
        classicPage.setTargetType("mix");
        mTaboolaWidget = classicPage.build(ac, "App Below Main Column Thumbnails", "thumbnails-a", 3, listener);
        frameRootLayout.setVisibility(VISIBLE);
        frameRootLayout.removeAllViews();
        // Auto-resize is turned off below, so the unit keeps this fixed height of twice the
        // display height; a 1920 px display gives 3840 px.
        int height = TBLSdkDetailsHelper.getDisplayHeight(ac) * 2;
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        frameRootLayout.addView(mTaboolaWidget, params);


        mTaboolaWidget.setProgressBarEnabled(true);
        mTaboolaWidget.setProgressBarDuration(1f);
        mTaboolaWidget.setProgressBarColor(0xffDE454E);
        mTaboolaWidget.setAutoResizeHeight(false);
        mTaboolaWidget.setInterceptScroll(true);
        mTaboolaWidget.setScrollEnabled(true);
        HashMap<String, String> extraProps = new HashMap<>();
        extraProps.put("useOnlineTemplate", "true");
        mTaboolaWidget.setUnitExtraProperties(extraProps);
        // Stays hidden until onShow confirms the network and makes it VISIBLE.
        frameRootLayout.setVisibility(INVISIBLE);
    }

    /**
     * Wraps onShow so that the next onShowDelayed, onShow or destroy can cancel the pending post
     * by clearing mHandler.
     */
    private class DelayedRunnable implements Runnable {
        private final Runnable callback;
        DelayedRunnable(Runnable callback) {
            this.callback = callback;
        }
        @Override
        public void run() {
            onShow(callback);
        }
    }

    /**
     * Replaces any pending show with one that runs after 5000 ms, so repeated calls restart the
     * delay instead of stacking.
     */
    public void onShowDelayed(Runnable callback) {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new DelayedRunnable(callback), 5 * 1000);
    }

    private boolean shouldReload() {
        // True once at least 900000 ms (fifteen minutes) have passed since the last load; with
        // lastOpenTime at 0 it is always true.
        return (System.currentTimeMillis() - lastOpenTime) >= 15 * 60 * 1000;
    }

    /**
     * When a unit exists, returns true on a live network and false offline, and runs the callback
     * either way. Without a unit it returns whether the container is visible and skips the
     * callback, and a non-Activity context returns false early.
     */
    public boolean onShow(Runnable callback) {
        mHandler.removeCallbacksAndMessages(null);
        if (!(getContext() instanceof Activity)) return false;
        Activity activity = (Activity) getContext();
        inflateTaboola(activity);
        if (mLayout != null) mLayout.update(!isProInstalled);
        if (mTaboolaWidget != null) {
            if (WeatherApi.INSTANCE.isNetworkAvailable(activity)) {
                // If the feed is already visible and loaded, an overdue feed is refreshed with
                // updateContent. Otherwise the container is shown and an overdue feed is fetched
                // from scratch with fetchContent.
                if (frameRootLayout.getVisibility() == VISIBLE && feedLoaded) {
                    if (shouldReload()) {
                        mTaboolaWidget.updateContent();
                        lastOpenTime = System.currentTimeMillis();
                    }
                    callback.run();
                } else {
                    frameRootLayout.setVisibility(VISIBLE);
                    if (shouldReload()) {
                        mTaboolaWidget.fetchContent();
                        lastOpenTime = System.currentTimeMillis();
                    }
                    callback.run();
                }
                // Scrolls back to the top so the floating button and banner reappear.
                if (mScrollView != null) mScrollView.smoothScrollTo(0, 0);
                return true;
            } else {
                // Offline, the unit is destroyed and removed, so the next onShow rebuilds it
                // through inflateTaboola.
                feedLoaded = false;
                mTaboolaWidget.onDestroy();
                mTaboolaWidget = null;
                frameRootLayout.removeAllViews();
                frameRootLayout.setVisibility(GONE);
                callback.run();
                return false;
            }
        }
        return frameRootLayout.getVisibility() == VISIBLE;
    }

    /**
     * Cancels any delayed show and releases the unit. The old view stays in the container until a
     * later inflateTaboola removes it and builds a new unit.
     */
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mTaboolaWidget != null) {
            mTaboolaWidget.onDestroy();
            mTaboolaWidget = null;
        }
    }

    public boolean isTaboola() {
        // Counts the feed as present only while the network check passes and the unit's last
        // reported height was over 100 px.
        return MobiTechInterface.isNetworkAvailable(getContext()) && feedLoaded;
    }

}
