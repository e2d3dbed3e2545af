package com.welrovan.smart.android.snakegame;

/**
 * The snake game's colours, taken from the current theme (ThemeInterface.getGameColor).
 */
public class GameColor {
    /**
     * Each field is a packed colour int, the form Canvas.drawColor and Paint.setColor take.
     */
    public int colorController;
    public int colorStatusBar;
    public int colorBackground;
    public int colorSnake;
    public int colorFood;
}
