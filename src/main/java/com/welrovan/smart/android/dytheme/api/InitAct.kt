/*
 * Runs DyApiService initialization with a timed, logged attempt, then clears the shared
 * initializing flag and reports whether an API service instance now exists.
 */
package com.welrovan.smart.android.dytheme.api

import android.content.Context
import android.os.SystemClock
import com.welrovan.smart.android.dytheme.db.InitResult

internal suspend fun initAct(context: Context): Boolean {
    var attempt = 1

    // Since attempt starts at 1 and the loop runs while it is below 2, the body runs once. Any
    // result other than SUCCESS or ATTEMPT_FAILED raises attempt to 2 and leaves the loop.
    while (attempt < 2) {
        val startTime = SystemClock.elapsedRealtime()
        DyApiService.logMessage("Initializing: attempt:=> $attempt")

        val result = DyApiService.init(context, attempt)
        // elapsedRealtime is unaffected by wall-clock changes, so this stays a true interval.
        val duration = SystemClock.elapsedRealtime() - startTime

        DyApiService.logMessage("Initializing result:=> $result : time:=> ${duration}ms")

        when (result) {
            InitResult.SUCCESS -> {
                DyApiService.logMessage("Initialization success")
                DyApiService.initializing = false
                // The return value reflects whether apiService is set, not the InitResult itself.
                return DyApiService.apiService != null
            }
            InitResult.ATTEMPT_FAILED -> {
                DyApiService.logMessage("Initialization timeout")
                DyApiService.initializing = false
                return DyApiService.apiService != null
            }
            else -> {}
        }

        attempt++
    }

    // The flag is cleared on every exit path, including this fall-through one.
    DyApiService.initializing = false
    return DyApiService.apiService != null
}
