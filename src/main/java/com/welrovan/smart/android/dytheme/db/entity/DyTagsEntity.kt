package com.welrovan.smart.android.dytheme.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.welrovan.smart.android.dytheme.db.TagType

/**
 * Leaving localId at 0 lets Room assign a new key on insert.
 */
@Entity(tableName = "tags")
data class DyTagsEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "local_id")
    val localId: Int = 0,

    @ColumnInfo(name = "remote_id", index = true)
    val remoteId: Int,

    @ColumnInfo(name = "name", index = true)
    val name: String,

    @ColumnInfo(name = "updated_at", index = true)
    var updatedAt: Long,

    @ColumnInfo(name = "created_at")
    var createdAt: Long,

    @ColumnInfo(name = "type")
    val type: TagType = TagType.Theme,

    @ColumnInfo(name = "count")
    var count: Int = 0
)
