package com.welrovan.smart.android.screenlock.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

/**
 * Moves each page's content at half the speed of the page, so the lock screen seems to lie
 * behind it.
 */
public class ParallaxPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Only the first child moves, and only on pages within one page of centre. For example,
        // position 0.5 on a 1080 px page shifts it by -270 px.
        if (page instanceof ViewGroup && ((ViewGroup) page).getChildCount() > 0 && Math.abs(position) <= 1) {
            ((ViewGroup) page).getChildAt(0).setTranslationX(-position * page.getWidth() / 2f);
        }
    }
}
