package com.welrovan.smart.android.screenlock.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a blurred copy of the wallpaper behind the lock screen's security page and control panel:
 * the bitmap shrunk to an eighth and drawn back up, smoothed.
 */
public class BlurringView extends View {

    /**
     * FILTER_BITMAP_FLAG smooths the stretch back up; without it the small bitmap is drawn as
     * visible blocks.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect bounds = new Rect();
    private Bitmap blurred;
    private boolean blurEnabled;

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(Bitmap bitmap) {
        // For example, 1080x1920 becomes 135x240. max(1, …) keeps a side under 8 px at one pixel,
        // because createScaledBitmap rejects a size of zero.
        blurred = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 8),
                Math.max(1, bitmap.getHeight() / 8), true);
        invalidate();
    }

    public void setBlurEnabled(boolean enabled) {
        blurEnabled = enabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing until a bitmap has been set and blur is enabled.
        if (blurEnabled && blurred != null) {
            bounds.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(blurred, null, bounds, paint);
        }
    }
}
