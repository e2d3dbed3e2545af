/* Stand-in for IronSource's SDKUtils (an ad service, not rebuilt): dpToPx at the display's density. */
package com.ironsource.sdk.utils;

import android.content.res.Resources;

public class SDKUtils {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
