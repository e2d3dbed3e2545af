/*
 * Builds a row of wallpaper items that can be reloaded. reload runs
 * loadDownloadsThemesInForeground on the IO dispatcher and passes this view as its listener. The
 * listener callback rebuilds the row from two lists, the downloaded DyWallpaper files and the
 * WallpaperResource entries. Each item holds a thumbnail loader and a lazy stream opener. A tap
 * opens that stream on the IO executor, hands it to WallpaperManager, and then shows a toast on
 * the main thread.
 */
package com.welrovan.smart.android.widget

import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.welrovan.smart.android.R
import com.welrovan.smart.android.Utilities
import com.welrovan.smart.android.core.api.AppExecutors
import com.welrovan.smart.android.dytheme.utils.DyWallpaper
import com.welrovan.smart.android.dytheme.utils.WallpaperLoader
import com.welrovan.smart.android.dytheme.utils.WallpaperResource
import com.welrovan.smart.android.dytheme.utils.loadDownloadsThemesInForeground
import com.welrovan.smart.android.settings.ui.ThemesActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

/**
 * The downloaded wallpapers (the downloaded themes' and the store's), as thumbnails in a row: a tap
 * sets that wallpaper; the button opens the theme store.
 */
class ThemesLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs),
    WallpaperLoader.WallpaperLoaderListener {

    /**
     * Coroutines launched here default to the main dispatcher; reload switches its work to IO
     * explicitly.
     */
    private val scope = MainScope()
    private val wallpapers: LinearLayout

    init {
        orientation = VERTICAL
        setBackgroundResource(R.color.themes_layout_bg)
        // Passing this as the root attaches the layout's children to this LinearLayout, so the
        // findViewById calls below can find them; the wallpapers val must be assigned here in
        // init.
        inflate(context, R.layout.layout_themes, this)
        wallpapers = findViewById(R.id.themes_wallpapers)
        findViewById<TextView>(R.id.themes_open_store).setOnClickListener {
            Utilities.startActivitySafely(context, Intent(context, ThemesActivity::class.java))
        }
    }

    /** Lists the downloaded wallpapers again. */
    fun reload() {
        // The results come back through loadDownloadsThemesInForegroundResult below, because this
        // view is the listener.
        scope.launch(Dispatchers.IO) { loadDownloadsThemesInForeground(context, this@ThemesLayout) }
    }

    override fun loadDownloadsThemesInForegroundResult(
        wallpapers: ArrayList<DyWallpaper>,
        resources: ArrayList<WallpaperResource>
    ) {
        // Clears the row first, so calling reload twice does not list the same wallpaper twice.
        this.wallpapers.removeAllViews()
        for (w in wallpapers) {
            // For downloaded files, Glide loads the thumbnail from w.thumb; the full file is only
            // opened when the item is tapped.
            add(w.name, { Glide.with(this).load(w.thumb).into(it) }) { FileInputStream(w.file) }
        }
        for (r in resources) {
            // For resource wallpapers, the thumbnail bitmap is already in memory, and the image is
            // read from a raw resource on tap.
            add(r.title, { it.setImageBitmap(r.thumbRes) }) { r.resource.openRawResource(r.resId) }
        }
    }

    private fun add(title: String, showThumb: (ImageView) -> Unit, open: () -> InputStream) {
        // attachToRoot is false, so the item gets its layout params from the row but is attached
        // only by the addView call below.
        val item = LayoutInflater.from(context).inflate(R.layout.item_themes_wallpaper, wallpapers, false)
        item.findViewById<TextView>(R.id.themes_wallpaper_name).text = title
        showThumb(item.findViewById(R.id.themes_wallpaper_thumb))
        item.setOnClickListener { setWallpaper(open) }
        wallpapers.addView(item)
    }

    private fun setWallpaper(open: () -> InputStream) {
        val app = context.applicationContext
        AppExecutors.executeOnIoThread {
            val set = try {
                // The use call closes the stream whether setStream succeeds or throws. Only an
                // IOException is turned into the failure toast.
                open().use { WallpaperManager.getInstance(app).setStream(it) }
                true
            } catch (e: IOException) {
                e.printStackTrace()
                false
            }
            // Toasts are shown from the main thread, so the result is handed back there from the
            // IO task.
            AppExecutors.executeOnMainThread {
                Toast.makeText(app, if (set) R.string.themes_wallpaper_set else R.string.themes_wallpaper_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
