/*
 * Two shared targets: one background thread that runs IO tasks one at a time in submission order,
 * and posting to the main looper.
 */
package com.welrovan.smart.android.core.api

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

object AppExecutors {

    private val ioExecutor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun executeOnIoThread(runnable: Runnable) {
        ioExecutor.execute(runnable)
    }

    fun executeOnMainThread(runnable: Runnable) {
        mainHandler.post(runnable)
    }
}
