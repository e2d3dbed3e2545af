/*
 * Stand-in for Appnext's full-screen (interstitial) ad (an ad service, not rebuilt): it loads and
 * shows no ads, so an ad is never loaded.
 */
package com.appnext.ads.interstitial;

import android.content.Context;

public class Interstitial {

    public interface OnAdClosed {
        void onAdClosed();
    }

    public Interstitial(Context context, String placementId) {
    }

    public void loadAd() {
    }

    /**
     * Always false here, so showAd is never reached. Appnext's class reports true once an ad has
     * loaded.
     */
    public boolean isAdLoaded() {
        return false;
    }

    public void showAd() {
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
    }

    public void setOrientation(String orientation) {
    }

    public void setBackButtonCanClose(boolean canClose) {
    }

    public void destroy() {
    }
}
