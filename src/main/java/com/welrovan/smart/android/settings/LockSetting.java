package com.welrovan.smart.android.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The lock screen's settings, kept in SharedPreferences ("lock_settings").
 */
public class LockSetting {

    /**
     * A file of its own, apart from AppSettings' "app_settings".
     */
    public static final String PREFS = "lock_settings";
    /** The lock screen is on (by default). */
    public static final String KEY_LOCK_ENABLED = "lock_enabled";
    /** 0 none, 1 passcode, 2 pattern (the code is AppSettings' recovery passcode or pattern). */
    public static final String KEY_LOCK_MODE = "lock_mode";
    public static final String KEY_VIBRATION = "vibration";
    public static final String KEY_RANDOM_KEYBOARD = "random_keyboard";
    public static final String KEY_NOTIFICATION_COLOR = "notification_color";

    private static LockSetting instance;

    private final SharedPreferences prefs;

    private LockSetting(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Must run before get; until then get returns null.
        instance = new LockSetting(context.getApplicationContext());
    }

    public static LockSetting get() {
        return instance;
    }

    public boolean isLockScreenEnable() {
        // The lock is on by default, vibration on, and the random keypad off.
        return prefs.getBoolean(KEY_LOCK_ENABLED, true);
    }

    public int getLockMode() {
        return prefs.getInt(KEY_LOCK_MODE, 0);
    }

    /** A passcode or pattern lock is chosen and its code is set. */
    public boolean isSecLockEnabled() {
        // Each mode counts only when its own code is saved. For example, mode 2 with only a
        // passcode saved gives false, and mode 0 is always false.
        int mode = getLockMode();
        return mode == 1 && !AppSettings.get().getRecoveryPasscode().isEmpty()
                || mode == 2 && !AppSettings.get().getRecoveryPattern().isEmpty();
    }

    public boolean isVibrationEnabled() {
        return prefs.getBoolean(KEY_VIBRATION, true);
    }

    public boolean isRandomKeyboardEnabled() {
        return prefs.getBoolean(KEY_RANDOM_KEYBOARD, false);
    }

    /** The colour chosen for the notifications' background, or def when none is. */
    public int getNotificationBackgroundColor(int def) {
        // def is returned while the key has never been written.
        return prefs.getInt(KEY_NOTIFICATION_COLOR, def);
    }
}
