/*
 * Static helpers for density conversion, navigation bar height and package lookup.
 */
package com.welrovan.smart.android.diy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public final class Tool {

    private Tool() {
    }

    public static int dp2px(int dp, Context context) {
        // Rounds to the nearest pixel, e.g. 8 dp at density 2.75 gives 22 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getNavigationHeight(Activity activity) {
        return getNavigationHeight(activity, activity.getWindowManager());
    }

    /**
     * The height of the navigation bar below the app area: the real display height less the
     * height given to apps.
     */
    public static int getNavigationHeight(Context context, WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        DisplayMetrics shown = new DisplayMetrics();
        display.getMetrics(shown);
        // Clamped at 0; e.g. a real height of 2400 px against 2280 px given to apps yields 120.
        return Math.max(0, real.heightPixels - shown.heightPixels);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 suffice to test presence; only NameNotFoundException means not installed,
            // and other exceptions propagate.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
