package com.welrovan.smart.android.diy.theme;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The lock screen's part of the active theme: its colours and drawables by name.
 */
public interface LockInterface {
    /**
     * Colours and drawables are looked up by name; def is the fallback colour.
     */
    int getColor(String name, int def);

    Drawable loadDrawable(String name);

    /** Shows the theme's drawable of that name, or the given resource when the theme has none. */
    void setImageDrawable(ImageView imageView, String name, int drawableRes);
}
