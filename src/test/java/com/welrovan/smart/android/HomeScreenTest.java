/*
 * Drives the started Launcher with MotionEvents built by send and dispatched to the activity. Two
 * apps are first registered in the shadow PackageManager. tap, drag and twoFingers compose
 * DOWN/MOVE/UP sequences from send. They share the time field, which rises 10 ms per event, so
 * every event comes later than the one before. Between steps the main looper is idled so posted
 * work runs before the next gesture.
 */
package com.welrovan.smart.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welrovan.smart.android.ob.LocalAppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** Touches on the started Launcher's home screen open and close the app drawer; a tap starts an app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HomeScreenTest {

    /**
     * A component that exists only through installApp below.
     */
    static final ComponentName NOTES = new ComponentName("org.example.notes", "org.example.notes.Main");
    /**
     * Public so that ThemeTest can install the same app.
     */
    public static final ComponentName CAMERA = new ComponentName("com.android.camera2", "com.android.camera.CameraLauncher");

    private Launcher launcher;
    private AppDrawer drawer;
    /**
     * Each send adds 10 ms. A drag's twelve events therefore span 120 ms, which makes it a quick
     * fling.
     */
    private long time = SystemClock.uptimeMillis();

    @Before
    public void start() {
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        installApp(launcher, NOTES, "Notes");
        installApp(launcher, CAMERA, "Camera");
        drawer = launcher.findViewById(R.id.app_drawer);
    }

    public static void installApp(Launcher launcher, ComponentName app, String label) {
        // The label set here becomes the title the drawer shows, for example "Notes". The
        // MAIN/LAUNCHER filter makes the activity match a query for launchable apps.
        shadowOf(launcher.getPackageManager()).addActivityIfNotPresent(app).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void gesturesOpenAndCloseTheDrawer() {
        // The screen is 360×640 dp at xxhdpi (3×), which is 1080×1920 px. So x 540 is the centre,
        // and this drag moves 1000 px up in ten steps.
        drag(540, 1500, 540, 500); // fling up on the home screen
        assertTrue(drawer.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drag(150, 150, 150, 1150); // down over the first app: the list starts scrolling
        assertFalse(drawer.isShown());
        // Each tap is a DOWN and an UP 10 ms apart. The extra 100 ms puts the second tap about 110
        // ms after the first.
        tap(540, 900); // double tap
        time += 100;
        tap(540, 900);
        assertTrue(drawer.isShown());
        // The fingers start 880 px apart (x 100 and 980) and end 280 px apart (x 400 and 680),
        // both at y 900.
        twoFingers(100, 980, 900, 400, 680, 900); // pinch over the drawer
        assertFalse(drawer.isShown());
        twoFingers(400, 680, 900, 100, 980, 900); // unpinch on the home screen
        assertTrue(drawer.isShown());
        // Both fingers keep their x positions and move 700 px down together, from y 500 to 1200.
        twoFingers(300, 780, 500, 300, 780, 1200); // two fingers down
        assertFalse(drawer.isShown());
    }

    @Test
    public void theDrawerListsTheAppsAndStartsTheTappedOne() {
        drag(540, 1500, 540, 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // If Notes is not listed, notes stays -1 and the lookup below fails.
        int notes = -1;
        for (int i = 0; i < drawer.getCount(); i++) {
            LocalAppInfo app = (LocalAppInfo) drawer.getItemAtPosition(i);
            if (app.getComponentName().equals(NOTES)) notes = i;
        }
        assertEquals("Notes", ((LocalAppInfo) drawer.getItemAtPosition(notes)).getTitle());
        // getChildAt counts only the visible rows, so the adapter position is shifted by the first
        // visible position.
        View item = drawer.getChildAt(notes - drawer.getFirstVisiblePosition());
        int[] at = new int[2];
        item.getLocationInWindow(at);
        // getLocationInWindow gives window coordinates, which is what the activity's
        // dispatchTouchEvent receives, so the tap lands on the row's centre.
        tap(at[0] + item.getWidth() / 2f, at[1] + item.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(NOTES, shadowOf(launcher).getNextStartedActivity().getComponent());
    }

    private void send(int action, float... xy) {
        // The coordinates come as x,y pairs, one pair per pointer, and pointer ids run 0..count-1.
        // For example, four floats give two pointers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = coords[i].size = 1;
        }
        time += 10;
        // downTime and eventTime are both the current time. The remaining arguments give no meta
        // or button state, a precision of 1, device 0, no edge flags, no source and no flags.
        launcher.dispatchTouchEvent(MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void tap(float x, float y) {
        send(MotionEvent.ACTION_DOWN, x, y);
        send(MotionEvent.ACTION_UP, x, y);
    }

    private void drag(float x0, float y0, float x1, float y1) {
        send(MotionEvent.ACTION_DOWN, x0, y0);
        for (int step = 1; step <= 10; step++) {
            send(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * step / 10, y0 + (y1 - y0) * step / 10);
        }
        send(MotionEvent.ACTION_UP, x1, y1);
    }

    /** Two fingers move in steps from (a0, y0) and (b0, y0) to (a1, y1) and (b1, y1). */
    private void twoFingers(float a0, float b0, float y0, float a1, float b1, float y1) {
        send(MotionEvent.ACTION_DOWN, a0, y0);
        // The pointer index shifted into the action marks pointer 1 as the finger going down. The
        // event carries both fingers.
        send(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a0, y0, b0, y0);
        for (int step = 1; step <= 10; step++) {
            float y = y0 + (y1 - y0) * step / 10;
            send(MotionEvent.ACTION_MOVE, a0 + (a1 - a0) * step / 10, y, b0 + (b1 - b0) * step / 10, y);
        }
        // Lifts pointer 1 first, while both are reported; the final UP then carries only pointer
        // 0.
        send(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a1, y1, b1, y1);
        send(MotionEvent.ACTION_UP, a1, y1);
    }
}
