/*
 * A titled section of themes that counts as visible only while it has items, with a flag for
 * showing all of them.
 */
package com.welrovan.smart.android.dytheme.model

import com.welrovan.smart.android.dytheme.db.entity.DyThemeEntity

data class ThemeSectionItem(
    override val header: String,
    override val items: List<DyThemeEntity>
) : SectionItem<DyThemeEntity> {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it, and a copy starts
     * with false.
     */
    private var isAll: Boolean = false
    override val isVisible: Boolean
        get() = items.isNotEmpty()
    override val isAllVisible: Boolean
        get() = isAll

    override fun showAll(all: Boolean) {
        this.isAll = all
    }
}
