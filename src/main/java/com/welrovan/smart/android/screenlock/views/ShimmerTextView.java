/*
 * Paints a moving white highlight across the text's own colour for as long as start has been
 * called and stop has not. A looping animator slides a horizontal gradient shader by changing its
 * local matrix each frame, and stop removes the shader so the text is drawn plainly again.
 */
package com.welrovan.smart.android.screenlock.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text with a light band sweeping across it while started ("swipe to unlock").
 */
public class ShimmerTextView extends TextView {

    private final Matrix matrix = new Matrix();
    private ValueAnimator animator;

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // A second start while running is ignored, so only one animator drives the shader.
        if (animator != null) {
            return;
        }
        // The offset runs from -0.4 to 1 of the width: with a 300 px width the band moves from
        // -120 px to 300 px, entering from the left and leaving on the right.
        animator = ValueAnimator.ofFloat(-0.4f, 1f);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            Shader shader = getPaint().getShader();
            // The shader is built on the first frame, once the width is known; the +1 keeps the
            // gradient from having zero length when the width is 0.
            if (shader == null) {
                int color = getCurrentTextColor();
                shader = new LinearGradient(0, 0, getWidth() / 3f + 1, 0,
                        new int[]{color, Color.WHITE, color}, null, Shader.TileMode.CLAMP);
                getPaint().setShader(shader);
            }
            matrix.setTranslate(getWidth() * (float) a.getAnimatedValue(), 0);
            shader.setLocalMatrix(matrix);
            invalidate();
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Clears the shader even if no animation ran.
        getPaint().setShader(null);
        invalidate();
    }
}
