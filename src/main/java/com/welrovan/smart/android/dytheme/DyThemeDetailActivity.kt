/*
 * Shows one store theme, passed as JSON in the intent, and drives a single action button through
 * the download, update, apply and applied states. onCreate parses the entity and marks it
 * downloaded from the local prefs before setViews binds the views, so the first label already
 * reflects local state. Downloading fetches the zip on the IO dispatcher, unpacks it into the
 * theme folder, records it in DyLocalPrefRepository and then applies it. Applying stores the
 * folder name as the theme setting, re-initialises ThemeHelper and loads the theme's colours into
 * UIHelper. All of this work runs in a MainScope that onDestroy cancels.
 */
package com.welrovan.smart.android.dytheme

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.welrovan.smart.android.R
import com.welrovan.smart.android.diy.ThemeHelper
import com.welrovan.smart.android.diy.themepack.BaseThemeHelper
import com.welrovan.smart.android.dytheme.api.DyApiService
import com.welrovan.smart.android.dytheme.api.NetworkResponse
import com.welrovan.smart.android.dytheme.api.initAct
import com.welrovan.smart.android.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.dytheme.repository.DyThemeRepository
import com.welrovan.smart.android.dytheme.utils.UIHelper
import com.welrovan.smart.android.dytheme.utils.toWallpaperUrl
import com.welrovan.smart.android.settings.AppSettings
import com.welrovan.smart.android.settings.ui.ThemesActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.util.zip.ZipInputStream

/**
 * A store theme (its JSON in ThemesActivity.EXTRA_THEME): its preview, name and creator, and one
 * button that downloads it (or its update) into its theme folder and applies it, or applies the
 * downloaded one.
 */
open class DyThemeDetailActivity : AppCompatActivity() {

    private val scope = MainScope()
    private lateinit var dyTheme: DyThemeEntity
    private lateinit var action: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dy_theme_detail)
        // A missing extra parses as an empty JSON object, so the entity gets fromJSON's defaults
        // instead of a crash.
        dyTheme = DyThemeRepository.fromJSON(JSONObject(intent.getStringExtra(ThemesActivity.EXTRA_THEME) ?: "{}"))
        dyTheme.isDownloaded = DyLocalPrefRepository.isThemeDownloaded(this, dyTheme.packageName)
        setViews()
    }

    protected open fun setViews() {
        title = dyTheme.name
        findViewById<TextView>(R.id.dy_detail_name).text = dyTheme.name
        findViewById<TextView>(R.id.dy_detail_creator).text = getString(R.string.themes_by, dyTheme.creator, dyTheme.downloads)
        Glide.with(this).load(dyTheme.thumb.toWallpaperUrl()).into(findViewById(R.id.dy_detail_preview))
        action = findViewById(R.id.dy_detail_action)
        // A click downloads when nothing is stored locally or checkIfNeedsUpdate reports an
        // update; otherwise it applies the downloaded theme.
        action.setOnClickListener { if (!dyTheme.isDownloaded || dyTheme.checkIfNeedsUpdate(this)) download() else apply() }
        showAction()
    }

    /**
     * The theme setting holds the folder name, which getThemeFolder builds as DIY_THEME_STARTS
     * plus the package name; stripping the prefix gives the name isApplied compares.
     */
    private fun isApplied() = dyTheme.isApplied(
        AppSettings.get().getString(AppSettings.KEY_THEME, "").removePrefix(BaseThemeHelper.DIY_THEME_STARTS)
    )

    private fun showAction() {
        action.setText(
            when {
                !dyTheme.isDownloaded -> R.string.dy_detail_download
                dyTheme.checkIfNeedsUpdate(this) -> R.string.dy_detail_update
                isApplied() -> R.string.dy_detail_applied
                else -> R.string.dy_detail_apply
            }
        )
        // The button is disabled only when the theme is downloaded, current and applied; every
        // other label leaves it clickable.
        action.isEnabled = !(dyTheme.isDownloaded && !dyTheme.checkIfNeedsUpdate(this) && isApplied())
    }

    private fun download() {
        // Disabling first keeps repeated taps from starting a second download while this one runs.
        action.isEnabled = false
        action.setText(R.string.dy_detail_downloading)
        val context = applicationContext
        scope.launch {
            // The network and file work runs on the IO dispatcher; the result is handled back on
            // the main thread, where the views are touched.
            if (withContext(Dispatchers.IO) { download(context, dyTheme) }) {
                dyTheme.isDownloaded = true
                dyTheme.updateAvailable = null
                apply()
            } else {
                Toast.makeText(context, R.string.dy_detail_failed, Toast.LENGTH_SHORT).show()
                showAction()
            }
        }
    }

    /** Makes the downloaded theme the current one: ThemeHelper with its folder, UIHelper with its colours. */
    private fun apply() {
        val context = applicationContext
        scope.launch {
            withContext(Dispatchers.IO) {
                AppSettings.get().setString(
                    AppSettings.KEY_THEME, DyLocalPrefRepository.getThemeFolder(context, dyTheme.packageName).name
                )
                ThemeHelper.init(context)
            }
            UIHelper.loadTheme(context, dyTheme) {}
            showAction()
        }
    }

    override fun onDestroy() {
        // After cancelling, a download or apply that finishes later no longer updates this
        // activity's views.
        scope.cancel()
        super.onDestroy()
    }

    private suspend fun download(context: Context, theme: DyThemeEntity): Boolean {
        // Uses the existing client, or tries initAct once to build one; a null client makes the
        // download fail.
        val api = DyApiService.apiService ?: if (initAct(context)) DyApiService.apiService else null
        val zip = File(context.cacheDir, theme.packageName + ".zip")
        // Anything but a Success, including a missing client, returns false before the old folder
        // is touched.
        if (api?.download(theme.filePath, zip) !is NetworkResponse.Success) {
            return false
        }
        val folder = DyLocalPrefRepository.getThemeFolder(context, theme.packageName)
        // The old folder is removed first, so files that a newer version no longer ships do not
        // linger.
        folder.deleteRecursively()
        ZipInputStream(zip.inputStream()).use { input ->
            generateSequence { input.nextEntry }.filter { !it.isDirectory }.forEach {
                val file = File(folder, it.name)
                file.parentFile?.mkdirs()
                // copyTo reads only the current entry, because ZipInputStream ends each entry's
                // data at its boundary.
                file.outputStream().use { out -> input.copyTo(out) }
            }
        }
        zip.delete()
        // the theme's wallpaper is its image "single_wallpaper", as in a theme package
        val images = File(folder, "images").listFiles().orEmpty()
        DyLocalPrefRepository.saveDownloadedTheme(
            context, theme,
            images.firstOrNull { it.nameWithoutExtension == "single_wallpaper" },
            images.firstOrNull { it.nameWithoutExtension == "single_wallpaper_thumb" }
        )
        return true
    }
}
