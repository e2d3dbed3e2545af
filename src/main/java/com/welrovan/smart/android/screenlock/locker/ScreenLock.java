package com.welrovan.smart.android.screenlock.locker;

import android.app.PendingIntent;

import com.welrovan.smart.android.screenlock.INotificationService;
import com.welrovan.smart.android.search.utils.FlashlightController;

/**
 * The lock screen as its views and the service see it.
 */
public interface ScreenLock {
    /** Locks: shows the lock screen over other apps. */
    void onStart();

    /** Removes the lock screen; with unlock true the service is told it is unlocked. */
    void onStop(boolean unlock);

    void onScreenOn();

    void onScreenOff();

    void hide();

    void show();

    /** The notification that was tapped: its intent is sent after unlock. */
    void setNotificationBean(INotificationController.Companion.NTBean bean);

    FlashlightController getFlashlightController();

    /**
     * May be null; INotificationController.init checks for that before asking it to send the
     * notifications.
     */
    INotificationService getService();

    boolean isNull();

    /** The intent to send after unlock, or null for none. */
    void setPendingIntent(PendingIntent intent);
}
