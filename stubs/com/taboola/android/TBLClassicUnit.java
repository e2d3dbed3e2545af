/* Stand-in for the Taboola SDK's feed view (see Taboola.java): an empty frame that fetches nothing. */
package com.taboola.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * Every method but the constructors is empty, so unlike Taboola's unit, fetchContent here loads
 * and shows nothing.
 */
public class TBLClassicUnit extends FrameLayout {

    public TBLClassicUnit(Context context) {
        super(context);
    }

    public TBLClassicUnit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressBarEnabled(boolean enabled) {
    }

    public void setProgressBarDuration(float seconds) {
    }

    public void setProgressBarColor(int color) {
    }

    public void showProgressBar() {
    }

    public void setAutoResizeHeight(boolean autoResize) {
    }

    public void setInterceptScroll(boolean intercept) {
    }

    public void setScrollEnabled(boolean enabled) {
    }

    public void setUnitExtraProperties(HashMap<String, String> properties) {
    }

    public void fetchContent() {
    }

    public void updateContent() {
    }

    public void onDestroy() {
    }
}
