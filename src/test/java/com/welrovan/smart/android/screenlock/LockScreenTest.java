/*
 * Tests the lock service end to end under Robolectric. startLockService creates LockService from
 * the intent the application already started. lockByScreenOff broadcasts screen off and then on,
 * and searches the shadow window manager for an attached ServiceLayout. Tests write the lock mode
 * and recovery secrets before locking. They then unlock by paging, volume keys, keypad taps or
 * pattern drags built from MotionEvents, and assertUnlocked checks that the window is gone and
 * LockService.isStarted is false. The static helpers are shared with LockNotificationsTest; the
 * service field is created by the first lock in a test and destroyed after the test.
 */
package com.welrovan.smart.android.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.lock.pattern.LockPatternView;
import com.welrovan.smart.android.screenlock.locker.ServiceLayout;
import com.welrovan.smart.android.screenlock.widget.PasscodeLockLayout;
import com.welrovan.smart.android.screenlock.widget.PatternLockLayout;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;
import com.welrovan.smart.android.utils.PermissionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

/**
 * The lock service that the application starts locks on screen off and unlocks by swipe, volume
 * keys, passcode or pattern; the control panel's flashlight, calculator and clock.
 */
@RunWith(RobolectricTestRunner.class)
// instrumented, the lock screen's System.currentTimeMillis follows the test's clock
@Config(qualifiers = "w360dp-h640dp-xxhdpi", instrumentedPackages = "com.welrovan.smart.android.screenlock.locker")
public class LockScreenTest {

    /**
     * Given a calculator intent filter in the last test, so the control panel's calculator button
     * finds an app to start.
     */
    static final ComponentName CALCULATOR = new ComponentName("org.example.calc", "org.example.calc.Main");

    private Application app;
    private ServiceController<LockService> service;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stop() {
        // Guarded because a test may end without having started the service.
        if (service != null) {
            service.destroy();
        }
    }

    static SharedPreferences lockSettings(Context context) {
        return context.getSharedPreferences(LockSetting.PREFS, Context.MODE_PRIVATE);
    }

    static void idle(int millis) {
        // idleFor advances the shadow clock of the main looper, so delayed tasks such as
        // countdowns due in that span also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Creates the service that the application started, as Android does. */
    static ServiceController<LockService> startLockService(Application app) {
        // getNextStartedService removes the intent from the queue, so a second call sees the next
        // one, not this one.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(LockService.class.getName(), intent.getComponent().getClassName());
        // create comes before startCommand, with flags 0 and start id 1, the order Android uses
        // for a started service.
        return Robolectric.buildService(LockService.class, intent).create().startCommand(0, 1);
    }

    /** The screen goes off and on; returns the lock screen, or null when none shows. */
    static ServiceLayout lockByScreenOff(Application app) {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Each broadcast is followed by idling, so the receivers run before the next step.
        idle(100);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(100);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View view : views) {
            // Only an attached ServiceLayout counts, so one still listed but detached is not
            // returned.
            if (view instanceof ServiceLayout && view.isAttachedToWindow()) {
                return (ServiceLayout) view;
            }
        }
        return null;
    }

    private ServiceLayout lock() {
        // The service starts on the first lock only; later locks in the same test reuse it.
        if (service == null) {
            service = startLockService(app);
        }
        return lockByScreenOff(app);
    }

    static void assertUnlocked(ServiceLayout lock) {
        idle(100);
        // Unlocked means both that the window was removed and that the service's static isStarted
        // flag was cleared.
        assertFalse(lock.isAttachedToWindow());
        assertFalse(LockService.isStarted);
    }

    /** The first view of the tree that matches, or null. */
    private static View find(View view, Predicate<View> match) {
        // Depth-first in child order, so the first match in pre-order wins.
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Class.cast of null returns null, so no match yields null rather than an exception.
        return type.cast(find(view, type::isInstance));
    }

