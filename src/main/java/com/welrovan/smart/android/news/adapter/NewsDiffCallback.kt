/*
 * Tells DiffUtil how two lists of adapter rows relate. Header, loading and empty rows match any
 * row of the same kind, since only one of each appears. News and table rows match only when their
 * wrapped ids are equal. Rows of different kinds never match.
 */
package com.welrovan.smart.android.news.adapter

import androidx.recyclerview.widget.DiffUtil

import com.welrovan.smart.android.news.model.AdapterItem

class NewsDiffCallback(
    private val oldList: List<AdapterItem>,
    private val newList: List<AdapterItem>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size
    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldPos: Int, newPos: Int): Boolean {
        val oldItem = oldList[oldPos]
        val newItem = newList[newPos]

        return when {
            oldItem is AdapterItem.HeaderItem && newItem is AdapterItem.HeaderItem -> true
            oldItem is AdapterItem.LoadingItem && newItem is AdapterItem.LoadingItem -> true
            oldItem is AdapterItem.EmptyItem && newItem is AdapterItem.EmptyItem -> true
            oldItem is AdapterItem.NewsItem && newItem is AdapterItem.NewsItem -> oldItem.news.id == newItem.news.id
            oldItem is AdapterItem.TblItem && newItem is AdapterItem.TblItem -> oldItem.data.id == newItem.data.id
            else -> false
        }
    }

    override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean {
        // Compared with equals, so a row whose id still matches but whose other data changed is
        // reported as changed and gets rebound.
        return oldList[oldPos] == newList[newPos]
    }
}
