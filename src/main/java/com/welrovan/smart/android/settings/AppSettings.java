/*
 * Wraps one private SharedPreferences file behind a process-wide singleton with typed getters and
 * setters. initInstance must run before get returns anything but null. Each setter writes
 * asynchronously with apply, and the recovery getters read two fixed keys that the lock pages
 * compare against.
 */
package com.welrovan.smart.android.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The launcher's settings, kept in SharedPreferences.
 */
public class AppSettings {

    /** Base URLs of the servers the app talks to, e.g. "http://127.0.0.1:8080/". */
    public static final String KEY_NEWS_SERVER = "news_server";
    /**
     * Same form as KEY_NEWS_SERVER: base URLs of servers.
     */
    public static final String KEY_TRENDS_SERVER = "trends_server";
    public static final String KEY_THEME_SERVER = "theme_server";

    /** The search engine's query URL; the keyword is appended to it. */
    public static final String KEY_SEARCH_ENGINE = "search_engine";
    /**
     * The query URL used when no engine is chosen; the search keyword is appended to it.
     */
    public static final String DEFAULT_SEARCH_ENGINE = "https://www.google.com/search?q=";

    /** The current theme's name (diy.ThemeHelper); the system theme when unset. */
    public static final String KEY_THEME = "theme";

    /**
     * Null until initInstance runs; a later initInstance replaces it.
     */
    private static AppSettings instance;

    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public static void initInstance(Context context) {
        // The application context is kept so the singleton holds no activity.
        instance = new AppSettings(context.getApplicationContext());
    }

    public static AppSettings get() {
        return instance;
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void setInt(String key, int value) {
        // apply writes in the background, so the new value is readable at once but may not yet be
        // on disk.
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBool(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void setBool(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void setString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getRecoveryPattern() {
        // Empty when never set; LockSetting.isSecLockEnabled treats an empty pattern or passcode
        // as no secure lock.
        return getString("recovery_pattern", "");
    }

    public String getRecoveryPasscode() {
        return getString("recovery_passcode", "");
    }
}
