/*
 * Measuring does the real work: onMeasure measures each non-GONE child, then moves children from
 * the leftOut pool into rows until the pool is empty or maxLines rows exist. onLayout only places
 * what rows and leftOut hold from that pass. Whatever is still in leftOut afterwards gets
 * zero-size bounds, so it takes no space without any change to its visibility. Both setters only
 * store a value and request a layout, so neither takes effect before the next measure.
 */
package com.welrovan.smart.android.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lays its children (tags) out in rows, left to right, wrapping to a new row when one is full.
 * specifyLines caps the rows; the children that do not fit are left out. After
 * relayoutToCompressAndAlign each row also takes any later child that still fits in it, and its
 * children are widened to fill the row.
 */
public class FlowLayout extends ViewGroup {

    /**
     * Integer.MAX_VALUE means no cap; 0 would leave every child out.
     */
    private int maxLines = Integer.MAX_VALUE;
    /**
     * Once set, nothing in this class clears it.
     */
    private boolean compressAndAlign = false;
    private final List<List<View>> rows = new ArrayList<>();
    private final List<View> leftOut = new ArrayList<>();

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void specifyLines(int lines) {
        maxLines = lines;
        requestLayout();
    }

    public void relayoutToCompressAndAlign() {
        compressAndAlign = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        // With an UNSPECIFIED width nothing wraps, and all children go in one row.
        int available = bounded ? MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()
                : Integer.MAX_VALUE;
        leftOut.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Each pass measures from scratch, so widths widened by an earlier compress pass
                // do not add up.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                leftOut.add(child);
            }
        }
        rows.clear();
        int width = 0;
        int height = 0;
        while (!leftOut.isEmpty() && rows.size() < maxLines) {
            List<View> row = new ArrayList<>();
            int used = 0;
            int rowHeight = 0;
            for (Iterator<View> it = leftOut.iterator(); it.hasNext(); ) {
                View child = it.next();
                int childWidth = child.getMeasuredWidth() + margins(child).leftMargin + margins(child).rightMargin;
                // A row always takes its first child, even one wider than the row, so an oversized
                // child gets a row of its own instead of stalling the loop.
                if (row.isEmpty() || used + childWidth <= available) {
                    row.add(child);
                    used += childWidth;
                    rowHeight = Math.max(rowHeight,
                            child.getMeasuredHeight() + margins(child).topMargin + margins(child).bottomMargin);
                    it.remove();
                } else if (!compressAndAlign) {
                    break;
                }
            }
            if (compressAndAlign && bounded && used < available) {
                // Integer division spreads the gap and drops the remainder: 50 px over 3 children
                // adds 16 to each and leaves 2 px at the row's end.
                int extra = (available - used) / row.size();
                for (View child : row) {
                    child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth() + extra, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY));
                }
                // The row now counts as full width, so the layout measures as wide as its bounds
                // allow.
                used = available;
            }
            rows.add(row);
            width = Math.max(width, used);
            height += rowHeight;
        }
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int y = getPaddingTop();
        for (List<View> row : rows) {
            int x = getPaddingLeft();
            int rowHeight = 0;
            for (View child : row) {
                MarginLayoutParams lp = margins(child);
                int left = x + lp.leftMargin;
                int top = y + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                x = left + child.getMeasuredWidth() + lp.rightMargin;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            y += rowHeight;
        }
        for (View child : leftOut) {
            child.layout(0, 0, 0, 0);
        }
    }

    /**
     * The cast holds because checkLayoutParams and the generators below only admit
     * MarginLayoutParams.
     */
    private static MarginLayoutParams margins(View child) {
        return (MarginLayoutParams) child.getLayoutParams();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
