/*
 * Scales bitmaps, and renders drawables into new ARGB_8888 bitmaps by setting their bounds and
 * drawing them on a Canvas.
 */
package com.welrovan.smart.androidx.utils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

/**
 * Bitmap and drawable sizing for themed icons; sizes are square, in pixels.
 */
object ListUtils {

    fun resizeBitmapToBitmap(bitmap: Bitmap, size: Int): Bitmap =
        Bitmap.createScaledBitmap(bitmap, size, size, true)

    fun resizeDrawable(drawable: Drawable, size: Int): Drawable =
        BitmapDrawable(Resources.getSystem(), resizeDrawableToBitmap(drawable, size))

    fun drawableToBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
        val bounds = drawable.bounds
        // The size falls back from the bounds to the intrinsic size. A drawable that has neither
        // gives -1, which is raised to 1, so the result is a 1×1 bitmap.
        val width = if (bounds.width() > 0) bounds.width() else drawable.intrinsicWidth.coerceAtLeast(1)
        val height = if (bounds.height() > 0) bounds.height() else drawable.intrinsicHeight.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // This leaves the drawable's bounds changed after the call; resizeDrawableToBitmap does
        // the same.
        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }

    fun resizeDrawableToBitmap(drawable: Drawable, size: Int): Bitmap {
        // A non-square drawable is stretched to fill the size×size square.
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, size, size)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }
}