    private static View findText(View view, String text) {
        // Compares the displayed text exactly, so a key labelled "5" matches only that text.
        return find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    private static void type(PasscodeLockLayout keypad, String digits) {
        for (char digit : digits.toCharArray()) {
            // Each digit key is found by its label and clicked in order.
            findText(keypad, String.valueOf(digit)).performClick();
        }
    }

    private static void draw(LockPatternView view, String pattern) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < pattern.length(); i++) {
            // Digits 0 to 8 name the cells of a 3×3 grid row by row; cell 5 is column 2, row 1, so
            // on a 600×600 view it lands at x = 600 × 5 / 6 = 500, y = 600 × 3 / 6 = 300.
            int cell = pattern.charAt(i) - '0';
            float x = view.getWidth() * (cell % 3 * 2 + 1) / 6f, y = view.getHeight() * (cell / 3 * 2 + 1) / 6f;
            // The first point is a DOWN, later ones MOVE, and an UP at the last point ends the
            // stroke.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == pattern.length() - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void swipingAwayOrTwoVolumePressesUnlock() {
        ServiceLayout lock = lock();
        assertNotNull(lock);
        assertTrue(LockService.isStarted);
        ViewPager pager = lock.findViewById(R.id.pager_lock);
        // The pager opens on the middle of three pages; moving to page 2 unlocks when no secret is
        // set.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getChildCount());
        pager.setCurrentItem(2);
        assertUnlocked(lock);

        lock = lockByScreenOff(app);
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // One volume press leaves the lock in place; the second press, up then down, unlocks.
        assertTrue(lock.isAttachedToWindow());
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertUnlocked(lock);
    }

