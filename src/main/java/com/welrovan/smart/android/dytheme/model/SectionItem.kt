package com.welrovan.smart.android.dytheme.model

/** A section of the store as the screen shows it: its header, its items, collapsed or all shown. */
interface SectionItem<T> {
    val header: String
    val items: List<T>
    val isVisible: Boolean
    val isAllVisible: Boolean
    /**
     * Sets isAllVisible: every item shown when true, the collapsed section when false.
     */
    fun showAll(all: Boolean)
}
