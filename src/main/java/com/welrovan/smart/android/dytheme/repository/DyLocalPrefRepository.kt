package com.welrovan.smart.android.dytheme.repository

import android.content.Context
import com.welrovan.smart.android.core.utils.ThemeUtils
import com.welrovan.smart.android.diy.themepack.BaseThemeHelper
import com.welrovan.smart.android.dytheme.db.entity.DyThemeEntity
import java.io.File

/** What was downloaded from the theme store: the themes (version, JSON, wallpaper files) and the wallpaper files. */
object DyLocalPrefRepository {

    private fun prefs(context: Context) = context.getSharedPreferences("dy_downloads", Context.MODE_PRIVATE)

    /**
     * A stored path whose file no longer exists counts as absent, so callers get null rather than
     * a missing file.
     */
    private fun file(context: Context, key: String): File? =
        prefs(context).getString(key, null)?.let { File(it) }?.takeIf { it.exists() }

    /** Records a downloaded theme, with its wallpaper and the wallpaper's thumbnail when it has them. */
    fun saveDownloadedTheme(context: Context, theme: DyThemeEntity, wallpaper: File?, thumb: File?) {
        val pkg = theme.packageName
        // apply updates the in-memory preferences at once and writes to disk later, so
        // isThemeDownloaded is true right after. A null file removes its key, so an update without
        // a wallpaper drops the old path.
        prefs(context).edit()
            .putInt("version_$pkg", theme.version)
            .putString("theme_$pkg", theme.toJSonString())
            .putString("wallpaper_$pkg", wallpaper?.absolutePath)
            .putString("thumb_$pkg", thumb?.absolutePath)
            .apply()
    }

    /**
     * Depends only on the stored JSON; the version and the files may still be missing.
     */
    fun isThemeDownloaded(context: Context, packageName: String): Boolean =
        prefs(context).contains("theme_$packageName")

    /** The JSON (DyThemeEntity.toJSon) of each downloaded theme. */
    fun getDownloadedThemes(context: Context): List<String> =
        prefs(context).all.filterKeys { it.startsWith("theme_") }.values.map { it.toString() }

    fun loadThemeVersion(context: Context, packageName: String, default: Int): Int =
        prefs(context).getInt("version_$packageName", default)

    fun getDownloadedThemeWallpaper(context: Context, packageName: String): File? = file(context, "wallpaper_$packageName")

    fun getDownloadedThemeWallpaperThumb(context: Context, packageName: String): File? = file(context, "thumb_$packageName")

    /** The folder a theme is unpacked into: the dynamic theme "_<packageName>" under ThemeUtils.getAppDir(context, "theme"). */
    fun getThemeFolder(context: Context, packageName: String): File =
        File(ThemeUtils.getAppDir(context, "theme"), BaseThemeHelper.DIY_THEME_STARTS + packageName)

    /** Where the wallpaper with that uuid is downloaded to. */
    fun getWallpaperFile(context: Context, uuid: String): File = File(File(context.filesDir, "wallpapers").apply { mkdirs() }, uuid)

    /**
     * getWallpaperFile creates the wallpapers folder on each call; only an existing file is
     * returned.
     */
    fun getDownloadedWallpaperFile(context: Context, uuid: String): File? = getWallpaperFile(context, uuid).takeIf { it.exists() }
}
