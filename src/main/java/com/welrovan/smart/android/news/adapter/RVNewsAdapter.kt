/*
 * Feeds a news RecyclerView with rows held as AdapterItem values: a header first, then news rows,
 * table-feed rows or an empty placeholder, and a loading row while more data is expected.
 * submitList rebuilds the row list from raw data, diffs it against the current list with
 * NewsDiffCallback and dispatches the changes. getItemViewType picks a layout from each row's kind
 * and position. onCreateViewHolder and onBindViewHolder then build and fill the matching holder.
 * The first content row, at position 1, gets its own layout, and for table rows only while
 * loadCMMFeed is false. The loading flag decides which trailing row is added and whether update
 * refreshes the header.
 */
package com.welrovan.smart.android.news.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.welrovan.smart.android.news.FullNewsActivity
import com.welrovan.smart.android.news.LanguagesLayout
import com.welrovan.smart.android.news.R
import com.welrovan.smart.android.news.TrendingLayout
import com.welrovan.smart.android.news.model.AdapterItem
import com.welrovan.smart.android.news.model.News
import com.welrovan.smart.android.news.model.NewsTbl

/**
 * onSearchSetting runs when the header's search-setting button is tapped; onFilterTap receives
 * each string picked in the first news row's language flow.
 */
class RVNewsAdapter(
    val activity: Activity,
    private var loadCMMFeed: Boolean,
    private val onSearchSetting: () -> Unit,
    private val onFilterTap: (String) -> Unit
) : RecyclerView.Adapter<RVNewsAdapter.Companion.VH>() {

    /**
     * Rows in display order, assigned only in init and submitList, so it matches what the last
     * dispatched diff described.
     */
    private var items: List<AdapterItem> = emptyList()

    private val layoutInflater: LayoutInflater = activity.layoutInflater
    /**
     * True while more data is expected. submitList uses it to choose between a trailing
     * LoadingItem and an EmptyItem, and update skips header refreshes while it is set.
     */
    private var loading = true

    /**
     * Starting with header plus loading row makes position 1 show the centred spinner before any
     * data arrives.
     */
    init {
        loading = true
        items = listOf(AdapterItem.HeaderItem, AdapterItem.LoadingItem)
        loading = true
    }

    /**
     * Keeps the current data but ends loading by resubmitting it with loading false: the trailing
     * LoadingItem disappears, and with no news or table rows an EmptyItem takes its place.
     */
    fun empty() {
        loading = false
        submitList(items.filterIsInstance<AdapterItem.NewsItem>().map { it.news }, items.filterIsInstance<AdapterItem.TblItem>().map { it.data }, loading)
    }

    companion object {
        const val TYPE_TRENDS = 0
        const val TYPE_CENTER_LOADING = 1
        const val TYPE_EMPTY = 2
        const val TYPE_LOAD_MORE = 3
        const val TYPE_NEWS = 4
        const val TYPE_NEWS_TOP = 5
        const val TYPE_NEWS_TBL = 6
        const val TYPE_NEWS_TBL_FIRST = 7

        /**
         * Plain holder used for the loading, empty and fallback rows, which need no binding.
         */
        open class VH(view: View) : RecyclerView.ViewHolder(view)

        /**
         * TrendingLayout is built in code rather than inflated into a parent, so its layout params
         * are set here to full width and content height.
         */
        class TrendsVH(private val view: TrendingLayout, ac: Activity, onSearchSetting: () -> Unit) : VH(view) {
            init {
                view.create(ac, true)
                view.findViewById<View>(R.id.btn_search_setting).setOnClickListener { onSearchSetting() }
                view.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }

            fun onBind() {
                view.update(true)
            }
        }

        open class NewsVH(view: View) : VH(view) {
            private val imageViewNews: ImageView = itemView.findViewById(R.id.imageViewNews)
            private val textViewTitle: TextView = itemView.findViewById(R.id.textViewTitle)
            private val textViewPublishedAt: TextView = itemView.findViewById(R.id.textViewPublishedAt)
            private val textViewSource: TextView = itemView.findViewById(R.id.textViewSource)
            private val imageViewSource: ImageView = itemView.findViewById(R.id.imageViewSource)
            val imageViewShare:ImageView=itemView.findViewById(R.id.imageViewShare)
            init {
                imageViewShare.setColorFilter(Color.parseColor("#777777"), PorterDuff.Mode.SRC_ATOP)

            }
            open fun onBind(newsItem: News) {
                textViewTitle.text = newsItem.heading
                textViewPublishedAt.text = "● ${newsItem.newsTime}"
                textViewSource.text = "${newsItem.sourceName} | ${newsItem.categoryName}"

                Glide.with(itemView.context)
                    .load(newsItem.logoUrl)
                    .into(imageViewSource)

                Glide.with(itemView.context)
                    .load(newsItem.imageUrl)
                    .placeholder(R.drawable.news_placeholder)
                    .into(imageViewNews)
            }
        }

        /**
         * create's result tells whether the language flow starts shown and picks the filter icon.
         * Each tap toggles the flow and swaps the icon between close and language to match.
         */
        class NewsVHFirst(view: View, onFilterTap: (String) -> Unit) : NewsVH(view) {
            private val ibFilter: ImageButton = itemView.findViewById(R.id.ib_filter)
            private val newsFlow: LanguagesLayout = itemView.findViewById(R.id.flow_languages)

            init {
                var isShowing = newsFlow.create { onFilterTap(it) }

                ibFilter.setColorFilter(Color.parseColor("#777777"), PorterDuff.Mode.SRC_ATOP)
                ibFilter.setImageResource(if (isShowing) R.drawable.ic_close_34 else R.drawable.ic_language)

                ibFilter.setOnClickListener {
                    val toggle = newsFlow.toggle()
                    println("showing=> $toggle")
                    ibFilter.setImageResource(if (toggle) R.drawable.ic_close_34 else R.drawable.ic_language)
                }
            }

            override fun onBind(newsItem: News) {
                super.onBind(newsItem)
                newsFlow.reset()
            }
        }


        open class NewsTblVH(view: View) : VH(view) {
            private val imageViewNews: ImageView = itemView.findViewById(R.id.imageViewNews)
            private val textViewTitle: TextView = itemView.findViewById(R.id.textViewTitle)
            private val textViewPublishedAt: TextView = itemView.findViewById(R.id.textViewPublishedAt)
            private val textViewSource: TextView = itemView.findViewById(R.id.textViewSource)
            private val imageViewSource: ImageView = itemView.findViewById(R.id.imageViewSource)
            val imageViewShare:ImageView=itemView.findViewById(R.id.imageViewShare)
            init {
                imageViewShare.setColorFilter(Color.parseColor("#777777"), PorterDuff.Mode.SRC_ATOP)

            }
            open fun onBind(newsItem: NewsTbl) {
                textViewTitle.text = newsItem.title
                // time is divided by 1000 before getTimeAgo, so it is read as milliseconds, e.g.
                // 90000 becomes 90.
                textViewPublishedAt.text = "● ${ContentFeedAdapter.getTimeAgo(newsItem.time / 1000)}"
                textViewSource.text = newsItem.source

                Glide.with(itemView.context)
                    .load(newsItem.sourceImage)
                    .into(imageViewSource)

                Glide.with(itemView.context)
                    .load(newsItem.image)
                    .into(imageViewNews)
            }
        }

        /**
         * Binds exactly like NewsTblVH; only the inflated layout differs.
         */
        class NewsTblVHFirst(view: View) : NewsTblVH(view)
    }

    /**
     * Unknown view types get a bare View, so such a row shows blank instead of failing.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return when (viewType) {
            TYPE_TRENDS -> TrendsVH(TrendingLayout(activity), activity, onSearchSetting)
            TYPE_CENTER_LOADING -> VH(layoutInflater.inflate(R.layout.holder_content_loading, parent, false))
            TYPE_EMPTY -> VH(layoutInflater.inflate(R.layout.holder_content_empty, parent, false))
            TYPE_LOAD_MORE -> VH(layoutInflater.inflate(R.layout.holder_content_loading_more, parent, false))
            TYPE_NEWS -> NewsVH(layoutInflater.inflate(R.layout.holder_content_news_ct, parent, false))
            TYPE_NEWS_TOP -> NewsVHFirst(layoutInflater.inflate(R.layout.holder_content_news_first_ct, parent, false),onFilterTap)
            TYPE_NEWS_TBL -> NewsTblVH(layoutInflater.inflate(R.layout.holder_content_news_tb, parent, false))
            TYPE_NEWS_TBL_FIRST -> NewsTblVHFirst(layoutInflater.inflate(R.layout.holder_content_news_first_tb, parent, false))
            else -> VH(View(activity))
        }
    }

    /**
     * Position 1 is the first row after the header. [Header, News, News, Loading] maps to TRENDS,
     * NEWS_TOP, NEWS, LOAD_MORE, while [Header, Loading] gives the centred spinner at position 1.
     * A table row at position 1 gets NEWS_TBL_FIRST only when loadCMMFeed is false.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items.isEmpty()) {
            TYPE_CENTER_LOADING
        } else when (val item = items[position]) {
            is AdapterItem.HeaderItem -> TYPE_TRENDS
            is AdapterItem.NewsItem -> if (position == 1) TYPE_NEWS_TOP else TYPE_NEWS
            is AdapterItem.TblItem ->  if (loadCMMFeed || position != 1) TYPE_NEWS_TBL else {
                TYPE_NEWS_TBL_FIRST
            }
            is AdapterItem.LoadingItem -> if (position == 1) TYPE_CENTER_LOADING else TYPE_LOAD_MORE
            is AdapterItem.EmptyItem -> TYPE_EMPTY
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * The safe casts skip rows whose holder is of another class. Click listeners are reset on
     * every bind because a recycled holder may now show a different item.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        when (val item = items[position]) {
            is AdapterItem.HeaderItem -> {
                (holder as? TrendsVH)?.onBind()
            }
            is AdapterItem.NewsItem -> {
                (holder as? NewsVH)?.apply {
                    onBind(item.news)
                    // Both news and table layouts must contain an itemRoot view, or this lookup
                    // returns null and setOnClickListener throws.
                    holder.itemView.findViewById<View>(R.id.itemRoot).setOnClickListener {
                        FullNewsActivity.openLink(activity,item.news.title,item.news.link)
                    }
                    imageViewShare.setOnClickListener {
                        FullNewsActivity.shareNews(activity,item.news.title,item.news.link)
                    }
                }
            }
            is AdapterItem.TblItem -> {
                (holder as? NewsTblVH)?.apply {
                    onBind(item.data)
                    holder.itemView.findViewById<View>(R.id.itemRoot).setOnClickListener {
                        FullNewsActivity.openLink(activity,item.data.title,item.data.link)
                    }
                    imageViewShare.setOnClickListener {
                        FullNewsActivity.shareNews(activity,item.data.title,item.data.link)
                    }
                }
            }
            else -> {}
        }
    }

    fun onDestroy() {

    }

    /**
     * b is not used. Only the header at position 0 is refreshed, and only once loading has ended.
     */
    fun update(b: Boolean) {
        if (itemCount >= 1 && !loading) {
            notifyItemChanged(0)
        }
    }

    /**
     * Shows at most one content kind: news rows win whenever newsList is non-empty, and table rows
     * appear only when it is empty. With no news, three table entries and loading true, the result
     * is [Header, Tbl, Tbl, Tbl, Loading]. With both lists empty it is [Header, Empty] when not
     * loading, or [Header, Loading] when loading.
     */
    fun submitList(newsList: List<News>, tblList: List<NewsTbl>, loading: Boolean) {
        this.loading = loading
        val updatedItems = mutableListOf<AdapterItem>()

        updatedItems += AdapterItem.HeaderItem
        when {
            newsList.isNotEmpty() -> updatedItems += newsList.map { AdapterItem.NewsItem(it) }
            tblList.isNotEmpty() -> updatedItems += tblList.map { AdapterItem.TblItem(it) }
            !loading -> updatedItems += AdapterItem.EmptyItem
        }
        if (loading) {
            updatedItems += AdapterItem.LoadingItem
        }

        // The diff is computed against the old items before items is swapped, then dispatched
        // after, so getItemCount already reports the new size when RecyclerView applies the
        // changes.
        val diffCallback = NewsDiffCallback(items, updatedItems)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        items = updatedItems
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Only affects getItemViewType calls made from now on; it sends no notify, so rows already on
     * screen keep their layout until rebound.
     */
    fun setLoadCMM(cmm: Boolean) {
        this.loadCMMFeed=cmm
    }
}
