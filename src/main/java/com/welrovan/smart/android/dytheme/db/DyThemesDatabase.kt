/*
 * Declares the Room database of the theme store, its DAOs and the converters for list columns.
 * getDatabase keeps one instance built from the application context and rebuilds it only when it
 * is called with a different application context. The DAOs upsert master rows and downloaded
 * wallpapers, read categories by type and wallpapers by newest sync first, and report the newest
 * colour update time.
 */
package com.welrovan.smart.android.dytheme.db

import android.content.Context
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import androidx.room.Upsert
import com.welrovan.smart.android.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.dytheme.db.entity.DyColorsEntity
import com.welrovan.smart.android.dytheme.db.entity.DyTagsEntity
import com.welrovan.smart.android.dytheme.db.entity.DyWallpaperEntity
import org.json.JSONArray

/** The theme store's database: the masters (categories, tags, colours) and the downloaded wallpapers. */
@Database(
    entities = [DyCategoryEntity::class, DyTagsEntity::class, DyColorsEntity::class, DyWallpaperEntity::class],
    version = 1,
    exportSchema = false
)
/**
 * Lets entity fields of type List<Int> and List<String> be stored as text columns through
 * DyConverters.
 */
@TypeConverters(DyConverters::class)
abstract class DyThemesDatabase : RoomDatabase() {
    abstract fun dyCategoriesDao(): DyCategoriesDao
    abstract fun dyTagsDao(): DyTagsDao
    abstract fun dyColorsDao(): DyColorsDao
    abstract fun dyWallpapersDao(): DyWallpapersDao

    companion object {
        private var instance: DyThemesDatabase? = null
        private var appContext: Context? = null

        /** One database per application. */
        @JvmStatic
        @Synchronized
        fun getDatabase(context: Context): DyThemesDatabase {
            // Keying on the application context keeps any Activity passed in from being held by
            // the singleton.
            val app = context.applicationContext
            // @Synchronized makes the check and the build one step, so concurrent callers share
            // one instance.
            if (instance == null || appContext !== app) {
                instance = Room.databaseBuilder(app, DyThemesDatabase::class.java, "dy_themes.db").build()
                appContext = app
            }
            return instance!!
        }
    }
}

@Dao
interface DyCategoriesDao {
    @Upsert
    suspend fun upsert(category: DyCategoryEntity)

    /**
     * Returns the categories of one TagType in the server's id order.
     */
    @Query("SELECT * FROM categories WHERE type = :type ORDER BY remoteId")
    suspend fun getCategories(type: TagType): List<DyCategoryEntity>
}

@Dao
interface DyTagsDao {
    @Upsert
    suspend fun upsert(tags: DyTagsEntity)
}

@Dao
interface DyColorsDao {
    @Upsert
    suspend fun upsert(colors: DyColorsEntity)

    /** The newest update time of the colours of that type; null when there are none. */
    @Query("SELECT MAX(updatedAt) FROM colors WHERE type = :type")
    suspend fun getLatestTimeColors(type: TagType): Long?
}

@Dao
interface DyWallpapersDao {
    @Upsert
    fun upsert(wallpaper: DyWallpaperEntity)

    @Query("SELECT * FROM wallpapers ORDER BY synced_at DESC")
    suspend fun getAll(): List<DyWallpaperEntity>
}

/** Stores the wallpapers' id and name lists as JSON arrays. */
class DyConverters {
    @TypeConverter
    fun fromIntList(list: List<Int>): String = JSONArray(list).toString()

    @TypeConverter
    fun toIntList(value: String): List<Int> = JSONArray(value).let { a -> List(a.length()) { a.getInt(it) } }

    @TypeConverter
    fun fromStringList(list: List<String>): String = JSONArray(list).toString()

    @TypeConverter
    fun toStringList(value: String): List<String> = JSONArray(value).let { a -> List(a.length()) { a.getString(it) } }
}
