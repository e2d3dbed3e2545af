/*
 * Maps one row of the Room table "wallpapers", holding server identity, counters, flags and id
 * lists. Constructor properties are persisted, while the @Ignore properties in the body hold
 * in-memory state that Room never reads or writes.
 */
package com.welrovan.smart.android.dytheme.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * Room has no built-in column type for List, so the list columns rely on a registered
 * TypeConverter. The synced_at and updated_synced_at columns back localCreatedAt and
 * localUpdatedAt, so SQL must use the column names.
 */
@Entity(tableName = "wallpapers")
data class DyWallpaperEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    val id: Int = 0,

    @ColumnInfo(name = "server_id")
    val serverId: Int,

    @ColumnInfo(name = "uuid", index = true)
    val uuid: String,

    @ColumnInfo(name = "version")
    val version: Int = 1,

    @ColumnInfo(name = "name", index = true)
    val name: String,

    @ColumnInfo(name = "creator")
    val creator: String,

    @ColumnInfo(name = "thumb")
    val thumb: String,

    @ColumnInfo(name = "downloads", index = true)
    var downloads: Int = 0,

    @ColumnInfo(name = "views", index = true)
    var views: Int = 0,

    @ColumnInfo(name = "likes", index = true)
    var likes: Int = 0,

    @ColumnInfo(name = "status", index = true)
    val status: Int = 1,

    @ColumnInfo(name = "tags", index = true)
    val tags: List<Int> = emptyList(),

    @ColumnInfo(name = "categories", index = true)
    val categories: List<Int> = emptyList(),

    @ColumnInfo(name = "colors", index = true)
    val colors: List<Int> = emptyList(),

    @ColumnInfo(name = "locality")
    val locality: List<String> = emptyList(),

    @ColumnInfo(name = "is_pro", index = true)
    val isPro: Int = 0,

    @ColumnInfo(name = "file_path")
    val filePath: String,

    @ColumnInfo(name = "updated_at", index = true)
    var updatedAt: Long,

    @ColumnInfo(name = "created_at")
    var createdAt: Long,

    @ColumnInfo(name = "is_top", index = true)
    var isTop: Int = 0,

    @ColumnInfo(name = "synced")
    var synced: Int,

    @ColumnInfo(name = "synced_at")
    var localCreatedAt: Long = 0,

    @ColumnInfo(name = "updated_synced_at")
    var localUpdatedAt: Long = 0
) {
    // Body properties sit outside the data-class constructor, so equals, hashCode, toString and
    // copy skip them, and copy() returns an instance with this reset to false.
    @Ignore
    var isDownloaded = false

    @Ignore
    var isLiked = false

    @Ignore
    var isViewed = false

    // Defaults to an empty list, so reading it before it is set yields no categories rather than
    // null.
    @Ignore
    var categoriesList: List<DyCategoryEntity> = emptyList()

    @Ignore
    var colorsList: List<DyColorsEntity> = emptyList()

    @Ignore
    var tagsList: List<DyTagsEntity> = emptyList()

    @Ignore
    var fileSizeFormatted: String = ""
}
