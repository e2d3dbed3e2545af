/*
 * Fetches trending search terms, sent as a JSON array of strings, with OkHttp in the background.
 * Each call ends in one callback on the main thread: onSuccess with a new mutable list, or onError
 * with the exception's text.
 */
package com.welrovan.smart.android.news.trends

import android.content.Context
import com.welrovan.smart.android.core.api.AppExecutors
import com.welrovan.smart.android.settings.AppSettings
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import java.io.IOException

/**
 * Trending searches from the trends server (base URL in AppSettings.KEY_TRENDS_SERVER).
 */
object TrendsApiFactory {

    /**
     * One client is shared by all calls, so they reuse its connection pool and threads.
     */
    private val client = OkHttpClient()

    fun loadTrends(context: Context, callback: TrendsCallback) {
        // The path is appended without a separator, so the base URL must end with "/".
        val base = AppSettings.get().getString(AppSettings.KEY_TRENDS_SERVER, "")
        val request = try {
            Request.Builder().url(base + "news/trends").build()
        } catch (e: IllegalArgumentException) {
            AppExecutors.executeOnMainThread { callback.onError(e.toString()) }
            return
        }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                AppExecutors.executeOnMainThread { callback.onError(e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                val trends = try {
                    // use closes the response on every path, including the thrown ones.
                    response.use {
                        // A non-2xx status turns into an error text such as "HTTP 404".
                        if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
                        val array = JSONArray(it.body!!.string())
                        MutableList(array.length()) { i -> array.getString(i) }
                    }
                } catch (e: Exception) {
                    AppExecutors.executeOnMainThread { callback.onError(e.toString()) }
                    return
                }
                AppExecutors.executeOnMainThread { callback.onSuccess(trends) }
            }
        })
    }
}
