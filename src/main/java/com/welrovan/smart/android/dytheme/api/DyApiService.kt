package com.welrovan.smart.android.dytheme.api

import android.content.Context
import android.util.Log
import com.welrovan.smart.android.dytheme.db.InitResult
import com.welrovan.smart.android.dytheme.utils.isNetworkAvailable
import com.welrovan.smart.android.settings.AppSettings
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import org.json.JSONObject
import java.io.File

/** The theme server's client, built for the base URL in AppSettings.KEY_THEME_SERVER. */
object DyApiService {

    @Volatile
    var initializing = false

    @Volatile
    var apiService: ApiService? = null

    fun logMessage(message: String) {
        Log.d("DyApiService", message)
    }

    /** Builds the client for the theme server, when its base URL is set and the network is up. */
    fun init(context: Context, attempt: Int): InitResult {
        initializing = true
        // The old client is dropped first, so a failed init leaves none at all.
        apiService = null
        // An empty or malformed setting parses to null and fails init just like having no network.
        val baseUrl = AppSettings.get().getString(AppSettings.KEY_THEME_SERVER, "").toHttpUrlOrNull()
        if (baseUrl == null || !context.isNetworkAvailable()) {
            return InitResult.FAILED
        }
        apiService = ApiService(baseUrl, OkHttpClient())
        return InitResult.SUCCESS
    }

    /** Calls on the theme server, by paths relative to its base URL; blocking, so off the main thread. */
    class ApiService(private val baseUrl: HttpUrl, private val client: OkHttpClient) {

        fun get(path: String): NetworkResponse<JSONObject> = call(path) { JSONObject(it.string()) }

        /** Saves the answer's body in file (through a temporary file, so a broken download leaves none). */
        fun download(path: String, file: File): NetworkResponse<File> = call(path) { body ->
            val part = File(file.path + ".part")
            part.outputStream().use { body.byteStream().copyTo(it) }
            part.renameTo(file)
            file
        }

        private fun <T> call(path: String, read: (ResponseBody) -> T): NetworkResponse<T> = try {
            // resolve joins path onto the base URL: a base path /api/ with "store/x" gives
            // /api/store/x, while /api without the slash gives /store/x. use closes the response
            // after read has consumed the body.
            client.newCall(Request.Builder().url(baseUrl.resolve(path)!!).build()).execute().use { response ->
                if (response.isSuccessful) NetworkResponse.Success(response.code, read(response.body!!))
                else NetworkResponse.Error(response.code, response.message)
            }
        } catch (e: Exception) {
            // Network, HTTP-body, parse and file errors all become NetworkResponse.Exception;
            // nothing is thrown to callers.
            logMessage("$path: $e")
            NetworkResponse.Exception(e)
        }
    }
}
