/*
 * Fills ThemePack and LockPack objects from a theme's XML files and draws themed launcher icons,
 * while subclasses decide where the XML, drawables, bitmaps and typefaces come from.
 * getThemeHelperInstance picks the subclass. parseIconPack runs parsePackConfig (the config file),
 * then reads appfilter tags into the pack, then parseLocalIconsPack reads the launcher's own
 * appfilter into component and calendar maps. getThemedIcon later reads those maps and pack fields
 * and either resizes a mapped icon or composites a back, a masked icon and an overlay. Every
 * parser takes a parser/stream pair from parseXml or parseDrawableXml and closes the stream
 * itself.
 */
package com.welrovan.smart.android.diy.themepack;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import com.welrovan.smart.android.core.R;
import com.welrovan.smart.android.core.utils.ThemeUtils;
import com.welrovan.smart.android.diy.Tool;
import com.welrovan.smart.androidx.utils.ListUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds no per-theme data itself: parsed results are written into the ThemePack or LockPack passed
 * in, so one helper can refill the same pack on each parse.
 */
public abstract class BaseThemeHelper {
    /**
     * APP_FILTER and CONFIG are the XML names handed to parseXml; SYSTEM_THEME and
     * DIY_THEME_STARTS steer getThemeHelperInstance toward the system or on-disk helper.
     */
    public static final String
            APP_FILTER = "appfilter",
            SYSTEM_THEME = "system_theme",
            DIY_THEME_STARTS = "_",
            CONFIG = "config";
    /**
     * XML name read by loadLockPack.
     */
    private static final String LOCKSCREEN = "lockscreen";
    protected final Context mContext;
    protected final String iconPack;
    /**
     * Reset to false on construction and set to true each time the size-based getMaskedIcon
     * positions an icon.
     */
    private final AtomicBoolean masked = new AtomicBoolean(false);
    /**
     * Built-in back, mask and overlay for default icons, loaded lazily by getOriginalBitmap on
     * first need and then reused for the helper's lifetime.
     */
    private Drawable originalBase, originalMask, originalOverlay;

    /**
     * Only checks that a file of this name exists in the app's "theme" directory; its contents are
     * not examined.
     */
    public static boolean hasDynamicTheme(Context ctx, String fileName) {
        File dyTheme = ThemeUtils.getAppDir(ctx, "theme");
        return new File(dyTheme, fileName).exists();
    }

    public abstract int getDrawableId(String drawableName);

    /**
     * The "all_apps" key comes from a drawable tag in the config file read by parsePackConfig; the
     * stored name is resolved by the subclass, and null is returned when the key was never
     * configured.
     */
    public Drawable getAllAppsIcon(ThemePack themePack) {
        if (themePack.mDrawablesMap.containsKey("all_apps")) {
            String allApps = themePack.mDrawablesMap.get("all_apps");
            return getAppIconDrawable(allApps);
        }
        return null;
    }

    /**
     * Picks the helper that parses the given theme: the system theme, a dynamic
     * theme stored on disk, or an installed theme package.
     *
     * @param context Android {@link Context}
     * @param pkName  theme name or package name
     * @param type    theme type
     */
    public static BaseThemeHelper getThemeHelperInstance(Context context, String pkName, String type) {
        // Checks run in order: the system theme name wins; a dynamic theme needs type "dy_theme"
        // or a name starting with "_", and also a matching file on disk. For example "_blue" with
        // no theme/_blue file falls through to the package branch. Both pkName and type must be
        // non-null whenever pkName is not the system theme, since equals is called on them.
        if (pkName.equals(BaseThemeHelper.SYSTEM_THEME)) return new SystemThemeHelper(context);
        else if ((type.equals("dy_theme") || pkName.startsWith(BaseThemeHelper.DIY_THEME_STARTS))
                && BaseThemeHelper.hasDynamicTheme(context, pkName))
            return new DyThemeHelper(context, pkName, "theme");

        else {
            String packageName;
            // A name that is not an installed package, such as a missing dynamic theme, falls back
            // to this app's own package, so a PackageThemeHelper is always returned in this
            // branch.
            if (Tool.isPackageInstalled(context, pkName)) packageName = pkName;
            else packageName = context.getPackageName();
            return new PackageThemeHelper(context, packageName);
        }
    }

    abstract Bitmap getBitmap(String drawable);

    public abstract Drawable getDrawable(String drawable);

    abstract Typeface getTypeface(String name);

    public abstract Drawable getAppIconDrawable(String component);

