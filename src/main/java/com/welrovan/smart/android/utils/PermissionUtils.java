package com.welrovan.smart.android.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.welrovan.smart.android.R;

/**
 * The permission the lock screen needs: drawing over other apps.
 */
public class PermissionUtils {

    /** The notification's id; ScreenLockImpl cancels it once the lock screen shows. */
    public static final int NOTIFICATION_ID = 237;

    /**
     * Below Android 6.0 (M) the permission is granted at install, so only newer versions check the
     * user's setting.
     */
    public static boolean canDraw(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Asks for the permission in a notification (the lock service can show no dialog without
     * it); a tap opens the system's setting for this app.
     */
    public static void showAlertNotificationDrawPermission(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = "lock_permission";
        // Channels exist only from Android 8.0 (O). Creating a channel whose id already exists
        // does not add a second one, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channel,
                    context.getString(R.string.lock_permission_title), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The "package:" uri opens this app's own overlay setting rather than the list of all
        // apps. NEW_TASK is needed because the context may not be an activity.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE is required when targeting Android 12 and later. With the same request
        // code and UPDATE_CURRENT, a repeated call reuses the earlier pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channel)
                : new Notification.Builder(context);
        // Posting under the same id replaces an earlier request instead of stacking it.
        // Auto-cancel removes it once tapped.
        manager.notify(NOTIFICATION_ID, builder.setSmallIcon(R.drawable.lock_open_lock)
                .setContentTitle(context.getString(R.string.lock_permission_title))
                .setContentText(context.getString(R.string.lock_permission_text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
