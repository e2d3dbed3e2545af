/*
 * Builds and maintains the lock screen's notification list. initList inflates a container layout,
 * attaches a LockNotificationAdapter and a left-swipe ItemTouchHelper to the RecyclerView, and
 * wires the clear-all button. The later callbacks (update, onRemoved, onItemsAdded) post adapter
 * changes to the main thread, then call invalidateItems to show or hide the container and the
 * clear button. While isExpandedController() is true, list touches are intercepted and swipes are
 * refused. initList must run before the other callbacks: each of them logs and returns while
 * mAdapter is null, and unregister sets it back to null.
 */
package com.welrovan.smart.android.screenlock.locker

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.welrovan.smart.android.R
import com.welrovan.smart.android.core.api.AppExecutors
import com.welrovan.smart.android.screenlock.locker.INotificationController.Companion.NTBean

class NotificationControllerCompat() : INotificationController() {
    companion object {
        /**
         * Held by the companion, so one lock is shared by every instance; it guards clearAll and
         * the adapter work posted by update.
         */
        private val mLock = Any()
    }

    private var recyclerView: RecyclerView? = null
    private var lock: ScreenLock? = null
    private var mAdapter: LockNotificationAdapter? = null

    override fun initList(lock: ScreenLock, root: View, isSecured: Boolean) {
        // Picks white text on a dark background and black text otherwise.
        textColor = if (isColorDark(backgroundColor)) Color.WHITE else Color.BLACK
        container?.removeAllViews()
        // Inflated with attachToRoot false and then added explicitly; removeAllViews above means a
        // repeated initList leaves only one copy in the container.
        val containerView = LayoutInflater.from(this.mContext).inflate(R.layout.layout_notification_compat, container, false)
        container?.addView(containerView)
        this.lock = lock
        this.clearNotification = containerView.findViewById(R.id.im_clear_all_notification)
        // The list is looked up in root, not in the freshly inflated containerView.
        recyclerView = root.findViewById(R.id.recycler_lock_notifications)
        recyclerView?.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            // Returning true takes the gesture away from the rows, so items cannot be tapped while
            // the controller is expanded.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                return isExpandedController()
            }
        })
        // The service clears first, and the local list is emptied afterwards.
        clearNotification?.setOnClickListener {
            lock.service?.onClearAll()
            onClearAll()
        }
        // Falls back to 200 px when mContext is null.
        val height = this.mContext?.resources?.getDimensionPixelSize(R.dimen.max_notification_height) ?: 200
        // On item click, the bean is stored on the lock. A secured lock simulates a tap on the
        // passcode handler so the user must unlock first; otherwise the lock is stopped directly.
        mAdapter = LockNotificationAdapter(height) {
            this.lock?.setNotificationBean(it)
            if (isSecured) {
                root.findViewById<View>(R.id.passcode_handler_open)?.performClick()
            } else {
                this.lock?.onStop(true)
            }
        }
        recyclerView?.adapter = mAdapter
        // itemTouchHelper is a property initializer, so it already exists here even though it is
        // declared below.
        recyclerView?.let { itemTouchHelper.attachToRecyclerView(it) }
    }

    /**
     * Drag directions are 0 and left is the default swipe; getSwipeDirs narrows this per row.
     */
    private val itemTouchHelper = ItemTouchHelper(object: ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
        override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            if (isExpandedController()) return 0

            if (viewHolder is LockNotificationAdapter.NotificationViewHolder) {
                if (viewHolder.canDismiss()) return (ItemTouchHelper.LEFT)
            }
            return 0
        }
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            if (isExpandedController()) return false

            return if (viewHolder is LockNotificationAdapter.NotificationViewHolder) {
                viewHolder.canDismiss()
            } else false
        }
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            if (isExpandedController()) return

            val holder = viewHolder as? LockNotificationAdapter.NotificationViewHolder ?: return
            val notificationItem = holder.notificationItem ?: return
            // canDismiss is checked again because a swipe can finish on a row that cannot be
            // dismissed; notifyItemChanged redraws the row back in place.
            if (!holder.canDismiss()) {
                mAdapter?.notifyItemChanged(holder.bindingAdapterPosition)
                return
            }
            try {
                val service = lock?.service
                if (service != null) {
                    // The service is told first, and the row is removed locally only if this call
                    // does not throw.
                    service.onClear(notificationItem.mId, notificationItem.mKey, notificationItem.packageName)
                    if (mAdapter != null) {
                        mAdapter?.removeItem(holder.bindingAdapterPosition)
                        // Returning here skips the restore below.
                        return
                    }
                }
                // Swipe could not be handled, restore the item
                mAdapter?.notifyItemChanged(holder.bindingAdapterPosition)
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure puts the swiped row back.
                mAdapter?.notifyItemChanged(holder.bindingAdapterPosition)
            }
        }
    })

    private fun onClearAll() {
        try {
            if (mAdapter == null) {
                printError("onClearAll", "NO mAdapter.isInitialized")
                return
            }

            synchronized (mLock) {
                mAdapter?.clearAll()
            }
        } catch (ignore: Exception) {
        }
    }
    private fun printError(name: String, message: String) {
        Log.e(name, message)
    }

    override fun update() {
        if (mAdapter == null) {
            printError("update", "NO mAdapter.isInitialized")
            return
        }

        // Posted to the main thread so update can be called from any thread; adapter notifications
        // must run on the UI thread.
        AppExecutors.executeOnMainThread {
            synchronized(mLock) {
                mAdapter?.notifyDataSetChanged()
                invalidateItems()
            }
        }
    }

    override fun onRemoved(id: Int, key: String, packageName: String) {
        if (mAdapter == null) {
            printError("onRemoved", "NO mAdapter.isInitialized")
            return
        }

        synchronized (mLock) {
            // Here the lock covers only the posting of the task; the removal itself runs later on
            // the main thread.
            AppExecutors.executeOnMainThread {
                // The argument order is (id, packageName, key), unlike this method's (id, key,
                // packageName).
                mAdapter?.remove(id, packageName, key)
                invalidateItems()
            }
        }
    }

    override fun onItemsAdded(notificationItems: MutableList<NTBean>) {
        if (mAdapter == null) {
            printError("onNewNotificationPosted", "NO mAdapter.isInitialized")
            return
        }

        synchronized (mLock) {
            AppExecutors.executeOnMainThread {
                mAdapter?.updateList(notificationItems)
                invalidateItems()
            }
        }
    }

    private fun invalidateItems() {
        if (mAdapter == null) {
            printError("invalidateItems", "NO mAdapter.isInitialized")
            return
        }

        // With 3 items and none cancelable, the container shows and the clear button is invisible.
        // With 0 items, the container hides and the clear button keeps its last visibility.
        if ((mAdapter?.itemCount ?: 0) > 0) {
            container?.visibility = View.VISIBLE
            clearNotification?.visibility =
                if (mAdapter != null && mAdapter?.hasCancelableNotifications() == true) View.VISIBLE else View.INVISIBLE
        } else {
            container?.visibility = View.INVISIBLE
        }
    }

    override fun unregister() {
        if (mAdapter == null) {
            printError("unregister", "NO mAdapter.isInitialized")
            return
        }

        // From here on, every callback logs and returns until initList runs again.
        mAdapter = null
        recyclerView?.adapter = null
    }

}
