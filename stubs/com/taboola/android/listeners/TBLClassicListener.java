/* Stand-in for the Taboola SDK's unit listener (see com/taboola/android/Taboola.java). */
package com.taboola.android.listeners;

public abstract class TBLClassicListener {

    public boolean onItemClick(String placementName, String itemId, String clickUrl, boolean isOrganic,
                               String customData) {
        return true;
    }

    public void onUpdateContentCompleted() {
    }

    public void onAdReceiveSuccess() {
    }

    public void onAdReceiveFail(String error) {
    }

    public void onEvent(int eventType, String eventData) {
    }

    public void onTaboolaWidgetOnTop() {
    }

    public void onResize(int height) {
    }
}
