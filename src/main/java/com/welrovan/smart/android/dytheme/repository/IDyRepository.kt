package com.welrovan.smart.android.dytheme.repository

import android.content.Context
import com.welrovan.smart.android.dytheme.api.RxUpdateObserver
import com.welrovan.smart.android.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.dytheme.model.TrendingItem

/** The store's items of one kind (themes or wallpapers), as DyViewModelX uses them. */
interface IDyRepository<T> {
    fun dispose(all: Boolean)
    /**
     * Suspends; the result comes through the callback, not as a return value.
     */
    suspend fun loadMasters(context: Context, callback: (DyMasters<T>) -> Unit)
    /**
     * Observers are kept under a tag; deAttachObserver takes the same tag.
     */
    fun attachObserver(tag: String, observer: RxUpdateObserver)
    fun deAttachObserver(tag: String)
    fun canLoadMoreItem(): Boolean
    fun isLoading(): Boolean
    /**
     * The items come through the callback; DyCallbacks' loadMoreCallback appends such a list to
     * the recent section.
     */
    suspend fun loadItems(context: Context, callback: (List<T>) -> Unit)
    suspend fun getUpdatedLocalItem(uuid: String): T?
}

/**
 * What loadMasters hands on: the categories, the trending items and the sections' items. With
 * recentOnly the server could not be reached and recent holds only the downloaded items.
 */
class DyMasters<T>(
    val categories: List<DyCategoryEntity>,
    val trending: List<TrendingItem>,
    val suggested: List<T>,
    val top: List<T>,
    val recent: List<T>,
    val recentOnly: Boolean
)
