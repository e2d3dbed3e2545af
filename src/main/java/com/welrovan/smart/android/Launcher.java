package com.welrovan.smart.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrovan.smart.android.gesture.DesktopGestureListener;
import com.welrovan.smart.android.news.SearchTrendingLayout;
import com.welrovan.smart.android.search.utils.FlashlightController;

public class Launcher extends FragmentActivity implements DesktopGestureListener.DesktopGestureCallback {

    private AppDrawer appDrawer;

    private View mSearchPanel;

    private FlashlightController flashlight;

    private final BroadcastReceiver flashlightReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switchFlashlight(intent.getAction());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
        appDrawer = findViewById(R.id.app_drawer);
        flashlight = new FlashlightController(this);
        IntentFilter filter = new IntentFilter(FlashlightController.ACTION_FLASH_ON);
        filter.addAction(FlashlightController.ACTION_FLASH_OFF);
        LocalBroadcastManager.getInstance(this).registerReceiver(flashlightReceiver, filter);
        switchFlashlight(getIntent().getStringExtra("action"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        switchFlashlight(intent.getStringExtra("action"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(flashlightReceiver);
        super.onDestroy();
    }

    /** From SDK 34 the lock screen's FlashlightController asks the Launcher to switch the torch. */
    private void switchFlashlight(String action) {
        if (FlashlightController.ACTION_FLASH_ON.equals(action)) {
            flashlight.toggleFlashlight(true);
        } else if (FlashlightController.ACTION_FLASH_OFF.equals(action)) {
            flashlight.toggleFlashlight(false);
        }
    }

    /** The up gestures open the app drawer, the down ones close it, a double tap toggles it. */
    @Override
    public boolean onDrawerGesture(Workspace workspace, DesktopGestureListener.Type type) {
        switch (type) {
            case SwipeUp:
            case SwipeUp2:
            case Unpinch:
                return showAppDrawer(true);
            case SwipeDown:
            case SwipeDown2:
            case Pinch:
                return showAppDrawer(false);
            default:
                return showAppDrawer(appDrawer.getVisibility() != View.VISIBLE);
        }
    }

    /** @return true when the drawer was opened or closed */
    private boolean showAppDrawer(boolean show) {
        if (show == (appDrawer.getVisibility() == View.VISIBLE)) {
            return false;
        }
        if (show) {
            appDrawer.loadApps();
        }
        appDrawer.setVisibility(show ? View.VISIBLE : View.GONE);
        return true;
    }

    /** Shows the search panel with the trending searches; back closes it. */
    public void onSearchClick(View view) {
        ViewGroup root = findViewById(R.id.launcher_root);
        if (mSearchPanel == null) {
            mSearchPanel = getLayoutInflater().inflate(R.layout.layout_search_panel, root, false);
            root.addView(mSearchPanel);
            ((SearchTrendingLayout) mSearchPanel.findViewById(R.id.search_trending)).create(this);
        }
        mSearchPanel.setVisibility(View.VISIBLE);
        ((SearchTrendingLayout) mSearchPanel.findViewById(R.id.search_trending)).update(false);
    }

    @Override
    public void onBackPressed() {
        if (mSearchPanel != null && mSearchPanel.getVisibility() == View.VISIBLE) {
            mSearchPanel.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }
}
