package com.welrovan.smart.android.core.utils;

import android.app.Activity;

import androidx.browser.customtabs.CustomTabsIntent;

import org.chromium.customtabsclient.shared.CustomTabsHelper;

public final class CustomTabActivityHelper {

    private CustomTabActivityHelper() {
    }

    /**
     * True when the url is a web address and an installed browser can show it in a Custom Tab.
     */
    public static boolean canChromeTabOpen(Activity activity, CustomTabsIntent customTabsIntent, String url) {
        // The "http" prefix also matches https. getPackageNameToUse is null when no installed
        // browser supports Custom Tabs.
        return url != null && url.startsWith("http") && CustomTabsHelper.getPackageNameToUse(activity) != null;
    }
}
