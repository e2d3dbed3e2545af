package com.welrovan.smart.android.dytheme.utils

import android.content.Context
import com.welrovan.smart.android.Utilities
import com.welrovan.smart.android.settings.AppSettings
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONArray
import org.json.JSONObject

fun Context.isNetworkAvailable(): Boolean = Utilities.isNetworkAvailable(this)

/**
 * optInt turns null or non-numeric entries into 0, so the list always has the array's length.
 */
fun JSONArray.toIntList(): List<Int> = List(length()) { optInt(it) }

/** The time the item was last updated ("time", epoch millis), as DyThemeEntity.toJSon writes it. */
fun JSONObject.toTime(): Long = optLong("time")

/** The time the item was created ("created", epoch millis). */
fun JSONObject.toCreatedTime(): Long = optLong("created")

/** A path on the theme server (e.g. "themes/images/sea.png") as a full URL; full URLs stay as they are. */
fun String.toWallpaperUrl(): String =
    AppSettings.get().getString(AppSettings.KEY_THEME_SERVER, "").toHttpUrlOrNull()?.resolve(this)?.toString() ?: this
