/*
 * Stand-in for Appnext's banner view (an ad service, not rebuilt): it shows no ad; loadAd answers
 * its listener's onError on the main thread.
 */
package com.appnext.banners;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.appnext.core.AppnextError;

public class BannerView extends FrameLayout {

    private BannerListener listener;

    public BannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
    }

    public void setBannerSize(BannerSize size) {
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    public void loadAd(BannerAdRequest request) {
        // Always answers onError with NO_ADS and never calls onAdLoaded. Appnext's banner requests
        // an ad and calls onAdLoaded when one arrives.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onError(new AppnextError(AppnextError.NO_ADS));
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
