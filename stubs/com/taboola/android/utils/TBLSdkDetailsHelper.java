/* Stand-in for the Taboola SDK's device helper (see com/taboola/android/Taboola.java). */
package com.taboola.android.utils;

import android.content.Context;

public final class TBLSdkDetailsHelper {

    private TBLSdkDetailsHelper() {
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
