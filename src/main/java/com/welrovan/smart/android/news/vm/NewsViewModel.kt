package com.welrovan.smart.android.news.vm

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrovan.smart.android.news.model.News
import com.welrovan.smart.android.news.model.NewsTbl
import com.welrovan.smart.android.news.utils.getLang
import kotlinx.coroutines.launch

class NewsViewModel : ViewModel() {

    // Tabs & paging
    private var newsPage = 0
    /**
     * News paging starts at 0 and table paging at 1; loadInitial restores these bases.
     */
    private var tblPage = 1

    private val _newsList = MutableLiveData<List<News>>(emptyList())
    val newsList: LiveData<List<News>> = _newsList

    private val _tblList = MutableLiveData<List<NewsTbl>>(emptyList())
    val tblList: LiveData<List<NewsTbl>> = _tblList

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    private var canLoadMoreNews = false
    private var loadCMM  = false

    private var languageCode: String = ""

    fun init(context: Context, callback: (Boolean, Boolean) -> Unit) {
        val geoCountries = listOf("IN")
        languageCode = context.getLang()

        viewModelScope.launch {
            // The loading flag is set inside a coroutine, so it lands on the main thread after
            // init returns.
            _loading.value = true
        }
    }

    fun changeLanguage(context: Context, lang: String) {
        languageCode = lang

        loadInitial(context )
    }

    fun loadInitial(context: Context) {
        // Reset page counters per tab
        newsPage = 0
        tblPage = 1

        canLoadMoreNews = true

        // Cleared before loadNews so a stuck flag from an earlier load cannot block the reset.
        _loading.value = false

        loadNews(context, reset = true)

    }

    fun loadMoreData(context: Context) {
        // Skips the request while a load is running, so scroll callbacks do not start overlapping
        // pages.
        if (_loading.value == true) return

        if (canLoadMoreNews) loadNews(context, reset = false)
    }


    private fun loadNews(context: Context, reset: Boolean) {
        // Set before launching so loadMoreData sees the busy state at once.
        _loading.value = true

        viewModelScope.launch {
            _loading.value = true
            try {
                if (loadCMM) {
                }
            } finally {
                // Cleared in finally so a failing load never leaves loading stuck at true.
                _loading.value = false
            }
        }
    }
}
