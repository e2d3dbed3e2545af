/*
 * Hosts a news feed with pull-to-refresh, a floating game button and banner that hide after
 * scrolling, and paging as the user nears the end. create builds the adapter and, once per view,
 * gets the activity-scoped NewsViewModel and starts it. Its callback then either loads and starts
 * observing the view model's three LiveData streams, or empties the adapter. Each observer pushes
 * all three current values into the adapter together. onShow and onShowDelayed reload when nothing
 * has arrived yet, otherwise refresh the adapter, then run the given runnable and scroll to the
 * top.
 */
package com.welrovan.smart.android.news

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.welrovan.smart.android.news.adapter.RVNewsAdapter
import com.welrovan.smart.android.news.vm.NewsViewModel
import com.taboola.android.TBLPublisherInfo
import com.taboola.android.Taboola

import me.crosswall.lib.coverflow.core.Utils

class NewsListLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        inflate(context, R.layout.layout_news_list, this)
    }

    companion object {

        fun initTaboola() {
            Taboola.init(TBLPublisherInfo("TABOOLA_PUBLISHER_NAME"))
        }
    }

    private val recyclerView: RecyclerView = findViewById(R.id.rv_news)
    private val btnFab: FloatingActionButton = findViewById(R.id.fab_to_game)
    private val imgBanner: FloatingActionImage = findViewById(R.id.fab_gamezop_banner)

    private val refreshLayout: SwipeRefreshLayout = findViewById(R.id.swipe_refresh)


    /**
     * Stays null until create runs, so every use goes through a safe call.
     */
    private var adapter: RVNewsAdapter? = null

    /**
     * onShow and the language callback check isInitialized, since either may run before create has
     * set this.
     */
    private lateinit var viewModel: NewsViewModel

    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Becomes true once either list delivers a non-empty value. It is reset when the view model
     * reports it did not initialize.
     */
    private var feedLoaded = false

    private var isProInstalled = false

    /**
     * A running sum of vertical scroll deltas: it grows when scrolling down and shrinks when
     * scrolling back up.
     */
    private var totalScroll = 0


    fun create(ac: Activity, listener: IOnNewsLayoutListener) {
        adapter = RVNewsAdapter(ac, false,
                {
                    listener.onSearchSetting()
                },
                {
                    if (this::viewModel.isInitialized) {
                        viewModel.changeLanguage(ac, it)
                    }
                })
        recyclerView.adapter = adapter
        // Guarding here keeps a repeated create from starting the view model again or adding a
        // second set of observers.
        if (!this::viewModel.isInitialized) {
            viewModel = ViewModelProvider(ac as FragmentActivity).get(NewsViewModel::class.java)
            viewModel.init(ac) { init, isNewsLoaded ->
                adapter?.setLoadCMM(isNewsLoaded)
                if (init) {
                    viewModel.loadInitial(ac)
                    load(ac)
                } else {
                    feedLoaded = false
                    adapter?.empty()
                }
            }
        }
        btnFab.setImageResource(R.drawable.ic_mt_game)
        btnFab.setOnClickListener { v -> listener.onSwithToGameClicked() }
        findViewById<View>(R.id.mt_searchbar).setOnClickListener { v ->
            listener.onSearchClicked()
        }

        val scrollHeight = Utils.dpToPx(ac.resources, 75)

        // Clearing first keeps a repeated create from stacking scroll listeners that would each
        // add to totalScroll.
        recyclerView.clearOnScrollListeners()
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(rv, dx, dy)
                totalScroll += dy
                // The threshold is 75dp in pixels, e.g. 150 px at density 2. After 160 px downward
                // the button and banner hide; scrolling back up 20 px to 140 shows them again.
                if (totalScroll > scrollHeight) {
                    btnFab.hide(true)
                    imgBanner.hide(true)
                } else {
                    btnFab.show(true)
                    imgBanner.show(true)
                }

                // Paging needs a LinearLayoutManager; with any other manager only the show/hide
                // step above runs.
                val manager = rv.layoutManager as? LinearLayoutManager ?: return
                val count = manager.itemCount
                // For example, with 20 items and the last visible at 17, 17 + 3 = 20 >= 20, so
                // more data is requested. The loading check stops repeat requests, and post moves
                // the call out of the scroll callback.
                val posToBeLoaded = manager.findLastVisibleItemPosition() + 3 //3 items before
                if (viewModel.loading.value != true && count <= posToBeLoaded) {
                    rv.post { viewModel.loadMoreData(ac) }
                }
            }
        })
        refreshLayout.setOnRefreshListener {
            viewModel.loadInitial(ac)
        }
        isProInstalled = listener.isProInstalled()
    }

    /**
     * Null LiveData values become empty lists. The adapter also gets whether a load is in
     * progress.
     */
    private fun updateAdapter() {
        adapter?.submitList(
                viewModel.newsList.value ?: listOf(),
                viewModel.tblList.value ?: listOf(),
                viewModel.loading.value == true)
    }

    /**
     * Observers are bound to the activity's lifecycle. Each one refreshes the adapter from all
     * three streams, not just its own.
     */
    private fun load(ac: FragmentActivity) {
        with(viewModel.newsList) {
            observe(ac) {
                if (!feedLoaded) {
                    feedLoaded = it.isNotEmpty()
                }
                updateAdapter()
            }
        }
        with(viewModel.tblList) {
            observe(ac) {
                if (!feedLoaded) {
                    feedLoaded = it.isNotEmpty()
                }
                updateAdapter()
            }
        }
        with(viewModel.loading) {
            observe(ac) {
                refreshLayout.isRefreshing = it
                updateAdapter()
            }
        }
    }

    private inner class DelayedRunnable(private val callback: Runnable) : Runnable {
        override fun run() {
            onShow(callback)
        }

    }

    /**
     * Any pending delayed show is dropped, so only the latest request fires, 5 seconds later.
     */
    fun onShowDelayed(runnable: Runnable) {
        mHandler.removeCallbacksAndMessages(null)
        mHandler.postDelayed(DelayedRunnable(runnable), 5000)
    }

    /**
     * Returns true only when the context is a FragmentActivity and the view model exists. The
     * runnable is not run in the first failing case, but is run in the second.
     */
    fun onShow(runnable: Runnable): Boolean {
        mHandler.removeCallbacksAndMessages(null)

        if (context !is FragmentActivity) return false

        if (!this::viewModel.isInitialized) {
            runnable.run()
            return false
        }
        if (!feedLoaded) {
            viewModel.loadInitial(context as FragmentActivity)
        } else {
            adapter?.update(!isProInstalled)
        }
        runnable.run()
        recyclerView.smoothScrollToPosition(0)
        return true
    }

    /**
     * Drops pending delayed shows so they cannot fire after teardown, then releases the adapter.
     */
    fun destroy() {
        mHandler.removeCallbacksAndMessages(null)
        adapter?.onDestroy()
    }

    fun isTaboola(): Boolean {
        return false
    }

}
