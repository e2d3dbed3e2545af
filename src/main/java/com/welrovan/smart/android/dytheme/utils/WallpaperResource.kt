/*
 * Wallpaper held in another package's resources: its thumbnail bitmap and drawable id there.
 */
package com.welrovan.smart.android.dytheme.utils

import android.content.res.Resources
import android.graphics.Bitmap

data class WallpaperResource(
    val id: String,
    val title: String,
    var resource: Resources,
    val thumbRes: Bitmap,
    val resId: Int
)
