/*
 * Holds one news entry as received, plus two display fields that validate fills in.
 */
package com.welrovan.smart.android.news.model

import android.content.Context

import com.welrovan.smart.android.news.utils.toSmartTime
import com.welrovan.smart.android.news.utils.validateHtml

data class News(
    val id: Int,
    val title: String,
    val imageUrl: String,
    val link: String,
    val publishedAt: String,
    val sourceName: String,
    val categoryName: String,
    val language: String,
    val logoUrl: String
) {

    /**
     * Starts as the raw title, and validate replaces it with the title passed through
     * validateHtml; fields declared in the class body are left out of equals, hashCode and copy.
     */
    var heading: String = title
    /**
     * Holds a fixed text until validate sets it from publishedAt.
     */
    var newsTime: String = "sss"

    /**
     * Call this before heading or newsTime is shown; it needs a Context for toSmartTime.
     */
    fun validate(context: Context) {
        newsTime = publishedAt.toSmartTime(context)
        heading = title.validateHtml()
    }

}
