package com.welrovan.smart.android.snakegame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.settings.AppSettings;

import java.util.LinkedList;
import java.util.Random;

/**
 * The snake game's board, a grid of COLUMNS x ROWS cells as wide as the screen. While its surface
 * exists a SurfaceLoop runs it: onLoopUpdate moves the snake one cell every STEP_MS, drawSurface
 * draws it. The snake grows when it eats; hitting a wall or itself ends the game. The best score
 * is kept in the settings. The listener hears of changes on the main thread.
 */
public class GameView extends SurfaceView implements ISurfaceLoop, SurfaceHolder.Callback {

    public interface IScoreUpdateListener {
        void onScoreUpdate(long score);

        void onBestScoreUpdate(long bestScore, boolean isHighest);

        void onStateChange(STATE state);
    }

    /**
     * ROWS equals COLUMNS, so the board is square and both sides use cellSize.
     */
    static final int COLUMNS = 20;
    static final int ROWS = 20;
    static final long STEP_MS = 150;
    private static final String PREF_BEST_SCORE = "_snake_best_score";

    /**
     * Head first and tail last; a step adds at the front and drops from the back.
     */
    final LinkedList<Point> snake = new LinkedList<>();
    final Point food = new Point();
    private final int cellSize;
    private final Random random = new Random();
    private final Paint paint = new Paint();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GameColor gameColor;
    private IScoreUpdateListener listener;
    private volatile SurfaceLoop loop;
    private volatile STATE state = STATE.INIT;
    // the direction of the last step, and the one the next step takes
    private int moveX, moveY, turnX, turnY;
    private long elapsed;
    private volatile long score;
    private volatile long bestScore;

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Integer division: a 1080 px wide screen gives 54 px cells and a 1080 px board. A 1070 px
        // screen gives 53 px cells and leaves 10 px unused.
        cellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        gameColor = ThemeHelper.get(context).getGameColor();
        bestScore = AppSettings.get().getInt(PREF_BEST_SCORE, 0);
        getHolder().addCallback(this);
        newGame();
    }

    public int getmyWidth() {
        return cellSize * COLUMNS;
    }

    public int getmyHeight() {
        return cellSize * ROWS;
    }

    public void setIScoreUpdateListener(IScoreUpdateListener listener) {
        this.listener = listener;
    }

    public synchronized void setGameColor(GameColor gameColor) {
        this.gameColor = gameColor;
        redraw();
    }

    public long getscore() {
        return score;
    }

    public long getHightscore() {
        return bestScore;
    }

    public boolean isRunningOrStarting() {
        // True only while RUNNING; a paused or finished game counts as not running.
        return state == STATE.RUNNING;
    }

    public void right2left(View view) {
        turn(-1, 0);
    }

    public void left2right(View view) {
        turn(1, 0);
    }

    public void bottom2top(View view) {
        turn(0, -1);
    }

    public void top2bottom(View view) {
        turn(0, 1);
    }

    /** Plays a new or paused game, pauses a running one, or starts again after the end. */
    public synchronized void onPlayButton() {
        if (state == STATE.RUNNING) {
            setState(STATE.PAUSED);
        } else {
            if (state == STATE.OVER) {
                newGame();
            }
            setState(STATE.RUNNING);
        }
    }

    public synchronized void restart() {
        newGame();
        setState(STATE.RUNNING);
    }

    public synchronized void pause() {
        if (state == STATE.RUNNING) {
            setState(STATE.PAUSED);
        }
    }

    public void onHide() {
        pause();
    }

    /** A finished or not yet started game is set back to a new board; a paused one stays. */
    public synchronized void onReset() {
        if (state == STATE.OVER || state == STATE.INIT) {
            newGame();
            setState(STATE.INIT);
        }
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return getHolder();
    }

    /** Moves the snake at most one cell per update, so a long pause is no burst of steps. */
    @Override
    public synchronized void onLoopUpdate(long elapsedTime) {
        if (state != STATE.RUNNING) {
            // the frame that follows is drawn, then the loop waits for redraw()
            SurfaceLoop running = loop;
            if (running != null) {
                running.pauseLoop();
            }
            return;
        }
        // Capped at one step's worth, so any leftover is dropped. For example, 100 ms then 400 ms
        // gives 150, one step, and 0 left.
        elapsed = Math.min(elapsed + elapsedTime, STEP_MS);
        if (elapsed >= STEP_MS) {
            elapsed -= STEP_MS;
            step();
        }
    }

    @Override
    public synchronized void drawSurface(Canvas canvas) {
        canvas.drawColor(gameColor.colorBackground);
        paint.setColor(gameColor.colorFood);
        drawCell(canvas, food);
        paint.setColor(gameColor.colorSnake);
        for (Point p : snake) {
            drawCell(canvas, p);
        }
    }

    private void drawCell(Canvas canvas, Point p) {
        // Each side is inset by 1 px, leaving a 2 px gap between neighbouring cells.
        canvas.drawRect(p.x * cellSize + 1, p.y * cellSize + 1, (p.x + 1) * cellSize - 1, (p.y + 1) * cellSize - 1, paint);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each new surface gets its own loop; surfaceDestroyed stops and drops it.
        loop = new SurfaceLoop(this);
        loop.startLoop();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        redraw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        pause();
        // loop is cleared before stopping, so redraw and onLoopUpdate no longer reach the loop
        // being torn down.
        SurfaceLoop stopped = loop;
        loop = null;
        stopped.stopLoop();
        stopped.destroyLoop();
    }

    /** A three-cell snake in the middle, heading right, and no score. */
    private void newGame() {
        snake.clear();
        for (int i = 0; i < 3; i++) {
            // Cells (10,10), (9,10) and (8,10), head first, so the first step to the right is
            // clear.
            snake.add(new Point(COLUMNS / 2 - i, ROWS / 2));
        }
        moveX = turnX = 1;
        moveY = turnY = 0;
        elapsed = 0;
        score = 0;
        placeFood();
        // Posted, so the listener is read when the message runs, not during construction.
        notifyListener(l -> l.onScoreUpdate(0));
    }

    /** The snake cannot turn back on itself. */
    private synchronized void turn(int x, int y) {
        // This checks against the last step, not the pending turn, so two quick turns within one
        // step cannot reverse the snake. Heading right, up and then left leaves the turn up in
        // place.
        if (x != -moveX || y != -moveY) {
            turnX = x;
            turnY = y;
        }
    }

    private void step() {
        // Turns take effect only here, once per step.
        moveX = turnX;
        moveY = turnY;
        Point head = snake.getFirst();
        int x = head.x + moveX;
        int y = head.y + moveY;
        // Known before the bite check, because a growing snake keeps its tail cell.
        boolean eats = food.equals(x, y);
        // Bounds are checked first; on game over the snake is left unchanged.
        if (x < 0 || y < 0 || x >= COLUMNS || y >= ROWS || bites(x, y, eats)) {
            setState(STATE.OVER);
            return;
        }
        snake.addFirst(new Point(x, y));
        if (!eats) {
            snake.removeLast();
            return;
        }
        // Captured as a final copy, because the posted callbacks run later on the main thread.
        long newScore = ++score;
        notifyListener(l -> l.onScoreUpdate(newScore));
        if (score > bestScore) {
            bestScore = score;
            // The score is at most 397: 400 cells less the three starting ones. So the int cast
            // holds.
            AppSettings.get().setInt(PREF_BEST_SCORE, (int) bestScore);
            // Reached only on a new best, so isHighest is always true here.
            notifyListener(l -> l.onBestScoreUpdate(newScore, true));
        }
        placeFood();
    }

    /** Whether the head's next cell is on the snake; the tail leaves its cell unless the snake grows. */
    private boolean bites(int x, int y, boolean grows) {
        for (Point p : snake) {
            // Compared by reference, so only the real tail object is spared, and only when not
            // growing. A four-cell snake turning in a square may enter the cell its tail leaves.
            if (p.equals(x, y) && (grows || p != snake.getLast())) {
                return true;
            }
        }
        return false;
    }

    private void placeFood() {
        // A full board of 400 cells has no free cell, and the loop below would never end. The food
        // then stays where it was.
        if (snake.size() >= COLUMNS * ROWS) {
            return;
        }
        do {
            food.set(random.nextInt(COLUMNS), random.nextInt(ROWS));
        } while (snake.contains(food));
    }

    private void setState(STATE newState) {
        state = newState;
        redraw();
        // setState runs inside synchronized callers; redraw wakes a waiting loop so the new state
        // gets drawn.
        notifyListener(l -> l.onStateChange(newState));
    }

    /** Lets a waiting loop draw again. */
    private synchronized void redraw() {
        SurfaceLoop running = loop;
        if (running != null) {
            running.resumeLoop();
        }
    }

    private interface ListenerCall {
        void call(IScoreUpdateListener listener);
    }

    private void notifyListener(ListenerCall call) {
        mainHandler.post(() -> {
            if (listener != null) {
                call.call(listener);
            }
        });
    }
}
