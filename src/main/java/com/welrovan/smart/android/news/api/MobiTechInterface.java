/*
 * A network check for the news code, passed straight to Utilities.isNetworkAvailable. The class
 * has no instances.
 */
package com.welrovan.smart.android.news.api;

import android.content.Context;

import com.welrovan.smart.android.Utilities;

public final class MobiTechInterface {

    private MobiTechInterface() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return Utilities.isNetworkAvailable(context);
    }
}
