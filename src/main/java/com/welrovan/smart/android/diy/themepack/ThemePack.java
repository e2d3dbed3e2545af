/*
 * Builds one theme's data at construction. It picks the BaseThemeHelper for the theme name and
 * lets that helper parse the icon pack into this object's package-visible maps and fields. It then
 * creates a LockPack and lets the same helper fill it. After that every getter is a lookup:
 * colours and flags fall back to the caller's default, while drawables, bitmaps and fonts resolve
 * the stored resource name through the shared helper and give null when no name was stored. Themed
 * icons are drawn by the helper at the platform icon size, with a flag saying whether this is the
 * system theme.
 */
package com.welrovan.smart.android.diy.themepack;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.welrovan.smart.android.diy.theme.LockInterface;
import com.welrovan.smart.android.diy.theme.ThemeInterface;
import com.welrovan.smart.android.snakegame.GameColor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A theme as its BaseThemeHelper parses it: the icon rules of its appfilter, the colours, flags,
 * drawables and bitmaps of its config, and the launcher's own component-to-icon mapping; its lock
 * screen part is a LockPack.
 */
public class ThemePack implements ThemeInterface {
    /**
     * Maps drawable keys to resource names; the presence of the "folder" key alone decides
     * hasCustomFolder.
     */
    final Map<String, String> mDrawablesMap = new HashMap<>();
    final List<String> baseIds = new ArrayList<>();
    Drawable shade;
    Drawable mask;
    boolean isLight;
    float scale = 1f;
    float offsetX;
    float offsetY;
    String wallpaperName;
    String font;
    String fontW;
    String fontWDate;
    final Map<String, Integer> mColors = new HashMap<>();
    final Map<String, Boolean> mBooleanMaps = new HashMap<>();
    final Map<String, String> mBitmapMap = new HashMap<>();
    final Map<ComponentName, String> packCalendars = new HashMap<>();
    final Map<ComponentName, String> packComponents = new HashMap<>();
    private final BaseThemeHelper themeHelper;
    private final LockPack lockPack;

    /**
     * @param name the theme's name: BaseThemeHelper.SYSTEM_THEME, a dynamic theme's folder (its
     *             name starts with "_") or an installed theme package
     */
    public ThemePack(Context context, String name) {
        themeHelper = BaseThemeHelper.getThemeHelperInstance(context, name, "");
        // The icon pack is parsed before the LockPack exists; the lock part needs only the helper.
        themeHelper.parseIconPack(this);
        lockPack = new LockPack(themeHelper);
        // A broken lockscreen XML is only logged, so the theme still loads with a LockPack whose
        // lookups return the callers' defaults.
        try {
            themeHelper.loadLockPack(lockPack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    BaseThemeHelper getThemeHelper() {
        return themeHelper;
    }

    Drawable getDrawable(String name) {
        return themeHelper.getDrawable(name);
    }

    /** The app's icon as this theme draws it, at the launcher's icon size. */
    public Drawable getThemedIcon(ComponentName componentName, Drawable icon) {
        Context context = themeHelper.mContext;
        // android.R.dimen.app_icon_size is the platform's launcher icon size in pixels, handed to
        // the helper as the target size.
        int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        return new BitmapDrawable(context.getResources(), themeHelper.getThemedIcon(
                this, componentName, icon, size, themeHelper instanceof SystemThemeHelper));
    }

    @Override
    public void clear() {
        // Empties the parsed maps but leaves the fonts, the wallpaper name, the scale and offsets,
        // the shade and the mask as they were.
        mDrawablesMap.clear();
        baseIds.clear();
        mColors.clear();
        mBooleanMaps.clear();
        mBitmapMap.clear();
        packCalendars.clear();
        packComponents.clear();
    }

    @Override
    public GameColor getGameColor() {
        GameColor gameColor = new GameColor();
        // Each snake game colour is a theme colour key with a fixed ARGB fallback; for example, a
        // theme without game_snake gives 0xFFFFEB3B.
        gameColor.colorController = getColor("game_controller", 0xFFFFFFFF);
        gameColor.colorStatusBar = getColor("game_status_bar", 0xFF1B5E20);
        gameColor.colorBackground = getColor("game_background", 0xFF2E7D32);
        gameColor.colorSnake = getColor("game_snake", 0xFFFFEB3B);
        gameColor.colorFood = getColor("game_food", 0xFFE53935);
        return gameColor;
    }

    @Override
    public int getColor(String name, int def) {
        // An absent key gives def; a stored colour, even 0, is returned as is.
        Integer color = mColors.get(name);
        return color == null ? def : color;
    }

    @Override
    public Bitmap loadBitmap(String name) {
        String value = mBitmapMap.get(name);
        return value == null ? null : themeHelper.getBitmap(value);
    }

    @Override
    public Bitmap loadWeather(String hash) {
        // The hash goes straight to the helper as a bitmap name, without a map lookup.
        return themeHelper.getBitmap(hash);
    }

    @Override
    public Drawable loadDrawable(String name) {
        String value = mDrawablesMap.get(name);
        return value == null ? null : themeHelper.getDrawable(value);
    }

    @Override
    public Typeface getTypeface() {
        return font == null ? null : themeHelper.getTypeface(font);
    }

    @Override
    public boolean getBoolean(String key, boolean def) {
        Boolean value = mBooleanMaps.get(key);
        return value == null ? def : value;
    }

    @Override
    public boolean isLight() {
        return isLight;
    }

    @Override
    public boolean hasCustomFolder() {
        // True once the theme maps a "folder" drawable, even if that name resolves to no drawable.
        return mDrawablesMap.containsKey("folder");
    }

    @Override
    public LockInterface getLock() {
        return lockPack;
    }

    @Override
    public Typeface getWidgetTypeface() {
        return fontW == null ? null : themeHelper.getTypeface(fontW);
    }

    @Override
    public Typeface getWidgetDateTypeface() {
        return fontWDate == null ? null : themeHelper.getTypeface(fontWDate);
    }

    /** The theme's wallpaper (the appfilter's wallpaper tag), or null. */
    @Override
    public Bitmap getWallpaperForLockScreen() {
        return wallpaperName == null ? null : themeHelper.getWallpaper(wallpaperName);
    }
}
