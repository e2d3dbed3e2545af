package com.welrovan.smart.android.screenlock;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.welrovan.smart.android.screenlock.locker.INotificationController;

/**
 * Reads the notifications for the lock screen (the user allows it in the system's notification
 * access settings) and clears the ones dismissed there.
 */
public class INotificationService extends NotificationListenerService {

    /** The connected listener, null while none is. */
    public static INotificationService instance;
    /** The lock screen's notification list, set by LockService. */
    public static INotificationController controller;

    @Override
    public void onListenerConnected() {
        instance = this;
    }

    @Override
    public void onListenerDisconnected() {
        instance = null;
    }

    public void onClear(int id, String key, String packageName) {
        cancelNotification(key);
    }

    /** Clears every notification that the user may clear. */
    public void onClearAll() {
        for (StatusBarNotification sbn : getActiveNotifications()) {
            if (sbn.isClearable()) {
                cancelNotification(sbn.getKey());
            }
        }
    }
}
