package com.welrovan.smart.android.diy;

import android.content.Context;

import com.welrovan.smart.android.diy.themepack.BaseThemeHelper;
import com.welrovan.smart.android.diy.themepack.ThemePack;
import com.welrovan.smart.android.settings.AppSettings;

/**
 * Holds the current theme, the one AppSettings names under KEY_THEME (the system theme by default).
 */
public final class ThemeHelper {

    /**
     * Null until init runs.
     */
    private static ThemeHelper instance;

    /**
     * Each init makes a new ThemePack; Launcher compares by reference to notice a change.
     */
    private final ThemePack theme;

    private ThemeHelper(ThemePack theme) {
        this.theme = theme;
    }

    /** Loads the theme that the settings name now; call it again after changing the setting. */
    public static void init(Context context) {
        String name = AppSettings.get().getString(AppSettings.KEY_THEME, BaseThemeHelper.SYSTEM_THEME);
        // The application context is kept, so this static does not hold an activity.
        instance = new ThemeHelper(new ThemePack(context.getApplicationContext(), name));
    }

    public static ThemeHelper get() {
        return instance;
    }

    /** The current theme, loaded first if it is not yet. */
    public static ThemePack get(Context context) {
        if (instance == null) {
            // Loaded on first use when the application has not run init yet.
            init(context);
        }
        return instance.theme;
    }

    public ThemePack getTheme() {
        return theme;
    }
}
