package com.appnext.ads.interstitial;

import android.content.Context;

/**
 * Stand-in for the Appnext ad SDK's full-screen (interstitial) ad: plain, it loads and shows no
 * ads, so an ad is never loaded.
 */
public class Interstitial {

    public interface OnAdClosed {
        void onAdClosed();
    }

    public Interstitial(Context context, String placementId) {
    }

    public void loadAd() {
    }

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
