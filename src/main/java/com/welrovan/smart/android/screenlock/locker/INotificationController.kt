package com.welrovan.smart.android.screenlock.locker

import android.app.PendingIntent
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.RemoteViews
import android.widget.TextView
import com.welrovan.smart.android.R

/**
 * The lock screen's list of notifications; LockService owns one, INotificationService feeds it.
 */
abstract class INotificationController {
    /**
     * Shared by every controller. The colours are set from outside and read whenever a row is
     * drawn.
     */
    companion object {
        /** The rows' colour, from the theme and the lock settings. */
        @JvmField
        var backgroundColor: Int = Color.argb(180, 10, 69, 168)

        /** The rows' text colour, readable on backgroundColor. */
        @JvmField
        var textColor: Int = Color.WHITE

        /** Gives the texts of a notification's own view the lock screen's text colour. */
        @JvmStatic
        fun traceView(view: View, bean: NTBean) {
            // Recurses through every ViewGroup so that nested texts are recoloured too. Views that
            // are not texts keep their own colours.
            if (view is TextView) {
                view.setTextColor(textColor)
            } else if (view is ViewGroup) {
                for (i in 0 until view.childCount) traceView(view.getChildAt(i), bean)
            }
        }

        /** One notification as the lock screen shows it. */
        class NTBean {
            @JvmField var mId = 0
            @JvmField var mKey: String? = null
            @JvmField var packageName = ""
            @JvmField var appName: CharSequence? = null
            @JvmField var appIcon: Drawable? = null
            @JvmField var title: CharSequence? = null
            @JvmField var content: CharSequence? = null
            @JvmField var largeIcon: Drawable? = null
            @JvmField var time = 0L
            @JvmField var pIntent: PendingIntent? = null
            @JvmField var cancelable = false
            /** The notification has a view of its own, viewSmall. */
            @JvmField var isCustom = false
            @JvmField var viewSmall: RemoteViews? = null
        }
    }

    protected var mContext: Context? = null
    /** Holds layout_notification_compat; hidden while the list is empty. */
    protected var container: ViewGroup? = null
    protected var clearNotification: View? = null
    private var viewController: LockScreenViewController? = null

    /** Builds the list on a new lock screen view and fills it with the current notifications. */
    fun init(context: Context, view: ServiceLayout, lock: ScreenLock, isSecured: Boolean, viewController: LockScreenViewController) {
        mContext = context
        container = view.findViewById(R.id.layout_notification_container)
        this.viewController = viewController
        // The list is built before sendAll, so it exists by the time the current notifications
        // arrive.
        initList(lock, view, isSecured)
        // getService may return null; then nothing is sent and the list stays as initList left it.
        lock.service?.sendAll()
    }

    /** True while the control panel is open or moving (a touch then closes it): the list takes no touches. */
    fun isExpandedController(): Boolean = viewController?.isExpanded() == true

    /**
     * Perceived brightness using the 0.299/0.587/0.114 weights; alpha is ignored. For example, the
     * default background (10, 69, 168) gives 2.99 + 40.50 + 19.15 = 62.6, which is dark. White
     * gives 255.
     */
    fun isColorDark(color: Int): Boolean =
        0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color) < 128

    abstract fun initList(lock: ScreenLock, root: View, isSecured: Boolean)

    abstract fun update()

    abstract fun onRemoved(id: Int, key: String, packageName: String)

    abstract fun onItemsAdded(notificationItems: MutableList<NTBean>)

    abstract fun unregister()
}
