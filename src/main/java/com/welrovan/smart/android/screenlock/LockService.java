package com.welrovan.smart.android.screenlock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.welrovan.smart.android.screenlock.locker.INotificationController;
import com.welrovan.smart.android.screenlock.locker.NotificationControllerCompat;
import com.welrovan.smart.android.screenlock.locker.ScreenLock;
import com.welrovan.smart.android.screenlock.locker.ScreenLockImpl;

/**
 * Runs the lock screen: locks when the screen goes off, wakes it when the screen comes on.
 * The application starts it while LockSetting has the lock on.
 */
public class LockService extends Service implements ILockerService {

    /** True while the lock screen is shown. */
    public static boolean isStarted;

    /**
     * One list for the service's life. It is handed to INotificationService in onCreate and taken
     * back in onDestroy.
     */
    private final NotificationControllerCompat notificationController = new NotificationControllerCompat();
    private ScreenLock screenLock;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // The lock is prepared and started while the screen is off, so it is already up
                // when the screen comes on.
                screenLock().onScreenOff();
                screenLock().onStart();
            } else if (isStarted) {
                // Screen-on only matters while the lock is shown.
                screenLock().onScreenOn();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Screen on and off are delivered only to receivers registered in code, so this lasts only
        // as long as the service.
        registerReceiver(screenReceiver, filter);
        // From now on, posted notifications go into this service's list.
        INotificationService.controller = notificationController;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY: the system restarts the service after killing it.
        return START_STICKY;
    }

    /** A new lock is made while none is shown, so it uses the notification listener connected now. */
    private ScreenLock screenLock() {
        // A lock that is shown is never replaced, even if the listener changed meanwhile.
        if (screenLock == null || (!isStarted && screenLock.getService() != INotificationService.instance)) {
            // instance may be null when no listener is connected.
            screenLock = new ScreenLockImpl(this, INotificationService.instance);
        }
        return screenLock;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onUnlock() {
        // The lock screen is gone; the next screen-off locks again.
    }

    @Override
    public INotificationController notificationController() {
        return notificationController;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate.
        unregisterReceiver(screenReceiver);
        if (screenLock != null) {
            screenLock.onStop(false);
        }
        // Cleared so the listener stops feeding a destroyed service.
        INotificationService.controller = null;
        super.onDestroy();
    }
}
