/*
 * Pages a news feed into LiveData, taking rows either from a remote news server or from a
 * placeholder table, depending on the device locale's country. init() picks the source and reports
 * it through the callback. loadInitial() resets paging and loads the first page, and
 * loadMoreData() appends later pages. Those calls share languageCode, loadCMM, newsPage and
 * canLoadMoreNews. Until init() has run, loadCMM stays false, so the placeholder rows are used.
 * Network fetching and JSON parsing run in fetchNews on the IO dispatcher.
 */
package com.welrovan.smart.android.news.vm

import android.content.Context
import androidx.core.os.ConfigurationCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrovan.smart.android.news.model.News
import com.welrovan.smart.android.news.model.NewsData
import com.welrovan.smart.android.news.model.NewsResponse
import com.welrovan.smart.android.news.model.NewsTbl
import com.welrovan.smart.android.news.model.emptyTbl
import com.welrovan.smart.android.news.utils.getLang
import com.welrovan.smart.android.settings.AppSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.IOException

class NewsViewModel : ViewModel() {

    // Tabs & paging
    private var newsPage = 0
    private var tblPage = 1

    private val _newsList = MutableLiveData<List<News>>(emptyList())
    val newsList: LiveData<List<News>> = _newsList

    private val _tblList = MutableLiveData<List<NewsTbl>>(emptyList())
    val tblList: LiveData<List<NewsTbl>> = _tblList

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    /**
     * Stays false until loadInitial(), so loadMoreData() does nothing before the first load.
     */
    private var canLoadMoreNews = false
    private var loadCMM  = false

    /**
     * Empty until init() or changeLanguage() sets it; it is sent as the lang query parameter.
     */
    private var languageCode: String = ""

    /**
     * The callback always gets true first and loadCMM second. This leaves loading true until
     * loadInitial() clears it.
     */
    fun init(context: Context, callback: (Boolean, Boolean) -> Unit) {
        val geoCountries = listOf("IN")
        languageCode = context.getLang()

        viewModelScope.launch {
            _loading.value = true
            // The news server's feed is for the countries it covers; elsewhere the Tbl rows show.
            val country = ConfigurationCompat.getLocales(context.resources.configuration)[0].country
            // Only the first locale's country counts, and only "IN" selects the server feed.
            loadCMM = country in geoCountries
            callback(true, loadCMM)
        }
    }

    /**
     * Changes the language in memory only; nothing is persisted. The feed reloads from page 0.
     */
    fun changeLanguage(context: Context, lang: String) {
        languageCode = lang

        loadInitial(context )
    }

    fun loadInitial(context: Context) {
        // Reset page counters per tab
        newsPage = 0
        tblPage = 1

        canLoadMoreNews = true

        // Clears a loading flag left true by init(), so loadNews starts from a known state.
        _loading.value = false

        loadNews(context, reset = true)

    }

    fun loadMoreData(context: Context) {
        // Blocks overlapping requests. loadNews sets the flag synchronously before launching, so a
        // second call before the coroutine starts is refused.
        if (_loading.value == true) return

        if (canLoadMoreNews) loadNews(context, reset = false)
    }


    private fun loadNews(context: Context, reset: Boolean) {
        _loading.value = true

        viewModelScope.launch {
            _loading.value = true
            try {
                if (loadCMM) {
                    val base = AppSettings.get().getString(AppSettings.KEY_NEWS_SERVER, "")
                    val data = withContext(Dispatchers.IO) { fetchNews(base, languageCode, newsPage) }
                    data.content.forEach { it.validate(context) }
                    // When reset is true the list is replaced; otherwise the new page is appended
                    // to the current list.
                    _newsList.value = if (reset) data.content else _newsList.value.orEmpty() + data.content
                    // If page 0 of 3 arrives, newsPage becomes 1 and more can load; after page 2
                    // it becomes 3, which is not below 3, so paging stops.
                    newsPage = data.page + 1
                    canLoadMoreNews = newsPage < data.totalPages
                } else {
                    // Outside the news server's countries the feed is one page of the placeholder rows.
                    if (reset) _tblList.value = emptyTbl()
                    canLoadMoreNews = false
                }
            } catch (e: Exception) {
                // A failing server leaves a reset feed empty and an appended one as it was.
                if (reset) _newsList.value = emptyList()
            } finally {
                _loading.value = false
            }
        }
    }

    companion object {
        /**
         * Sent as the size query parameter on every request.
         */
        private const val PAGE_SIZE = 10
        private val client = OkHttpClient()

        /**
         * The base is joined to "news/feed" with no separator, so it needs a trailing slash. An
         * IOException is thrown for a non-2xx reply, for success false, or for missing data.
         * JSONException from required keys also reaches loadNews's catch.
         */
        private fun fetchNews(base: String, lang: String, page: Int): NewsData {
            val request = Request.Builder().url("${base}news/feed?lang=$lang&page=$page&size=$PAGE_SIZE").build()
            val json = client.newCall(request).execute().use {
                if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
                JSONObject(it.body!!.string())
            }
            val response = NewsResponse(json.optBoolean("success"), json.optString("message"),
                    json.optJSONObject("data")?.let { data ->
                        val content = data.getJSONArray("content")
                        NewsData(List(content.length()) { i -> toNews(content.getJSONObject(i)) },
                                data.getInt("page"), data.getInt("size"),
                                data.getInt("totalElements"), data.getInt("totalPages"))
                    })
            if (!response.success || response.data == null) throw IOException(response.message)
            return response.data
        }

        /**
         * id, title and link are required and throw when absent; the other fields become empty
         * strings.
         */
        private fun toNews(o: JSONObject) = News(o.getInt("id"), o.getString("title"), o.optString("imageUrl"),
                o.getString("link"), o.optString("publishedAt"), o.optString("sourceName"),
                o.optString("categoryName"), o.optString("language"), o.optString("logoUrl"))
    }
}
