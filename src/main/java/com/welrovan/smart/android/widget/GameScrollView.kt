/*
 * A NestedScrollView whose touch scrolling can be switched off; while off it neither intercepts
 * nor consumes touches, so they reach children or parents.
 */
package com.welrovan.smart.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.core.widget.NestedScrollView

class GameScrollView(context: Context, attrs: AttributeSet?) : NestedScrollView(context, attrs) {

    /**
     * Starts true, so scrolling works normally until setScrolling(false) is called.
     */
    private var enableScrolling = true

    constructor(context: Context) : this(context, null)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Returning false leaves the gesture to child views.
        return if (scrollingEnabled()) super.onInterceptTouchEvent(ev) else false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Returning false leaves the event unconsumed.
        return if (scrollingEnabled()) super.onTouchEvent(ev) else false
    }

    private fun scrollingEnabled(): Boolean {
        return enableScrolling
    }

    fun setScrolling(enableScrolling: Boolean) {
        this.enableScrolling = enableScrolling
    }

}
