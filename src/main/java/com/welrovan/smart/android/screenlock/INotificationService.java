package com.welrovan.smart.android.screenlock;

import android.app.Notification;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.welrovan.smart.android.screenlock.locker.INotificationController;
import com.welrovan.smart.android.screenlock.locker.INotificationController.Companion.NTBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the notifications for the lock screen (the user allows it in the system's notification
 * access settings): each one posted goes to the lock screen's list as an NTBean, each one removed
 * leaves it; the ones dismissed there are cleared.
 */
public class INotificationService extends NotificationListenerService {

    /** The connected listener, null while none is. */
    public static INotificationService instance;
    /** The lock screen's notification list, set by LockService. */
    public static INotificationController controller;

    @Override
    public void onListenerConnected() {
        // Set before sendAll. LockService picks up the current instance when it builds its next
        // lock.
        instance = this;
        // Notifications already present at connect time are sent in one batch. With no controller
        // yet, none are sent here.
        sendAll();
    }

    @Override
    public void onListenerDisconnected() {
        // Cleared so LockService's next lock is built without this listener.
        instance = null;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (controller != null) {
            // A one-item batch, through the same call sendAll uses.
            List<NTBean> beans = new ArrayList<>();
            beans.add(toBean(sbn));
            controller.onItemsAdded(beans);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (controller != null) {
            // The lock screen's list finds the entry by id, key and package.
            controller.onRemoved(sbn.getId(), sbn.getKey(), sbn.getPackageName());
        }
    }

    /** Hands every current notification to the lock screen's list (it lists them once it shows). */
    public void sendAll() {
        // A null array is treated as nothing to send.
        StatusBarNotification[] active = getActiveNotifications();
        if (controller == null || active == null) {
            return;
        }
        List<NTBean> beans = new ArrayList<>();
        for (StatusBarNotification sbn : active) {
            beans.add(toBean(sbn));
        }
        controller.onItemsAdded(beans);
    }

    private NTBean toBean(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        NTBean bean = new NTBean();
        bean.mId = sbn.getId();
        bean.mKey = sbn.getKey();
        bean.packageName = sbn.getPackageName();
        // An app that can't be found keeps its package name as its name and gets no icon.
        PackageManager pm = getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(sbn.getPackageName(), 0);
            bean.appName = pm.getApplicationLabel(info);
            bean.appIcon = pm.getApplicationIcon(info);
        } catch (PackageManager.NameNotFoundException e) {
            bean.appName = sbn.getPackageName();
        }
        // Title and text may be null when the notification sets none.
        bean.title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
        bean.content = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        // Notification.getLargeIcon exists only from Android 6.0 (M).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notification.getLargeIcon() != null) {
            bean.largeIcon = notification.getLargeIcon().loadDrawable(this);
        }
        bean.time = sbn.getPostTime();
        bean.pIntent = notification.contentIntent;
        bean.cancelable = sbn.isClearable();
        bean.viewSmall = notification.contentView;
        // A notification with its own content view is marked custom.
        bean.isCustom = notification.contentView != null;
        return bean;
    }

    public void onClear(int id, String key, String packageName) {
        // Only the key identifies the notification here; id and package are not used.
        cancelNotification(key);
    }

    /** Clears every notification that the user may clear. */
    public void onClearAll() {
        StatusBarNotification[] active = getActiveNotifications();
        if (active == null) {
            return; // no longer connected
        }
        for (StatusBarNotification sbn : active) {
            // Notifications that can't be cleared stay.
            if (sbn.isClearable()) {
                cancelNotification(sbn.getKey());
            }
        }
    }
}
