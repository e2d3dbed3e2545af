package com.welrovan.smart.android;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.welrovan.smart.android.gesture.DesktopGestureListener;

public class Launcher extends FragmentActivity implements DesktopGestureListener.DesktopGestureCallback {

    private AppDrawer appDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
        appDrawer = findViewById(R.id.app_drawer);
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
}
