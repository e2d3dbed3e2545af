package com.welrovan.smart.android.dytheme.utils

import java.io.File

/** A downloaded wallpaper: a theme's (id = its package name) or a store wallpaper's (id = its uuid), with its thumbnail's path or URL. */
data class DyWallpaper(val id: String, val name: String, val file: File, val thumb: String)
