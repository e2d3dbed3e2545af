/*
 * Seeds the local database with categories, tags and colours read from two JSON files packed as
 * zip assets, one for themes and one for wallpapers. insertMasters is the entry point: it checks
 * for a stored theme colour on a background coroutine and, if none exists, runs initMasterInDB.
 * That method handles the theme file first and the wallpaper file second, each in its own try
 * block, so an error in one does not stop the other. Within each file, rows are upserted in a
 * fixed order: categories, then tags, then colours, all stamped with the file's TagType.
 */
package com.welrovan.smart.android.dytheme.db

import android.content.Context
import android.util.Log
import com.welrovan.smart.android.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.dytheme.db.entity.DyColorsEntity
import com.welrovan.smart.android.dytheme.db.entity.DyTagsEntity
import com.welrovan.smart.android.dytheme.utils.toCreatedTime
import com.welrovan.smart.android.dytheme.utils.toTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.util.zip.ZipInputStream
import kotlin.jvm.JvmStatic

object Helper {

    // Reads the named JSON entry from a zip in the assets; empty when it can't be found
    private suspend fun readJsonFromZipAsset(
        context: Context,
        zipFileName: String,
        targetJsonFileName: String
    ): String = withContext(Dispatchers.IO) {
        // Any failure while opening or reading the zip yields "", so callers cannot tell a missing
        // asset from a corrupt one, and an entry with no content looks the same as a missing one.
        try {
            context.assets.open(zipFileName).use { input ->
                ZipInputStream(input).use { zip ->
                    var entry = zip.nextEntry
                    // Entries are walked in stream order and matched by exact name, including any
                    // folder prefix, so "themes.json" inside a subfolder would not match.
                    while (entry != null) {
                        if (entry.name == targetJsonFileName) {
                            // The reader stops at the end of the current entry only, and returning
                            // here still closes both streams through the enclosing use blocks.
                            return@withContext zip.bufferedReader().readText()
                        }
                        entry = zip.nextEntry
                    }
                }
            }
            ""
        } catch (e: Exception) {
            ""
        }
    }

    @JvmStatic
    fun insertMasters(context: Context) {
        // The coroutine is launched and not returned, so the call comes back at once and callers
        // have no way to wait for the seeding to finish.
        CoroutineScope(Dispatchers.IO).launch {
            // Only Theme colours are checked, so if theme colours are present the wallpaper rows
            // are never reloaded here, even when they are absent.
            val lastUpdated = DyThemesDatabase.getDatabase(context).dyColorsDao()
                .getLatestTimeColors(TagType.Theme)
            // No colours yet means the masters were never loaded
            if (lastUpdated == null) initMasterInDB(context, DyThemesDatabase.getDatabase(context))
        }
    }

