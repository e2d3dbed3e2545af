package com.welrovan.smart.android.diy.themepack;

import android.content.Context;

/**
 * The system theme: the launcher's own resources; icons get the launcher's built-in frame.
 */
public class SystemThemeHelper extends PackageThemeHelper {

    /**
     * The launcher's own package name, so the resource lookup always finds the package.
     */
    public SystemThemeHelper(Context context) {
        super(context, context.getPackageName());
    }
}
