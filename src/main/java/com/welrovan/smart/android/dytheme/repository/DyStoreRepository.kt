/*
 * Loads one kind of store item for the store screens and tracks the paging of the newest list.
 * loadMasters resets the paging and reads the categories from the database. When the server client
 * can be built, it also fetches the first newest page plus the rated, top and trending lists; if
 * any of these fails, it returns the downloaded items with a true final flag instead. loadItems
 * then fetches the next newest page. Every parsed item is marked as downloaded or not and cached
 * by uuid, so getUpdatedLocalItem can refresh it, and observers hear each start and end of
 * loading.
 */
package com.welrovan.smart.android.dytheme.repository

import android.content.Context
import com.welrovan.smart.android.dytheme.api.DyApiService
import com.welrovan.smart.android.dytheme.api.NetworkResponse
import com.welrovan.smart.android.dytheme.api.RxUpdateObserver
import com.welrovan.smart.android.dytheme.api.initAct
import com.welrovan.smart.android.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.dytheme.db.TagType
import com.welrovan.smart.android.dytheme.model.TrendingItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * Loads one kind of store item from the theme server, "store/<path>": the newest first in pages
 * (the recent section, extended by loadItems), the best rated (suggested), the top ones and the
 * trending ones; the categories come from the database.
 */
abstract class DyStoreRepository<T>(private val type: TagType, private val path: String) : IDyRepository<T> {

    /**
     * Keyed by tag, so a screen that attaches again under the same tag replaces its old observer.
     */
    private val observers = ConcurrentHashMap<String, RxUpdateObserver>()
    private val loaded = ConcurrentHashMap<String, T>()

    /**
     * Number of the last newest page loaded; 0 before any page has been loaded.
     */
    @Volatile
    private var page = 0

    /**
     * The page count the server reported with the last page; canLoadMoreItem compares page against
     * it.
     */
    @Volatile
    private var pages = 0

    @Volatile
    private var loading = false

    /**
     * Set by loadMasters and read by subclasses in updateDownloaded, so loadMasters must run
     * before any item is parsed.
     */
    protected lateinit var appContext: Context

    protected abstract fun parse(json: JSONObject): T
    protected abstract fun uuidOf(item: T): String

    /** Sets whether the item is downloaded on this device. */
    protected abstract fun updateDownloaded(item: T)

    /** The downloaded items of this kind. */
    abstract suspend fun loadDownloads(context: Context): List<T>

    override fun attachObserver(tag: String, observer: RxUpdateObserver) {
        observers[tag] = observer
    }

    override fun deAttachObserver(tag: String) {
        observers.remove(tag)
    }

    override fun canLoadMoreItem() = page < pages

    override fun isLoading() = loading

    /** Forgets the loaded pages; all also drops the observers. */
    override fun dispose(all: Boolean) {
        page = 0
        pages = 0
        loaded.clear()
        if (all) observers.clear()
    }

    private fun setLoading(value: Boolean) {
        loading = value
        // Observers are called on whatever thread setLoading runs on.
        observers.values.forEach { it.onUpdate(value) }
    }

    override suspend fun loadMasters(context: Context, callback: (DyMasters<T>) -> Unit) {
        appContext = context.applicationContext
        setLoading(true)
        // The finally block clears the loading state even when the load throws; the callback runs
        // only when it succeeds.
        val masters = try {
            withContext(Dispatchers.IO) {
                // dispose(false) restarts the paging at 0 but keeps the observers.
                dispose(false)
                val categories = DyThemesDatabase.getDatabase(context).dyCategoriesDao().getCategories(type)
                val api = if (initAct(context)) DyApiService.apiService else null
                val recent = api?.let { loadPage(it, 1) }
                val suggested = items(api?.get(query(1, "sort=rating")))
                val top = items(api?.get(query(1, "top=1")))
                val trending = api?.get("store/trending?type=${type.name}")?.body()?.optJSONArray("items")
                // All four server lists must arrive; a single failure drops to the downloaded
                // items.
                if (recent != null && suggested != null && top != null && trending != null) {
                    val trendingItems = List(trending.length()) { TrendingItem.fromJSON(trending.getJSONObject(it), type) }
                    DyMasters(categories, trendingItems, suggested, top, recent, false)
                } else {
                    DyMasters(categories, emptyList(), emptyList(), emptyList(), loadDownloads(context), true)
                }
            }
        } finally {
            setLoading(false)
        }
        callback(masters)
    }

    override suspend fun loadItems(context: Context, callback: (List<T>) -> Unit) {
        setLoading(true)
        val items = try {
            // Without a client nothing is loaded and the callback is not called; initAct is not
            // retried here.
            withContext(Dispatchers.IO) { DyApiService.apiService?.let { loadPage(it, page + 1) } }
        } finally {
            setLoading(false)
        }
        items?.let(callback)
    }

    override suspend fun getUpdatedLocalItem(uuid: String): T? = loaded[uuid]?.also { updateDownloaded(it) }

    /**
     * For example, query(2, "sort=new") with path "themes" gives
     * "store/themes?page=2&size=10&sort=new".
     */
    private fun query(number: Int, filter: String) = "store/$path?page=$number&size=$PAGE_SIZE&$filter"

    /** A page of the newest items; null when it could not be loaded. */
    private fun loadPage(api: DyApiService.ApiService, number: Int): List<T>? {
        val response = api.get(query(number, "sort=new"))
        return items(response)?.also {
            // page and pages change only on success, so a failed page can be requested again.
            page = number
            pages = response.body()!!.optInt("pages")
        }
    }

    private fun items(response: NetworkResponse<JSONObject>?): List<T>? {
        // A null response, or a body without an items array, gives null.
        val array = response?.body()?.optJSONArray("items") ?: return null
        return List(array.length()) {
            parse(array.getJSONObject(it)).also { item ->
                updateDownloaded(item)
                loaded[uuidOf(item)] = item
            }
        }
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
