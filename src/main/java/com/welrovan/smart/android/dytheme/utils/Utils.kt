/*
 * Reads the colours and flags that an installed theme package declares in its config XML, and
 * closes streams while ignoring errors on close.
 */
package com.welrovan.smart.android.dytheme.utils

import android.content.Context
import android.graphics.Color
import com.welrovan.smart.android.diy.themepack.BaseThemeHelper
import com.welrovan.smart.android.diy.themepack.PackageThemeHelper
import org.xmlpull.v1.XmlPullParser
import java.io.Closeable

object Utils {

    /** The colours (#RRGGBB or #AARRGGBB) and flags of an installed theme package's res/xml/config.xml. */
    fun parseAppConfig(context: Context, packageName: String): Pair<HashMap<String, Int>, HashMap<String, Boolean>> {
        val colors = HashMap<String, Int>()
        val bools = HashMap<String, Boolean>()
        try {
            val xml = PackageThemeHelper.getXml(context.packageManager, packageName, BaseThemeHelper.CONFIG)
            // With no XML the loop is skipped and both maps come back empty.
            while (xml != null && xml.next() != XmlPullParser.END_DOCUMENT) {
                if (xml.eventType != XmlPullParser.START_TAG) continue
                val name = xml.getAttributeValue(null, "name") ?: continue
                val value = xml.getAttributeValue(null, "value")?.trim() ?: continue
                // Seven characters fits "#RRGGBB" and nine fits "#AARRGGBB". Other lengths are
                // skipped.
                if (xml.name == "color" && value.startsWith("#") && (value.length == 7 || value.length == 9)) {
                    colors[name] = Color.parseColor(value)
                } else if (xml.name == "bool" && (value.equals("true", true) || value.equals("false", true))) {
                    bools[name] = value.toBoolean()
                }
            }
        } catch (e: Exception) {
            // An exception ends the scan, and the maps keep the entries read before it.
            e.printStackTrace()
        }
        return Pair(colors, bools)
    }

    fun closeSilently(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: Exception) {
        }
    }
}
