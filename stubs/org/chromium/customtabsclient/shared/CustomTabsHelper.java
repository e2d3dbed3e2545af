/*
 * Stand-in for the Custom Tabs sample client's helper, which no registry serves: finds the package
 * of an installed browser that offers the Custom Tabs service, handing on to androidx.browser.
 */
package org.chromium.customtabsclient.shared;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;

import java.util.ArrayList;
import java.util.List;

public final class CustomTabsHelper {

    private CustomTabsHelper() {
    }

    /** The default browser if it supports Custom Tabs, else another browser that does, else null. */
    public static String getPackageNameToUse(Context context) {
        // Queries each call; the sample helper caches its first answer.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        List<String> browsers = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(view, 0)) {
            browsers.add(info.activityInfo.packageName);
        }
        return CustomTabsClient.getPackageName(context, browsers);
    }
}
