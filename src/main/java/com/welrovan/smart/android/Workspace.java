package com.welrovan.smart.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.welrovan.smart.android.touch.WorkspaceTouchController;

/**
 * The home screen. Its touches go to a WorkspaceTouchController, which reports the drawer gestures
 * to the Launcher; the app drawer is its child.
 */
public class Workspace extends FrameLayout {

    private final WorkspaceTouchController touchController;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Outside a Launcher context the controller gets null as its callback.
        touchController = new WorkspaceTouchController(this, context instanceof Launcher ? (Launcher) context : null);
    }

    /** Two fingers make a home gesture: the pager beside the left page may not take it for a swipe. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() > 1) {
            // Set at the second pointer; the parent then stops intercepting for the rest of the
            // gesture.
            requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return touchController.onInterceptTouchEvent(ev);
    }

    /** The drawer's list may not stop the gesture watch: only the parents are asked. */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // super is not called, so this view's own intercept flag is never set and
        // onInterceptTouchEvent keeps seeing events aimed at children.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touchController.onTouchEvent(ev);
        // the whole touch stays here, so the gesture detectors see it to its end
        return true;
    }
}
