package com.welrovan.smart.android.dytheme.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.welrovan.smart.android.dytheme.db.TagType
import org.json.JSONObject

@Entity(tableName = "categories")
data class DyCategoryEntity(
    @PrimaryKey(autoGenerate = true)
    val localId: Int = 0,
    val remoteId: Int,
    val name: String,
    val imagePath: String,
    var updatedAt: Long,
    var createdAt: Long,
    val type: TagType = TagType.Theme,
    var count: Int = 0
) {
    fun toJSON() = JSONObject().apply {
        // The JSON "id" is remoteId, not localId.
        put("id", remoteId)
        put("name", name)
    }
}
