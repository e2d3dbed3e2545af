package com.welrovan.smart.android.dytheme.utils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory

/** Looks up the wallpapers of installed theme packages, and hands on what loadDownloadsThemesInForeground finds. */
object WallpaperLoader {

    /**
     * Gets the downloaded wallpapers and their resources together, in one call.
     */
    interface WallpaperLoaderListener {
        fun loadDownloadsThemesInForegroundResult(wallpapers: ArrayList<DyWallpaper>, resources: ArrayList<WallpaperResource>)
    }

    /** The id of the package's drawable of that name, 0 when it has none. */
    fun getDrawableId(resources: Resources, pkg: String, name: String): Int =
        resources.getIdentifier(name, "drawable", pkg)

    /**
     * resId 0 means the package has no such drawable, so null comes back without decoding.
     */
    fun getBitmap(resources: Resources, resId: Int): Bitmap? =
        if (resId == 0) null else BitmapFactory.decodeResource(resources, resId)
}
