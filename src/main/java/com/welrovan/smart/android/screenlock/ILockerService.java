package com.welrovan.smart.android.screenlock;

import android.content.Context;

import com.welrovan.smart.android.screenlock.locker.INotificationController;

/**
 * What the lock screen needs from the service that runs it.
 */
public interface ILockerService {
    /**
     * LockService answers with itself.
     */
    Context getContext();

    /** Called once the lock screen is gone, or when it was not shown at all. */
    void onUnlock();

    /** The list of notifications shown on the lock screen. */
    INotificationController notificationController();
}
