/*
 * Plays the snake game on the Launcher's left page. GameView is driven by clicking its buttons and
 * by calling onLoopUpdate with STEP_MS directly, one step per call, instead of waiting for its
 * timer. The main looper is idled after each step and each click, so posted work such as the score
 * text has run before any assertion. eat puts the food in the cell the head enters next, then
 * moves it to a corner out of the snake's way.
 */
package com.welrovan.smart.android.snakegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.widget.ContentLeftPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The snake game on the started Launcher's left page, played with its buttons and stepped as its loop does. */
@RunWith(RobolectricTestRunner.class)
public class SnakeGameTest {

    private Launcher launcher;
    private GameView game;

    @Before
    public void start() {
        // Written before the Launcher is built, so the left page starts in game mode; the pager is
        // then turned to that page.
        AppSettings.get().setInt("_pref_left_mode", ContentLeftPage.MODE.GAME.ordinal());
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        ((ViewPager) launcher.findViewById(R.id.launcher_pager)).setCurrentItem(0, false);
        game = launcher.findViewById(R.id.game_view);
    }

    @Test
    public void theSnakeTurnsEatsGrowsAndEndsOnAWallOrItself() {
        click(R.id.btn_pause); // play
        assertTrue(game.isRunningOrStarting());
        eat();
        // The snake starts at 3 cells, as the restart check shows, and one eat makes it 4 with a
        // score of 1.
        assertEquals(4, game.snake.size());
        assertEquals("1", text(R.id.tv_score));

        click(R.id.up);
        Point head = moved(0, -1);
        // Pressing bottom while moving up is ignored, so the head keeps moving by (0, -1).
        click(R.id.bottom); // no turning back
        head = moved(0, -1);

        click(R.id.btn_pause);
        assertFalse(game.isRunningOrStarting());
        // While paused, a step leaves the head where it was.
        step();
        assertEquals(head, game.snake.getFirst());
        click(R.id.btn_pause);
        // The loop is bounded by ROWS, so it ends even if the wall is never hit. The game stops
        // with the head still on row 0.
        for (int i = 0; i < GameView.ROWS && game.isRunningOrStarting(); i++) {
            step(); // up to the wall
        }
        assertFalse(game.isRunningOrStarting());
        assertEquals(0, game.snake.getFirst().y);
        assertEquals("1", text(R.id.tv_best_score));

        click(R.id.btn_restart);
        assertTrue(game.isRunningOrStarting());
        assertEquals("0", text(R.id.tv_score));
        assertEquals(3, game.snake.size());
        eat();
        eat();
        click(R.id.up);
        step();
        click(R.id.left);
        step();
        click(R.id.bottom);
        step(); // into its own body
        assertFalse(game.isRunningOrStarting());
        assertEquals(5, game.snake.size());
        assertEquals("2", text(R.id.tv_best_score));

        // A new GameView reads back the stored best score, 2.
        assertEquals(2, new GameView(launcher, null).getHightscore());
    }

    /** The food in front of the snake is eaten; the next lies out of its way. */
    private void eat() {
        Point head = game.snake.getFirst();
        // The food goes to head + (head - neck). For example, head (5,5) and neck (4,5) put the
        // food at (6,5), the cell the next step enters.
        game.food.set(2 * head.x - game.snake.get(1).x, 2 * head.y - game.snake.get(1).y);
        step();
        game.food.set(0, GameView.ROWS - 1);
    }

    private Point moved(int dx, int dy) {
        Point head = new Point(game.snake.getFirst());
        step();
        assertEquals(new Point(head.x + dx, head.y + dy), game.snake.getFirst());
        return game.snake.getFirst();
    }

    private void step() {
        // One call advances the game by exactly one STEP_MS step.
        game.onLoopUpdate(GameView.STEP_MS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        launcher.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) launcher.findViewById(id)).getText().toString();
    }
}
