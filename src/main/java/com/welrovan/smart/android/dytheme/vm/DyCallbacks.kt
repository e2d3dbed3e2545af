package com.welrovan.smart.android.dytheme.vm

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.welrovan.smart.android.dytheme.db.TagType
import com.welrovan.smart.android.dytheme.model.DySectionItem
import com.welrovan.smart.android.dytheme.repository.DyMasters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The sections' indexes: suggested, recent (the one that load-more extends), top. */
const val SECTION_SUGGESTED = 1
/**
 * loadMoreCallback appends pages to the section with this index. Changing it moves where pages go.
 */
const val SECTION_RECENT = 2
const val SECTION_TOP = 3

/** Puts what loadMasters loaded into the view model (categories, trending, sections), then reports on the main thread. */
internal fun <T> loadContentCallback(
    tag: TagType,
    viewModel: DyViewModelX<T>,
    callbackInit: (Boolean) -> Unit,
    context: Context
): (DyMasters<T>) -> Unit = { masters ->
    viewModel.categories.postValue(masters.categories)
    viewModel.trendingList.postValue(masters.trending)
    SectionLoadCallback(
        listOf(DySectionItem(DyViewModelX.suggestedCaption, SECTION_SUGGESTED, masters.suggested)),
        DySectionItem(DyViewModelX.topCaption, SECTION_TOP, masters.top),
        viewModel,
        context
    )(masters.recent, masters.recentOnly)
    viewModel.viewModelScope.launch(Dispatchers.Main) { callbackInit(true) }
}

/**
 * Does the same as loadContentCallback.
 */
internal fun <T> loadContent1Callback(
    tag: TagType,
    viewModel: DyViewModelX<T>,
    callbackInit: (Boolean) -> Unit,
    context: Context
) = loadContentCallback(tag, viewModel, callbackInit, context)

/**
 * Reports on the caller's thread, unlike loadContentCallback, which switches to the main thread.
 */
internal fun loadContentFailed(callbackInit: (Boolean) -> Unit) = callbackInit(false)

/** Appends a loaded page to the recent section. Runs on the main thread. */
internal fun <T> loadMoreCallback(viewModel: DyViewModelX<T>): (List<T>) -> Unit = { page ->
    viewModel.sections.value = viewModel.sections.value?.map {
        // A copied section with a new list, so the LiveData gets a new value. When sections is
        // null it stays null and the page is dropped.
        if (it.index == SECTION_RECENT) it.copy(items = it.items + page) else it
    }
}

internal fun <T> updateDownloadStatusCallback(callback: (T) -> Unit, item: T) = callback(item)

/** Nothing came from the server and nothing is downloaded: the screen shows the error and its retry. */
internal fun <T> retryEmptySections(viewModel: DyViewModelX<T>) {
    // postValue, so this may be called from any thread.
    viewModel.errorState.postValue(true)
}
