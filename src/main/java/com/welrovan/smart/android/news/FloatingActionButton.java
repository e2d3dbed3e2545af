package com.welrovan.smart.android.news;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

/**
 * A round floating button: an icon on a coloured circle, hidden and shown like
 * {@link FloatingActionImage} (animated unless told otherwise).
 */
public class FloatingActionButton extends FloatingActionImage {

    private final GradientDrawable circle = new GradientDrawable();

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        circle.setShape(GradientDrawable.OVAL);
        // The circle is the background, so setColor later recolours the same drawable.
        setColor(0xFF303F9F);
        setBackground(circle);
        // 6 dp in pixels; at density 3 that is 18 px.
        setElevation(6 * getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        circle.setColor(color);
    }

    /**
     * The no-argument forms always animate.
     */
    public void hide() {
        hide(true);
    }

    public void show() {
        show(true);
    }
}
