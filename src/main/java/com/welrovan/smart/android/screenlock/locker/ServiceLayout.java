/*
 * Root layout of the lock view. It consumes both volume keys and dismisses the lock when they are
 * pressed twice within a second, unless a secure lock is enabled. Both down and up events return
 * true, so the system volume never changes while this view receives key events. setListener
 * supplies the ScreenLock whose onStop(true) performs the dismissal.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.LockSetting;

public class ServiceLayout extends FrameLayout {

    private int count = 0;
    private long hitTime;
    private ScreenLock neonLock;

    public ServiceLayout(Context context) {
        super(context);
    }

    public ServiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ServiceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static ServiceLayout getView(Context mContext) {
        // Inflated with no parent, so the caller must attach the returned view itself.
        return (ServiceLayout) LayoutInflater.from(mContext).inflate(R.layout.service_lock, null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int action = event.getAction();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    hit();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    hit();
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Presses at 0 ms and 600 ms give count 1 and then 2, and since 2 is above 1 the lock stops. A
     * gap of 1000 ms or more restarts the count at 1. Every press refreshes hitTime, so a chain of
     * quick presses keeps counting. The method always returns true.
     */
    private boolean hit() {
        if ((System.currentTimeMillis() - hitTime) < 1000) {
            count += 1;
            hitTime = System.currentTimeMillis();
            if (count > 1) {
                if (neonLock != null && !LockSetting.get().isSecLockEnabled()) {
                    neonLock.onStop(true);
                }
            }
            return true;
        } else {
            count = 1;
            hitTime = System.currentTimeMillis();
            return true;
        }
    }

    public void setListener(ScreenLock neonLock) {
        this.neonLock = neonLock;
    }
}
