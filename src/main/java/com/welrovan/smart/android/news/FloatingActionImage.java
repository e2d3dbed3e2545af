package com.welrovan.smart.android.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An image floating over the news page; hide slides it down out of its parent, show brings it
 * back. Its visibility is left to the page that holds it.
 */
public class FloatingActionImage extends ImageView {

    private boolean hidden = false;

    public FloatingActionImage(Context context) {
        super(context);
    }

    public FloatingActionImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hide(boolean animate) {
        slide(true, animate);
    }

    public void show(boolean animate) {
        slide(false, animate);
    }

    private void slide(boolean hide, boolean animate) {
        // Repeated calls do nothing, so a slide already under way is not restarted.
        if (hidden == hide) return;
        hidden = hide;
        // The distance from the view's top to the parent's bottom moves it fully below the parent:
        // parent 1000 high, top 850, gives 150. Without a View parent it stays at 0.
        float y = hide && getParent() instanceof View ? ((View) getParent()).getHeight() - getTop() : 0f;
        // Stops a running slide so it cannot overwrite the new position.
        animate().cancel();
        if (animate) {
            animate().translationY(y).setDuration(200).start();
        } else {
            setTranslationY(y);
        }
    }
}
