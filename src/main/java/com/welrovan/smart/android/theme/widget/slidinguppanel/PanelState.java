package com.welrovan.smart.android.theme.widget.slidinguppanel;

public enum PanelState {
    /**
     * Set only once the panel is fully open or fully shut.
     */
    EXPANDED,
    COLLAPSED,
    /** Being dragged or moving to a state. */
    DRAGGING
}
