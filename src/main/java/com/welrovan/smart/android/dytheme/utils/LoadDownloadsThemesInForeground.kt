/*
 * Collects downloaded themes and wallpapers into two lists and hands both to the listener on the
 * main thread. Downloaded items of type DyTheme add a file-backed DyWallpaper when a saved
 * wallpaper file exists. Other items are looked up in the installed package's own resources and
 * become WallpaperResource entries. Downloaded standalone wallpapers are then added as DyWallpaper
 * entries too. A failure inside one package is printed and that package skipped, while any other
 * failure stops collecting, yet the listener still gets whatever was gathered.
 */
package com.welrovan.smart.android.dytheme.utils

import android.content.Context
import com.welrovan.smart.android.dytheme.db.ThemeType
import com.welrovan.smart.android.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.dytheme.repository.DyThemeRepository
import com.welrovan.smart.android.dytheme.repository.DyWallpaperRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadDownloadsThemesInForeground(context: Context, listener: WallpaperLoader.WallpaperLoaderListener){

    val wallpapers = ArrayList<DyWallpaper>()
    val resourceWallpapers = ArrayList<WallpaperResource>()

    try {

        val packageManager = context.packageManager
        val downloadedItems = DyThemeRepository.getInstance().loadDownloads(context)

        for (item in downloadedItems){


            if(item.themeType == ThemeType.DyTheme) {

                var wallpaper = DyLocalPrefRepository.getDownloadedThemeWallpaper(context, item.packageName)
                val wallpaperThumb = DyLocalPrefRepository.getDownloadedThemeWallpaperThumb(context, item.packageName)
                if(wallpaper != null) {
                    // Prefers the locally saved thumbnail file's path and falls back to the item's
                    // own thumb.
                    val thumb: String = wallpaperThumb?.absolutePath ?: item.thumb
                    wallpapers.add(DyWallpaper(item.packageName, item.name, wallpaper, thumb))
                }
                continue
            }



            try {

                if (item.id == -1) {
                    continue
                }

                // Throws when the package is not installed, so that item is caught below and
                // skipped.
                val resources = packageManager.getResourcesForApplication(item.packageName)

                val wallpaperResId = WallpaperLoader.getDrawableId(resources, item.packageName, "single_wallpaper")
                val wallpaperThumbResId = WallpaperLoader.getDrawableId(resources, item.packageName, "single_wallpaper_thumb")
                val wallpaperThumb = WallpaperLoader.getBitmap(resources, wallpaperThumbResId)
                // An entry is kept only when the thumbnail bitmap loaded and the wallpaper id is
                // nonzero.
                if (wallpaperThumb != null && wallpaperResId != 0) {
                    resourceWallpapers.add(WallpaperResource(item.packageName, item.name, resources, wallpaperThumb, wallpaperResId))
                }
            } catch (e: Exception){
                e.printStackTrace()
            }
        }


        val downloadedWallpapers = DyWallpaperRepository.getInstance().loadDownloads(context)
        for (w in downloadedWallpapers) {

            val wallpaper = DyLocalPrefRepository.getDownloadedWallpaperFile(context, w.uuid)
            if(wallpaper != null) {
                wallpapers.add(DyWallpaper(w.uuid, w.name, wallpaper, w.thumb.toWallpaperUrl()))
            }
        }

    } catch (ignored : Exception){
    }

    // Runs even after an error, so the listener always receives both lists, possibly partial.
    withContext(Dispatchers.Main){
        listener.loadDownloadsThemesInForegroundResult(wallpapers, resourceWallpapers)
    }


}
