/*
 * Reads a theme out of an installed package's resources: drawables by name through getIdentifier,
 * XML files from res/xml, and typefaces from the package's assets. The constructor resolves that
 * package's Resources once, and every later lookup goes through them. Unknown names come back as
 * null rather than as an exception. App icons, wallpapers and bitmaps all go through the same
 * drawable lookup, and bitmaps are converted from the drawable by ListUtils.
 */
package com.welrovan.smart.android.diy.themepack;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import com.welrovan.smart.androidx.utils.ListUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * A theme from an installed icon-pack package: its res/xml files (appfilter, config, lockscreen),
 * its drawables by name and its fonts in assets.
 */
public class PackageThemeHelper extends BaseThemeHelper {

    private final Resources resources;

    public PackageThemeHelper(Context context, String packageName) {
        super(context, packageName);
        Resources packageResources;
        try {
            packageResources = context.getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed leaves resources as this app's own, so later lookups
            // search those instead of failing.
            packageResources = context.getResources();
        }
        resources = packageResources;
    }

    /** The package's res/xml/&lt;name&gt;.xml, or null when it has none. */
    public static XmlPullParser getXml(PackageManager pm, String packageName, String name) {
        try {
            Resources res = pm.getResourcesForApplication(packageName);
            int id = res.getIdentifier(name, "xml", packageName);
            // getIdentifier returns 0 when no such resource exists, hence the null.
            return id == 0 ? null : res.getXml(id);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public int getDrawableId(String drawableName) {
        return resources.getIdentifier(drawableName, "drawable", iconPack);
    }

    @Override
    Bitmap getBitmap(String drawable) {
        Drawable d = getDrawable(drawable);
        return d == null ? null : ListUtils.INSTANCE.drawableToBitmap(d);
    }

    @Override
    public Drawable getDrawable(String drawable) {
        int id = getDrawableId(drawable);
        return id == 0 ? null : resources.getDrawable(id, null);
    }

    @Override
    Typeface getTypeface(String name) {
        try {
            // createFromAsset throws a RuntimeException when the asset is missing or unreadable;
            // that becomes null.
            return Typeface.createFromAsset(resources.getAssets(), name);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public Drawable getAppIconDrawable(String component) {
        return getDrawable(component);
    }

    @Override
    public Bitmap getWallpaper(String drawable) {
        return getBitmap(drawable);
    }

    @Override
    public Pair<XmlPullParser, InputStream> parseXml(String xml) {
        XmlPullParser xpp = getXml(mContext.getPackageManager(), iconPack, xml);
        // No stream is opened here, because the parser reads straight from the package's
        // resources, so the pair's second element is null.
        return xpp == null ? null : new Pair<>(xpp, null);
    }

    @Override
    public Pair<XmlPullParser, InputStream> parseDrawableXml(String xml) {
        int id = getDrawableId(xml);
        // The name may belong to an XML drawable; getXml opens it by its drawable id.
        return id == 0 ? null : new Pair<>(resources.getXml(id), null);
    }

    @Override
    public Bitmap getAppIconBitmap(String drawable) {
        return getBitmap(drawable);
    }
}
