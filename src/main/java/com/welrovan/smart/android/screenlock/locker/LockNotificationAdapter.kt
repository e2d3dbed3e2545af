/*
 * Adapts a key-ordered list of notification beans to RecyclerView rows, letting callers add,
 * remove, clear or bulk-merge beans and notifying the view of each change. Every mutation looks
 * items up by mKey, and updateList merges, sorts newest first and diffs with
 * LockNotificationDiffUtil before swapping in the result. Binding picks either an inflated remote
 * view or a row filled from the bean's plain fields, and each click hands that bean to
 * itemCallback.
 */
package com.welrovan.smart.android.screenlock.locker

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.welrovan.smart.android.R
import com.welrovan.smart.android.diy.Tool
import kotlin.math.min

class LockNotificationAdapter(private val maxHeight: Int, private val itemCallback: (INotificationController.Companion.NTBean) -> Unit) :
    RecyclerView.Adapter<LockNotificationAdapter.NotificationViewHolder>() {
    companion object {
        @JvmStatic
        var background: GradientDrawable? = null
        /**
         * Scales each RGB channel and caps it at 255, always giving an opaque colour; for a red
         * channel of 200, factor 1.5 gives 300, capped to 255, and factor 0.5 gives 100.
         */
        fun adjustColor(color: Int, factor: Float): Int {
            val r = (Color.red(color) * factor).toInt()
            val g = (Color.green(color) * factor).toInt()
            val b = (Color.blue(color) * factor).toInt()
            return Color.rgb(min(255, r), min(255, g), min(255, b))
        }

        /**
         * Keeps the RGB channels and replaces only alpha (0 to 255), so 200 gives about 78%
         * opacity.
         */
        fun setAlpha(color: Int, alpha: Int): Int {
            return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
        }
    }

    /**
     * Backing store for all rows, expected to hold at most one bean per mKey; add and updateList
     * put newer beans toward index 0.
     */
    private val list = mutableListOf<INotificationController.Companion.NTBean>()
    fun hasCancelableNotifications(): Boolean {
        // Returns false for an empty list.
        return list.any { it.cancelable }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_notification_item, parent, false)
        return NotificationViewHolder(view)
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        // Any exception during binding is printed and swallowed, so a failing bean leaves its row
        // partly bound instead of crashing the list.
        try {
            val notificationItem = list[position]
            // The remote path needs both a small remote view and the custom flag; otherwise the
            // title, text and icon fields are shown.
            if (notificationItem.viewSmall != null && notificationItem.isCustom) {
                holder.bindRemote(maxHeight, notificationItem)
            } else {
                holder.bind(notificationItem)
            }
            holder.itemView.setOnClickListener {
                itemCallback(notificationItem)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun getItemCount() = list.size


    /**
     * Negative positions such as RecyclerView.NO_POSITION are ignored, but a position at or past
     * the list size throws.
     */
    fun removeItem(position: Int) {
        if (position >= 0) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun add(bean: INotificationController.Companion.NTBean) {
        // A bean whose key is already present is removed from its old slot and reinserted at the
        // front, so repeated posts of one key never duplicate a row.
        val index = list.indexOfFirst { it.mKey == bean.mKey }
        if (index >= 0) {
            list.removeAt(index)
            notifyItemRemoved(index)
            list.add(0, bean)
        } else {
            list.add(0, bean)
        }

    }

    /**
     * Only key identifies the item; id and packageName play no part in the lookup. An unknown key
     * does nothing.
     */
    fun remove(id: Int, packageName: String?, key: String) {
        val index = list.indexOfFirst {
            return@indexOfFirst it.mKey == key
        }
        if (index >= 0) {
            list.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    fun clearAll() {
        list.clear()
        this.notifyDataSetChanged()
    }

    fun updateList(newItems: List<INotificationController.Companion.NTBean>) {
        // Takes a copy because list is cleared below, while the diff still needs the old contents.
        val oldItems = list.toMutableList()
        // Merge by key (new items replace old ones), then order newest first
        val merged = LinkedHashMap<String, INotificationController.Companion.NTBean>()
        for (bean in oldItems) {
            // A null mKey throws here; beans reaching this method need a key.
            merged[bean.mKey!!] = bean
        }
        for (bean in newItems) {
            merged[bean.mKey!!] = bean
        }
        // Old beans are never dropped, only replaced by key; old A(time 5), B(time 3) merged with
        // new B(time 9) yields B(9), A(5).
        val sortedItems = merged.values.toList().sortedByDescending { it.time }
        val diffcallback = LockNotificationDiffUtil(oldItems, sortedItems)
        // The diff is computed before list is replaced and dispatched after, so the adapter
        // already reports the new size when RecyclerView applies the updates.
        val diffResult = DiffUtil.calculateDiff(diffcallback)
        list.clear()
        list.addAll(sortedItems)
        diffResult.dispatchUpdatesTo(this)
    }

    inner class LockNotificationDiffUtil(
        private val oldList: List<INotificationController.Companion.NTBean>,
        private val newList: List<INotificationController.Companion.NTBean>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].mKey == newList[newItemPosition].mKey
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Relies on the bean's equals to decide whether a row is rebound.
            return oldList[oldItemPosition] == newList[newItemPosition]
        }
    }

    inner class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var notificationItem: INotificationController.Companion.NTBean? = null
        private val contentView: ViewGroup = itemView.findViewById(R.id.noti_content_view)
        private val content: ViewGroup = itemView.findViewById(R.id.noti_content)
        private val titleTextView: TextView = itemView.findViewById(R.id.noti_title)
        private val contentTextView: TextView = itemView.findViewById(R.id.noti_subtitle)
        private val timeView: TextView = itemView.findViewById(R.id.noti_time)
        private val textAppName: TextView = itemView.findViewById(R.id.noti_appname)
        private val largeIcon: ImageView = itemView.findViewById(R.id.noti_large_icon)
        private val appIcon: ImageView = itemView.findViewById(R.id.noti_icon)

        /**
         * Colours are read once per holder, so later changes to the controller's colours reach
         * only newly created holders; text alpha falls from 220 for title and app name to 180 for
         * the time.
         */
        init {
            val gradientDrawable = GradientDrawable()
            gradientDrawable.setColor(INotificationController.backgroundColor)
            gradientDrawable.alpha = 200
            gradientDrawable.cornerRadius = Tool.dp2px(8, itemView.context).toFloat()
            titleTextView.setTextColor(setAlpha(INotificationController.textColor, 220))
            contentTextView.setTextColor(setAlpha(INotificationController.textColor, 200))
            timeView.setTextColor(setAlpha(INotificationController.textColor, 180))
            textAppName.setTextColor(setAlpha(INotificationController.textColor, 220))

            itemView.background = gradientDrawable
        }

        fun bindRemote(maxHeight: Int, notificationItem: INotificationController.Companion.NTBean) {
            this.notificationItem = notificationItem
            // Holders are recycled, so views from an earlier remote bind are cleared first.
            contentView.removeAllViews()
            contentView.visibility = View.VISIBLE
            content.visibility = View.GONE
            val subView =
                notificationItem.viewSmall?.apply(itemView.context, contentView) ?: return
            contentView.addView(subView)
            val layoutParams = contentView.layoutParams
            // A holder clamped for an earlier remote view wraps its content again.
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            contentView.layoutParams = layoutParams
            // Posted so the height is read after layout; the box is clamped only when taller than
            // twice maxHeight, so with maxHeight 300 a height of 650 becomes 300 while 500 is
            // kept.
            subView.post {
                if (contentView.height > maxHeight * 2) {
                    layoutParams.height = maxHeight
                    contentView.layoutParams = layoutParams
                }
            }
            val bgColor = NotificationViewController.getBgColor(subView)
            // traceView runs only for a system-recognised view or one whose background is
            // transparent.
            if (NotificationViewController.isSystemView(subView) || bgColor == Color.TRANSPARENT) {
                INotificationController.traceView(subView, notificationItem)
            }
        }

        fun bind(notificationItem: INotificationController.Companion.NTBean) {
            this.notificationItem = notificationItem
            contentView.removeAllViews()
            contentView.visibility = View.GONE
            content.visibility = View.VISIBLE
            textAppName.text = notificationItem.appName
            titleTextView.text = notificationItem.title
            contentTextView.text = notificationItem.content
            // A time of zero or less leaves the time text as it was; a positive time becomes a
            // span relative to now, such as minutes ago.
            if (notificationItem.time > 0L) {
                timeView.text = DateUtils.getRelativeTimeSpanString(notificationItem.time)
            }
            if (notificationItem.largeIcon != null) {
                largeIcon.visibility = View.VISIBLE
                largeIcon.setImageDrawable(notificationItem.largeIcon)
            } else {
                largeIcon.visibility = View.GONE
            }
            appIcon.setImageDrawable(notificationItem.appIcon)
        }

        /**
         * False until a bean is bound, and false when the bound bean is not cancelable.
         */
        fun canDismiss(): Boolean {
            return notificationItem?.cancelable ?: false
        }
    }
}
