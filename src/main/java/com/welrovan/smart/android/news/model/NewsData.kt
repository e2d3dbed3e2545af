/*
 * One page of News results with its paging counts.
 */
package com.welrovan.smart.android.news.model

data class NewsData(
    val content: List<News>,
    val page: Int,
    val size: Int,
    val totalElements: Int,
    val totalPages: Int
)
