package com.welrovan.smart.android.screenlock.locker

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View

/** Looks at a notification's own view, as the app drew it. */
object NotificationViewController {

    /** The view's solid background colour; transparent when it has none. */
    fun getBgColor(view: View): Int = (view.background as? ColorDrawable)?.color ?: Color.TRANSPARENT

    /** True when the view is one of the system's notification layouts. */
    fun isSystemView(view: View): Boolean =
        view.id != View.NO_ID && (view.id ushr 24) == 0x01
}
