/* Stand-in for the coverflow library's helper, whose published versions lack dpToPx. */
package me.crosswall.lib.coverflow.core;

import android.content.res.Resources;

public final class Utils {

    private Utils() {
    }

    public static int dpToPx(Resources resources, int dp) {
        return Math.round(dp * resources.getDisplayMetrics().density);
    }
}
