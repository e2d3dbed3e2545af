package com.welrovan.smart.android.touch;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.welrovan.smart.android.Workspace;
import com.welrovan.smart.android.gesture.DesktopGestureListener;

/**
 * Turns workspace touches into drawer gestures: double tap, vertical fling, pinch or unpinch, and
 * two-finger vertical swipe. With a null callback no gesture is reported.
 */
public class WorkspaceTouchController {
    final Workspace workspace;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private final DesktopGestureListener.DesktopGestureCallback desktopGestureCallback;

    public WorkspaceTouchController(Workspace workspace, DesktopGestureListener.DesktopGestureCallback callback) {
        this.workspace = workspace;
        this.desktopGestureCallback = callback;
        Context context = workspace.getContext();

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (desktopGestureCallback != null) {
                    return desktopGestureCallback.onDrawerGesture(workspace, DesktopGestureListener.Type.DoubleTap);
                }
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (desktopGestureCallback == null) {
                    return false;
                }
                // Vertical swipe gestures for the drawer
                if (e1 != null && e2 != null) {
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();
                    // Only mostly vertical flings count; a fling moving 100 px of Y or less in
                    // either direction is ignored.
                    if (Math.abs(diffY) > Math.abs(diffX)) {
                        if (diffY < -100) { // Swipe Up
                            return desktopGestureCallback.onDrawerGesture(workspace, DesktopGestureListener.Type.SwipeUp);
                        } else if (diffY > 100) { // Swipe Down
                            return desktopGestureCallback.onDrawerGesture(workspace, DesktopGestureListener.Type.SwipeDown);

                        }
                    }
                }
                return false;
            }
        });


        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true lets the detector send onScale updates for this gesture.
                return true; // Always accept scale gestures.
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // Scale > 1 => Unpinch, Scale < 1 => Pinch
                if (desktopGestureCallback != null) {
                    // A dead band around 1.0 skips tiny scale changes; the pinch bound is the
                    // inverse, about 0.952, so both directions need roughly 5% change per update.
                    // The callback can fire on every update past the threshold.
                    if (scaleFactor > 1.05f) {
                        desktopGestureCallback.onDrawerGesture(workspace, DesktopGestureListener.Type.Unpinch);
                    } else if (scaleFactor < 1.f / 1.05f) {
                        desktopGestureCallback.onDrawerGesture(workspace, DesktopGestureListener.Type.Pinch);
                    }
                }

                return true;
            }
        });
    }

    // --- 2-Finger Swipe State ---

    private final float[] twoFingerStartY = new float[2]; // State variable for 2-finger swipe
    private boolean twoFingerSwipeDetected = false;

    // ----------------------------------------

    /**
     * Checks for 2-finger swipe, scale and gesture events for interception.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean processed = false;

        // Handle Scale/Long Press minimal initiation for interception.
        mScaleDetector.onTouchEvent(event);
        processed |= mScaleDetector.isInProgress();
        processed |= mGestureDetector.onTouchEvent(event);

        // Handle 2-finger swipe detection
        processed |= detectTwoFingerSwipe(event);

        // If any of these handlers return true (e.g., scale started), intercept the event.
        return processed;
    }


    /**
     * Processes subsequent events (like the drag move or scale update).
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean processed = false;

        // 1. Always process scale gestures (Mode switch/Pinch effects are independent)
        processed |= mScaleDetector.onTouchEvent(event);
        processed |= mGestureDetector.onTouchEvent(event);

        // 2. Process 2-finger swipe for drawer trigger
        processed |= detectTwoFingerSwipe(event);

        return processed; // Return true if a gesture was fully consumed
    }


    /**
     * Detects 2-finger vertical swipe gesture (Up/Down) for fast drawer access.
     */
    private boolean detectTwoFingerSwipe(MotionEvent event) {
        if (desktopGestureCallback == null) {
            return false;
        }

        int actionMasked = event.getActionMasked();

        switch (actionMasked) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Start positions are taken only when the second finger lands; pointer indices 0
                // and 1 are assumed to stay the same fingers.
                if (event.getPointerCount() == 2) {
                    // Store start Y for both fingers
                    for (int i = 0; i < 2; i++) {
                        twoFingerStartY[i] = event.getY(i);
                    }
                    twoFingerSwipeDetected = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // The flag allows only one report per two-finger touch until a finger lifts or the
                // gesture is cancelled.
                if (event.getPointerCount() == 2 && !twoFingerSwipeDetected) {
                    float[] diffs = new float[2];

                    // Calculate movement delta of each finger
                    for (int i = 0; i < 2; i++) {
                        diffs[i] = event.getY(i) - twoFingerStartY[i];
                    }

                    // Check minimal movement threshold
                    if (Math.abs(diffs[0]) > 80 && Math.abs(diffs[1]) > 80) {
                        if (diffs[0] < 0 && diffs[1] < 0) {
                            // Both fingers swiped up
                            desktopGestureCallback.onDrawerGesture(workspace, DesktopGestureListener.Type.SwipeUp2);
                        } else if (diffs[0] > 0 && diffs[1] > 0) {
                            // Both fingers swiped down
                            desktopGestureCallback.onDrawerGesture(workspace, DesktopGestureListener.Type.SwipeDown2);
                        }
                        twoFingerSwipeDetected = true;
                        return true; // Event consumed
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                twoFingerSwipeDetected = false;
                break;
        }
        return false;
    }
}
