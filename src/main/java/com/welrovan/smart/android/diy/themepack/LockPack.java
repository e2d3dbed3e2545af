/*
 * Holds a theme's lock-screen fonts, colours and drawable names, which BaseThemeHelper fills into
 * these package-visible maps, and answers lookups against them. Drawable lookups try the drawable
 * map first and then the icon map, and the shared BaseThemeHelper turns the name it finds into a
 * Drawable. A lookup that finds nothing falls back to the caller's default colour or resource.
 */
package com.welrovan.smart.android.diy.themepack;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.welrovan.smart.android.diy.theme.LockInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * The lock screen part of a theme, filled from its lockscreen XML by BaseThemeHelper.loadLockPack.
 */
public class LockPack implements LockInterface {
    Typeface mTimeTypeface;
    Typeface mDateTypeface;
    final Map<String, String> mDrawableMaps = new HashMap<>();
    final Map<String, Integer> mColorsMap = new HashMap<>();
    final Map<String, String> mIconsMap = new HashMap<>();
    private final BaseThemeHelper themeHelper;

    LockPack(BaseThemeHelper themeHelper) {
        this.themeHelper = themeHelper;
    }

    @Override
    public int getColor(String name, int def) {
        Integer color = mColorsMap.get(name);
        return color == null ? def : color;
    }

    /** The theme's drawable, or bitmap, of that name; null when it has none. */
    @Override
    public Drawable loadDrawable(String name) {
        // A key present in mDrawableMaps wins even when its value is null; only an absent key
        // falls through to mIconsMap.
        String value = mDrawableMaps.containsKey(name) ? mDrawableMaps.get(name) : mIconsMap.get(name);
        return value == null ? null : themeHelper.getDrawable(value);
    }

    @Override
    public void setImageDrawable(ImageView imageView, String name, int drawableRes) {
        Drawable drawable = loadDrawable(name);
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        } else {
            imageView.setImageResource(drawableRes);
        }
    }
}
