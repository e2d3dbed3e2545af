/*
 * Holds one theme record whose constructor fields make up the data class's equality, hashing and
 * copy(), while the body properties hold per-device state such as download, like and view flags,
 * resolved category, color and tag lists and cached labels. The JSON methods write a subset of the
 * record, and checkIfNeedsUpdate works out once whether a downloaded theme's version is newer than
 * the locally saved one.
 */
package com.welrovan.smart.android.dytheme.db.entity

import android.content.Context

import com.welrovan.smart.android.dytheme.db.ThemeType
import com.welrovan.smart.android.dytheme.repository.DyLocalPrefRepository

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class DyThemeEntity(
    val id: Int = 0,
    val serverId: Int,
    val uuid: String,
    val version: Int,
    val name: String,
    val packageName: String,
    val creator: String,
    val thumb: String,
    var downloads: Int = 0,
    var views: Int = 0,
    var likes: Int = 0,
    var status: Int = 1,
    val screens: List<String> = emptyList(),
    val tags: List<Int> = emptyList(),
    val categories: List<Int> = emptyList(),
    val colors: List<Int> = emptyList(),
    val locality: List<String> = emptyList(),
    val isPro: Int = 0,
    val icon: String,
    val promo: String,
    val filePath: String,
    val rating: Float,
    var updatedAt: Long,
    var createdAt: Long,
    var isTop: Int = 0,
    val sourceId: Int = 0,
    val minSdk: Int = 17,
    val ratio: Float,
    var synced: Int,
    var localCreatedAt: Long = 0L,
    var localUpdatedAt: Long = 0L,
    val themeType: ThemeType
) {
    /**
     * Body properties like this are left out of equals, hashCode and copy(), so a copied entity
     * starts again from these defaults.
     */
    var isDownloaded: Boolean = false
    var isLiked: Boolean = false
    var isViewed: Boolean = false
    var updateAvailable: Boolean? = null // Lazy-loaded: null = not checked yet
    var updateScreenHeight: Boolean = false // Track if height update is needed
    var categoriesList: List<DyCategoryEntity> = emptyList()
    var colorsList: List<DyColorsEntity> = emptyList()
    var tagsList: List<DyTagsEntity> = emptyList()
    var fileSizeFormatted: String = "" // Cached file size label

    @Throws(JSONException::class)
    fun toJSon(tagsStr: List<String> = emptyList()): JSONObject {
        return JSONObject().apply {
            put("uuid", uuid)
            put("version", version)
            put("name", name)
            put("packageName", packageName)
            put("urlDownload", "https://play.google.com/store/apps/details?id=${packageName}")
            put("icon", icon)
            put("promo", promo)
            put("urlThumb", thumb)
            put("downloads", downloads)
            put("rating", rating)
            put("views", views)
            put("likes", likes)
            // The tag names come from the caller, while the numeric tag ids go out separately as a
            // comma-joined string.
            put("tags", JSONArray().apply { tagsStr.forEach { put(it) } })
            // For example, tags [3, 7] become "3,7", and an empty list becomes an empty string.
            put("tagsInt", tags.joinToString(","))
            put("categoriesInt", categories.joinToString(","))
            put("colorsInt", colors.joinToString(","))
            put("screens", JSONArray().apply { screens.forEach { put(it) } })
            put("time", updatedAt)
            put("created", createdAt)
            put("minSdk", minSdk)
            put("ratio", ratio)
            put("locality", JSONArray().apply { put("All") })
        }
    }

    @Throws(JSONException::class)
    fun toJSonString(tagsStr: List<String> = emptyList()): String = toJSon(tagsStr).toString()
    
    /**
     * Check if this theme needs an update by comparing its version with the locally saved version.
     * Lazy-loads the result and caches it.
     */
    fun checkIfNeedsUpdate(context: Context): Boolean {
        // A stored result is returned as is, even if isDownloaded has changed since, so setting
        // updateAvailable back to null is the only way to make it check again.
        updateAvailable?.let { return it }
        
        // Version 1 and themes that are not downloaded are always false and never read
        // preferences; the theme's own version goes in as the third argument.
        val needsUpdate = if (version != 1 && isDownloaded) {
            val loadedVersion = DyLocalPrefRepository.loadThemeVersion(context, packageName, version)
            // For example, version 3 with a saved 2 gives true, and with a saved 3 gives false.
            loadedVersion < version
        } else {
            false
        }
        // A false result is cached as well, just like a true one.
        updateAvailable = needsUpdate
        return needsUpdate
    }

    /**
     * Check if the given package name matches this theme.
     */
    fun isApplied(name: String): Boolean = (packageName == name)

    fun markUpdateHeight(mark: Boolean) {
        updateScreenHeight = mark
    }
    
    fun isInstalled(): Boolean = isDownloaded
    /**
     * Only an isPro value of exactly 1 counts as premium.
     */
    val isPremium: Boolean get() = isPro == 1

}
