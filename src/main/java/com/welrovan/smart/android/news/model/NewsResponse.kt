/*
 * Response envelope; data may be null, so callers must check it.
 */
package com.welrovan.smart.android.news.model

data class NewsResponse(
    val success: Boolean,
    val message: String,
    val data: NewsData?
)
