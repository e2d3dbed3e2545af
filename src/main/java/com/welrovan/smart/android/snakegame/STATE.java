package com.welrovan.smart.android.snakegame;

/**
 * The snake game's states: a new board waiting for play, a game under way, paused, or over.
 */
public enum STATE {
    /**
     * onReset renews INIT and OVER boards; a PAUSED game is kept.
     */
    INIT, RUNNING, PAUSED, OVER
}
