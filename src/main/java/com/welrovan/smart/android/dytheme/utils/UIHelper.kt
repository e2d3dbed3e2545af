/*
 * Holds the launcher's current theme as mutable singleton state: icon, search bar, clock-layer and
 * wallpaper bitmaps, label and clock colors, a shadow flag, and pixel sizes. There are two ways to
 * fill it. `load` takes an installed package name, reads its colors through `Utils.parseAppConfig`
 * and its drawables by resource name. `loadTheme` points `baseFileDir` at an unpacked theme folder
 * and reads only colors from its `config.xml`. Both run on `Dispatchers.IO` and then call the
 * given `Runnable` on that same background thread. Once `baseFileDir` names an existing folder,
 * `loadBitmap` reads from that folder instead of package resources.
 */
package com.welrovan.smart.android.dytheme.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.util.TypedValue
import com.welrovan.smart.android.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.dytheme.repository.DyLocalPrefRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

object UIHelper {

    /**
     * Each bitmap stays null until `loadBitmaps` runs, which overwrites it with null whenever its
     * asset can't be found.
     */
    var icon: Bitmap? = null
    var arrow: Bitmap? = null
    var searchBg: Bitmap? = null

    var appAll: Bitmap? = null
    var appCamera: Bitmap? = null
    var appPhone: Bitmap? = null
    var appMessage: Bitmap? = null
    var appContact: Bitmap? = null
    var appSettings: Bitmap? = null
    var appThemes: Bitmap? = null
    var appBrowser: Bitmap? = null
    var appChrome: Bitmap? = null

    var widget: Bitmap? = null
    var wallpaper: Bitmap? = null

    /**
     * These are defaults; a loaded config replaces a value only when it carries the matching key,
     * so values left over from an earlier theme persist otherwise.
     */
    var indicatorNormal: Int = Color.parseColor("#BFFFFFFF")
    var indicatorSelected: Int = Color.WHITE
    var textColor: Int = Color.WHITE
    var timeColor: Int = Color.WHITE
    var timeShadow: Int = Color.parseColor("#bf000000")
    var timeColorAM: Int = Color.WHITE
    var dateColor = Color.WHITE
    var searchColor = Color.WHITE
    var layerBack: Bitmap? = null
    var layerMid: Bitmap? = null
    var layerTop: Bitmap? = null
    var appPlayStore: Bitmap? = null
    var appGallery: Bitmap? = null
    var textShadow: Int = Color.parseColor("#bf000000")

