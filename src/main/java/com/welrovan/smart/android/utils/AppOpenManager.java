/*
 * fetchAd runs at most one load at a time and keeps the loaded ad. showAdIfAvailable uses that ad
 * up by placing an AppOpenAdView over the listener's activity. The close callback removes the
 * view, tells the listener and starts the next load. loading and appOpenAd are shared between
 * these calls and the load callbacks, so a show made while a load is pending finds no ad and
 * reports adShowed(false).
 */
package com.welrovan.smart.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.appopen.AppOpenAdPresentationCallback;
import com.google.android.gms.ads.appopen.AppOpenAdView;

/**
 * The app-open ad (Google Mobile Ads): keeps one loaded ad and shows it over the listener's
 * activity; with none loaded the listener hears that none was shown, and the next one is loaded.
 */
public class AppOpenManager {

    public interface OnAdDismissListener {
        void onAdDismissed();

        void adShowed(boolean showed);

        /**
         * May return null, in which case no ad is shown.
         */
        Activity getActivity();
    }

    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    private final Context context;
    private AppOpenAd appOpenAd;
    /**
     * True from fetchAd until one of the load callbacks runs.
     */
    private boolean loading;

    public AppOpenManager(Context context) {
        // Loads use the application context, so the manager keeps no activity.
        this.context = context.getApplicationContext();
    }

    public void fetchAd() {
        // A second request is skipped while one is pending or a loaded ad is still unused.
        if (loading || appOpenAd != null) {
            return;
        }
        loading = true;
        AppOpenAd.load(context, AD_UNIT_ID, new AdRequest.Builder().build(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        loading = false;
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAppOpenAdFailedToLoad(int errorCode) {
                        // Nothing is retried here; the next fetchAd or showAdIfAvailable call
                        // tries again.
                        loading = false;
                    }
                });
    }

    /** @return whether an ad is shown */
    public boolean showAdIfAvailable(OnAdDismissListener listener) {
        Activity activity = listener.getActivity();
        if (appOpenAd == null || activity == null) {
            // The listener is told before the fetch starts, so the caller can go on at once.
            listener.adShowed(false);
            fetchAd();
            return false;
        }
        AppOpenAdView view = new AppOpenAdView(activity);
        view.setAppOpenAd(appOpenAd);
        // The ad is dropped as soon as the view has it, so each loaded ad is shown once and
        // fetchAd is no longer blocked.
        appOpenAd = null;
        view.setAppOpenAdPresentationCallback(new AppOpenAdPresentationCallback() {
            @Override
            public void onAppOpenAdClosed() {
                ((ViewGroup) view.getParent()).removeView(view);
                listener.onAdDismissed();
                fetchAd();
            }
        });
        // The ad view is laid full size over the activity's existing content.
        activity.addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Reported as soon as the view is added, before the ad is closed.
        listener.adShowed(true);
        return true;
    }
}
