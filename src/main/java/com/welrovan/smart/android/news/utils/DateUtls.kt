/*
 * Reads and stores the news language in the "pref_language" preferences, turns HTML into plain
 * text, and turns "yyyy-MM-dd'T'HH:mm:ss" timestamps into relative or formatted display strings.
 * Each string helper returns its input unchanged when parsing fails, so callers can show the raw
 * value instead of handling an exception.
 */
package com.welrovan.smart.android.news.utils

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.text.Html
import com.welrovan.smart.android.core.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Get the news language, falling back to the user's app language.
 */
fun Context.getLang(): String {
    // The fallback chain is "news_language", then "key_language", then "en" when neither key has
    // been stored.
    val prefs: SharedPreferences = getSharedPreferences("pref_language", Context.MODE_PRIVATE)
    val deviceLang = prefs.getString("key_language", "en") ?: "en"

    return prefs.getString("news_language", null) ?: deviceLang
}

/**
 * commit() writes synchronously, so a getLang() call right after sees the new code; the Boolean
 * result is ignored.
 */
fun Context.setNewsLanguage(code: String) {
    getSharedPreferences("pref_language", Context.MODE_PRIVATE)
        .edit()
        .putString("news_language", code)
        .commit()
}
/**
 * Strips markup and decodes entities, using the legacy flag from API 24 onward and the deprecated
 * one-argument overload below that.
 */
fun String.validateHtml(): String {
    return try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY).toString()
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(this).toString()
        }
    } catch (_: Exception) {
        this
    }
}

fun String.toSmartTime(context: Context): String {
    return try {
        // The parser uses the device's default time zone, so the timestamp is read as local time.
        val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        val date = parser.parse(this) ?: return this

        val now = Calendar.getInstance()
        // A timestamp in the future gives a negative difference and so lands in the first branch.
        val diffMillis = now.timeInMillis - Calendar.getInstance().apply {
            time = date
        }.timeInMillis

        // Each TimeUnit conversion truncates: 90 minutes gives hours 1 (txt_hr), 25 hours gives
        // days 1 (yesterday), and 6 days 23 hours still gives days 6 (weekday name).
        val seconds = TimeUnit.MILLISECONDS.toSeconds(diffMillis)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(diffMillis)
        val hours = TimeUnit.MILLISECONDS.toHours(diffMillis)
        val days = TimeUnit.MILLISECONDS.toDays(diffMillis)

        when {
            seconds < 60 -> context.getString(R.string.txt_now)
            minutes < 60 -> context.getString(R.string.txt_min, minutes)
            hours == 1L -> context.getString(R.string.txt_hr, hours)
            hours in 2..23 -> context.getString(R.string.txt_hrs, hours)
            days == 1L -> context.getString(R.string.txt_yesterday, SimpleDateFormat("hh:mm a", Locale.getDefault()).format(date))
            days in 2..6 -> SimpleDateFormat("EEEE hh:mm a", Locale.getDefault()).format(date)
            else -> {
                val cal = Calendar.getInstance()
                cal.time = date
                val nowCal = Calendar.getInstance()
                if (cal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)) {
                    SimpleDateFormat("dd MMM hh:mm a", Locale.getDefault()).format(date)
                } else {
                    SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault()).format(date)
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        this
    }
}

/**
 * Returns the input when it fails to parse or either pattern is invalid, since SimpleDateFormat
 * throws for a bad pattern.
 */
fun String.toFormattedDate(
    inputPattern: String = "yyyy-MM-dd'T'HH:mm:ss",
    outputPattern: String = "dd MMM yyyy"
): String {
    return try {
        val input = SimpleDateFormat(inputPattern, Locale.getDefault())
        val output = SimpleDateFormat(outputPattern, Locale.getDefault())
        output.format(input.parse(this) ?: return this)
    } catch (e: Exception) {
        this
    }
}