    /**
     * Converts fixed sizes to pixels for the current display; for example, at density 2.0, 56dp
     * gives 112 px. The sp value also follows the user's font scale, and the dp results are
     * truncated by `toInt`.
     */
    fun init(context: Context) {
        iconTextSizePx = TypedValue
            .applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                15f,
                context.resources.displayMetrics
            )
        iconSizePx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            56f,
            context.resources.displayMetrics
        ).toInt()
        iconDrawablePaddingPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            10f,
            context.resources.displayMetrics
        ).toInt()
    }

    /**
     * Suspends the caller while the package is loaded off the main thread.
     */
    suspend fun load(
        context: Context,
        pack: String, loader: Runnable
    ) = withContext(Dispatchers.IO) { loadPackInBackground(pack, context, loader) }

    /**
     * Parses `config.xml` from `baseFileDir` into temporary maps first, so only keys that parsed
     * cleanly reach the fields.
     */
    private fun loadDyColors() {
        val colors: MutableMap<String?, Int> = LinkedHashMap()
        val bools: MutableMap<String?, Boolean> = LinkedHashMap()

        try {
            val parser = parseXml("config")
            // Tags other than START_TAG are skipped. If the file is missing or unreadable, parser
            // is null and every current value is kept.
            while (parser != null && parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) {
                    continue
                }

                // The per-element try means one malformed entry is dropped without ending the
                // loop.
                try {
                    val name = parser.name
                    val nameAttr = parser.getAttributeValue(null, "name")
                    val valueAttr = parser.getAttributeValue(null, "value")
                    // Trimming removes surrounding whitespace and control characters.
                    val value = valueAttr?.trim { it <= ' ' }

                    // Only `#RRGGBB` or `#AARRGGBB` lengths pass; "#FF0000" (7 chars) is kept,
                    // "#F00" is skipped. Bad hex digits at a valid length make `parseColor` throw,
                    // which the inner catch swallows.
                    if (name == "color") {
                        if (value != null && value.startsWith("#")
                            && (value.length == 7 || value.length == 9)
                        ) {
                            // An element without a `name` attribute is stored under a null key,
                            // which none of the lookups below reads.
                            colors[nameAttr] = Color.parseColor(value)
                        }
                    } else if (name == "bool") {
                        // `toBoolean` ignores case, so "TRUE" becomes true.
                        if (value != null && (value.equals("true", ignoreCase = true)
                                    || value.equals("false", ignoreCase = true))
                        ) {
                            bools[nameAttr] = value.toBoolean()
                        }
                    }
                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
        }
        if (colors.containsKey("search_divider_color")) searchColor = colors["search_divider_color"]!!
        if (colors.containsKey("clock_time")) timeColor = colors["clock_time"]!!
        if (colors.containsKey("clock_time_shadow")) timeShadow = colors["clock_time_shadow"]!!
        if (colors.containsKey("clock_time_am")) timeColorAM =
            colors["clock_time_am"]!!
        if (colors.containsKey("clock_date")) dateColor = colors["clock_date"]!!
        if (colors.containsKey("workspace_label_text")) textColor = colors["workspace_label_text"]!!
        if (colors.containsKey("workspace_label_shadow")) textShadow =
            colors["workspace_label_shadow"]!!

        if (colors.containsKey("indicator_selected")) indicatorSelected =
            colors["indicator_selected"]!!
        if (colors.containsKey("indicator_normal")) indicatorNormal =
            colors["indicator_normal"]!!

        if (bools.containsKey("workspace_lable_is_shadow")) enableShadow =
            bools["workspace_lable_is_shadow"]!!
    }

    /**
     * Returns a new map of the current values in a fixed insertion order; later theme loads don't
     * change a map already returned.
     */
    fun getColorMap(): Map<String, Int> {
        val colors: MutableMap<String, Int> = LinkedHashMap()
        colors["indicator_normal"] = indicatorNormal
        colors["indicator_selected"] = indicatorSelected
        colors["workspace_label_text"] = textColor
        colors["workspace_label_shadow"] = textShadow
        colors["clock_time"] = timeColor
        colors["clock_time_am"] = timeColorAM
        colors["clock_date"] = dateColor
        colors["search_divider_color"] = searchColor
        return colors
    }

    fun getBoolMap(): Map<String, Boolean> {
        val bools: MutableMap<String, Boolean> = LinkedHashMap()
        bools["workspace_lable_is_shadow"] = enableShadow
        return bools
    }

    /**
     * Relies on `packageName` having been set beforehand, as `loadPackInBackground` does.
     */
    private fun loadColors(context: Context) {
        val pair = Utils.parseAppConfig(context, packageName)
        val colors: HashMap<String, Int> = pair.first
        val bools: HashMap<String, Boolean> = pair.second
        if (colors.containsKey("search_divider_color")) searchColor = colors["search_divider_color"]!!
        if (colors.containsKey("clock_time")) timeColor = colors["clock_time"]!!
        if (colors.containsKey("clock_time_shadow")) timeShadow = colors["clock_time_shadow"]!!
        if (colors.containsKey("clock_time_am")) timeColorAM =
            colors["clock_time_am"]!!
        if (colors.containsKey("clock_date")) dateColor = colors["clock_date"]!!
        if (colors.containsKey("workspace_label_text")) textColor = colors["workspace_label_text"]!!
        if (colors.containsKey("workspace_label_shadow")) textShadow =
            colors["workspace_label_shadow"]!!

        if (colors.containsKey("indicator_selected")) indicatorSelected =
            colors["indicator_selected"]!!
        if (colors.containsKey("indicator_normal")) indicatorNormal =
            colors["indicator_normal"]!!

        if (bools.containsKey("workspace_lable_is_shadow")) enableShadow =
            bools["workspace_lable_is_shadow"] ?: false
    }

    /**
     * Every field is reassigned, so an asset missing from the new source clears the bitmap from
     * the previous one.
     */
    private fun loadBitmaps() {
        appAll = loadBitmap("app_allapps")
        appBrowser = loadBitmap("app_browser")
        appCamera = loadBitmap("app_camera")
        appContact = loadBitmap("app_contact")
        appGallery = loadBitmap("app_gallery")
        appChrome = loadBitmap("app_google_chrome")
        appPlayStore = loadBitmap("app_google_play")
        appSettings = loadBitmap("app_launcher_setting")
        appThemes = loadBitmap("app_launcher_theme")
        appMessage = loadBitmap("app_message")
        appPhone = loadBitmap("app_phone")
        layerBack = loadBitmap("clock_widget_layer_back")
        layerMid = loadBitmap("clock_widget_layer_middle")
        layerTop = loadBitmap("clock_widget_layer_top")
        searchBg = loadBitmap("search_bar_bg")
        arrow = loadBitmap("search_bar_icon_arrow")
        icon = loadBitmap("search_bar_icon_search")
        wallpaper = loadBitmap("single_wallpaper")
        widget = loadBitmap("weather_icon_sunny")
    }

    /**
     * Only the file's base name is used: a file at "/x/beach.png" leads to "images/beach.jpg"
     * under `baseFileDir`. A failed decode keeps the current wallpaper.
     */
    suspend fun loadWallpaper(file: File) {
        val wp = withContext(Dispatchers.IO) {
            loadWallpaperBitmap(file)
        }
        if (wp != null) wallpaper = wp
    }

    /**
     * Suspends the caller while the theme folder is read on the IO dispatcher.
     */
    suspend fun loadTheme(context: Context, theme: DyThemeEntity, loader: Runnable) =
        withContext(Dispatchers.IO) { loadThemeInBackground(context, theme, loader) }

    var enableShadow = false
    var packageName: String = ""
    /**
     * Set only by `loadThemeInBackground`; `packageResources` is set only by
     * `loadPackInBackground`.
     */
    private var baseFileDir: File? = null
    private var packageResources: Resources? = null

    // Unpacked theme files take precedence over the resources of an installed theme package
    private fun loadBitmap(tag: String): Bitmap? {
        // An existing theme folder wins even when a package load has just set `packageResources`.
        if (baseFileDir?.exists() == true) return getBitmap(tag)
        if (packageResources == null) return null
        val res = packageResources!!
        // `getIdentifier` returns 0 when no drawable of that name exists, which leads to null
        // below.
        val id = res.getIdentifier(
            tag,
            "drawable",
            packageName
        )
        return if (id > 0) {
            BitmapFactory.decodeResource(
                res,
                id
            )
        } else {
            null
        }
    }

    /**
     * `getPackageInfo` throws when the package isn't installed, and the caller's own resources are
     * returned instead.
     */
    fun Context.getAppResource(pac: String): Resources {
        return try {
            packageManager.getPackageInfo(pac, 0)
            return packageManager.getResourcesForApplication(pac)
        } catch (e: Exception) {
            resources
        }
    }

    /**
     * Looks only for a `.jpg` file under the theme folder's `images` directory. Decode errors are
     * logged and yield null, and the stream is closed in every case.
     */
    fun getWallpaper(wallpaper: String): Bitmap? {
        var input: InputStream? = null
        try {
            val filesDir = File(baseFileDir, "images")
            var file = File(filesDir, "$wallpaper.jpg")
            if (!file.exists()) return null
            input = FileInputStream(file)
            return BitmapFactory.decodeStream(input)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            Utils.closeSilently(input)
        }
        return null
    }


    /**
     * The whole file is read into memory. Only I/O and XML setup errors are caught here; other
     * exceptions reach `loadDyColors`, whose outer catch keeps the current values.
     */
    private fun parseXml(name: String): XmlPullParser? {
        try {
            val file = File(baseFileDir, "$name.xml")
            // Read whole, so the file is closed before the parser is handed back.
            val inputStream: InputStream = ByteArrayInputStream(file.readBytes())
            val factory = XmlPullParserFactory.newInstance()
            val xmlPullParser = factory.newPullParser()
            xmlPullParser.setInput(inputStream, Charsets.UTF_8.name())
            return xmlPullParser
        } catch (e: IOException) {
            Log.e("Error getXml", "Failed to get $name")
        } catch (e: XmlPullParserException) {
            Log.e("Error getXml", "Failed to get $name")
        }
        return null
    }

    /**
     * `decodeFile` itself returns null for a file it can't decode, so a found but corrupt image
     * also gives null.
     */
    fun getBitmap(name: String): Bitmap? {
        try {
            val file = getImageFile(name)
            if (file != null) {
                return BitmapFactory.decodeFile(file.absolutePath)
            }
        } catch (e: Exception) {
            Log.e("Error getBitmap", "Failed to get bitmap $name")
        }
        return null
    }

    /**
     * Tries extensions in order png, jpg, webp, then the bare name. For example, with only
     * "app_phone.webp" present, the third check matches.
     */
    private fun getImageFile(name: String): File? {
        try {
            val filesDir = File(baseFileDir, "images")
            var filename = File(filesDir, "$name.png")
            if (!filename.exists()) {
                filename = File(filesDir, "$name.jpg")
            }
            if (!filename.exists()) {
                filename = File(filesDir, "$name.webp")
            }
            if (!filename.exists()) {
                filename = File(filesDir, name)
            }
            if (filename.exists()) {
                return filename
            }
        } catch (e: Exception) {
            Log.e("Error getBitmap", "Failed to get bitmap $name")
        }
        return null
    }

    private fun loadWallpaperBitmap(file: File): Bitmap? {
        return getWallpaper(file.nameWithoutExtension)
    }

    /**
     * Order matters: `packageName` must be set before `loadColors` reads the config, and
     * `packageResources` before `loadBitmaps` looks up drawables. The loader runs last, on the IO
     * thread.
     */
    private fun loadPackInBackground(pack: String, context: Context, loader: Runnable) {
        packageName = pack
        packageResources = context.getAppResource(pack)
        loadColors(context)
        loadBitmaps()
        loader.run()
    }

    /**
     * Reloads colors only; bitmaps already loaded stay in place until `load` runs again.
     */
    private fun loadThemeInBackground(context: Context, theme: DyThemeEntity, loader: Runnable) {
        baseFileDir = DyLocalPrefRepository.getThemeFolder(context, theme.packageName)
        loadDyColors()
        loader.run()
    }

    /**
     * Placeholders used until `init` replaces them with values computed for the display.
     */
    var iconSizePx = 56
    var iconTextSizePx = 14f
    var iconDrawablePaddingPx = 10
    var textTypeface = Typeface.DEFAULT
}
