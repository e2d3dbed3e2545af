package com.welrovan.smart.android.core.utils;

import android.content.Context;

import java.io.File;

public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** The app's own folder of that name (e.g. "theme", where dynamic themes are kept), made if missing. */
    public static File getAppDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        // mkdirs does nothing when the folder exists, so each call remakes it only if it has been
        // deleted.
        dir.mkdirs();
        return dir;
    }
}
