package com.welrovan.smart.android.gesture;

import com.welrovan.smart.android.Workspace;

/**
 * The home screen's drawer gestures, as WorkspaceTouchController reports them.
 */
public final class DesktopGestureListener {

    /**
     * Only holds the gesture types and the callback; never instantiated.
     */
    private DesktopGestureListener() {
    }

    public enum Type {
        DoubleTap, SwipeUp, SwipeDown, Pinch, Unpinch, SwipeUp2, SwipeDown2
    }

    public interface DesktopGestureCallback {
        /** @return true when the gesture was handled */
        boolean onDrawerGesture(Workspace workspace, Type type);
    }
}
