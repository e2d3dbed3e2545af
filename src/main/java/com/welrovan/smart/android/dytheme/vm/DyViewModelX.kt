/*
 * Drives a themed content screen by passing load requests to an IDyRepository and exposing the
 * results through LiveData fields that the repository callbacks fill. init must run first: it
 * records the tag, attaches a loading observer under that tag and starts the first load. reload,
 * loadMore and updateDownloadStatus then reuse the same repository. onCleared detaches the
 * observer under the same tag. The companion picks one random caption per list and keeps it, so
 * every instance in the process shows the same captions.
 */
package com.welrovan.smart.android.dytheme.vm

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrovan.smart.android.core.R
import com.welrovan.smart.android.dytheme.api.RxUpdateObserver
import com.welrovan.smart.android.dytheme.db.TagType
import com.welrovan.smart.android.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.dytheme.model.DySectionItem
import com.welrovan.smart.android.dytheme.model.TrendingItem
import com.welrovan.smart.android.dytheme.repository.IDyRepository
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DyViewModelX<T>(val repository: IDyRepository<T>) : ViewModel() {

    /**
     * Starts true so the screen shows loading before the repository observer reports anything.
     */
    val loadingState = MutableLiveData(true)
    val categories = MutableLiveData<List<DyCategoryEntity>>()
    val trendingList = MutableLiveData<List<TrendingItem>>()
    val recentItems = MutableLiveData<List<T>>()
    val sections = MutableLiveData<List<DySectionItem<T>>>()
    val errorState = MutableLiveData(false)
    /**
     * Key for attaching and detaching the repository observer; if init never ran, onCleared
     * detaches under "dummy".
     */
    private var _tag:String = "dummy"

    fun reload(context: Context, tag: TagType, callbackInit:(Boolean) -> Unit) {
        // Disposes the repository with false, then takes the same load path init uses; the
        // observer attached in init stays registered.
        repository.dispose(false)
        loadContent(context, tag, callbackInit)
    }

    companion object{
        /**
         * Null until the matching getter first runs; held in the companion, so the choice is
         * shared by all instances for the life of the process.
         */
        private var cachedCaption: Int? = null
        private var cachedRecentCaption: Int? = null
        private var cachedTopCaption: Int? = null

        private val captions = listOf(

            R.string.caption_1,
            R.string.caption_2,
            R.string.caption_3,
            R.string.caption_4,
            R.string.caption_5,
            R.string.caption_6,
            R.string.caption_7,
            R.string.caption_8,
            R.string.caption_9,
            R.string.caption_10,
            R.string.caption_11,
            R.string.caption_12,
            R.string.caption_13,
            R.string.caption_14,
            R.string.caption_15,
            R.string.caption_16,
            R.string.caption_17,
            R.string.caption_18,
            R.string.caption_19,

        )
        private val recentCaptions = listOf(
            R.string.recent_caption_1,
            R.string.recent_caption_2,
            R.string.recent_caption_3,
            R.string.recent_caption_4,
            R.string.recent_caption_5,
        )
        private val trendingCaptions = listOf(
            R.string.trending_caption_1,
            R.string.trending_caption_2,
            R.string.trending_caption_3,
            R.string.trending_caption_4,
            R.string.trending_caption_5,
        )

        val topCaption: Int
            get() {
                if (cachedTopCaption == null) {
                    // nextInt(size) yields 0 until size-1, for example 0 to 4 for the five
                    // trending captions, so the modulo leaves the index unchanged; later calls
                    // return the cached id.
                    val index = Random.nextInt(trendingCaptions.size)
                    cachedTopCaption = trendingCaptions[index % trendingCaptions.size]
                }
                return cachedTopCaption!!
            }

        internal val suggestedCaption:Int get(){
            if(cachedCaption == null){
                val index = Random.nextInt(captions.size)
                cachedCaption = captions[index % captions.size]
            }
            return cachedCaption!!
        }
        internal val recentCaption:Int get(){
            if(cachedRecentCaption == null){
                val index = Random.nextInt(recentCaptions.size)
                cachedRecentCaption = recentCaptions[index % recentCaptions.size]
            }
            return cachedRecentCaption!!
        }
    }

    private fun loadContent1(context: Context, tag: TagType, callbackInit:(Boolean) -> Unit){
        viewModelScope.launch {
            try {

                repository.loadMasters(context, loadContent1Callback(tag, this@DyViewModelX, callbackInit, context))
            }catch (e:Exception){

                e.printStackTrace()
                callbackInit(false)
            }
        }
    }

    private fun loadContent(context: Context, tag: TagType, callbackInit:(Boolean) -> Unit){

        viewModelScope.launch {
            try {

                // loadMasters gets a callback built by loadContentCallback with this view model,
                // so results reach the LiveData fields through that callback rather than a return
                // value.
                repository.loadMasters(context, loadContentCallback(tag, this@DyViewModelX, callbackInit, context))
            }catch (e:Exception){

                e.printStackTrace()

                // An exception thrown by loadMasters is handed to loadContentFailed on the main
                // thread, together with the caller's callbackInit.
                viewModelScope.launch(Dispatchers.Main) { loadContentFailed(callbackInit) }
            }
        }
    }

    fun init(context: Context, tag: TagType, callbackInit:(Boolean) -> Unit){

        _tag = tag.name
        repository.attachObserver(_tag, object: RxUpdateObserver(){
            override fun onUpdate(loading: Boolean) {
                // postValue lets onUpdate be called from any thread.
                loadingState.postValue(loading)
            }
        })

        loadContent(context, tag, callbackInit)
    }

    fun canLoadMore():Boolean {
        return repository.canLoadMoreItem() && !repository.isLoading()
    }

    fun loadMore(context: Context) {
        viewModelScope.launch{
            // The check repeats inside the coroutine because repository state can change before it
            // runs, and callers that skip canLoadMore stay guarded.
            if(repository.canLoadMoreItem() && !repository.isLoading()) {
                repository.loadItems(context, loadMoreCallback(this@DyViewModelX))
            }
        }
    }

    fun updateDownloadStatus(uuid:String,callback: (T) -> Unit){
        viewModelScope.launch(Dispatchers.IO) {

            // Runs on Dispatchers.IO; a null result posts nothing and callback is never called.
            val item = repository.getUpdatedLocalItem(uuid)

            item?.let {
                // Switches to Main so callback runs on the main thread.
                viewModelScope.launch(Dispatchers.Main) { updateDownloadStatusCallback(callback, it) }
            }
        }
    }

    override fun onCleared() {
        // Uses the tag stored by init, so the repository drops the observer this view model
        // attached.
        repository.deAttachObserver(_tag)
        super.onCleared()
    }
}
