/*
 * Turns the store server's wallpaper JSON into entities and keeps track of which wallpapers are
 * downloaded. A wallpaper counts as downloaded only while DyLocalPrefRepository finds its file
 * under the wallpaper's uuid. download writes the image file first and adds the database row only
 * after that succeeds, so every row it adds has a file behind it. loadDownloads reads those rows
 * back, keeping only the ones whose file still exists. The one instance is built on the first
 * getInstance call.
 */
package com.welrovan.smart.android.dytheme.repository

import android.content.Context
import com.welrovan.smart.android.dytheme.api.DyApiService
import com.welrovan.smart.android.dytheme.api.NetworkResponse
import com.welrovan.smart.android.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.dytheme.db.TagType
import com.welrovan.smart.android.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.dytheme.utils.toCreatedTime
import com.welrovan.smart.android.dytheme.utils.toIntList
import com.welrovan.smart.android.dytheme.utils.toTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File

/** The store's wallpapers; the downloaded ones are kept in the database. */
class DyWallpaperRepository private constructor() :
    DyStoreRepository<DyWallpaperEntity>(TagType.Wallpaper, "wallpapers") {

    /**
     * Missing keys fall back to org.json's defaults: 0 for numbers, an empty string for text, and
     * 1 for version. A missing or non-array tags, categories or colors field gives an empty list.
     * The two times come from "time" and "created".
     */
    override fun parse(json: JSONObject) = with(json) {
        DyWallpaperEntity(
            serverId = optInt("id"),
            uuid = optString("uuid"),
            version = optInt("version", 1),
            name = optString("name"),
            creator = optString("creator"),
            thumb = optString("thumb"),
            downloads = optInt("downloads"),
            views = optInt("views"),
            likes = optInt("likes"),
            tags = optJSONArray("tags")?.toIntList() ?: emptyList(),
            categories = optJSONArray("categories")?.toIntList() ?: emptyList(),
            colors = optJSONArray("colors")?.toIntList() ?: emptyList(),
            isPro = optInt("isPro"),
            filePath = optString("filePath"),
            updatedAt = toTime(),
            createdAt = toCreatedTime(),
            isTop = optInt("isTop"),
            synced = 1
        )
    }

    /**
     * The uuid also names the downloaded file, so the same key links store items, files and rows.
     */
    override fun uuidOf(item: DyWallpaperEntity) = item.uuid

    override fun updateDownloaded(item: DyWallpaperEntity) {
        // Checks the file on disk, not the database, so a row whose file is gone still reads as
        // not downloaded.
        item.isDownloaded = DyLocalPrefRepository.getDownloadedWallpaperFile(appContext, item.uuid) != null
    }

    /**
     * Runs the database read and the file checks on the IO dispatcher. Rows without a file are
     * only left out of the result; they stay in the table.
     */
    override suspend fun loadDownloads(context: Context): List<DyWallpaperEntity> = withContext(Dispatchers.IO) {
        DyThemesDatabase.getDatabase(context).dyWallpapersDao().getAll()
            .filter { DyLocalPrefRepository.getDownloadedWallpaperFile(context, it.uuid) != null }
            .onEach { it.isDownloaded = true }
    }

    /** Downloads the wallpaper's image and records it; blocking, so off the main thread. Null when it fails. */
    fun download(context: Context, wallpaper: DyWallpaperEntity): File? {
        // The path depends only on the uuid, so downloading the same wallpaper again writes to the
        // same file.
        val file = DyLocalPrefRepository.getWallpaperFile(context, wallpaper.uuid)
        // A null apiService also ends here: the safe call gives null, and null is not a Success.
        if (DyApiService.apiService?.download(wallpaper.filePath, file) !is NetworkResponse.Success) {
            return null
        }
        // The server's id as the row's id: a second download of it replaces its row
        DyThemesDatabase.getDatabase(context).dyWallpapersDao()
            .upsert(wallpaper.copy(id = wallpaper.serverId, localCreatedAt = System.currentTimeMillis()))
        // Marks the caller's object as well; the stored row is a copy with the server id as its
        // id.
        wallpaper.isDownloaded = true
        return file
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls still get one
         * instance.
         */
        private val repository by lazy { DyWallpaperRepository() }

        @JvmStatic
        fun getInstance() = repository
    }
}
