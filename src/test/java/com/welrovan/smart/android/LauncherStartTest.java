package com.welrovan.smart.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.welrovan.smart.android.gesture.DesktopGestureListener;
import com.welrovan.smart.android.news.NewsListLayoutTest;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start: the application as Android creates it, the stand-in server with the app's
 * server settings pointed at it, and the HOME activity; then what
 * the screen shows, written to target/start/ (screen.txt and launcher.png), and the same for the
 * app drawer (drawer.*) and for the left page swiped into view, with its news and then its game (left_page_news.*, left_page_game.*). Run by the README's
 * start command through main(), and by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "en-rIN-w360dp-h640dp-xxhdpi")
public class LauncherStartTest {

    /**
     * Relative to the working directory the test runs in.
     */
    static final File OUT = new File("target/start");

    @Test
    public void startsTheLauncher() throws IOException {
        // Robolectric creates the manifest's application class, so its start-up work runs before
        // this test.
        assertTrue(RuntimeEnvironment.getApplication() instanceof LauncherApplication);
        // Runs before the Launcher is built, so its first loads already go to the stub server.
        StubServers.pointSettingsAtStubServer();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals(Lifecycle.State.RESUMED, launcher.getLifecycle().getCurrentState());
        record(launcher, "screen.txt", "launcher.png");

        // the app drawer, opened by the home screen's swipe-up gesture, then closed again
        Workspace workspace = launcher.findViewById(R.id.workspace);
        launcher.onDrawerGesture(workspace, DesktopGestureListener.Type.SwipeUp);
        // Lets the drawer's opening and loading finish before its screen is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        record(launcher, "drawer.txt", "drawer.png");
        // Closes the drawer so the left page is recorded without it on top.
        launcher.onDrawerGesture(workspace, DesktopGestureListener.Type.SwipeDown);

        // the left page, swiped into view: its news, then its game
        ((ViewPager) launcher.findViewById(R.id.launcher_pager)).setCurrentItem(0, false);
        // The news title appears only once the news has loaded from the stub server.
        NewsListLayoutTest.waitUntil(() -> launcher.findViewById(R.id.textViewTitle) != null);
        record(launcher, "left_page_news.txt", "left_page_news.png");
        launcher.findViewById(R.id.fab_to_game).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        record(launcher, "left_page_game.txt", "left_page_game.png");
    }

    private static void record(Launcher launcher, String textFile, String pngFile) throws IOException {
        View decor = launcher.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        OUT.mkdirs();
        try (PrintWriter out = new PrintWriter(new File(OUT, textFile), "UTF-8")) {
            texts.forEach(out::println);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Dark grey fills any area the views leave transparent, which would otherwise be empty in
        // the PNG.
        canvas.drawColor(Color.DKGRAY);
        decor.draw(canvas);
        File png = new File(OUT, pngFile);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }

    /** The texts of the views shown on the screen (a page beside the current one is not). */
    private static void collectTexts(View view, List<String> texts) {
        // A view entirely outside the screen, such as a pager page beside the current one, has no
        // visible rect. It is skipped along with its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are left out of the file.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    public static void main(String[] args) {
        // Runs the test outside a build tool. Traces go to stderr, and the exit code is 1 on any
        // failure.
        Result result = JUnitCore.runClasses(LauncherStartTest.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println("Screen texts and screenshot: " + OUT.getAbsolutePath());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
