package com.welrovan.smart.android.news.trends

/**
 * Answered on the main thread; the list of onSuccess may be changed by the receiver.
 */
interface TrendsCallback {

    /**
     * Each call gets a new list.
     */
    fun onSuccess(trends: MutableList<String>)

    /**
     * The exception's text.
     */
    fun onError(error: String)
}