    public abstract Bitmap getWallpaper(String drawable);

    BaseThemeHelper(Context context, String iconPack) {
        this.mContext = context;
        this.iconPack = iconPack;
        masked.set(false);
    }

    /**
     * Callers accept a null pair or a null parser as "file not available" and close the returned
     * stream themselves once parsing ends.
     */
    public abstract Pair<XmlPullParser, InputStream> parseXml(String xml);

    public abstract Pair<XmlPullParser, InputStream> parseDrawableXml(String xml);

    /**
     * Returns {fill colour, stroke colour}, with 0 for any colour not found. For example <solid
     * color="#FF0000"/> and <stroke width="2dp" color="#00FF00"/> give {0xFFFF0000, 0xFF00FF00},
     * because the stroke branch tries the second attribute when the first is not a "#" value. A
     * later tag of the same kind overwrites an earlier one.
     */
    final int[] getUserFolderDrawable(String xml) {
        int[] colors = {0, 0};
        Pair<XmlPullParser, InputStream> pair = parseDrawableXml(xml);
        if (pair == null) return colors;
        XmlPullParser xpp = pair.first;
        if (xpp == null) return colors;

        try {
            int eventType;
            while ((eventType = xpp.next()) != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {
                    switch (xpp.getName()) {
                        case "solid":
                            // Reads the first attribute by position, not by name, so only a colour
                            // written first counts; values without "#" leave the slot at 0.
                            String c = xpp.getAttributeValue(0);
                            if (c.startsWith("#"))
                                colors[0] = Color.parseColor(c);
                            break;
                        case "stroke":
                            c = xpp.getAttributeValue(0);
                            if (!c.startsWith("#"))
                                c = xpp.getAttributeValue(1);
                            if (c.startsWith("#"))
                                colors[1] = Color.parseColor(c);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse error the colours found so far are returned, after the stream is closed.
        }
        // Closing happens after the try so the stream is released on both the normal and the error
        // path.
        try {
            if (pair.second != null)
                pair.second.close();
        } catch (Exception ignore) {
        }
        return colors;
    }

    /**
     * Results are gathered in local maps and copied into lockPack only after the whole file is
     * read. If the parser itself fails, the exception propagates after the stream is closed and
     * lockPack keeps its previous contents. A missing file (null pair) also leaves it untouched.
     */
    final void loadLockPack(LockPack lockPack) throws Exception {
        Pair<XmlPullParser, InputStream> pair = parseXml(LOCKSCREEN);

        if (pair == null) return;
        XmlPullParser xpp = pair.first;

        Map<String, String> iconsMap = new HashMap<>();
        Map<String, Integer> colorsMap = new HashMap<>();
        Map<String, String> drawableMaps = new HashMap<>();
        String time = null, date = null;
        String name;
        try {
            // A null parser skips the loop, so lockPack still ends up with its maps emptied and
            // its typefaces unchanged.
            while (xpp != null && xpp.next() != XmlPullParser.END_DOCUMENT) {

                if (xpp.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                name = xpp.getName();
                // Errors in a single tag, such as a missing value attribute or a malformed colour,
                // are swallowed so that only that tag is skipped.
                try {
                    switch (name) {
                        case "time":
                            time = xpp.getAttributeValue(null, "font");
                            break;
                        case "date":
                            date = xpp.getAttributeValue(null, "font");
                            break;
                        case "color":
                            String key = xpp.getAttributeValue(null, "name");
                            String value = xpp.getAttributeValue(null, "value");
                            // Only "#" colour strings are stored; named colours are ignored, and a
                            // null value throws and is skipped by the surrounding catch.
                            if (value.startsWith("#")) {
                                colorsMap.put(key, Color.parseColor(value));
                            }
                            break;
                        case "bitmap":
                            String bitmapKey = xpp.getAttributeValue(null, "name");
                            String bitmapValue = xpp.getAttributeValue(null, "value");
                            iconsMap.put(bitmapKey, bitmapValue);
                            break;
                        case "drawable":
                            String drawableKey = xpp.getAttributeValue(null, "name");
                            String drawableValue = xpp.getAttributeValue(null, "value");
                            drawableMaps.put(drawableKey, drawableValue);
                            break;
                    }
                } catch (Exception ignore) {
                }
            }
        } finally {
            try {
                if (pair.second != null)
                    pair.second.close();
            } catch (Exception ignore) {
            }
        }
            // Typefaces are replaced only when the file names a font; when date and time name the
            // same font, the time Typeface object is reused instead of being loaded twice.
            if (time != null)
                lockPack.mTimeTypeface = getTypeface(time);
            if (date != null) {
                if (date.equals(time)) lockPack.mDateTypeface = lockPack.mTimeTypeface;
                else lockPack.mDateTypeface = getTypeface(date);
            }
            // Clearing before putAll makes each load replace the lock pack's maps rather than
            // merge into them.
            lockPack.mDrawableMaps.clear();
            lockPack.mColorsMap.clear();
            lockPack.mIconsMap.clear();

            lockPack.mDrawableMaps.putAll(drawableMaps);
            lockPack.mColorsMap.putAll(colorsMap);
            lockPack.mIconsMap.putAll(iconsMap);
    }

    protected void parseIconPack(ThemePack themePack) {
        // The config file is parsed first, so its maps are already refilled even if appfilter
        // turns out to be missing below.
        parsePackConfig(themePack);
        String name;
        // Computed from this app's package name and passed to parseLocalIconsPack.
        boolean isTestVersion = this.mContext.getPackageName().contains("example")
                || this.mContext.getPackageName().endsWith("beta");
        Pair<XmlPullParser, InputStream> pair = parseXml(APP_FILTER);
        // When appfilter is unavailable the method returns here, so parseLocalIconsPack is not run
        // for this pack.
        if (pair == null) return;
        try {
            XmlPullParser xpp = pair.first;
            if (xpp != null) {
                while (xpp.next() != XmlPullParser.END_DOCUMENT) {
                    // Start tag <
                    if (xpp.getEventType() == XmlPullParser.START_TAG) {
                        name = xpp.getName();
                        switch (name) {
                            case "iconback":
                                try {
                                    // The pack's back list is cleared only after getBaseImg
                                    // succeeds, so a failing tag leaves the previous backs in
                                    // place.
                                    List<String> baseIds = CustomIconUtils.getBaseImg(xpp);
                                    themePack.baseIds.clear();
                                    themePack.baseIds.addAll(baseIds);
                                } catch (Exception ignore) {
                                }
                                break;
                            case "iconupon":
                                try {
                                    String img = CustomIconUtils.getImg(xpp);
                                    // The overlay and mask drawables are resolved through the
                                    // subclass at parse time, not when icons are drawn.
                                    themePack.shade = getDrawable(img);
                                } catch (Exception ignore) {
                                }
                                break;
                            case "iconmask":
                                try {
                                    String img = CustomIconUtils.getImg(xpp);
                                    themePack.mask = getDrawable(img);
                                } catch (Exception ignore) {
                                }
                                break;
                            case "light":
                                try {
                                    String value = xpp.getAttributeValue(null, "value");
                                    // Boolean.parseBoolean yields true only for "true" in any
                                    // case, so a missing or other value sets isLight to false.
                                    themePack.isLight = Boolean.parseBoolean(value);
                                } catch (Exception ignore) {
                                }
                                break;
                            case "scale":
                                try {
                                    // Factors are fractions of the icon size used by
                                    // getMaskedIcon, e.g. 0.8 draws the icon at 80% of the canvas;
                                    // a missing attribute makes parseFloat throw and the old value
                                    // stays.
                                    themePack.scale = Float.parseFloat(xpp.getAttributeValue(null, "factor"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "offsetX":
                                try {
                                    themePack.offsetX = Float.parseFloat(xpp.getAttributeValue(null, "factor"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "offsetY":
                                try {
                                    themePack.offsetY = Float.parseFloat(xpp.getAttributeValue(null, "factor"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "wallpaper":
                                try {
                                    // Wallpaper and font entries are stored as names only; nothing
                                    // is loaded here.
                                    themePack.wallpaperName = xpp.getAttributeValue(null, "drawable");
                                } catch (Exception ignore) {
                                }
                                break;
                            case "font":
                                try {
                                    themePack.font = xpp.getAttributeValue(null, "typeface");
                                } catch (Exception ignore) {
                                }
                                break;
                            case "fontwidget":
                                try {
                                    themePack.fontW = xpp.getAttributeValue(null, "typeface");
                                } catch (Exception ignore) {
                                }
                                break;
                            case "fontwidgetDate":
                                try {
                                    themePack.fontWDate = xpp.getAttributeValue(null, "typeface");
                                } catch (Exception ignore) {
                                }
                                break;
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (pair.second != null)
                    pair.second.close();
            } catch (IOException ignore) {
            }
        }

        parseLocalIconsPack(themePack, isTestVersion);
    }

    /**
     * Any failure is swallowed, so callers cannot tell a missing config from a broken one. The
     * maps are cleared only once a pair is returned, so a missing config keeps the previous
     * contents.
     */
    protected final void parsePackConfig(ThemePack themePack) {
        try {
            Pair<XmlPullParser, InputStream> pair = parseXml(CONFIG);
            if (pair == null) return;

            XmlPullParser xpp = pair.first;
            String name, key, value;

            // Clearing before reading makes a reparse replace stale entries from an earlier theme.
            themePack.mColors.clear();
            themePack.mDrawablesMap.clear();
            themePack.mBooleanMaps.clear();
            themePack.mBitmapMap.clear();

            try {
                while (xpp != null && xpp.next() != XmlPullParser.END_DOCUMENT) {

                    if (xpp.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    try {
                        name = xpp.getName();
                        key = xpp.getAttributeValue(null, "name");
                        value = xpp.getAttributeValue(null, "value");
                        // Trimming lets padded values such as " #FF0000 " pass the length check
                        // below.
                        if (value != null) value = value.trim();

                        switch (name) {
                            case "drawable":
                                // Drawable and bitmap entries are stored as given, even when the
                                // value attribute is absent.
                                themePack.mDrawablesMap.put(key, value);
                                break;
                            case "color":
                                if (value != null) {
                                    if (value.startsWith("#")) {
                                        // Only #RRGGBB (7 characters) and #AARRGGBB (9 characters)
                                        // are accepted, so "#FFF" is dropped. This continue moves
                                        // the enclosing while loop on to the next parser event.
                                        if (value.length() != 7 && value.length() != 9)
                                            continue;
                                        themePack.mColors.put(key, Color.parseColor(value));
                                    }
                                }
                                break;
                            case "bool":
                                // Only the literal words true or false, in any case, are stored;
                                // values such as "yes" are not stored at all.
                                if ((value != null && (value.equalsIgnoreCase("true")
                                        || value.equalsIgnoreCase("false"))))
                                    themePack.mBooleanMaps.put(key, Boolean.parseBoolean(value));
                                break;
                            case "bitmap":
                                themePack.mBitmapMap.put(key, value);
                                break;

                        }
                    } catch (Exception ignore) {
                    }
                }
            } finally {
                try {
                    if (pair.second != null)
                        pair.second.close();
                } catch (IOException ignore) {
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Reads the launcher's own appfilter into the pack's component and calendar maps
     */
    final void parseLocalIconsPack(ThemePack themePack, boolean isTestVersion) {
        // Always reads the appfilter of the package "com.welrovan.smart.android", whichever theme
        // is active. Entries are added without clearing first, so repeated calls overwrite
        // matching components and keep all others.
        try {
            XmlPullParser xpp = PackageThemeHelper.getXml(
                    this.mContext.getPackageManager(), "com.welrovan.smart.android", BaseThemeHelper.APP_FILTER);

            if (xpp != null) {
                while (xpp.next() != XmlPullParser.END_DOCUMENT) {
                    // Start tag <
                    if (xpp.getEventType() == XmlPullParser.START_TAG) {
                        String name = xpp.getName();
                        boolean isCalendar;
                        // Only "calendar" and "item" tags are read: calendar entries take their
                        // name from "prefix", items from "drawable".
                        if (!(isCalendar = name.equals("calendar")) && !name.equals("item")) {
                            continue;
                        }
                        String pkgN = xpp.getAttributeValue(null, "component");
                        String drawable = xpp.getAttributeValue(null, isCalendar ? "prefix" : "drawable");

                        // The component must be wrapped as ComponentInfo{...}; substring(14)
                        // removes that 14-character prefix and the closing brace, e.g.
                        // "ComponentInfo{com.a/com.a.Main}" becomes "com.a/com.a.Main".
                        if ((pkgN != null && drawable != null)
                                && (pkgN.startsWith("ComponentInfo{") && pkgN.endsWith("}"))) {
                            pkgN = pkgN.substring(14, pkgN.length() - 1);
                            ComponentName cn = ComponentName.unflattenFromString(pkgN);
                            // unflattenFromString returns null for text without a "/" separator,
                            // and such entries are skipped.
                            if (cn != null) {
                                if (isCalendar) {
                                    themePack.packCalendars.put(cn, drawable);
                                } else
                                    themePack.packComponents.put(cn, drawable);
                            }
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A size of 0 becomes 80 pixels. Calendar mappings win over plain component mappings, and
     * their name is the prefix plus the day of the month, e.g. "cal_" on the 7th gives "cal_7".
     * Lookups go through the pack's own helper, not necessarily this one. If no bitmap is found,
     * isDefault selects the built-in composition and otherwise the pack's back, mask and overlay
     * are used.
     */
    protected Bitmap getThemedIcon(ThemePack themePack, ComponentName c, Drawable drawable, int size, boolean isDefault) {
        Bitmap bitmap = null;
        if (size == 0) size = 80;

        if (themePack.packCalendars.containsKey(c)) {
            String calendarDrawable = themePack.packCalendars.get(c);
            calendarDrawable += Calendar.getInstance().get(Calendar.DATE);
            bitmap = themePack.getThemeHelper().getAppIconBitmap(calendarDrawable);
        } else if (themePack.packComponents.containsKey(c)) {
            String drawableName = themePack.packComponents.get(c);
            bitmap = themePack.getThemeHelper().getAppIconBitmap(drawableName);
        }

        // A mapped bitmap is only resized; no back, mask or overlay is applied to it.
        if (bitmap != null) {
            return ListUtils.INSTANCE.resizeBitmapToBitmap(bitmap, size);
        }
        if (isDefault) {
            return getOriginalBitmap(drawable, size);

        }
        return getDefaultBitmap(themePack, drawable, size);

    }

    /**
     * Layers are drawn bottom to top: a back from the pack, the icon scaled and masked by
     * getMaskedIcon, then the pack's overlay. Any of the back or overlay layers is skipped when
     * absent.
     */
    private Bitmap getDefaultBitmap(ThemePack themePack, Drawable drawable, int size) {
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        Drawable resizedIcon = ListUtils.INSTANCE.resizeDrawable(drawable, size);
        resizedIcon.setBounds(0, 0, size, size);

        if (!themePack.baseIds.isEmpty()) {
            // With several backs one is picked at random on every call, e.g. three names give an
            // index from 0 to 2, so the same app can get a different back each time it is drawn.
            int index = (themePack.baseIds.size() == 1) ? 0 : new Random().nextInt(themePack.baseIds.size());
            String baseName = themePack.baseIds.get(index);
            Drawable base = themePack.getDrawable(baseName);
            if (base != null) {
                // Bounds are set on a mutated copy before drawing into this canvas.
                Drawable baseDrawable = base.mutate();
                baseDrawable.setBounds(0, 0, size, size);
                baseDrawable.draw(canvas);
            }
        }

        BitmapDrawable iconDrawable = new BitmapDrawable(mContext.getResources(), getMaskedIcon(themePack, resizedIcon, size));
        iconDrawable.setBounds(0, 0, size, size);
        iconDrawable.draw(canvas);

        if (themePack.shade != null) {
            Drawable shadeDrawable = themePack.shade.mutate();
            shadeDrawable.setBounds(0, 0, size, size);
            shadeDrawable.draw(canvas);
        }
        return icon;
    }

    /**
     * Same layering as getDefaultBitmap, but with the built-in back, mask and overlay cached on
     * this helper and the fixed placement of getOriginalMaskedIcon.
     */
    private Bitmap getOriginalBitmap(Drawable drawable, int size) {
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        Drawable resizedIcon = ListUtils.INSTANCE.resizeDrawable(drawable, size);
        resizedIcon.setBounds(0, 0, size, size);

        if (originalBase == null)
            originalBase = mContext.getResources().getDrawable(R.drawable.icon_base1);

        if (originalMask == null)
            originalMask = mContext.getResources().getDrawable(R.drawable.icon_mask);

        if (originalOverlay == null)
            originalOverlay = mContext.getResources().getDrawable(R.drawable.overlay);

        Drawable base = originalBase.mutate();
        if (base != null) {
            Drawable baseDrawable = base.mutate();
            baseDrawable.setBounds(0, 0, size, size);
            baseDrawable.draw(canvas);
        }


        BitmapDrawable iconDrawable = new BitmapDrawable(mContext.getResources(), getOriginalMaskedIcon(resizedIcon, size));
        iconDrawable.setBounds(0, 0, size, size);
        iconDrawable.draw(canvas);

        if (originalOverlay != null) {
            Drawable shadeDrawable = originalOverlay.mutate();
            shadeDrawable.setBounds(0, 0, size, size);
            shadeDrawable.draw(canvas);
        }

        return icon;
    }

    /**
     * Width and height version of the masking step. Without offsets the icon is centred: width 100
     * and scale 0.8 give w = 80 and x = 10, so bounds run from 10 to 90. The mask is rendered to a
     * bitmap and stretched to width by height before being applied.
     */
    private Bitmap getMaskedIcon(ThemePack themePack, Drawable drawable, final int width, final int height) {
        Bitmap icon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(icon);

        float w = width * themePack.scale;
        float h = height * themePack.scale;
        float x, y;
        x = (width - w) / 2f;
        y = (height - h) / 2f;

        // A positive offset on either axis replaces centring on both axes: width 100, offsetX 0.1
        // and offsetY 0 place the icon at x = 10, y = 0.
        if (themePack.offsetX > 0 || themePack.offsetY > 0) {
            x = width * themePack.offsetX;
            y = height * themePack.offsetY;
            w = x + width * themePack.scale;
            h = y + height * themePack.scale;
            drawable.setBounds((int) x, (int) y, (int) w, (int) h);
        } else drawable.setBounds((int) x, (int) y, (int) (x + w), (int) (y + h));

        drawable.draw(canvas);

        if (themePack.mask != null) {
            try {
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                // DST_IN keeps the icon pixels already on the canvas only where the mask is
                // opaque, scaling them by the mask's alpha, so the mask cuts out the icon's shape.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                Drawable mask = themePack.mask.mutate();
                mask.setBounds(0, 0, width, height);
                Bitmap bitmap = ListUtils.INSTANCE.drawableToBitmap(mask);
                bitmap = getResizedBitmap(bitmap, width, height);
                canvas.drawBitmap(bitmap, 0, 0, paint);
                paint.setXfermode(null);
            } catch (Exception ignore) {
            }
        }

        return icon;
    }

    /**
     * Size-only version used by getDefaultBitmap. With size 80 and scale 0.75, w = 60 and the icon
     * is centred at 10..70 on both axes; with offsetX 0.2 and offsetY 0 it sits at x 16..76, y
     * 0..60. The mask is drawn last with DST_IN, and a failure while masking leaves the unmasked
     * icon in the result.
     */
    private Bitmap getMaskedIcon(ThemePack themePack, Drawable drawable, int size) {
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        float w = size * themePack.scale;
        float h = size * themePack.scale;


        if (themePack.offsetX > 0 || themePack.offsetY > 0) {
            int x = (int) (size * themePack.offsetX);
            int y = (int) (size * themePack.offsetY);
            drawable.setBounds(x, y, (int) (x + w), (int) (y + h));
            masked.getAndSet(true);

        } else {
            float x = (size - w) / 2;
            float y = (size - h) / 2;
            drawable.setBounds((int) x, (int) y, (int) (x + w), (int) (y + h));
            masked.getAndSet(true);

        }

        drawable.draw(canvas);

        if (themePack.mask != null) {
            try {
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                Drawable mask = themePack.mask.mutate();
                mask.setBounds(0, 0, size, size);
                Bitmap maskBitmap = ListUtils.INSTANCE.resizeDrawableToBitmap(mask, size);
                canvas.drawBitmap(maskBitmap, 0, 0, paint);
                paint.setXfermode(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return icon;
    }

    /**
     * Uses fixed geometry instead of pack factors: the icon takes 75% of the size, shifted right
     * by 14.58% and down by 17.7% of it. For size 96, w = 72, x = (int) 13.9968 = 13 and y = (int)
     * 16.992 = 16, giving bounds 13..85 and 16..88. The built-in mask is then applied with DST_IN.
     */
    private Bitmap getOriginalMaskedIcon(Drawable drawable, int size) {
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        float w = size * .75f;
        float h = size * .75f;

        int x = (int) (size * .1458f);
        int y = (int) (size * 0.177);
        drawable.setBounds(x, y, (int) (x + w), (int) (y + h));
        drawable.draw(canvas);


        if (originalMask != null) {
            try {
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                Drawable mask = originalMask.mutate();
                mask.setBounds(0, 0, size, size);
                Bitmap maskBitmap = ListUtils.INSTANCE.resizeDrawableToBitmap(mask, size);
                canvas.drawBitmap(maskBitmap, 0, 0, paint);
                paint.setXfermode(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return icon;
    }

    /**
     * The filter flag requests bilinear filtering while scaling.
     */
    private static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }

    /**
     * Turns a drawable name from the pack's component or calendar maps into a bitmap;
     * getThemedIcon treats null as "not themed".
     */
    public abstract Bitmap getAppIconBitmap(String drawable);
}