    /**
     * This is called by insertMasters when no theme colour is stored. It upserts rather than
     * checking for existing rows, so repeated calls depend on the DAO's upsert behaviour for
     * duplicates.
     */
    suspend fun initMasterInDB(context: Context, db: DyThemesDatabase) {
        val jsonString = readJsonFromZipAsset(context, "themes.zip", "themes.json")
        if (jsonString.isNotEmpty()) {
            try {
                val jsonObject = JSONObject(jsonString)

                // A missing or non-array key becomes an empty array, so its section is skipped
                // instead of throwing.
                val jTags = jsonObject.optJSONArray("tags") ?: JSONArray()
                val jCategories = jsonObject.optJSONArray("categories") ?: JSONArray()
                val jColors = jsonObject.optJSONArray("colors") ?: JSONArray()
                // Every category, tag and colour from themes.json is stored as Theme, and this is
                // what separates these rows from the wallpaper rows written below.
                val tagType = TagType.Theme

                // Parse and insert categories
                if (jCategories.length() > 0) {
                    val catDao = db.dyCategoriesDao()
                    for (i in 0 until jCategories.length()) {
                        // If an element is not an object, this is null, and the opt calls inside
                        // with throw. That jumps to the catch and leaves the rest of this file's
                        // rows unwritten.
                        val catJson = jCategories.optJSONObject(i)
                        with(catJson) {
                            // The status flag defaults to true when absent, and count defaults to
                            // 0. For example, {"status":false,"count":12} stores -1, while
                            // {"count":12} stores 12.
                            catDao.upsert(
                                category = DyCategoryEntity(
                                    remoteId = optInt("id"),
                                    name = optString("name"),
                                    createdAt = toCreatedTime(),
                                    updatedAt = toTime(),
                                    imagePath = optString("imagePath"),
                                    count = if (optBoolean(
                                            "status",
                                            true
                                        )
                                    ) optInt("count") else -1,
                                    type = tagType,
                                )
                            )

                        }
                    }
                }
                // Parse and insert tags
                if (jTags.length() > 0) {
                    val tagDao = db.dyTagsDao()
                    for (i in 0 until jTags.length()) {
                        val tagJson = jTags.optJSONObject(i)
                        with(tagJson) {
                            tagDao.upsert(
                                tags = DyTagsEntity(
                                    remoteId = optInt("id"),
                                    name = optString("name"),
                                    createdAt = toCreatedTime(),
                                    updatedAt = toTime(),
                                    count = if (optBoolean(
                                            "status",
                                            true
                                        )
                                    ) optInt("count") else -1,
                                    type = tagType,
                                )
                            )

                        }
                    }
                }
                // Parse and insert colors
                if (jColors.length() > 0) {
                    // Colours are written last, and insertMasters checks for a colour. If a
                    // failure occurs before this point, no theme colours are stored, so the next
                    // insertMasters call tries the whole seeding again.
                    val colorDao = db.dyColorsDao()
                    for (i in 0 until jColors.length()) {
                        val colorJson = jColors.optJSONObject(i)
                        with(colorJson) {
                            colorDao.upsert(
                                colors = DyColorsEntity(
                                    remoteId = optInt("id"),
                                    name = optString("name"),
                                    createdAt = toCreatedTime(),
                                    updatedAt = toTime(),
                                    hexCode = optString("hexCode"),
                                    count = if (optBoolean(
                                            "status",
                                            true
                                        )
                                    ) optInt("count") else -1,
                                    type = tagType,
                                )
                            )
                        }
                    }
                }

                // These counts are the lengths of the parsed arrays, not the number of rows
                // actually upserted.
                val message =
                    "Tag:${jTags.length()}: categories:${jCategories.length()} colors:${jColors.length()}"
                Log.d("initMaster: THEME", message)

            } catch (e: Exception) {
                // The exception is only printed. Execution then continues to the wallpaper file,
                // and rows already upserted from themes.json stay in place.
                e.printStackTrace()
            }

        } else {
            // The theme file could not be read, or it read as empty.
            Log.d("initMaster: THEME", "Tag:File Not Found")
        }
        // This runs whatever the outcome of the theme file, using the same parse-and-upsert steps
        // with only the asset and type changed.
        val jsonStringWall = readJsonFromZipAsset(context, "wallpapers.zip", "wallpapers.json")
        if (jsonStringWall.isNotEmpty()) {
            try {
                val jsonObject = JSONObject(jsonStringWall)

                val jTags = jsonObject.optJSONArray("tags") ?: JSONArray()
                val jCategories = jsonObject.optJSONArray("categories") ?: JSONArray()
                val jColors = jsonObject.optJSONArray("colors") ?: JSONArray()
                // Rows from wallpapers.json are stored as Wallpaper, so they can sit beside theme
                // rows with the same remote ids, depending on how the DAO keys them.
                val tagType = TagType.Wallpaper

                // Parse and insert categories
                if (jCategories.length() > 0) {
                    val catDao = db.dyCategoriesDao()
                    for (i in 0 until jCategories.length()) {
                        // As in the theme section, an element that is not an object aborts the
                        // remaining wallpaper rows through the catch below.
                        val catJson = jCategories.optJSONObject(i)
                        with(catJson) {
                            catDao.upsert(
                                category = DyCategoryEntity(
                                    remoteId = optInt("id"),
                                    name = optString("name"),
                                    createdAt = toCreatedTime(),
                                    updatedAt = toTime(),
                                    imagePath = optString("imagePath"),
                                    count = if (optBoolean(
                                            "status",
                                            true
                                        )
                                    ) optInt("count") else -1,
                                    type = tagType,
                                )
                            )

                        }
                    }
                }
                // Parse and insert tags
                if (jTags.length() > 0) {
                    val tagDao = db.dyTagsDao()
                    for (i in 0 until jTags.length()) {
                        val tagJson = jTags.optJSONObject(i)
                        with(tagJson) {
                            tagDao.upsert(
                                tags = DyTagsEntity(
                                    remoteId = optInt("id"),
                                    name = optString("name"),
                                    createdAt = toCreatedTime(),
                                    updatedAt = toTime(),
                                    count = if (optBoolean(
                                            "status",
                                            true
                                        )
                                    ) optInt("count") else -1,
                                    type = tagType,
                                )
                            )

                        }
                    }
                }
                // Parse and insert colors
                if (jColors.length() > 0) {
                    val colorDao = db.dyColorsDao()
                    for (i in 0 until jColors.length()) {
                        val colorJson = jColors.optJSONObject(i)
                        with(colorJson) {
                            // Wallpaper colours are not checked by insertMasters, so a failure
                            // before this loop is not retried on that basis.
                            colorDao.upsert(
                                colors = DyColorsEntity(
                                    remoteId = optInt("id"),
                                    name = optString("name"),
                                    createdAt = toCreatedTime(),
                                    updatedAt = toTime(),
                                    hexCode = optString("hexCode"),
                                    count = if (optBoolean(
                                            "status",
                                            true
                                        )
                                    ) optInt("count") else -1,
                                    type = tagType,
                                )
                            )

                        }
                    }
                }
                // Reports the array sizes for wallpapers.json in the same format as the theme log.
                val message =
                    "Tag:${jTags.length()}: categories:${jCategories.length()} colors:${jColors.length()}"
                Log.d("initMaster: Wallpaper", message)
            } catch (e: Exception) {
                // The exception is printed and swallowed. Wallpaper rows upserted before the
                // failure remain in the database.
                e.printStackTrace()
            }

        } else {
            // The wallpaper file could not be read, or it read as empty. Theme rows written
            // earlier are unaffected.
            Log.d("initMaster: Wallpaper", "Tag:File Not Found")
        }
    }
}
