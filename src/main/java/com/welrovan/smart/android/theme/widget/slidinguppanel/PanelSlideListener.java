/*
 * Callbacks that a SlidingUpPanelLayout calls on each panel move and on each real change of the
 * panel's state.
 */
package com.welrovan.smart.android.theme.widget.slidinguppanel;

import android.view.View;

public interface PanelSlideListener {
    /** @param slideOffset 0 when collapsed, 1 when expanded */
    void onPanelSlide(View panel, float slideOffset);

    void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
}
