/*
 * A trending entry built from a JSON object by fromJSON, which fills only the constructor fields.
 * The theme, wallpaper and colorsList properties start empty and must be set separately.
 */
package com.welrovan.smart.android.dytheme.model

import com.welrovan.smart.android.dytheme.db.TagType
import com.welrovan.smart.android.dytheme.db.entity.DyColorsEntity
import com.welrovan.smart.android.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.dytheme.utils.toIntList

import org.json.JSONException
import org.json.JSONObject

data class TrendingItem(
    val id: Int,
    val itemType: TagType,
    val name: String,
    val score: Int,
    val thumb: String,
    val colors: List<Int>,
) {
    /**
     * Body properties, so they are left out of equals, hashCode, toString and copy.
     */
    var theme: DyThemeEntity? = null
    var wallpaper: DyWallpaperEntity? = null
    var colorsList : List<DyColorsEntity> = emptyList()

    companion object {
        // Throws JSONException when id, name, trendingScore or thumbnailPath is missing or cannot
        // be converted to the needed type.
        @Throws(JSONException::class)
        fun fromJSON(json: JSONObject, type: TagType): TrendingItem {
            return TrendingItem(
                json.getInt("id"),
                type,
                name = json.getString("name"),
                score = json.getInt("trendingScore"),
                thumb = json.getString("thumbnailPath"),
                colors = json.optJSONArray("colors")?.toIntList() ?: emptyList()
            )
        }
    }
}
