/*
 * Binds the generic store repository to themes. Items are parsed from JSON into DyThemeEntity,
 * identified by uuid and marked as downloaded from the local download prefs. The downloaded list
 * comes from the theme JSON stored at download time. A single instance is created lazily, and its
 * companion also restores the applied theme's colours at start and turns store JSON into entities.
 */
package com.welrovan.smart.android.dytheme.repository

import android.content.Context
import com.welrovan.smart.android.diy.themepack.BaseThemeHelper
import com.welrovan.smart.android.dytheme.db.TagType
import com.welrovan.smart.android.dytheme.db.ThemeType
import com.welrovan.smart.android.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.dytheme.utils.UIHelper
import com.welrovan.smart.android.dytheme.utils.toCreatedTime
import com.welrovan.smart.android.dytheme.utils.toTime
import com.welrovan.smart.android.settings.AppSettings
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/** The store's themes; the server sends each one in the form DyThemeEntity.toJSon writes. */
class DyThemeRepository private constructor() : DyStoreRepository<DyThemeEntity>(TagType.Theme, "themes") {

    override fun parse(json: JSONObject) = fromJSON(json)

    override fun uuidOf(item: DyThemeEntity) = item.uuid

    override fun updateDownloaded(item: DyThemeEntity) {
        // appContext must already be set, as loadMasters does, before any item is checked.
        item.isDownloaded = DyLocalPrefRepository.isThemeDownloaded(appContext, item.packageName)
        item.updateAvailable = null
    }

    override suspend fun loadDownloads(context: Context): List<DyThemeEntity> =
        DyLocalPrefRepository.getDownloadedThemes(context).map { fromJSON(JSONObject(it)).apply { isDownloaded = true } }

    companion object {
        private val repository by lazy { DyThemeRepository() }

        @JvmStatic
        fun getInstance() = repository

        /** At start: the colours of the downloaded theme that the theme setting names go back into UIHelper, as applying it loaded them. */
        @JvmStatic
        fun loadAppliedTheme(context: Context) {
            // The setting holds the folder name; removing the prefix leaves the package-derived
            // name that isApplied compares against.
            val name = AppSettings.get().getString(AppSettings.KEY_THEME, "").removePrefix(BaseThemeHelper.DIY_THEME_STARTS)
            // runBlocking holds the calling thread until the prefs are read and the colours are
            // loaded.
            runBlocking {
                repository.loadDownloads(context).firstOrNull { it.isApplied(name) }
                    ?.let { UIHelper.loadTheme(context, it) {} }
            }
        }

        /** A theme from its JSON (DyThemeEntity.toJSon's keys, and the server's id, creator, filePath, isPro, isTop). */
        @JvmStatic
        fun fromJSON(json: JSONObject): DyThemeEntity = with(json) {
            // Missing keys take the opt defaults: version 1, minSdk 17, rating and ratio 0, and an
            // empty screens list.
            val screens = optJSONArray("screens")
            DyThemeEntity(
                serverId = optInt("id"),
                uuid = optString("uuid"),
                version = optInt("version", 1),
                name = optString("name"),
                packageName = optString("packageName"),
                creator = optString("creator"),
                thumb = optString("urlThumb"),
                downloads = optInt("downloads"),
                views = optInt("views"),
                likes = optInt("likes"),
                screens = if (screens == null) emptyList() else List(screens.length()) { screens.getString(it) },
                tags = ids(optString("tagsInt")),
                categories = ids(optString("categoriesInt")),
                colors = ids(optString("colorsInt")),
                isPro = optInt("isPro"),
                icon = optString("icon"),
                promo = optString("promo"),
                filePath = optString("filePath"),
                rating = optDouble("rating", 0.0).toFloat(),
                updatedAt = toTime(),
                createdAt = toCreatedTime(),
                isTop = optInt("isTop"),
                minSdk = optInt("minSdk", 17),
                ratio = optDouble("ratio", 0.0).toFloat(),
                synced = 1,
                themeType = ThemeType.DyTheme
            )
        }

        /**
         * For example, "3, 7,x" gives [3, 7]; entries that are not integers are dropped, so an
         * absent key, read as an empty string, gives an empty list.
         */
        private fun ids(joined: String) = joined.split(",").mapNotNull { it.trim().toIntOrNull() }
    }
}
