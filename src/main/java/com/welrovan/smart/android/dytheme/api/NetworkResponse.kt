/*
 * Wraps the outcome of an HTTP call in one of three sealed cases: Success holds a typed body,
 * Error holds a status code with an optional error body, and Exception marks a failure with no
 * response. Callers read the shared body(), errorBody(), code() and isSuccessful members without
 * casting.
 */
package com.welrovan.smart.android.dytheme.api

import okhttp3.ResponseBody

sealed class NetworkResponse<out T> {
    data class Success<T>(private val responseCode: Int, private val responseBody: T) : NetworkResponse<T>() {
        override val isSuccessful: Boolean = true
        override fun body(): T = responseBody
        override fun code(): Int = responseCode
    }

    data class Error(
        private val responseCode: Int, private val message: String?,
        private val errorResponseBody: ResponseBody? = null,
        private val exception: Throwable? = null
    ) : NetworkResponse<Nothing>() {
        override val isSuccessful: Boolean = false
        override fun code(): Int = responseCode
        override fun errorBody(): ResponseBody? = errorResponseBody
    }

    data class Exception(private val throwable: Throwable? = null) : NetworkResponse<Nothing>() {
        override val isSuccessful: Boolean = false
        /**
         * -1 stands in for the missing HTTP status.
         */
        override fun code(): Int = -1
    }


    /**
     * These defaults return null, so only Success yields a body and only Error yields an error
     * body.
     */
    open fun body(): T? = null
    open fun errorBody(): ResponseBody? = null
    abstract fun code(): Int
    abstract val isSuccessful: Boolean
}
