/*
 * Finds a launch intent for an icon tag: it scans the app's own appfilter XML for item elements
 * whose drawable attribute equals the tag and returns the first one whose component resolves to an
 * installed activity.
 */
package com.welrovan.smart.android.diy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.welrovan.smart.android.diy.themepack.BaseThemeHelper;
import com.welrovan.smart.android.diy.themepack.PackageThemeHelper;

import org.xmlpull.v1.XmlPullParser;

/**
 * The apps behind the launcher's icon tags (app_camera, app_phone...), from its res/xml/appfilter.xml.
 */
public final class ThemeProvider {

    private ThemeProvider() {
    }

    /** Starts the first installed app that the appfilter gives that tag, or null when none is. */
    public static Intent getIntentByTag(Context context, String tag) {
        PackageManager pm = context.getPackageManager();
        try {
            XmlPullParser xpp = PackageThemeHelper.getXml(pm, context.getPackageName(), BaseThemeHelper.APP_FILTER);
            // A null parser means there is no appfilter, so the loop never runs and the result is
            // null.
            while (xpp != null && xpp.next() != XmlPullParser.END_DOCUMENT) {
                if (xpp.getEventType() != XmlPullParser.START_TAG || !"item".equals(xpp.getName())
                        || !tag.equals(xpp.getAttributeValue(null, "drawable"))) continue;
                String component = xpp.getAttributeValue(null, "component");
                // Components are written as ComponentInfo{package/class}; the 14-character prefix
                // and the closing brace are cut, e.g. ComponentInfo{pkg/.Main} becomes pkg/.Main.
                // Any other form is skipped.
                ComponentName name = component != null && component.startsWith("ComponentInfo{")
                        ? ComponentName.unflattenFromString(component.substring(14, component.length() - 1)) : null;
                if (name == null) continue;
                Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setComponent(name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // An item whose app is not installed is passed over, so a later item with the same
                // tag can still match.
                if (intent.resolveActivity(pm) != null) return intent;
            }
        } catch (Exception e) {
            // A parse error ends the scan, and the caller gets null.
            e.printStackTrace();
        }
        return null;
    }
}
