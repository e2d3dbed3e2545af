package com.welrovan.smart.android.dytheme.api

/** Told by a repository when it starts (true) and ends (false) loading; may be called off the main thread. */
abstract class RxUpdateObserver {
    /**
     * Each start call is followed by an end call, even when the load fails.
     */
    abstract fun onUpdate(loading: Boolean)
}
