/*
 * Sets up the lock screen's control panel. A flashlight checkbox shows and switches the torch
 * through the ScreenLock's FlashlightController. The panel's direct text children take the theme's
 * colour. getCalcApp and getClock build PendingIntents that open the calculator app and the alarm
 * list, or give null when no app handles them.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.provider.AlarmClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.diy.theme.LockInterface;
import com.welrovan.smart.android.screenlock.views.StateCheckBox;
import com.welrovan.smart.android.search.utils.FlashlightController;

/**
 * The lock screen's control panel: the flashlight toggle, and the calculator and clock apps that
 * its buttons open.
 */
public class ControlPanelHanlder {

    public void init(Context context, View controlPanel, ServiceLayout view, ScreenLock screenLock) {
        final FlashlightController flashlight = screenLock.getFlashlightController();
        // From API 34 on, the "34" methods are used both to read the state and to toggle it; below
        // that, the older pair is used, so reading and writing always match.
        final boolean launcherTorch = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
        StateCheckBox torch = controlPanel.findViewById(R.id.btn_control_flashlight);
        torch.setChecked(launcherTorch ? flashlight.getTorchState34() : flashlight.getFlashlightStateOn());
        // The listener is set after setChecked, so setting the starting state does not toggle the
        // torch.
        torch.setOnCheckedChangeListener((button, on) -> {
            if (launcherTorch) {
                flashlight.setTorchStateToggle34(on);
            } else {
                flashlight.toggleFlashlight(on);
            }
        });
    }

    /** The panel's texts in the theme's colour. */
    public void setTheme(View controlPanel, LockInterface lp) {
        // White is used when the theme defines no lock_control_text colour.
        int color = lp.getColor("lock_control_text", Color.WHITE);
        ViewGroup panel = (ViewGroup) controlPanel;
        // Only direct children are coloured; text views nested deeper keep their colour.
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof TextView) {
                ((TextView) panel.getChildAt(i)).setTextColor(color);
            }
        }
    }

    /** Opens the calculator; null when no app is one. */
    public static PendingIntent getCalcApp(Context context) {
        return appIntent(context, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALCULATOR));
    }

    /** Opens the clock's alarms; null when no app shows them. */
    public static PendingIntent getClock(Context context) {
        return appIntent(context, new Intent(AlarmClock.ACTION_SHOW_ALARMS));
    }

    private static PendingIntent appIntent(Context context, Intent intent) {
        // resolveActivity gives the default or single matching activity, and null when no app
        // handles the intent.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        // Naming the resolved component makes the PendingIntent open that app.
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from outside an
        // activity.
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Both helpers use request code 0, but their intents differ in action and component, so
        // their PendingIntents stay separate. FLAG_IMMUTABLE sets the mutability that API 31 and
        // later require.
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
