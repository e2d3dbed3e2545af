/*
 * Shows a horizontally scrolling row of language chips, one for each entry of a fixed code-to-name
 * map, and reports a tap on a chip other than the current one through a callback after saving that
 * code. create must run first. It fills in the selected code from the stored language when none is
 * held yet, keeps the listener, rebuilds the chips and applies the visibility flag. The selected
 * code and the flag live in the companion object, so all instances share them. Tapping does not
 * recolor chips; reset recolors them and scrolls the selected chip into view.
 */
package com.welrovan.smart.android.news

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children

import com.welrovan.smart.android.news.utils.getLang
import com.welrovan.smart.android.news.utils.setNewsLanguage

class LanguagesLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) :
        FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        @JvmStatic
        private var showing = true

        @JvmStatic
        val bgColor = Color.parseColor("#303F9F")
        @JvmStatic
        fun dip2px(context: Context, dpValue: Float): Int {
            // Converts dp to pixels, rounding half up. For example, 30dp at density 2.75 gives
            // 82.5 + 0.5 = 83.0, which becomes 83 px.
            val scale = context.resources.displayMetrics.density
            return (dpValue * scale + 0.5f).toInt()
        }

        /**
         * mapOf keeps insertion order, so the chips appear left to right in this order.
         */
        @JvmStatic
        private val languagesMap = mapOf(
                "en" to "English",
                "hi" to "हिन्दी",
                "ta" to "தமிழ்",
                "kn" to "ಕನ್ನಡ",
                "ml" to "മലയാളം",
                "te" to "తెలుగు",
                "or" to "ଓଡ଼ିଆ")

        /**
         * Empty means no language has been read yet; create fills it in from the stored setting.
         */
        @JvmStatic
        private var selectedLanguage = ""

        @JvmStatic
        fun generateBackgroundWithShadow(
                c: Context,
                backgroundColor: Int,
                cornerRadius: Int
        ): Drawable {
            // The incoming radius is in dp and is shadowed here by its pixel value. The eight
            // array entries are the x and y radii for each of the four corners.
            val cornerRadius = dip2px(c, cornerRadius.toFloat()).toFloat()
            val cor = floatArrayOf(
                    cornerRadius,
                    cornerRadius,
                    cornerRadius,
                    cornerRadius,
                    cornerRadius,
                    cornerRadius,
                    cornerRadius,
                    cornerRadius
            )


            val shadowPaint = Paint()
            shadowPaint.style = Paint.Style.FILL
            shadowPaint.setShadowLayer(cornerRadius, 0f, 0f, Color.TRANSPARENT)

            val backgroundDrawable = ShapeDrawable()
            backgroundDrawable.paint.color = backgroundColor
            backgroundDrawable.shape = RoundRectShape(cor, null, null)

            return LayerDrawable(arrayOf(backgroundDrawable))
        }
    }

    /**
     * This must come before the findViewById property initializers below, because Kotlin runs them
     * in declaration order and the lookups need the inflated children.
     */
    init {
        inflate(context, R.layout.include_layout_languages, this)
    }

    private var callback: (lang: String) -> Unit = {}

    private val mFlowLayout: LinearLayout = findViewById(R.id.lin_layout_lang)

    private val mScrollView: HorizontalScrollView = findViewById(R.id.scroll_language)

    /**
     * The chip's tag holds its language code, and views without a tag are ignored. A tap on the
     * already selected code does nothing; otherwise the code is saved and then passed to the
     * callback.
     */
    private val mTrendsClick: OnClickListener = OnClickListener { v ->
        val id = v.tag ?: return@OnClickListener
        if (selectedLanguage != id) {
            selectedLanguage = id as String
            context.setNewsLanguage(selectedLanguage)
            callback(selectedLanguage)
        }
    }

    /**
     * Returns the shared visibility flag, so the caller knows whether the row is shown.
     */
    fun create(listener: (lang: String) -> Unit): Boolean {
        if (selectedLanguage.isEmpty()) {
            selectedLanguage = context.getLang()
        }
        callback = listener
        setupUiTrends()
        visibility = if (showing) View.VISIBLE else View.GONE
        return showing
    }


    fun reset() {
        updateColors(selectedLanguage)
    }

    /**
     * This flips the flag shared by every instance, so later create calls on other instances also
     * use the new state.
     */
    fun toggle(): Boolean {
        showing = !showing
        visibility = if (showing) View.VISIBLE else View.GONE
        return showing
    }

    /**
     * Clearing first keeps repeated create calls from adding a second set of chips.
     */
    private fun setupUiTrends() {
        mFlowLayout.removeAllViews()
        languagesMap.forEach { (k, v) ->
            val selected = k == selectedLanguage
            addTagTrend(k, v, selected)
        }
        mFlowLayout.requestLayout()
    }

    /**
     * Each chip is 30dp tall, with 5dp side margins and 8dp side padding, and stores its code in
     * the tag for the click handler.
     */
    private fun addTagTrend(code: String, name: String, selected: Boolean) {
        val tagHeight = dip2px(context, 30f)
        val params = ViewGroup.MarginLayoutParams(
                LayoutParams.WRAP_CONTENT,
                tagHeight
        )
        val margin = dip2px(context, 5f)
        val padding = dip2px(context, 8f)
        params.setMargins(margin, 0, margin, 0)
        val tagView = TextView(context)
        tagView.setPadding(padding, 0, padding, 0)
        tagView.setTextColor(Color.WHITE)
        tagView.textSize = 14f
        tagView.text = name
        tagView.gravity = Gravity.CENTER_VERTICAL
        tagView.setLines(1)
        tagView.tag = code
        // This replaces the white set above: selected chips get white text on the accent color,
        // others get black text on light gray.
        tagView.setTextColor(if (!selected) Color.BLACK else Color.WHITE)
        val tagColor = if (selected) bgColor else Color.LTGRAY
        tagView.background = generateBackgroundWithShadow(context, tagColor, 8)
        mFlowLayout.addView(tagView, params)
        tagView.setOnClickListener(mTrendsClick)
    }

    /**
     * The scroll target is the selected chip's left edge. If that chip sits at 0, or has not been
     * laid out, no scroll happens. The scroll is posted so that it runs after the layout pass
     * requested here.
     */
    private fun updateColors(lang: String) {
        var selectedLeft = 0
        mFlowLayout.children.forEach { view ->
            if (view is TextView) {
                val selected = view.tag.toString() == lang
                if (selected) {
                    selectedLeft = view.left
                }
                view.setTextColor(if (selected) Color.WHITE else Color.BLACK)
                val tagColor = if (selected) bgColor else Color.LTGRAY
                view.background = generateBackgroundWithShadow(context, tagColor, 8)
            }
        }
        mFlowLayout.requestLayout()
        if (selectedLeft > 0) {
            mScrollView.post {
                mScrollView.smoothScrollTo(selectedLeft, 0)
            }
        }
    }
}
