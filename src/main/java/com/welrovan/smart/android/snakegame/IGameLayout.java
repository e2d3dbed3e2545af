/*
 * Lifecycle contract for an Activity-hosted game view: setup, colour reset, show/hide, resume,
 * teardown and back-key handling.
 */
package com.welrovan.smart.android.snakegame;

import android.app.Activity;

public interface IGameLayout {
    boolean isGamePlaying();
    void resetColor(Activity activity);
    void initView(Activity activity);
    void onResume();
    void onShow();
    void onHide();
    void destroy();
    boolean onBackPressed();
}
