/*
 * A titled section of wallpapers that counts as visible only while it has items, with a toggle for
 * showing all of them.
 */
package com.welrovan.smart.android.dytheme.model

import com.welrovan.smart.android.dytheme.db.entity.DyWallpaperEntity

data class WallpaperSectionItem(
    override val header: String,
    override val items: List<DyWallpaperEntity>
) : SectionItem<DyWallpaperEntity> {
    /**
     * Not a constructor property, so data-class equality and copy ignore it, and a copy resets it
     * to false.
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
