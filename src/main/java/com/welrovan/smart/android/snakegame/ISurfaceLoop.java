package com.welrovan.smart.android.snakegame;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * What a SurfaceLoop runs: it updates the game with the time since the last frame, then draws it
 * on the holder's surface.
 */
public interface ISurfaceLoop {
    SurfaceHolder getSurfaceHolder();

    /**
     * elapsedTime is in milliseconds, since GameView compares it with STEP_MS.
     */
    void onLoopUpdate(long elapsedTime);

    void drawSurface(Canvas canvas);
}