    /** A window manager that refuses the next view added, as Android does when it denies the window. */
    @Implements(className = "android.view.WindowManagerImpl")
    public static class RefusingWindowManager extends ShadowWindowManagerImpl {
        /**
         * Static so the test can arm it before the service adds its window; cleared on use, so
         * exactly one add fails.
         */
        static boolean refuseNext;

        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            if (refuseNext) {
                refuseNext = false;
                // BadTokenException is what Android throws when it refuses to add a window.
                throw new WindowManager.BadTokenException("permission denied for window type");
            }
            super.addView(view, params);
        }
    }

    @Test
    @Config(shadows = RefusingWindowManager.class)
    public void noLockWhenTheLockIsOffOrCannotDrawOverApps() {
        service = startLockService(app);
        lockSettings(app).edit().putBoolean(LockSetting.KEY_LOCK_ENABLED, false).commit();
        // With the lock turned off in preferences, screen off shows nothing.
        assertNull(lockByScreenOff(app));
        lockSettings(app).edit().putBoolean(LockSetting.KEY_LOCK_ENABLED, true).commit();
        ShadowSettings.setCanDrawOverlays(false);
        assertNull(lockByScreenOff(app));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without overlay permission no lock shows; instead a notification with
        // PermissionUtils.NOTIFICATION_ID is posted and isStarted stays false.
        assertNotNull(shadowOf(notifications).getNotification(PermissionUtils.NOTIFICATION_ID));
        assertFalse(LockService.isStarted);

        // a lock that the window manager refused is added on the next screen off
        ShadowSettings.setCanDrawOverlays(true);
        RefusingWindowManager.refuseNext = true;
        // The refused add leaves no window and isStarted false, and the following screen off adds
        // the lock.
        assertNull(lockByScreenOff(app));
        assertFalse(LockService.isStarted);
        assertNotNull(lockByScreenOff(app));
    }

    @Test
    public void aPasscodeUnlocksAndSixWrongOnesLockInputFor30Seconds() {
        // Lock mode 1 with a recovery passcode of "1234".
        lockSettings(app).edit().putInt(LockSetting.KEY_LOCK_MODE, 1).commit();
        AppSettings.get().setString("recovery_passcode", "1234");
        ServiceLayout lock = lock();
        ViewPager pager = lock.findViewById(R.id.pager_lock);
        pager.setCurrentItem(2);
        idle(100);
        // With a passcode, paging past the lock snaps back to page 1 instead of unlocking.
        assertEquals(1, pager.getCurrentItem()); // no unlock past the passcode
        pager.setCurrentItem(0);
        PasscodeLockLayout keypad = find(lock, PasscodeLockLayout.class);
        // Six wrong codes in a row disable the keypad.
        for (int i = 0; i < 6; i++) {
            type(keypad, "1111");
        }
        assertFalse(findText(keypad, "5").isEnabled());
        // The right code typed during the lockout is ignored.
        type(keypad, "1234");
        assertTrue(lock.isAttachedToWindow());
        idle(10_000);
        // After 10 of the 30 seconds, the wait text shows 20.
        assertNotNull(findText(keypad, app.getString(R.string.more_wait, 20)));
        // 31 seconds in all is past the lockout, so the keys are enabled again.
        idle(21_000);
        assertTrue(findText(keypad, "5").isEnabled());
        type(keypad, "1234");
        assertUnlocked(lock);
    }

    @Test
    public void aPatternUnlocksAndSixWrongOnesLockInputFor30Seconds() {
        // Lock mode 2 with a recovery pattern whose digits are grid cells, 0-1-2-5-8.
        lockSettings(app).edit().putInt(LockSetting.KEY_LOCK_MODE, 2).commit();
        AppSettings.get().setString("recovery_pattern", "01258");
        ServiceLayout lock = lock();
        lock.<ViewPager>findViewById(R.id.pager_lock).setCurrentItem(0);
        LockPatternView pattern = find(lock, LockPatternView.class);
        // The qualifiers give the view a real size, which draw needs to place its points.
        assertTrue(pattern.getWidth() > 0);
        for (int i = 0; i < 6; i++) {
            draw(pattern, "0125");
        }
        PatternLockLayout layout = find(lock, PatternLockLayout.class);
        // Right after the sixth wrong pattern the wait text shows the full 30 seconds.
        assertNotNull(findText(layout, app.getString(R.string.more_wait, 30)));
        draw(pattern, "01258");
        assertTrue(lock.isAttachedToWindow());
        // Past the lockout, the same right pattern unlocks.
        idle(31_000);
        draw(pattern, "01258");
        assertUnlocked(lock);
    }

    @Test
    public void theFlashlightToggleSwitchesTheTorchThroughTheLauncher() {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // One camera with a flash facing back, so the torch has a device to switch.
        shadowOf(cameras).addCamera("0", back);
        // A Launcher activity is set up before locking; the toggle is expected to work with it
        // running.
        Robolectric.buildActivity(Launcher.class).setup();
        ServiceLayout lock = lock();
        View toggle = lock.findViewById(R.id.btn_control_flashlight);
        toggle.performClick();
        idle(100);
        // The torch state is read from the shadow camera manager after idling lets the click take
        // effect.
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        toggle.performClick();
        idle(100);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void calculatorClockAndCameraUnlockAndStartTheirApps() {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(CALCULATOR);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_APP_CALCULATOR);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(CALCULATOR, filter);
        ComponentName clock = new ComponentName("org.example.clock", "org.example.clock.Alarms");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(clock);
        IntentFilter alarms = new IntentFilter(AlarmClock.ACTION_SHOW_ALARMS);
        alarms.addCategory(Intent.CATEGORY_DEFAULT);
        // The filters let the calculator and clock buttons resolve an app through
        // CATEGORY_APP_CALCULATOR and ACTION_SHOW_ALARMS.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(clock, alarms);

        ServiceLayout lock = lock();
        lock.findViewById(R.id.btn_control_calc).performClick();
        assertUnlocked(lock);
        assertEquals(CALCULATOR, shadowOf(app).getNextStartedActivity().getComponent());
        // Each button unlocks, so the screen is locked again before the next button.
        lock = lockByScreenOff(app);
        lock.findViewById(R.id.btn_control_clock).performClick();
        assertUnlocked(lock);
        assertEquals(clock, shadowOf(app).getNextStartedActivity().getComponent());

        // a camera that takes pictures for others but has no still-image mode
        ComponentName camera = new ComponentName("org.example.camera", "org.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        lock = lockByScreenOff(app);
        lock.findViewById(R.id.image_camera).performClick();
        assertUnlocked(lock);
        // Only the action is checked, since the camera app offers image capture alone.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(app).getNextStartedActivity().getAction());
    }
}
