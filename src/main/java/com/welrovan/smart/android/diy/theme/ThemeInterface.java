/*
 * Contract for an active theme: callers look up colours and booleans by key with a fallback
 * default, load bitmaps and drawables by name, and get the typefaces, the lock-screen pack, the
 * game palette and the lock-screen wallpaper.
 */
package com.welrovan.smart.android.diy.theme;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.welrovan.smart.android.snakegame.GameColor;

public interface ThemeInterface {
    void clear();

    GameColor getGameColor();

    int getColor(String name, int def);

    Bitmap loadBitmap(String name);

    Bitmap loadWeather(String hash);

    Drawable loadDrawable(String name);

    Typeface getTypeface();

    boolean getBoolean(String key, boolean def);

    boolean isLight();

    boolean hasCustomFolder();

    LockInterface getLock();

    Typeface getWidgetTypeface();

    Typeface getWidgetDateTypeface();

    Bitmap getWallpaperForLockScreen();
}
