/*
 * Takes a 3x3 unlock pattern by touch. A down event clears the pattern and starts a new one. Each
 * move adds the dot the finger is close to. Up or cancel hands a copy of the pattern to the
 * listener and clears it. onDraw draws the nine dots, a larger circle on each chosen dot, and
 * lines joining the chosen dots in order, with the last line running to the finger.
 * patternToString turns a pattern into digits for the settings.
 */
package com.welrovan.smart.android.lock.pattern;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots; a pattern is drawn by dragging through them.
 */
public class LockPatternView extends View {

    /** A dot of the grid. */
    public static final class Cell {
        public final int row, column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternDetected(List<Cell> pattern);
    }

    private final List<Cell> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private boolean inputEnabled = true;
    private float fingerX, fingerY;

    public LockPatternView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    /** The pattern as the settings keep it: each dot's number, row * 3 + column, in order. */
    public static String patternToString(List<Cell> pattern) {
        StringBuilder text = new StringBuilder();
        for (Cell cell : pattern) {
            // For example, top-left, then centre, then bottom-right gives 0, 4 and 8, so the
            // result is "048".
            text.append(cell.row * 3 + cell.column);
        }
        return text.toString();
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    private float centerX(int column) {
        // The centres sit at 1/6, 3/6 and 5/6 of the width. A width of 600 puts them at 100, 300
        // and 500.
        return getWidth() * (column * 2 + 1) / 6f;
    }

    private float centerY(int row) {
        return getHeight() * (row * 2 + 1) / 6f;
    }

    private void addCellAt(float x, float y) {
        // Picks the third of the view that the point falls in. On a width of 600, x = 350 gives
        // column 1.
        int column = (int) (x * 3 / getWidth());
        int row = (int) (y * 3 / getHeight());
        // The range check drops points at or past the right or bottom edge; x = 600 would give
        // column 3.
        if (row < 0 || row > 2 || column < 0 || column > 2
                || Math.hypot(x - centerX(column), y - centerY(row)) > getWidth() / 8f) {
            return;
        }
        // Each dot can appear at most once in a pattern.
        for (Cell cell : pattern) {
            if (cell.row == row && cell.column == column) {
                return;
            }
        }
        pattern.add(new Cell(row, column));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled) {
            // Returning false leaves the touch to the views underneath.
            return false;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                if (listener != null) {
                    listener.onPatternStart();
                }
                // A down event can pick a dot itself, so a pattern may start without any move.
                addCellAt(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_MOVE:
                addCellAt(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Copies the pattern before clearing it, so the listener keeps its list. A touch
                // that picked no dot reports nothing, even though onPatternStart was already
                // called.
                List<Cell> drawn = new ArrayList<>(pattern);
                pattern.clear();
                if (listener != null && !drawn.isEmpty()) {
                    listener.onPatternDetected(drawn);
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke and dot sizes scale with the view's width.
        paint.setStrokeWidth(getWidth() / 40f);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                canvas.drawCircle(centerX(column), centerY(row), getWidth() / 30f, paint);
            }
        }
        for (int i = 0; i < pattern.size(); i++) {
            Cell cell = pattern.get(i);
            float x = centerX(cell.column), y = centerY(cell.row);
            canvas.drawCircle(x, y, getWidth() / 14f, paint);
            // The last chosen dot has no next dot, so its line follows the finger. Once the
            // pattern is cleared on up, no lines are drawn.
            Cell next = i + 1 < pattern.size() ? pattern.get(i + 1) : null;
            canvas.drawLine(x, y, next == null ? fingerX : centerX(next.column),
                    next == null ? fingerY : centerY(next.row), paint);
        }
    }
}
