/*
 * Sealed set of list row kinds: three fixed rows, plus rows wrapping one News or one NewsTbl.
 */
package com.welrovan.smart.android.news.model

sealed class AdapterItem {

    data object EmptyItem : AdapterItem()

    data object LoadingItem : AdapterItem()

    data object HeaderItem : AdapterItem()

    data class NewsItem(val news: News) : AdapterItem()

    data class TblItem(val data: NewsTbl) : AdapterItem()

}
