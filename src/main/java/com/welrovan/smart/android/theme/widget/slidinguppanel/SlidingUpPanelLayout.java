/*
 * The panel's position is one number, slideOffset, from 0 when collapsed to 1 when expanded.
 * setOffset turns it into a translationY of range() times (1 - offset) and tells the listeners,
 * and onLayout applies it again after every layout. onInterceptTouchEvent records where each
 * gesture began and takes over the gesture once a vertical move on the panel passes the touch
 * slop, or when a press lands outside an expanded panel. onTouchEvent then drags the offset, and
 * on release hands it to smoothTo. smoothTo animates to 0 or 1 and only reports EXPANDED or
 * COLLAPSED at the end, with the state DRAGGING in between.
 */
package com.welrovan.smart.android.theme.widget.slidinguppanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the content (first child) and a panel (second child, at the bottom) that slides up over
 * it. Collapsed, only the panel's first child, its handle, shows. Drag the panel, or call
 * expandPane/collapsePane; while expanded a tap outside the panel goes to the fade listener.
 */
public class SlidingUpPanelLayout extends FrameLayout {

    private final List<PanelSlideListener> listeners = new ArrayList<>();
    /**
     * Distance in pixels a finger must move before a gesture counts as a drag.
     */
    private final int touchSlop;
    private OnClickListener fadeOnClickListener;
    private PanelState state = PanelState.COLLAPSED;
    private float slideOffset;
    /**
     * The running offset animation, or null when none is running.
     */
    private ValueAnimator animator;
    /**
     * Pointer Y and offset at ACTION_DOWN; a drag is measured from them.
     */
    private float downY, downOffset;
    /**
     * onPanel: the down landed on the panel's visible part; dragging: that gesture has passed the
     * slop.
     */
    private boolean onPanel, dragging;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View panel() {
        // Assumes at least two children, the second being a ViewGroup with the handle as its first
        // child.
        return getChildAt(1);
    }

    /** How far the panel moves: its height less its handle. */
    private int range() {
        View panel = panel();
        // For example, a 600 px panel with a 100 px handle gives 500, which leaves only the handle
        // showing at offset 0. The floor of 1 keeps the division in onTouchEvent away from zero
        // before the panel has a height.
        return Math.max(1, panel.getHeight() - ((ViewGroup) panel).getChildAt(0).getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // range depends on measured heights, so the translation is worked out again after each
        // layout.
        panel().setTranslationY(range() * (1 - slideOffset));
    }

    public void setFadeOnClickListener(OnClickListener listener) {
        fadeOnClickListener = listener;
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public boolean isExpanded() {
        return state == PanelState.EXPANDED;
    }

    public void expandPane() {
        smoothTo(1);
    }

    public void collapsePane() {
        smoothTo(0);
    }

    private void stopAnimation() {
        ValueAnimator old = animator;
        // The field is cleared before cancel so that the cancelled animation's onAnimationEnd
        // fails its a == animator check and does not report its end state.
        animator = null;
        if (old != null) {
            old.cancel();
        }
    }

    private void smoothTo(float target) {
        stopAnimation();
        // Any target other than 1 counts as COLLAPSED.
        final PanelState end = target == 1 ? PanelState.EXPANDED : PanelState.COLLAPSED;
        // Already at the target, so only the state is reported, and setState drops it if nothing
        // changed.
        if (slideOffset == target) {
            setState(end);
            return;
        }
        setState(PanelState.DRAGGING);
        animator = ValueAnimator.ofFloat(slideOffset, target);
        animator.setDuration(250);
        animator.addUpdateListener(a -> setOffset((float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                // A later smoothTo may have replaced this animator; only the current one reports
                // its end.
                if (a == animator) {
                    animator = null;
                    setState(end);
                }
            }
        });
        animator.start();
    }

    private void setOffset(float offset) {
        // Clamping holds the panel at either end when a drag goes past it.
        slideOffset = Math.max(0, Math.min(1, offset));
        panel().setTranslationY(range() * (1 - slideOffset));
        for (PanelSlideListener listener : listeners) {
            listener.onPanelSlide(panel(), slideOffset);
        }
    }

    private void setState(PanelState newState) {
        PanelState previous = state;
        state = newState;
        // Each move of a drag sets DRAGGING again, but listeners hear it once.
        if (previous != newState) {
            for (PanelSlideListener listener : listeners) {
                listener.onPanelStateChanged(panel(), previous, newState);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            downOffset = slideOffset;
            dragging = false;
            // The panel's visible top is its layout top plus its translation: with a top of 1000
            // and a translation of 500, only touches at y 1500 or below are on the panel.
            onPanel = downY >= panel().getTop() + panel().getTranslationY();
            // A down outside an expanded panel is taken here, so the tap goes to the fade listener
            // and not to the content below.
            return isExpanded() && !onPanel;
        }
        // Later events are taken only for a move on the panel past the slop, so taps on the
        // panel's own children still reach them.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && onPanel
                && Math.abs(ev.getY() - downY) > touchSlop;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onPanel || isExpanded();
            case MotionEvent.ACTION_MOVE:
                // Once dragging, every move is followed, even within the slop.
                if (onPanel && (dragging || Math.abs(ev.getY() - downY) > touchSlop)) {
                    dragging = true;
                    stopAnimation();
                    setState(PanelState.DRAGGING);
                    // Moving up raises the offset: from 0, a finger 250 px higher with a range of
                    // 500 gives 0.5.
                    setOffset(downOffset + (downY - ev.getY()) / range());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // The direction of the whole gesture decides: ending above the start expands,
                    // anything else collapses.
                    smoothTo(ev.getY() < downY ? 1 : 0);
                } else if (!onPanel && isExpanded() && fadeOnClickListener != null) {
                    fadeOnClickListener.onClick(this);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A cancel has no release point, so the nearer end is taken.
                    smoothTo(slideOffset > 0.5f ? 1 : 0);
                }
                return true;
        }
        return true;
    }
}
